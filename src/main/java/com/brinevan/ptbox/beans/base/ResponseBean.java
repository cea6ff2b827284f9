/*
 * Base reply type; r is a boxed Boolean, so Gson leaves it null when a reply omits it.
 */
package com.brinevan.ptbox.beans.base;

public class ResponseBean extends BaseBean{
    /**
     * 请求成功true, 请求失败false
     */
    public Boolean r;
    /**
     * 请求消息
     */
    public String e;
}
