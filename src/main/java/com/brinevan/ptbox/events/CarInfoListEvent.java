package com.brinevan.ptbox.events;

import com.brinevan.ptbox.events.base.ResponseEvent;

/**
 * 车辆品牌列表事件
 */
public class CarInfoListEvent extends ResponseEvent {
}
