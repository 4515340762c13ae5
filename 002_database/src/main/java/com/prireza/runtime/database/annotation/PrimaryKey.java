package com.prireza.runtime.database.annotation;

import com.prireza.runtime.database.emuns.Strategy;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 主键
 */
@Documented
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface PrimaryKey {

    /**
     * 主键策略
     */
    Strategy value() default Strategy.AUTO;
}
