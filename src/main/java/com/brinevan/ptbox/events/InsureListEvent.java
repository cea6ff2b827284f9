package com.brinevan.ptbox.events;

import com.brinevan.ptbox.events.base.ResponseEvent;

/**
 * 保险公司列表
 */
public class InsureListEvent extends ResponseEvent {
}
