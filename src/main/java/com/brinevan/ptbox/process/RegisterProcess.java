/*
 * Pairs the registration request with RegisterResultEvent and RegisterResBean, leaving every step
 * of the request to the base SimpleProcess.
 */
package com.brinevan.ptbox.process;

import com.brinevan.ptbox.beans.responseBeans.RegisterResBean;
import com.brinevan.ptbox.events.RegisterResultEvent;
import com.brinevan.ptbox.events.base.RequestEvent;
import com.brinevan.ptbox.process.base.SimpleProcess;

/**
 * 后台请求--注册过程
 */
public class RegisterProcess extends SimpleProcess {
    public RegisterProcess(RequestEvent requestEvent) {
        super(requestEvent, RegisterResultEvent.class, RegisterResBean.class);
    }
}
