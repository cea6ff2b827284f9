/*
 * Serializable policy lookup result: the policy id, holder name and phone, the insurer id, and its
 * rescue and complaint phone numbers, all as strings.
 */
package com.brinevan.ptbox.beans.responseBeans;

import com.brinevan.ptbox.beans.base.ResponseBean;

import java.io.Serializable;

// ====================================== 保险快查 ====================================
public class InsureResBean extends ResponseBean implements Serializable {


    public String id; // 保单ID

    public String name; // 姓名
    public String phone; // 手机号
    public String sid; // 保险公司ID
    public String help; // 救援电话
    public String complaint; // 投诉电话

}
