/*
 * Converts bytes to standard Base64 text and back, using the JDK encoder and decoder without line
 * breaks.
 */
package com.prireza.runtime.common.encryptor;

import java.util.Base64;

/**
 * 标准Base64编解码
 */
public class Base64Coder {

    public static String encode(byte[] data) {
        return Base64.getEncoder().encodeToString(data);
    }

    /**
     * The chars become a String before decoding, and input that is not valid Base64 makes the JDK
     * decoder throw IllegalArgumentException.
     */
    public static byte[] decode(char[] data) {
        return Base64.getDecoder().decode(new String(data));
    }
}
