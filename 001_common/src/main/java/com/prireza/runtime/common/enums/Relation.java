/*
 * Enum of the two ways to join conditions, where each constant's text equals its own name.
 */
package com.prireza.runtime.common.enums;

/**
 * 条件之间的关系
 */
public enum Relation {
    AND("AND"), OR("OR");

    private String relation;

    Relation(String relation) {
        this.relation = relation;
    }

    public String getRelation() {
        return relation;
    }
}
