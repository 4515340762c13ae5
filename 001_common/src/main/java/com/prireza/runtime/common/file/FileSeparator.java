/*
 * Platform file separator in regex form for String.split, with the Windows backslash escaped.
 */
package com.prireza.runtime.common.file;

import java.io.File;

public class FileSeparator {
    public static final String SEPARATOR = (File.separatorChar == '\\') ? "\\\\" : File.separator;
}
