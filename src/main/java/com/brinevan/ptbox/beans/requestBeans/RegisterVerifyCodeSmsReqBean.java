/*
 * Registration code request that keeps the inherited phone field but sends action regsms instead
 * of rpwd.
 */
package com.brinevan.ptbox.beans.requestBeans;

/**
 * 注册发送验证码短信
 */
public class RegisterVerifyCodeSmsReqBean extends VerifyCodeSmsReqBean {

    @Override
    public String getAction() {
        return "regsms";
    }
}
