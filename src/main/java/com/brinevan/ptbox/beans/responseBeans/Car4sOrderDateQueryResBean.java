/*
 * Response holding an array d of OrderDate entries with sid and id; its fields match
 * Car4sOrderResBean exactly.
 */
package com.brinevan.ptbox.beans.responseBeans;

import com.brinevan.ptbox.beans.base.ResponseBean;
import com.brinevan.ptbox.pojo.OrderDate;

// ====================================== 预约上门维保-获取 ====================================
public class Car4sOrderDateQueryResBean extends ResponseBean{

    public OrderDate[] d;
    public String sid;
    public String id;

}
