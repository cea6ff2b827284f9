/*
 * Base for request processes: keeps a per-instance Gson and builds xUtils request parameters for a
 * URL with a connect timeout.
 */
package com.brinevan.ptbox.process.base;

import com.google.gson.Gson;

import org.xutils.http.RequestParams;

public abstract class BaseProcess implements Process {
    /**
     * Used by subclasses such as SimpleProcess to parse response JSON.
     */
    protected Gson GSON = new Gson();

    /**
     * 生成请求URL，默认3秒超时
     */
    protected RequestParams getRequestParams(String hostUrl) {
        return getRequestParams(hostUrl, 3000);
    }

    /**
     * 生成请求URL
     *
     * @param hostUrl 主机路径
     * @param timeOut 超时时间，以毫秒为单位
     */
    protected RequestParams getRequestParams(String hostUrl, int timeOut) {
        RequestParams params = new RequestParams(hostUrl);//生成请求URL
        params.setConnectTimeout(timeOut);//设置超时期限
        return params;
    }
}
