package com.brinevan.ptbox.events;

import com.brinevan.ptbox.events.base.ResponseEvent;

/**
 * 车辆护理列表返回事件
 */
public class CarCareResultEvent extends ResponseEvent {
}
