/*
 * Response listing vehicles as an array d of CarSaveResBean entries, plus an id.
 */
package com.brinevan.ptbox.beans.responseBeans;

import com.brinevan.ptbox.beans.base.ResponseBean;

// ====================================== 获取车辆信息 ====================================
public class CarListResBean extends ResponseBean{

    public CarSaveResBean[] d;
    public String id;

}
