package com.brinevan.ptbox.events;

import com.brinevan.ptbox.events.base.ResponseEvent;

/**
 * 车辆信息事件
 */
public class SaveCarEvent extends ResponseEvent {
}
