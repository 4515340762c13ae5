/*
 * Renders one comparison for Conditions to join, binding its value by the field name.
 */
package com.prireza.runtime.database.utils;

import com.prireza.runtime.common.enums.Relation;
import com.prireza.runtime.common.query.Sign;
import com.prireza.runtime.database.convertor.EntityProcessor;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * 单个查询条件，值以同名占位符绑定
 */
@Data
@AllArgsConstructor
public class Condition {

    /**
     * 与前一个条件的关系
     */
    private Relation relation;

    private String field;

    private Sign sign;

    /**
     * For field userName with EQ the text is user_name, then the sign's text, then :userName, so
     * params are keyed by field name; NUL takes no value, and IN puts its placeholder in
     * parentheses so it can bind a list.
     */
    public String build() {
        String column = EntityProcessor.fieldToColumn(field) + " " + sign.getSign();
        switch (sign) {
            case NUL:
                return column;
            case IN:
                return column + " (:" + field + ")";
            default:
                return column + " :" + field;
        }
    }
}
