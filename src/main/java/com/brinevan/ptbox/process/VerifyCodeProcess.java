/*
 * Pairs the owner's verification-code request with VerifyCodeResultEvent and VerifyCodeSmsResBean,
 * the same event RebindMobileProcess uses when cno is empty.
 */
package com.brinevan.ptbox.process;

import com.brinevan.ptbox.beans.responseBeans.VerifyCodeSmsResBean;
import com.brinevan.ptbox.events.VerifyCodeResultEvent;
import com.brinevan.ptbox.events.base.RequestEvent;
import com.brinevan.ptbox.process.base.SimpleProcess;

/**
 * 车主-获取验证码请求
 */
public class VerifyCodeProcess extends SimpleProcess {

    public VerifyCodeProcess(RequestEvent requestEvent) {
        super(requestEvent, VerifyCodeResultEvent.class, VerifyCodeSmsResBean.class);
    }
}
