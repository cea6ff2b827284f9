package com.brinevan.ptbox.events;

import com.brinevan.ptbox.events.base.ResponseEvent;

/**
 * 车辆服务单
 */
public class CarServiceEvent extends ResponseEvent {
}
