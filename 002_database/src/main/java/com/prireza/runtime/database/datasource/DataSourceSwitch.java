/*
 * Marks a method whose calls DataSourceAspect routes to a chosen data source.
 */
package com.prireza.runtime.database.datasource;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Inherited
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface DataSourceSwitch {
    /**
     * true selects the slave; the default uses the master.
     */
    boolean slave() default false;
}
