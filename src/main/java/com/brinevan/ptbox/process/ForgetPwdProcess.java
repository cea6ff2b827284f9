/*
 * Pairs the forgot-password request with ForgetPwdResultEvent and ForgetPwdResBean, leaving all
 * handling to the base SimpleProcess.
 */
package com.brinevan.ptbox.process;

import com.brinevan.ptbox.beans.responseBeans.ForgetPwdResBean;
import com.brinevan.ptbox.events.ForgetPwdResultEvent;
import com.brinevan.ptbox.events.base.RequestEvent;
import com.brinevan.ptbox.process.base.SimpleProcess;

public class ForgetPwdProcess extends SimpleProcess {

    public ForgetPwdProcess(RequestEvent eventObj) {
        super(eventObj, ForgetPwdResultEvent.class, ForgetPwdResBean.class);
    }
}
