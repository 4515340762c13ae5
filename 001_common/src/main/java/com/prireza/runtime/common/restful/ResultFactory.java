/*
 * Contract for turning an HTTP status code into a Result.
 */
package com.prireza.runtime.common.restful;

import com.prireza.runtime.common.model.Result;

/**
 * 由HTTP状态码构建请求结果
 */
public interface ResultFactory {

    Result build(int status);
}
