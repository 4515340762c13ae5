/*
 * Holds the platform separator as a regex, escaping Windows backslash for split.
 */
package com.prireza.runtime.common.utils;

import java.io.File;

/**
 * 文件分隔类.
 */

public class FileSeparator {

    public static final String SEPARATOR;

    static {
        SEPARATOR = File.separatorChar == '\\' ? "\\\\" : File.separator;
    }

}
