/*
 * Response describing one searched 4S shop: its ids, address, name and phone, with latitude and
 * longitude kept as strings.
 */
package com.brinevan.ptbox.beans.responseBeans;

import com.brinevan.ptbox.beans.base.ResponseBean;

// ====================================== 搜索4s店 ====================================
public class Car4sResBean extends ResponseBean{

    public String sid; // 维保信息ID
    public String id;
    public String addr; // 地址
    public String name; // 名称
    public String phone; // 电话
    public String lat; // 纬度
    public String lng; // 经度
}
