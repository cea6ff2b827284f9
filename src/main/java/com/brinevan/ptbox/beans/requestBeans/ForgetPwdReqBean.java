/*
 * Resets a password from a phone number and an SMS code under action rpwd.
 */
package com.brinevan.ptbox.beans.requestBeans;

import com.google.gson.annotations.SerializedName;
import com.brinevan.ptbox.annotations.Password;
import com.brinevan.ptbox.beans.base.RequestBean;

/**
 * 忘记密码
 */
public class ForgetPwdReqBean extends RequestBean {
    /**
     * Sent as mno and cno, the same keys that RebindMobileReqBean uses directly as field names.
     */
    @SerializedName("mno")
    public String phoneNumber;//手机号
    @SerializedName("cno")
    public String verifyCode;//验证码
    @SerializedName("newpwd")
    @Password
    public String newPwd;//新密码
    @Override
    public String getAction() {
        return "rpwd";
    }
}
