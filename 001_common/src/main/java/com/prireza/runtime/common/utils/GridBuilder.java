/*
 * Builds a Grid page result, defaulting page to 0, rows to 10 and total to 0.
 */
package com.prireza.runtime.common.utils;

import com.prireza.runtime.common.query.Grid;

import java.util.List;
import java.util.Optional;

import lombok.Builder;

/**
 * <p>Grid构建类</p>
 *
 */
@Builder
public class GridBuilder {
    public Grid build(Integer page, Integer rows, Integer total, List<?> data){
        page = Optional.ofNullable(page).orElse(0);
        rows = Optional.ofNullable(rows).orElse(10);
        total = Optional.ofNullable(total).orElse(0);
        int pages = 0;
        // Pages round up: total 25 with rows 10 gives 2 plus 1 = 3; total 0 gives 0, raised to 1.
        if (total % rows == 0){
            pages = total / rows;
        } else{
            pages = total / rows + 1;
        }
        pages = pages < 1 ? 1 : pages;
        return new Grid(page, pages, total, data);
    }

}
