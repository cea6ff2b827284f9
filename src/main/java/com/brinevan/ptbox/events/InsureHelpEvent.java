package com.brinevan.ptbox.events;

import com.brinevan.ptbox.events.base.ResponseEvent;

/**
 * 保险-帮助事件
 */
public class InsureHelpEvent extends ResponseEvent {
}
