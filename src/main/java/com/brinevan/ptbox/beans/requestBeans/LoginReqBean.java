/*
 * Login request under action login; only user and pwd are serialized, because Gson skips the
 * transient waitTime.
 */
package com.brinevan.ptbox.beans.requestBeans;

import com.brinevan.ptbox.annotations.Password;
import com.brinevan.ptbox.beans.base.RequestBean;

/**
 * 登陆
 */
public class LoginReqBean extends RequestBean {
    //用户名
    public String user;

    //密码
    @Password
    public String pwd;

    /**
     * 请求成功需要等待的时间
     */
    public transient long waitTime;

    @Override
    public String getAction() {
        return "login";
    }
}
