/*
 * Lombok data holder pairing a file length with the text read from it.
 */
package com.prireza.runtime.common.model;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 日志读取结果：读取后的文件长度及读到的内容
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class LogBean {

    private Long size;

    private String content;
}
