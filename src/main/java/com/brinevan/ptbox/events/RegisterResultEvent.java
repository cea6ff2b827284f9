package com.brinevan.ptbox.events;

import com.brinevan.ptbox.events.base.ResponseEvent;

/**
 * 注册事件
 */
public class RegisterResultEvent extends ResponseEvent {
}
