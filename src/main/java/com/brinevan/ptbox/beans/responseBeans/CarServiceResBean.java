/*
 * Serializable response pairing the saved vehicle id with sid, the maintenance item, and nothing
 * more.
 */
package com.brinevan.ptbox.beans.responseBeans;

import com.brinevan.ptbox.beans.base.ResponseBean;

import java.io.Serializable;

// ====================================== 保存车辆信息--项目 ====================================
public class CarServiceResBean extends ResponseBean implements Serializable {
    public String id; // 保存车辆ID
    public String sid; // 保养项目
}
