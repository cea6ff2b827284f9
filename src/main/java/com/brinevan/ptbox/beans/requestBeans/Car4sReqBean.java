/*
 * Fetches one service center's details under action getserver, the same action name and fields
 * that InsureReqBean sends.
 */
package com.brinevan.ptbox.beans.requestBeans;

import com.brinevan.ptbox.beans.base.RequestBean;

/**
 * 4s详细信息
 */
public class Car4sReqBean extends RequestBean {
    public String id;
    //服务id
    public String sid;
    @Override
    public String getAction() {
        return "getserver";
    }
}
