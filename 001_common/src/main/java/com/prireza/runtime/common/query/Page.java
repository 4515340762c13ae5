/*
 * Paging query input made of a page index, a row count, a list of Param conditions and a
 * field-to-direction sort map, all nullable.
 */
package com.prireza.runtime.common.query;

import java.util.List;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 分页查询条件
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class Page {

    private Integer page;

    private Integer rows;

    private List<Param> params;

    /**
     * 字段名 到 排序方向
     */
    private Map<String, String> sorter;
}
