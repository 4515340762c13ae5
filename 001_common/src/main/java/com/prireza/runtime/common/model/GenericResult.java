/*
 * Operation result carrying a success flag, a message and a typed payload, with Lombok generating
 * accessors, equals and the no-arg and all-args constructors.
 */
package com.prireza.runtime.common.model;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 带数据的操作结果
 *
 * @param <T> 数据类型
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class GenericResult<T> {

    private boolean success;

    private String message;

    private T data;

    /**
     * Status-only constructor for results that carry no data, which leaves data null.
     */
    public GenericResult(boolean success, String message) {
        this.success = success;
        this.message = message;
    }
}
