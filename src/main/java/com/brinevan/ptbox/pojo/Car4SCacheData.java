/*
 * Caches the 4S shop list and the chosen shop for one login as JSON in loginInfoId +
 * "@car4s.userCache" under the app cache path. load reads the file only while no static instance
 * exists, then returns that instance for any id until clean clears it. Changes stay in memory
 * until save writes them back.
 */
package com.brinevan.ptbox.pojo;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.brinevan.ptbox.common.utils.CommonUtil;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.Serializable;

public class Car4SCacheData implements Serializable {

    public Car4s[] caches;
    public Car4s def;

    /** 静态 实例 */
    @Expose(deserialize = true, serialize = false)
    private static Car4SCacheData instance;
    /** 缓存文件名 */
    @Expose(deserialize = true, serialize = false)
    private static final String FILE_NAME = "@car4s.userCache";


    /**
     * 设置当前4S店
     *
     * @param car4s 4S店
     */
    public void setCurrent(Car4s car4s) {
        this.def = car4s;
    }

    public final boolean hasData() {
        return caches != null && caches.length > 0;
    }

    public Car4SCacheData setCaches(Car4s[] caches) {
        this.caches = caches;
        return this;
    }

    /**
     * Linear search returning the first entry whose id equals the argument; a null id, a null
     * array or no match gives null.
     */
    public final Car4s getBean(String id) {
        if (caches != null) {
            for (int i = 0; i < caches.length; i++) {
                Car4s car4s = caches[i];
                if (car4s != null && car4s.id != null && car4s.id.equals(id)) {
                    return car4s;
                }
            }
        }
        return null;
    }

    public final void save(String loginInfoId) {
        save(loginInfoId, this);
    }

    /**
     * Each login gets its own file through the id prefix; any exception is printed and swallowed,
     * so a failed save gives the caller no signal.
     */
    public final static void save(String loginInfoId, Car4SCacheData data) {
        // 缓存
        File cacheFile = new File(CommonUtil.getAppCachePath(), loginInfoId + FILE_NAME);
        try {
            cacheFile.createNewFile();
            // Gson skips static fields by default, so only caches and def reach the file.
            String json = new Gson().toJson(data);
            try (DataOutputStream dos = new DataOutputStream(new FileOutputStream(cacheFile))) {
                // writeUTF prefixes a two-byte length, which load's readUTF expects.
                dos.writeUTF(json);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final static Car4SCacheData load(String loginInfoId) {
        if (instance == null) {
            // 缓存
            File cacheFile = new File(CommonUtil.getAppCachePath(), loginInfoId + FILE_NAME);

            if (cacheFile.exists()) {
                try (DataInputStream dis = new DataInputStream(new FileInputStream(cacheFile))) {
                    String json = dis.readUTF();
                    instance = new Gson().fromJson(json, Car4SCacheData.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // A missing or unreadable file yields an empty cache, so load never returns null.
        if (instance == null) { instance = new Car4SCacheData(); }
        return instance;
    }

    /**
     * 清空静态缓存
     */
    public final static void clean() {
        instance = null;
    }
}
