package com.brinevan.ptbox.events;

import com.brinevan.ptbox.events.base.ResponseEvent;

/**
 * 保存车辆信息事件
 */
public class SaveCarInfoEvent extends ResponseEvent {
}
