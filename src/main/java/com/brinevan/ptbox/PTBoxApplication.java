/*
 * Creates the process-wide state when the app starts: it records the Application as a static
 * context, creates a 32-entry LruCache and initialises xUtils. Static accessors hand these to code
 * that has no Context of its own, so they return null until onCreate has run.
 */
package com.brinevan.ptbox;

import android.app.Application;
import android.content.Context;
import android.util.LruCache;

import org.xutils.common.util.LogUtil;
import org.xutils.x;

/**
 * 应用程序入口：保存全局实例，创建内存缓存并初始化xUtils
 */
public class PTBoxApplication extends Application {
    /**
     * 内存缓存的最大条目数
     */
    private static final int LRU_CACHE_SIZE = 32;

    /**
     * 应用实例
     */
    private static PTBoxApplication instance;

    /**
     * 全局内存缓存（LruCache本身是线程安全的）
     */
    private static LruCache<String, Object> lruCache;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // LruCache's default sizeOf counts each entry as 1, so the limit is 32 objects whatever
        // their memory size; adding a 33rd evicts the least recently used one.
        lruCache = new LruCache<String, Object>(LRU_CACHE_SIZE);
        // x.view()、x.http()、x.getDb()都依赖这次初始化
        x.Ext.init(this);
        LogUtil.i("PTBoxApplication.onCreate");
    }

    /**
     * 获取全局内存缓存
     */
    public static LruCache<String, Object> getLruCache() {
        return lruCache;
    }

    /**
     * 获取应用的Context
     */
    public static Context getAppContext() {
        return instance;
    }
}
