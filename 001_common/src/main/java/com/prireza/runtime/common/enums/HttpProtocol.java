/*
 * Selects plain HTTP or HTTPS as a request protocol.
 */
package com.prireza.runtime.common.enums;

/**
 * @Description: http请求协议
 */
public enum HttpProtocol {
    HTTP, HTTPS;
}
