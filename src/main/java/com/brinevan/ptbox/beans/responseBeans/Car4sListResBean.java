/*
 * Response carrying an array d of Car4s entries plus an id string, on top of ResponseBean.
 */
package com.brinevan.ptbox.beans.responseBeans;

import com.brinevan.ptbox.beans.base.ResponseBean;
import com.brinevan.ptbox.pojo.Car4s;

// ====================================== 获取4s店列表 ====================================
public class Car4sListResBean extends ResponseBean{
    public Car4s[] d;
    public String id;
}
