package com.prireza.runtime.database.core.state;

/**
 * 查询语句关键字,作为状态，用于表单解析状态流转匹配规则
 */
public enum SelectState {
    /**
     * 查询状态
     */
    SELECT,
    /**
     * 表单状态
     */
    FROM,
    /**
     * 条件 WHERE条件
     */
    WHERE,
    /**
     * 条件 in语句
     */
    IN,
    /**
     * 条件 and
     */
    AND,
    /**
     * 条件 OR
     */
    OR,
    /**
     * 条件 not in 语句
     */
    NOTIN,
    /**
     * 条件 between 语句
     */
    BETWEEN,
    /**
     * 左联接状态，多表联接查询时有效
     */
    LEFT,
    /**
     * 右联接状态，多表联接查询时有效
     */
    RIGHT,
    /**
     * 联接条件状态，多表联接查询时有效
     */
    ON,
    /**
     * 未知的关键字标识
     */
    OTHER;

}
