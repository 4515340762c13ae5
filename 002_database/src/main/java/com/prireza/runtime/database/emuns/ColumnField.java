/*
 * Holds how one entity property maps to a table column; insert and update start true, so a column
 * takes part in both statements unless one is cleared.
 */
package com.prireza.runtime.database.emuns;

import lombok.Data;

/**
 * 实体属性与表字段的对应信息
 */
@Data
public class ColumnField {

    private String fieldName;

    private Class<?> fieldType;

    private String columnName;

    private String format;

    private boolean nullable;

    private int length;

    private boolean pk;

    private boolean ignore;

    private boolean insert = true;

    private boolean update = true;
}
