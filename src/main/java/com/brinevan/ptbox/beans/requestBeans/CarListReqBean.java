/*
 * Queries a user's vehicles under action getcar; it carries nearly every field CarSaveReqBean
 * sends, plus nick, onlyimg and bid.
 */
package com.brinevan.ptbox.beans.requestBeans;

import com.brinevan.ptbox.beans.base.RequestBean;

import java.io.Serializable;

/**
 * 获取车辆列表
 */
public class CarListReqBean extends RequestBean implements Serializable {
    public String id;
    //no：车牌号，sn ：VIN码，brand：品牌，series：车系，m：车型，
    //year：年款，ycdate：驾驶证发证日期，mtm：行驶证发证日期，o：车主姓名，
    //otype：使用性质
    public String no;
    public String sn;
    public String brand;
    public String series;
    public String m;
    public String year;
    public String ycdate;
    public String mtm;
    public String o;
    public String nick;//用户登录名
    public String vid;//车辆id
    public String tid;
    public String otype;
    /**
     * Kept separate from otype, the use-nature field described above.
     */
    public String type;
    //获取图片，默认0
    public String onlyimg = "0";
    /**
     * Image fields follow onlyimg, which is sent as "0" unless a caller sets it.
     */
    public String vimg;
    public String dimg;
    public String bid;

    @Override
    public String getAction() {
        return "getcar";
    }
}
