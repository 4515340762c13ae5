/*
 * Runtime-visible field annotation giving an entity property's table column, with defaults of an
 * empty format, nullable and a length of 255.
 */
package com.prireza.runtime.database.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 实体属性对应的表字段
 */
@Documented
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Column {

    /**
     * 列名，为空时由属性名转换
     */
    String value() default "";

    String format() default "";

    boolean NullAble() default true;

    /**
     * Counted in characters or bytes as the code that reads it decides; the default is 255.
     */
    int length() default 255;
}
