/*
 * Lists a user's insurance entries under action getinsure, sending id and lastid just as
 * Car4sListReqBean does.
 */
package com.brinevan.ptbox.beans.requestBeans;

import com.brinevan.ptbox.beans.base.RequestBean;

import java.io.Serializable;

/**
 * 获取保险列表
 */
public class InsureListReqBean  extends RequestBean implements  Serializable{
    public String id;
    public String lastid;

    @Override
    public String getAction() {
        return "getinsure";
    }
}
