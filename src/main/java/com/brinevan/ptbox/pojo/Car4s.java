/*
 * Plain data holder for one 4S shop: id, name, coordinates as strings, phone, address.
 */
package com.brinevan.ptbox.pojo;

/**
 * 4s店
 */
public class Car4s {
    public String id;
    public String name;
    public String lng;
    public String lat;
    public String phone;
    public String addr;
}
