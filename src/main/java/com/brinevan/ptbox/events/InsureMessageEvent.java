package com.brinevan.ptbox.events;

import com.brinevan.ptbox.events.base.ResponseEvent;

/**
 * 保险投诉与建议
 */
public class InsureMessageEvent extends ResponseEvent {
}
