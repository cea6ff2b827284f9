/*
 * Registration request under action reg, carrying account, phone, SMS and vehicle data together
 * with two image files.
 */
package com.brinevan.ptbox.beans.requestBeans;

import com.google.gson.annotations.SerializedName;
import com.brinevan.ptbox.annotations.Password;
import com.brinevan.ptbox.beans.base.RequestBean;

import java.io.File;

/**
 * 注册
 */
public class RegisterReqBean extends RequestBean {
    public String sms;
    //用户名
    public String user;
    /**
     * Marked for runtime reflection, like the other password fields.
     */
    @Password
    public String pwd;
    //手机
    public String mno;
    //车牌号
    public String no;
    public String sn;
    public String type;
    public String otype;
    public String year;
    /**
     * These key names match CarSaveReqBean's file fields, so both requests send RunCredImage and
     * VehicleImage.
     */
    @SerializedName("RunCredImage")
    public File runCredImage;
    @SerializedName("VehicleImage")
    public File vehicleImage;


    @Override
    public String getAction() {
        return "reg";
    }
}
