package com.brinevan.ptbox.events;

import com.brinevan.ptbox.events.base.ResponseEvent;

/**
 * 用户订单事件
 */
public class UserOrderEvent extends ResponseEvent {
}
