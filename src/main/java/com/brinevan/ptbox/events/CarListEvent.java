package com.brinevan.ptbox.events;

import com.brinevan.ptbox.events.base.ResponseEvent;

/**
 * 车辆列表事件
 */
public class CarListEvent extends ResponseEvent {
}
