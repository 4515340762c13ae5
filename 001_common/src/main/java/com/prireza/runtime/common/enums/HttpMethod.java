/*
 * HTTP request methods; PrirezaMethod maps its operations onto these.
 */
package com.prireza.runtime.common.enums;

/**
 * @Description: http方法
 */
public enum HttpMethod {
    POST, GET, PUT, DELETE,PATCH,TRACE;
}
