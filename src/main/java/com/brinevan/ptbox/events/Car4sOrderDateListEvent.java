package com.brinevan.ptbox.events;

import com.brinevan.ptbox.events.base.ResponseEvent;

/**
 * 4S店预约时间列表
 */
public class Car4sOrderDateListEvent extends ResponseEvent {
}
