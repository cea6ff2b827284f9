/*
 * Requests an SMS code for a phone number, sent as key mno, under action rpwd, the same action
 * ForgetPwdReqBean uses.
 */
package com.brinevan.ptbox.beans.requestBeans;

import com.google.gson.annotations.SerializedName;
import com.brinevan.ptbox.beans.base.RequestBean;

/**
 * 发送验证码短信
 */
public class VerifyCodeSmsReqBean extends RequestBean {
    @SerializedName("mno")
    public String phoneNumber;//手机号

    @Override
    public String getAction() {
        return "rpwd";
    }
}
