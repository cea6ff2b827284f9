/*
 * Holds one car's details for the user cache. copy fills it from a save response by reflection:
 * each non-null field of CarSaveResBean is written into the field here with the same name, or into
 * the one whose CarLink beanName equals that name. Null response values leave current values
 * untouched.
 */
package com.brinevan.ptbox.pojo;

import com.brinevan.ptbox.R;
import com.brinevan.ptbox.beans.responseBeans.CarSaveResBean;
import com.brinevan.ptbox.common.utils.FieldUtil;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.List;

/**
 * 车辆信息Bean
 */
public class CarCacheData implements Serializable {
    /** 车辆id */
    @CarLink(beanName = "vid")
    public String id;
    /** 设备二维码 */
    @CarLink(beanName = "sn")
    public String deviceNumber;

    /** 车辆品牌ID */
    @CarLink(beanName = "tid")
    public String carTypeId;

    /** 车辆品牌（必输项） */
    @CarLink(beanName = "brand", value = R.id.et_car_brand)
    public String carBrand;
    /** 车系 */
    @CarLink(beanName = "series", value = R.id.et_car_series)
    public String carSeries;
    /** 年款 */
    @CarLink(beanName = "year", value = R.id.et_car_year)
    public String carYear;

    /** 车型 */
    @CarLink(beanName = "type", value = R.id.et_car_model)
    public String carType;

    /** 车牌 */
    @CarLink(beanName = "no")
    public String carNumber;

    /** 行车公里数 */
    public String m;
    /** 车主 */
    public String o;
    /**车辆年审日期*/
    public String ycdate;

    /** 下次保养公里数 */
    public String mtm;
    /**存储汽油类型*/
    @CarLink(beanName = "otype", defValue = "92号", value = R.id.et_car_oil_type)
    public String carGas;
    /**存储整车油耗*/
    @CarLink(R.id.et_car_oil_pre_mile)
    public String carOilPer100Mile;
    /**存储整车油箱容量*/
    @CarLink(R.id.et_car_info_oil_volume)
    public String carOilVolume;
    /** 车辆图片 */
    @CarLink(beanName = "vimg")
    public String carPhotoPath;
    /** 行驶证图片路径 */
    @CarLink(beanName = "dimg")
    public String carCertificatePath;
    /** 车辆图片 */
    public String _carPhotoPath;
    /** 行驶证图片路径 */
    public String _carCertificatePath;


    /**
     * 将BEAN属性值复制到对象中
     *
     * @param bean
     *
     * @return
     */
    public final CarCacheData copy(CarSaveResBean bean) {
        List<Field> beanFields = FieldUtil.getFields(CarSaveResBean.class);

        for (Field field : beanFields) {
            try {
                Object val = field.get(bean);
                // Null values are skipped, e.g. a response with vid set and no brand updates id
                // and keeps carBrand.
                if (val != null) {
                    Field iField = getField(field.getName());
                    if (iField != null) {
                        // A value whose type does not match the target field throws here; the
                        // catch prints it and moves on to the next field.
                        iField.set(this, val);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return this;
    }

    /**
     * Scans fields in list order and returns the first whose Java name or CarLink beanName equals
     * fieldName; for example "sn" resolves to deviceNumber through its beanName. Returns null when
     * nothing matches, and copy then drops that value.
     */
    private final Field getField(String fieldName) {
        List<Field> ofields = FieldUtil.getFields(this.getClass());

        Field field = null;
        for (Field ofield : ofields) {
            if (ofield.getName().equals(fieldName)) {
                field = ofield;
                break;
            }

            // Fields without a beanName carry the empty default, which never equals a real field
            // name.
            CarLink carLink = ofield.getAnnotation(CarLink.class);
            if (carLink != null) {
                if (carLink.beanName().equals(fieldName)) {
                    field = ofield;
                    break;
                }
            }
        }
        return field;
    }
}
