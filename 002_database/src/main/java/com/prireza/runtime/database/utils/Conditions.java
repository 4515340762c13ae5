/*
 * Collects Condition objects in insertion order and joins them into one parenthesized boolean
 * expression.
 */
package com.prireza.runtime.database.utils;

import com.prireza.runtime.common.enums.Relation;
import com.prireza.runtime.common.query.Sign;

import java.util.ArrayList;
import java.util.List;

/**
 * 多个查询条件，按各自关系连接
 */
public class Conditions {

    private final List<Condition> conditions = new ArrayList<>();

    /**
     * Returns a single Condition, not a Conditions, with AND as its relation.
     */
    public static Condition simple(String field, Sign sign) {
        return new Condition(Relation.AND, field, sign);
    }

    public Conditions add(Relation relation, String field, Sign sign) {
        conditions.add(new Condition(relation, field, sign));
        return this;
    }

    /**
     * 第一个条件不带关系，整体加括号；没有条件时为空串
     */
    public String build() {
        if (conditions.isEmpty()) {
            return "";
        }
        StringBuilder builder = new StringBuilder("(").append(conditions.get(0).build());
        // Each later condition is prefixed by its own relation's text, so condition A followed by
        // condition B with OR gives (A OR B); the first condition's relation is never written.
        for (Condition condition : conditions.subList(1, conditions.size())) {
            builder.append(" ").append(condition.getRelation().getRelation()).append(" ").append(condition.build());
        }
        return builder.append(")").toString();
    }
}
