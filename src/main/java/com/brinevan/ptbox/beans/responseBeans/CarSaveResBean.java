/*
 * Serializable vehicle record: strings for the ids, plate, model, brand, owner, type, frame number
 * and annual inspection date, image references in vimg and dimg, and two File fields.
 */
package com.brinevan.ptbox.beans.responseBeans;

import com.brinevan.ptbox.beans.base.ResponseBean;

import java.io.File;
import java.io.Serializable;

// ====================================== 保存车辆信息 ====================================
public class CarSaveResBean extends ResponseBean implements Serializable {

    public String id;
    public String vid; // 车辆ID
    public String m; // 车辆型号
    public String mtm; // 车辆保养状态（可以为空，空则为从未保养）
    public String no; // 车牌
    public String year;
    public String type;
    public String brand; // 汽车品牌
    public String o; // 车主
    /**
     * Local File handles for the vehicle and licence images, kept next to the string fields vimg
     * and dimg.
     */
    public File VehicleImage;
    public File RunCredImage;
    public String vimg; // 车辆图片
    public String dimg; // 行驶证
    public String typeId; // 车类型
    public String series; // 品牌
    public String ycdate; // 年检时间
    public String otype;
    public String sn; // 车架号
    public String tid; // 车类型

}
