/*
 * Changes a password under action mpwd; SerializedName maps the Java field names to the keys id,
 * oldpwd and newpwd.
 */
package com.brinevan.ptbox.beans.requestBeans;

import com.google.gson.annotations.SerializedName;
import com.brinevan.ptbox.annotations.Password;
import com.brinevan.ptbox.beans.base.RequestBean;

/**
 * 修改密码
 */
public class ChangePwdReqBean extends RequestBean {
    @SerializedName("id")
    public String userId;//id: 登录返回
    @SerializedName("oldpwd")
    @Password
    public String oldPwd;//原密码
    @SerializedName("newpwd")
    @Password
    public String newPwd;//新密码


    @Override
    public String getAction() {
        return "mpwd";
    }
}
