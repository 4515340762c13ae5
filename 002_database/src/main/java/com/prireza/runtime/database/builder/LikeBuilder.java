/*
 * Wraps a LIKE search value in % wildcards on both sides, on the left only, or on the right only.
 */
package com.prireza.runtime.database.builder;

/**
 * LIKE 查询值的通配符包装
 */
public class LikeBuilder {

    public static String full(String value) {
        return "%" + value + "%";
    }

    public static String left(String value) {
        return "%" + value;
    }

    public static String right(String value) {
        return value + "%";
    }
}
