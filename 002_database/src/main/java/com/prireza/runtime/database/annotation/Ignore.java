/*
 * Runtime-visible field annotation that keeps a field out of INSERT, UPDATE or both.
 */
package com.prireza.runtime.database.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 新增、更新时忽略的字段
 */
@Documented
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Ignore {

    /**
     * With no value given, the field is skipped for both inserts and updates.
     */
    Operation value() default Operation.ALL;

    enum Operation {
        UPDATE, INSERT, ALL
    }
}
