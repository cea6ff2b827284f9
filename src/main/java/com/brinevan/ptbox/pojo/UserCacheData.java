/*
 * Per-login user cache holding the account, the car list and mileage and care values, kept as one
 * static instance. load fetches it through UserCacheDao once and then returns the same object
 * until clean is called; if the DAO returns null, a fresh object is made with account set to the
 * login id. The car methods rebuild carCacheDataArray in place and return this for chaining; save
 * hands the object to UserCacheDao.
 */
package com.brinevan.ptbox.pojo;

import com.google.gson.annotations.Expose;
import com.brinevan.ptbox.dao.LoginInfoDao;
import com.brinevan.ptbox.dao.UserCacheDao;

import java.io.Serializable;
import java.util.ArrayList;

/**
 *  数据对象, 储存行车/车辆行驶证/车辆整车照片相关数据
 */
public class UserCacheData implements Serializable {
    /** 账号，登陆时填写的号码 */
    public        String           account;
    public        CarCacheData[]   carCacheDataArray;
    /** 行驶公里 */
    public        String           driveMile;
    /** 汽车护理里程*/
    public        String           careMile;
    /**汽车护理日期*/
    public        String           careData;

    /** 静态 实例 */
    @Expose(deserialize = true, serialize = false)
    private static UserCacheData   instance;


    /**
     * 设置车辆数组
     * @param carCacheDataArray
     */
    public UserCacheData setCarCacheDataArray(CarCacheData[] carCacheDataArray) {
        this.carCacheDataArray = carCacheDataArray;
        return this;
    }

    /**
     * 删除选择车辆
     * @param carCacheData
     */
    public final UserCacheData deleteCar(CarCacheData carCacheData) {
        // Keeps every car whose id differs, so all entries with that id go; requires a non-null
        // array and non-null ids on entries.
        ArrayList<CarCacheData> list = new ArrayList<CarCacheData>();
        for (CarCacheData ccd: carCacheDataArray) {
            if(!ccd.id.equals(carCacheData.id))
                list.add(ccd);
        }
        carCacheDataArray = new CarCacheData[list.size()];
        list.toArray(carCacheDataArray);
        return this;
    }

    /**
     * 更新车辆详细信息
     * @param carCacheData
     */
    public final UserCacheData updateCarData(CarCacheData carCacheData) {
        if (carCacheDataArray != null) {
            for (int i = 0; i < carCacheDataArray.length; i++) {
                // Replaces the first non-null entry with the same id and stops; with no match the
                // car is appended, e.g. ids [a,b] plus c gives [a,b,c].
                if(carCacheDataArray[i] != null) {
                    if (carCacheDataArray[i].id.equals(carCacheData.id)) {
                        carCacheDataArray[i] = carCacheData;
                        return this;
                    }
                }
            }
        }
        addCar(carCacheData);
        return this;
    }

    /**
     * 添加车辆
     * @param carCacheData
     */
    public final void addCar(CarCacheData carCacheData) {
        // A null array becomes a one-element array; otherwise the array is copied into a list,
        // extended and copied back, growing its length by one.
        if (carCacheDataArray == null) {
            carCacheDataArray = new CarCacheData[] {carCacheData};
        } else {
            ArrayList<CarCacheData> list = new ArrayList<CarCacheData>();
            for (CarCacheData ccd: carCacheDataArray) { list.add(ccd);  }

            list.add(carCacheData);

            carCacheDataArray = new CarCacheData[list.size()];
            list.toArray(carCacheDataArray);
        }
    }

    public final void save() {
        save(this);
    }

    public final static UserCacheData load() {
        // Uses the current login's id, so a current LoginInfo must exist.
        LoginInfo loginInfo = new LoginInfoDao().getCurrentLoginInfo();
        return load(loginInfo.id);
    }

    public final static UserCacheData load(String loginInfoId) {
        if (instance == null) {
            instance = new UserCacheDao().load(loginInfoId);
        }
        if (instance == null) {
            instance = new UserCacheData();
            instance.account = loginInfoId;
        }
        return instance;
    }

    /**
     * 清空静态缓存
     */
    public final static void clean() {
        instance = null;
    }

    public final static void save(UserCacheData data) {
        new UserCacheDao().save(data);
    }
}
