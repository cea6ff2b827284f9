/*
 * Asks for the bookable dates of one service in one month, sending id, sid and yearmonth under
 * action getodates.
 */
package com.brinevan.ptbox.beans.requestBeans;

import com.brinevan.ptbox.beans.base.RequestBean;

/**
 * 4s服务可预约日期
 */
public class Car4sOrderDateQueryReqBean extends RequestBean {
    //登录返回userid
    public String id;
    //列表返回sid
    public String sid;
    //预计格式：yyyy-mm
    public String yearmonth;
    @Override
    public String getAction() {
        return "getodates";
    }
}
