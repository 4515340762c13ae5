/*
 * Request outcome, where the all-args constructor takes success, errors, message and code in that
 * order.
 */
package com.prireza.runtime.common.model;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 请求结果
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class Result {

    private boolean success;

    private String errors;

    private String message;

    private String code;
}
