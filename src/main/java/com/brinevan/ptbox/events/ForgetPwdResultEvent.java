package com.brinevan.ptbox.events;

import com.brinevan.ptbox.events.base.ResponseEvent;

/**
 * 忘记密码事件
 */
public class ForgetPwdResultEvent extends ResponseEvent {
}
