/*
 * Shared base for SQL builders that grow one string: each call appends to the same buffer and
 * returns the concrete builder, so calls chain. For example, where("a=1").and("b=2") adds " WHERE
 * a=1 AND b=2".
 */
package com.prireza.runtime.database.builder;

import com.prireza.runtime.database.convertor.EntityProcessor;

import org.springframework.util.StringUtils;

/**
 * SelectBuilder、DeleteBuilder、UpdateBuilder 共用的条件拼接，每次调用都追加到同一条SQL
 *
 * @param <B> 具体的构建器类型
 */
public abstract class ClauseBuilder<B extends ClauseBuilder<B>> {

    /**
     * One buffer per builder instance, so a new statement needs a new builder.
     */
    protected final StringBuilder sql = new StringBuilder();

    /**
     * Looks up the table name through a new EntityProcessor on each call.
     */
    protected String table(Class<?> clazz) {
        return new EntityProcessor().loadTableName(clazz);
    }

    @SuppressWarnings("unchecked")
    protected B append(String... parts) {
        for (String part : parts) {
            sql.append(part);
        }
        return (B) this;
    }

    public B where(String clause) {
        // Unlike and, where appends even when the clause is empty, so callers must pass real text.
        return append(" WHERE ", clause);
    }

    /**
     * 空条件不追加
     */
    public B and(String clause) {
        return StringUtils.hasText(clause) ? append(" AND ", clause) : append();
    }

    public String get() {
        return sql.toString();
    }
}
