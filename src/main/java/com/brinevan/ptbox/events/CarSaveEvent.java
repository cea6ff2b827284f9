package com.brinevan.ptbox.events;

import com.brinevan.ptbox.events.base.ResponseEvent;

/**
 * 保存车辆事件
 */
public class CarSaveEvent extends ResponseEvent {
}
