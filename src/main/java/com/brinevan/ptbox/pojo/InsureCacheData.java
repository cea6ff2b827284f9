/*
 * Stores the insurance company list and the selected company per login, as Gson JSON written with
 * writeUTF to loginInfoId + "@Insure.userCache" in the app cache directory. A static instance is
 * filled by the first load and returned unchanged afterwards, whatever id is passed, until clean
 * clears it. setCurrent returns this, so a caller can chain setCurrent(x).save(id).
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

public class InsureCacheData implements Serializable {

    public Insure[] caches;
    public Insure def;

    /** 静态 实例 */
    @Expose(deserialize = true, serialize = false)
    private static InsureCacheData instance;
    /** 缓存文件名 */
    @Expose(deserialize = true, serialize = false)
    private static final String FILE_NAME = "@Insure.userCache";


    /**
     * 设置当前保险公司
     *
     * @param carInsure 保险公司
     */
    public InsureCacheData setCurrent(Insure carInsure) {
        this.def = carInsure;
        return this;
    }

    public final boolean hasData() {
        return caches != null && caches.length > 0;
    }

    /**
     * Walks caches in order and returns the first entry with an equal id; null for a null id, null
     * array or no match.
     */
    public final Insure getBean(String id) {
        if (caches != null) {
            for (int i = 0; i < caches.length; i++) {
                Insure insure = caches[i];
                if (insure != null && insure.id != null && insure.id.equals(id)) {
                    return insure;
                }
            }
        }
        return null;
    }

    public final void save(String loginInfoId) {
        save(loginInfoId, this);
    }

    /**
     * Writes a fresh copy of the file each time; exceptions are only printed, so a failed save
     * leaves the caller unaware.
     */
    public final static void save(String loginInfoId, InsureCacheData data) {
        // 缓存
        File cacheFile = new File(CommonUtil.getAppCachePath(), loginInfoId + FILE_NAME);
        try {
            cacheFile.createNewFile();
            // Static fields are left out by Gson's defaults, so the JSON holds just caches and
            // def.
            String json = new Gson().toJson(data);
            try (DataOutputStream dos = new DataOutputStream(new FileOutputStream(cacheFile))) {
                dos.writeUTF(json);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final static InsureCacheData load(String loginInfoId) {
        if (instance == null) {
            // 缓存
            File cacheFile = new File(CommonUtil.getAppCachePath(), loginInfoId + FILE_NAME);

            if (cacheFile.exists()) {
                try (DataInputStream dis = new DataInputStream(new FileInputStream(cacheFile))) {
                    String json = dis.readUTF();
                    // A corrupt file is printed and skipped, and the fallback below supplies an
                    // empty cache.
                    instance = new Gson().fromJson(json, InsureCacheData.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        if (instance == null) { instance = new InsureCacheData(); }
        return instance;
    }

    /**
     * 清空静态缓存
     */
    public final static void clean() {
        instance = null;
    }
}
