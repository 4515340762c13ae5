/*
 * Test entity for table "token" that extends Generic rather than GenericEntity, with a String
 * value column and its key held in uuid.
 */
package com.prireza.runtime.database;

import com.prireza.runtime.database.annotation.Column;
import com.prireza.runtime.database.annotation.PrimaryKey;
import com.prireza.runtime.database.annotation.Table;
import com.prireza.runtime.database.emuns.Strategy;
import com.prireza.runtime.database.entity.Generic;

import lombok.Data;

/**
 * The caller's entity with a UUID key.
 */
@Data
@Table("token")
public class Token extends Generic {

    /**
     * Marks uuid as the primary key, using the UUID strategy.
     */
    @Column
    @PrimaryKey(Strategy.UUID)
    private String uuid;

    @Column
    private String value;
}
