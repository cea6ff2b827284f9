package com.brinevan.ptbox.events;

import com.brinevan.ptbox.events.base.ResponseEvent;

/**
 * 车辆保险返回
 */
public class CarInsureEvent extends ResponseEvent {
}
