package com.brinevan.ptbox.events;

import com.brinevan.ptbox.events.base.ResponseEvent;

/**
 * 登陆事件
 */
public class LoginResultEvent extends ResponseEvent {
}
