package com.prireza.runtime.database.entity;

/**
 * 实体基类
 */
public class Generic {
}
