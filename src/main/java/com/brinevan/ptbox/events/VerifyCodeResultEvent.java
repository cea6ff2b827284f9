package com.brinevan.ptbox.events;

import com.brinevan.ptbox.events.base.ResponseEvent;

/**
 * 获取修改密码验证码
 */
public class VerifyCodeResultEvent extends ResponseEvent {
}
