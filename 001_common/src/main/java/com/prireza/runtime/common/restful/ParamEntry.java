/*
 * One key/value form pair, so that a list of them can repeat a key.
 */
package com.prireza.runtime.common.restful;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 表单参数，同一个key可出现多次
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class ParamEntry {

    private String key;

    private Object value;
}
