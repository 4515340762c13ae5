/*
 * The body encodings a POST request can use, with no attached values.
 */
package com.prireza.runtime.common.enums;

/**
 * @Description: post请求数据格式
 */
public enum PostDataFormat {
    RAW, FORM_URLENCODED, BINARY,FORM_DATA;
}
