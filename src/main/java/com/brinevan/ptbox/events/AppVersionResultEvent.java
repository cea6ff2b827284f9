package com.brinevan.ptbox.events;

import com.brinevan.ptbox.events.base.ResponseEvent;

/**
 * 获取APP信息事件
 */
public class AppVersionResultEvent extends ResponseEvent {
}
