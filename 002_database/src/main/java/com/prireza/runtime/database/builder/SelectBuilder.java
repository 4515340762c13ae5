/*
 * Appends SELECT with a column list, then FROM with the table that ClauseBuilder derives from an
 * entity class; the order of the calls is the order of the statement.
 */
package com.prireza.runtime.database.builder;

import lombok.Builder;

/**
 * SELECT语句构建
 */
@Builder
public class SelectBuilder extends ClauseBuilder<SelectBuilder> {

    public SelectBuilder select(String columns) {
        return append("SELECT ", columns);
    }

    public SelectBuilder from(Class<?> clazz) {
        return append(" FROM ", table(clazz));
    }
}
