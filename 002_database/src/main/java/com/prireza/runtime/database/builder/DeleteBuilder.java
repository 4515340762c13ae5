/*
 * Begins a DELETE FROM on the entity's table; WHERE and AND clauses come from the shared base.
 */
package com.prireza.runtime.database.builder;

import lombok.Builder;

/**
 * DELETE语句构建
 */
@Builder
public class DeleteBuilder extends ClauseBuilder<DeleteBuilder> {

    public DeleteBuilder delete(Class<?> clazz) {
        return append("DELETE FROM ", table(clazz));
    }
}
