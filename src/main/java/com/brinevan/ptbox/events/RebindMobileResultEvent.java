package com.brinevan.ptbox.events;

import com.brinevan.ptbox.events.base.ResponseEvent;

/**
 * 重新绑定手机号
 */
public class RebindMobileResultEvent extends ResponseEvent {
}
