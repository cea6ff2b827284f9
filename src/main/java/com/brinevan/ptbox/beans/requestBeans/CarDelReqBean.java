/*
 * Deletes one vehicle, chosen by vid, under action delcar.
 */
package com.brinevan.ptbox.beans.requestBeans;

import com.brinevan.ptbox.beans.base.RequestBean;

import java.io.Serializable;

/**
 * 删除车辆
 */
public class CarDelReqBean extends RequestBean implements Serializable {
    /**
     * Owner's user id, sent alongside vid.
     */
    public String id;
    //vid:车辆id
    public String vid;
    @Override
    public String getAction() {
        return "delcar";
    }
}
