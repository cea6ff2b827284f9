/*
 * Fetches booking records under action getorder, sending the user id, the vehicle vid and the
 * service sid.
 */
package com.brinevan.ptbox.beans.requestBeans;

import com.brinevan.ptbox.beans.base.RequestBean;

/**
 * 获取预约记录
 */
public class UserOrderReqBean extends RequestBean {
    //id:登录返回userid
    public String id;
    //vid:车辆id
    public String vid;
    //sid: 列表返回
    public String sid;

    @Override
    public String getAction() {
        return "getorder";
    }
}
