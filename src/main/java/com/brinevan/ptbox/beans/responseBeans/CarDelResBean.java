/*
 * Serializable response carrying just the vid and id strings, with no other fields of its own.
 */
package com.brinevan.ptbox.beans.responseBeans;

import com.brinevan.ptbox.beans.base.ResponseBean;

import java.io.Serializable;

// ====================================== 删除车辆信息 ====================================
public class CarDelResBean extends ResponseBean implements Serializable {
    public String vid;
    public String id;
}
