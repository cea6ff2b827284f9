/*
 * Fetches a provider's details under action getserver, with the same action and fields as
 * Car4sReqBean.
 */
package com.brinevan.ptbox.beans.requestBeans;

import com.brinevan.ptbox.beans.base.RequestBean;

import java.io.Serializable;

/**
 * 广场保险服务商对应信息
 */
public class InsureReqBean extends RequestBean implements  Serializable {
    public String id;
    public String sid;
    @Override
    public String getAction() {
        return "getserver";
    }
}
