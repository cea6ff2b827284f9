/*
 * Requests a user's service-center entries under action get4s, sending id and lastid as fields.
 */
package com.brinevan.ptbox.beans.requestBeans;

import com.brinevan.ptbox.beans.base.RequestBean;

/**
 * 获取车辆对应4s服务情况
 */
public class Car4sListReqBean extends RequestBean {
    public String id;
    public String lastid;
    @Override
    public String getAction() {
        return "get4s";
    }
}
