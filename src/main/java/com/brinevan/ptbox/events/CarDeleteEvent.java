package com.brinevan.ptbox.events;

import com.brinevan.ptbox.events.base.ResponseEvent;

/**
 * 删除车返回
 */
public class CarDeleteEvent extends ResponseEvent {
}
