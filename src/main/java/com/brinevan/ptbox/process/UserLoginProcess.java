/*
 * Runs login through SimpleProcess and listens to its own hooks, where onStart records the start
 * time, and on success beforePostEvent saves the login locally, clears the logout flag and waits
 * out the rest of the request's waitTime, logging and swallowing any failure.
 */
package com.brinevan.ptbox.process;

import com.brinevan.ptbox.beans.requestBeans.LoginReqBean;
import com.brinevan.ptbox.beans.responseBeans.LoginResBean;
import com.brinevan.ptbox.common.utils.BeanUtils;
import com.brinevan.ptbox.common.utils.CommonUtil;
import com.brinevan.ptbox.dao.LoginInfoDao;
import com.brinevan.ptbox.events.LoginResultEvent;
import com.brinevan.ptbox.events.base.RequestEvent;
import com.brinevan.ptbox.events.base.ResponseEvent;
import com.brinevan.ptbox.pojo.LoginInfo;
import com.brinevan.ptbox.process.base.SimpleProcess;

import org.xutils.common.util.LogUtil;

public class UserLoginProcess extends SimpleProcess implements SimpleProcess.SimpleProcessListener {

    /**
     * Holds the start timestamp after onStart and the elapsed milliseconds after beforePostEvent,
     * so if onStart has not run the elapsed value is the raw clock reading.
     */
    private long costTime = 0;

    public UserLoginProcess(RequestEvent reqEvent) {
        super(reqEvent, LoginResultEvent.class, LoginResBean.class);
        setSimpleProcessListener(this);

    }

    @Override
    public void onStart(RequestEvent requestEvent) {
        costTime = System.currentTimeMillis();
    }

    @Override
    public void onEnd(RequestEvent requestEvent) {
    }

    @Override
    public void beforePostEvent(RequestEvent requestEvent, ResponseEvent responseEvent) {
        try {
            if (responseEvent.errorCode == 0){
                LoginReqBean requestBean = (LoginReqBean) requestEvent.data;
                LoginInfoDao loginInfoDao = new LoginInfoDao();
                // The saved record starts from the response data, then takes user name and
                // password from the request and the 4S id and name from the LoginResBean.
                LoginInfo loginInfo = BeanUtils.copyProperties(responseEvent.data,LoginInfo.class);
                loginInfo.userName = requestBean.user;
                loginInfo.pwd = requestBean.pwd;

                LoginResBean resData = (LoginResBean)responseEvent.getData();
                loginInfo._4sid  = resData._4sid;
                loginInfo._4sname  = resData._4sname;
                loginInfoDao.saveLoginInfo(loginInfo);
                CommonUtil.removeGlobalKV("logoutFlag");


                // For example, starting at 1000 with the reply at 1300 and a waitTime of 2000
                // gives costTime 300 and a 1700 ms sleep on the calling thread.
                costTime = System.currentTimeMillis() - costTime;
                if (costTime < requestBean.waitTime) {
                    LogUtil.i("需要等待" + (requestBean.waitTime - costTime) + "毫秒进入下一界面");
                    try {
                        Thread.sleep(requestBean.waitTime - costTime);
                    } catch (Throwable tr) {
                        LogUtil.e(this.getClass().getSimpleName() + ".onEnd", tr);
                    }
                } else {
                    LogUtil.i("登录耗时:" + costTime);
                }
            }
        } catch (Throwable tr) {
            // Catching Throwable keeps a failed cast, copy or save from escaping the hook.
            LogUtil.e(this.getClass().getSimpleName() + ".beforePostEvent", tr);
        }
    }
}
