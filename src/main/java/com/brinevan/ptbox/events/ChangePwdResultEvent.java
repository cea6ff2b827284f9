package com.brinevan.ptbox.events;

import com.brinevan.ptbox.events.base.ResponseEvent;

/**
 * 修改密码
 */
public class ChangePwdResultEvent extends ResponseEvent {
}
