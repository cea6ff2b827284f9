/*
 * Converts between strings and field values for reflection-based mapping. isBaseType decides which
 * classes count as simple values, and getFields gathers a class's fields up its hierarchy and
 * makes them accessible. The two parser overloads turn a string into the field's primitive or
 * wrapper type, and toString goes the other way. BASE_CLASS_SET is filled once in the static block
 * and only read afterwards.
 */
package com.brinevan.ptbox.common.utils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Description: 字段工具类
 */
public class FieldUtil {
    /**
     * 基本类型的class集合
     */
    private static final Set<Class<?>> BASE_CLASS_SET = new HashSet<Class<?>>();

    static {
        BASE_CLASS_SET.add(String.class);
        BASE_CLASS_SET.add(CharSequence.class);
        BASE_CLASS_SET.add(Byte.class);
        BASE_CLASS_SET.add(Short.class);
        BASE_CLASS_SET.add(Integer.class);
        BASE_CLASS_SET.add(Float.class);
        BASE_CLASS_SET.add(Long.class);
        BASE_CLASS_SET.add(Double.class);
        BASE_CLASS_SET.add(Boolean.class);
    }

    /**
     * 判断给定的class是否基本类型
     */
    public static final boolean isBaseType(Class<?> clazz) {
        // Primitives match through isPrimitive(). Among wrappers, only the classes listed above
        // match, so Character returns false.
        return (clazz != null) && (clazz.isPrimitive() || BASE_CLASS_SET.contains(clazz));
    }

    /**
     * 获得指定的class以及及父类的所有字段
     */
    public static final List<Field> getFields(Class<?> clazz) {
        // Fields are collected subclass first: for C extends B extends A the list holds C's
        // declared fields, then B's, then A's. Object's fields are never included, and static and
        // final fields are kept.
        List<Field> list = new ArrayList<Field>();
        while (clazz != null && !clazz.equals(Object.class)) {
            Field[] fields = clazz.getDeclaredFields();
            for (Field field : fields) {
                // Each field is made accessible here, so callers can read or set private fields
                // without doing it themselves.
                field.setAccessible(true);
                list.add(field);
            }
            clazz = clazz.getSuperclass();
        }
        return list;
    }

    /**
     * 对象转字符串
     */
    public static final String toString(Object val) {
        // Strings come back as they are. Simple types go through String.valueOf, which for a
        // non-null object calls its toString, so both non-String branches produce the same text.
        return (val instanceof String) ? (String) val : isBaseType(val.getClass()) ? String.valueOf(val) : val.toString();
    }

    /**
     * 解析字段对应的Object
     */
    public static final Object parser(String s, Field field) {
        return parser(s, field.getType());
    }

    /**
     * 将字符串转Object
     *
     * @param s     字符串
     * @param clazz class
     */
    public static final Object parser(String s, Class<?> clazz) {
        // The input string is the default result, so String, CharSequence, char and any non-simple
        // class get s back unchanged. For example, parser("42", int.class) yields Integer 42,
        // while parser("42", String.class) yields "42".
        Object o = s;
        if (isBaseType(clazz)) {// 基本数据类型
            if (clazz.equals(boolean.class) || clazz.equals(Boolean.class)) {// bool
                // parseBoolean gives true only for "true" in any letter case; every other string,
                // null included, gives false.
                o = Boolean.parseBoolean(s);
            } else if (clazz.equals(int.class) || clazz.equals(Integer.class)) {// int
                // The numeric parsers throw NumberFormatException on text such as "12a" or on a
                // null string, and that exception reaches the caller.
                o = Integer.parseInt(s);
            } else if (clazz.equals(long.class) || clazz.equals(Long.class)) {// long
                o = Long.parseLong(s);
            } else if (clazz.equals(float.class) || clazz.equals(Float.class)) {// float
                o = Float.parseFloat(s);
            } else if (clazz.equals(double.class) || clazz.equals(Double.class)) {// double
                o = Double.parseDouble(s);
            } else if (clazz.equals(byte.class) || clazz.equals(Byte.class)) {// byte
                o = Byte.parseByte(s);
            } else if (clazz.equals(short.class) || clazz.equals(Short.class)) {// short
                o = Short.parseShort(s);
            }
        }
        return o;
    }
}
