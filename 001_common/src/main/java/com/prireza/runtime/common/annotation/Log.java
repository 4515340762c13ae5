/*
 * Marks a method with the service module it belongs to, an operation label and the resource it
 * acts on, kept at run time so reflection can read it.
 */
package com.prireza.runtime.common.annotation;

import com.prireza.runtime.common.enums.PrirezaService;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Target({ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
public @interface Log {

    /**
     * 所属模块
     */
    PrirezaService module() default PrirezaService.UAAS;

    /**
     *  执行	增删改查
     */
    String operation() default "";

    /**
     * 所操作的资源
     */
    String target() default "";

}
