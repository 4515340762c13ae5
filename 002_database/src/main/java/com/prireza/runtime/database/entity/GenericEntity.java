/*
 * Gives entities a database-generated id, a soft-delete flag, a modification time and the id of
 * the last modifier; EntityBuilder fills the flag and the time before writes.
 */
package com.prireza.runtime.database.entity;

import com.prireza.runtime.database.annotation.Column;
import com.prireza.runtime.database.annotation.PrimaryKey;
import com.prireza.runtime.database.emuns.Strategy;

import java.util.Date;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 带自增主键及逻辑删除字段的实体基类
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class GenericEntity extends Generic {

    @Column
    @PrimaryKey(Strategy.AUTO)
    private Long id;

    @Column
    private Boolean isDeleted;

    @Column
    private Date gmtModify;

    @Column
    private Long menderId;
}
