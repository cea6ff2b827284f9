/*
 * Holds a device barcode and two photo paths gathered when adding a car.
 */
package com.brinevan.ptbox.pojo;

public class AddCarData {

    /**车辆设备二维码*/
    public String deviceBarcode;
    /**车辆行驶证照片*/
    public String drivingLicensePhotoPath;
    /**车辆整车照片*/
    public String carPhotoPath;
}
