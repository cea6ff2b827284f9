package com.brinevan.ptbox.pojo;

import com.brinevan.ptbox.R;

/**
 * Fields marked CarLink name the input view they fill. They share view ids with the matching
 * CarCacheData fields, for example CAR_BRAND and carBrand both use et_car_brand.
 */
public class CarBrand {
    public String    CAR_ID; //车辆品牌id
    @CarLink(R.id.et_car_brand)
    public String    CAR_BRAND; //车辆品牌
    public String    CAR_BRAND_ENGLISH; //车辆品牌英文
    public String    CAR_BRAND_LOGO; //车辆品牌logo

    @CarLink(R.id.et_car_series)
    public String    CAR_SERIES;  //车系
    @CarLink(R.id.et_car_model)
    public String    CAR_TYPE; //车型
    @CarLink(value = R.id.et_car_year)
    public String    CAR_YEAR; //年份

    @CarLink(R.id.et_car_oil_pre_mile)
    public String    CAR_COMPREHENSIVE_CONDITION; //综合工况油耗

    public String    CAR_SUBURBAN_CONDITION; //郊区工况油耗
    public String    CAR_URBAN_CONDITION; //市区工况油耗
    public String    CAR_TIRES_FRONT; //前轮胎规格
    public String    CAR_TIRES_REAR; //后轮胎规格

    /**
     * The fallback gas type is 92号, the same default as CarCacheData.carGas.
     */
    @CarLink(defValue = "92号", value = R.id.et_car_oil_type)
    public String    CAR_GAS; //汽油类型

    public String    CAR_WEIGHT; //整车重量
    public String    CAR_PL; //排量
    public String    CAR_GEARBOXES; //变速箱型
    public String    CAR_GEARBOXES_TYPE; //变速箱的类型，自动、手动、双离合

    @CarLink(R.id.et_car_info_oil_volume)
    public String             CAR_OIL_VOLUME; //油箱容量
    
    /**
     * pinyin has no CarLink and is reached only through its accessors.
     */
    private              String        pinyin; // 品牌的拼音


    /**
     * Mutator for field pinyin.
     * 设置品牌的拼音
     *
     * @param pinyin
     */
    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }

    /**
     * Accessor for field pinyin.
     * 获取品牌的拼音
     */
    public String getPinyin() {
        return pinyin;
    }

}
