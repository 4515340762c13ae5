/*
 * Computes a hex SHA-1 digest ("SHA" is the JCA alias for SHA-1) of a string with the pwd
 * appended, behind Encryptor. Unlike the MD5 variant, a missing algorithm is logged and rethrown.
 * The other three methods return null.
 */
package com.prireza.runtime.common.encryptor;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SHAEncryptor implements Encryptor {

    /**
     * messageDigest类为应用程序提供信息摘要算法的功能，如 MD5 或 SHA 算法。
     * 信息摘要是安全的单向哈希函数，它接收任意大小的数据，并输出固定长度的哈希值。
     */
    private static final String KEY_SHA = "SHA";

    private static Logger logger = LoggerFactory.getLogger(SHAEncryptor.class);


    @Override
    public String encrypt(String data, String pwd) throws Exception {
        try {
            data += pwd;
            MessageDigest messageDigest = MessageDigest.getInstance(KEY_SHA);
            messageDigest.update(data.getBytes());
            // The 20 digest bytes are read as a positive BigInteger, and %040x pads to 40 hex
            // digits so leading zero bytes survive.
            return String.format("%040x", new BigInteger(1, messageDigest.digest()));
        } catch (NoSuchAlgorithmException e) {
            logger.error("encrypt error:", e);
            throw e;
        }
    }

    @Override
    public String decrypt(String ciphertext, String pwd) {
        return null;
    }

    @Override
    public byte[] encrypt(byte[] data, String pwd) {
        return null;
    }

    @Override
    public byte[] decrypt(byte[] cipherData, String pwd) {
        return null;
    }
}
