package com.brinevan.ptbox.events;

import com.brinevan.ptbox.events.base.ResponseEvent;

/**
 * 4S店列表
 */
public class Car4sListEvent extends ResponseEvent {
}
