/*
 * Submits a service request under action saveserver, identified by the user id and the service
 * sid.
 */
package com.brinevan.ptbox.beans.requestBeans;

import com.brinevan.ptbox.beans.base.RequestBean;

import java.io.Serializable;

/**
 * 车辆服务提交
 */
public class CarServiceReqBean extends RequestBean implements Serializable {
    //登录返回userid
    public String id;
    //列表返回sid
    public String sid;
    @Override
    public String getAction() {
        return "saveserver";
    }
}
