/*
 * Runtime field annotation linking a field to a view id, a response-bean field name and a default
 * text.
 */
package com.brinevan.ptbox.pojo;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Runtime retention lets getAnnotation in CarCacheData.getField read it.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})         // 在定义字段上的注释
public @interface CarLink {
    int value() default 0;
    String beanName() default "";
    String defValue() default "";
}
