/*
 * In-memory key-value store shared by the whole process, backed by a static ConcurrentHashMap, so
 * values vanish when the process ends or clear() is called.
 */
package com.brinevan.ptbox.common.utils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Description: 会话数据，只保存在内存中，进程结束后丢失（线程安全，不接受null值）
 */
public final class Session {
    private static final Map<String, Object> DATA = new ConcurrentHashMap<String, Object>();

    private Session() {}

    /**
     * 保存会话数据
     */
    public static void put(String key, Object value) {
        // ConcurrentHashMap rejects null keys and values, so put with either throws
        // NullPointerException instead of removing the entry.
        DATA.put(key, value);
    }

    /**
     * 获取会话数据，不存在时返回null
     */
    @SuppressWarnings("unchecked")
    public static <T> T get(String key) {
        // The cast is unchecked, so a wrong T surfaces as ClassCastException where the caller
        // assigns the result, not here.
        return (T) DATA.get(key);
    }

    /**
     * 清空会话数据
     */
    public static void clear() {
        DATA.clear();
    }
}
