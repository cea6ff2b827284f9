/*
 * Fetches insurance providers under action getsales, sending the user id, sid and lastid.
 */
package com.brinevan.ptbox.beans.requestBeans;

import com.brinevan.ptbox.beans.base.RequestBean;

import java.io.Serializable;

/**
 * 广场保险-获取保险服务商
 */
public class InsureNewsListReqBean extends RequestBean implements Serializable {
    public String id;
    public String sid;
    public String lastid;
    @Override
    public String getAction() {
        return "getsales";
    }
}
