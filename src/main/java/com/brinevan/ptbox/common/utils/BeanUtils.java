package com.brinevan.ptbox.common.utils;

import com.google.gson.Gson;

/**
 * 工具类,提供对象的JSON化和复制
 */
public class BeanUtils {

    private static Gson gson = new Gson();

    /**
     * 复制src实例的属性给dstClazz实例
     *
     * @param src       源对象
     * @param dstClazz  目标的类型
     * @param <T>       目标的泛型限制
     * @return          复制之后的实例
     */
    public static <T> T copyProperties(Object src, Class<T> dstClazz) {
        if (src == null) {
            return null;
        }

        // Deep copy by a JSON round trip: only fields Gson serialises are copied, matched by name,
        // so transient fields are dropped.
        return gson.fromJson(gson.toJson(src), dstClazz);
    }
}
