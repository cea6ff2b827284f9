/*
 * Books a service for one vehicle on a date under action saveorder; type starts as "3" unless a
 * caller sets it before sending.
 */
package com.brinevan.ptbox.beans.requestBeans;

import com.brinevan.ptbox.beans.base.RequestBean;

/**
 * 4s服务预约
 */
public class Car4sOrderReqBean extends RequestBean {
    //登录返回userid
    public String id;
    //列表返回sid
    public String sid;
    //预计日期
    public String date;
    //车辆id
    public String vid;
    //订单类型
    public String type = "3";
    @Override
    public String getAction() {
        return "saveorder";
    }
}
