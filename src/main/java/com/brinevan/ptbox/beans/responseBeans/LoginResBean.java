/*
 * Login response carrying the user id and phone, the ip and port of a service endpoint, and id and
 * name pairs for several partner companies and a bank.
 */
package com.brinevan.ptbox.beans.responseBeans;

import com.google.gson.annotations.SerializedName;
import com.brinevan.ptbox.beans.base.ResponseBean;

// ====================================== 用户登陆 ====================================
public class LoginResBean extends ResponseBean {

    public String id; // 用户ID
    public String mno; // 手机号

    public String ip; // 微服务DE地址
    public String port; // 微服务端口

    public String bxid; // 保险公司ID
    public String bxname; // 保险公司name
    public String wxid; // 维修保养4s公司ID
    public String wxname; // 维修保养4s公司name
    public String ccid; // 测车4s公司ID
    public String ccname; // 测车4s公司name
    public String clid; // 处理违章4s公司ID
    public String clname; // 处理违章4s公司name
    public String bankid; // 银行ID
    public String bankname; // 银行name

    @SerializedName("4sid")
    public String _4sid;

    @SerializedName("4sname")
    public String _4sname;

}
