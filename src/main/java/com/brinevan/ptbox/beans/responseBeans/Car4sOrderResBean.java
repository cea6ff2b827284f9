/*
 * Response with the same three fields as Car4sOrderDateQueryResBean: an OrderDate array d, sid and
 * id.
 */
package com.brinevan.ptbox.beans.responseBeans;

import com.brinevan.ptbox.beans.base.ResponseBean;
import com.brinevan.ptbox.pojo.OrderDate;

// ====================================== 预约上门维保-传入 ====================================
public class Car4sOrderResBean extends ResponseBean{

    public OrderDate[] d;
    public String sid;
    public String id;

}
