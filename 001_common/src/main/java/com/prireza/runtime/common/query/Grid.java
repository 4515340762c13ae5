/*
 * Page of query results: the current page, the page count, the total row count and the rows
 * themselves.
 */
package com.prireza.runtime.common.query;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 分页表格数据
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class Grid {

    private Integer page;

    private Integer pages;

    private Integer total;

    private List<?> data;
}
