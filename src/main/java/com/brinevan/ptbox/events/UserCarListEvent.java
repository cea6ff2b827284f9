package com.brinevan.ptbox.events;

import com.brinevan.ptbox.events.base.ResponseEvent;

/**
 * 用户车辆型号列表
 */
public class UserCarListEvent extends ResponseEvent {
}
