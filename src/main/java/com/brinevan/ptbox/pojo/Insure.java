/*
 * Insurance company record with name and complaint, rescue and company phone numbers; Serializable
 * for caching.
 */
package com.brinevan.ptbox.pojo;

import java.io.Serializable;

/**
 * 保险
 */
public class Insure implements Serializable {
    public String id;
    /** 保险公司名称 */
    public String name;
    /** 投诉电话 */
    public String complaint;
    /** 救援人员电话 */
    public String help;
    /** 公司电话 */
    public String phone;

}
