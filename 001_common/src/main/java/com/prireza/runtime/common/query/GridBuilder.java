/*
 * Computes the page count for a result grid and packs it with the page, total and data.
 */
package com.prireza.runtime.common.query;

import java.util.List;
import java.util.Optional;

import lombok.Builder;

@Builder
public class GridBuilder{

    public Grid build(Integer page, Integer rows, Integer total, List<?> data){
        page = Optional.ofNullable(page).orElse(0);
        rows = Optional.ofNullable(rows).orElse(10);
        total = Optional.ofNullable(total).orElse(0);
        int pages = 0;
        // Rounds up, so total 25 with rows 10 gives 2 + 1 = 3 pages. rows must be nonzero.
        pages = total%rows==0?total/rows:total/rows+1;
        // Total 0 gives 0 pages, which is raised to 1.
        pages = Math.max(pages, 1);
        return new Grid(page, pages, total, data);
    }
}
