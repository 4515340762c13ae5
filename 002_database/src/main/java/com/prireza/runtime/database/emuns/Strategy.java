/*
 * Tells save how to assign a primary key: database, UUID or caller.
 */
package com.prireza.runtime.database.emuns;

/**
 * 主键策略：自增、UUID、自行赋值
 */
public enum Strategy {
    AUTO, UUID, SELF;
}
