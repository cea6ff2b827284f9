/*
 * One item of a 4S shop's bookable time list, with string fields and two int counts num and rest.
 */
package com.brinevan.ptbox.pojo;

/**
 * 4s店可预约时间列表的item
 */
public class OrderDate {
    public String id;
    public String sid;
    public String date;
    public String st;
    public String et;
    public int num;
    public int rest;
}
