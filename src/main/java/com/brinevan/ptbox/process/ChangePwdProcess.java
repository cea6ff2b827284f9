/*
 * Runs the change-password request through SimpleProcess with ChangePwdResultEvent and
 * ChangePwdResBean, and listens to its own hooks so that a successful reply also updates the
 * locally stored password, while onStart and onEnd do nothing.
 */
package com.brinevan.ptbox.process;

import com.brinevan.ptbox.beans.requestBeans.ChangePwdReqBean;
import com.brinevan.ptbox.beans.responseBeans.ChangePwdResBean;
import com.brinevan.ptbox.dao.LoginInfoDao;
import com.brinevan.ptbox.events.ChangePwdResultEvent;
import com.brinevan.ptbox.events.base.RequestEvent;
import com.brinevan.ptbox.events.base.ResponseEvent;
import com.brinevan.ptbox.process.base.SimpleProcess;

public class ChangePwdProcess extends SimpleProcess implements SimpleProcess.SimpleProcessListener {


    private RequestEvent requestEvent;

    public ChangePwdProcess(RequestEvent reqEvent) {
        super(reqEvent, ChangePwdResultEvent.class, ChangePwdResBean.class);
        // Hooks this object's listener methods into SimpleProcess.
        setSimpleProcessListener(this);

    }

    @Override
    public void onStart(RequestEvent requestEvent) {

    }

    @Override
    public void beforePostEvent(RequestEvent requestEvent, ResponseEvent responseEvent) {

        // Only errorCode 0 updates the local password, and requestEvent.data must be a
        // ChangePwdReqBean or the cast throws.
        if (responseEvent.errorCode == 0){
            ChangePwdReqBean requestBean = (ChangePwdReqBean)requestEvent.data;
            LoginInfoDao loginInfoDao = new LoginInfoDao();
            loginInfoDao.updateLoginInfoPwdByUserId(requestBean.userId,requestBean.newPwd);
        }
    }

    @Override
    public void onEnd(RequestEvent requestEvent) {

    }

}
