/*
 * Maps each query sign to its SQL operator text; NUL stands for a test with no right-hand value.
 */
package com.prireza.runtime.common.query;

/**
 * 查询条件符号
 */
public enum Sign {
    EQ("="), LK("LIKE"), IN("IN"), GET(">="), LET("<="), NUL("IS NULL");

    private String sign;

    Sign(String sign) {
        this.sign = sign;
    }

    public String getSign() {
        return sign;
    }
}
