/*
 * Submits a vehicle binding under action carsave, carrying text attributes and two image files.
 */
package com.brinevan.ptbox.beans.requestBeans;

import com.brinevan.ptbox.beans.base.RequestBean;

import java.io.File;
import java.io.Serializable;

/**
 * 车辆绑定提交
 */
public class CarSaveReqBean extends RequestBean implements Serializable {
    public String id;
    public String no;
    public String brand;
    public String series;
    public String m;
    public String year;
    public String ycdate;
    public String mtm;
    public String o;
    public String vid;//车辆id
    /**
     * RegisterReqBean maps its lowercase file fields onto these same key names through
     * SerializedName.
     */
    public File VehicleImage;//车辆图
    public File RunCredImage;
    public String sn;
    public String tid;
    public String otype;
    public String type;
    public String typeId;
    public String vimg;
    public String dimg;
    /**
     * These share their names with ResponseBean's reply fields; r is a primitive, so it defaults
     * to false.
     */
    public String e;
    public boolean r;

    @Override
    public String getAction() {
        return "carsave";
    }
}
