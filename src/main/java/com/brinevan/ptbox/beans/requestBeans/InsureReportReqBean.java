/*
 * Files an insurance report for one vehicle under action savereport; its id, sid, vid and content
 * are inherited by the help and message requests.
 */
package com.brinevan.ptbox.beans.requestBeans;

import com.brinevan.ptbox.beans.base.RequestBean;

import java.io.Serializable;

/**
 * 保险报案
 */
public class InsureReportReqBean  extends RequestBean implements Serializable{
    public String id;
    public String sid;
    public String vid;//车辆id
    public String content;
    @Override
    public String getAction() {
        return "savereport";
    }
}
