package com.brinevan.ptbox.events;

import com.brinevan.ptbox.events.base.ResponseEvent;

/**
 * 获取注册验证码
 */
public class RegisterVerifyCodeResultEvent extends ResponseEvent {
}
