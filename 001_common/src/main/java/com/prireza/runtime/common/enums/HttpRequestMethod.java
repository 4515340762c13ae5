package com.prireza.runtime.common.enums;

/**
 * <p>请求方法</p>
 *
 */
public enum HttpRequestMethod {
    /**
     * POST方法
     */
    POST,
    /**
     * GET方法
     */
    GET,
    /**
     * PUT方法
     */
    PUT,
    /**
     * DELETE方法
     */
    DELETE,
    /**
     * PATCH方法
     */
    PATCH,
    /**
     * TRACE方法
     */
    TRACE
}
