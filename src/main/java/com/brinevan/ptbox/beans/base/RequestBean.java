/*
 * Base for API request beans: subclasses name their action, and Gson skips the transient endpoint
 * path when serializing.
 */
package com.brinevan.ptbox.beans.base;

public abstract class RequestBean extends BaseBean {
    /**
     * 请求API的address
     */
    public transient String requestApiUri = "/webapi/app.ashx";

    /**
     * 获取action
     */
    public abstract String getAction();
}
