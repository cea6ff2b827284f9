/*
 * Binds a new phone number under action rebind; userId is sent as key id, while mno and cno keep
 * their own names.
 */
package com.brinevan.ptbox.beans.requestBeans;

import com.google.gson.annotations.SerializedName;
import com.brinevan.ptbox.beans.base.RequestBean;

/**
 * 重新绑定手机
 */
public class RebindMobileReqBean extends RequestBean {
    @SerializedName("id")
    public String userId;//id: 登录返回
    public String mno;//手机号
    public String cno;//验证码

    @Override
    public String getAction() {
        return "rebind";
    }
}
