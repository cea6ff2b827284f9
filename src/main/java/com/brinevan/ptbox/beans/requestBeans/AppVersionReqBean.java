/*
 * Version check request sent to its own endpoint path instead of the default handler path.
 */
package com.brinevan.ptbox.beans.requestBeans;

import com.brinevan.ptbox.beans.base.RequestBean;

/**
 * 获取app版本号
 *
 */
public class AppVersionReqBean extends RequestBean{
    public AppVersionReqBean(){
        requestApiUri="/webapi/ver";
    }
    @Override
    public String getAction() {
        return null;
    }
}
