package com.brinevan.ptbox.events;

import com.brinevan.ptbox.events.base.ResponseEvent;

/**
 * 4S店预约返回
 */
public class Car4sOrderEvent extends ResponseEvent {
}
