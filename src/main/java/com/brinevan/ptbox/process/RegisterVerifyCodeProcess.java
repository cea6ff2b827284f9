/*
 * Pairs the registration verification-code request with RegisterVerifyCodeResultEvent and
 * RegisterVerifyCodeSmsResBean, adding nothing beyond what the base SimpleProcess does.
 */
package com.brinevan.ptbox.process;

import com.brinevan.ptbox.beans.responseBeans.RegisterVerifyCodeSmsResBean;
import com.brinevan.ptbox.events.RegisterVerifyCodeResultEvent;
import com.brinevan.ptbox.events.base.RequestEvent;
import com.brinevan.ptbox.process.base.SimpleProcess;

/**
 * 注册获取验证码请求
 */
public class RegisterVerifyCodeProcess extends SimpleProcess {
    public RegisterVerifyCodeProcess(RequestEvent requestEvent) {
        super(requestEvent, RegisterVerifyCodeResultEvent.class, RegisterVerifyCodeSmsResBean.class);
    }
}
