package com.brinevan.ptbox.events;

import com.brinevan.ptbox.events.base.ResponseEvent;

/**
 * 4S店信息事件
 */
public class Car4sEvent extends ResponseEvent {
}
