/*
 * Appends UPDATE with the table that ClauseBuilder derives from an entity class, then a
 * caller-written SET clause; the order of the calls is the order of the statement.
 */
package com.prireza.runtime.database.builder;

import lombok.Builder;

/**
 * UPDATE语句构建
 */
@Builder
public class UpdateBuilder extends ClauseBuilder<UpdateBuilder> {

    public UpdateBuilder update(Class<?> clazz) {
        return append("UPDATE ", table(clazz));
    }

    public UpdateBuilder set(String clause) {
        return append(" SET ", clause);
    }
}
