/*
 * Encrypts and decrypts strings and bytes with DES behind Encryptor, keyed straight from a
 * password string. The string methods wrap the byte methods with UTF-8 conversion and Base64Coder,
 * and they turn a null byte result into an Exception with a fixed message. The byte methods log
 * failures and return null. Both directions build the key the same way, through DESKeySpec and a
 * SecretKeyFactory, on the bare DES transformation, so the mode and padding are the provider's
 * defaults.
 */
package com.prireza.runtime.common.encryptor;

import java.nio.charset.StandardCharsets;
import java.security.Key;
import java.security.SecureRandom;
import java.util.Optional;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DESEncrptor implements Encryptor {

    private static final String ALGORITHM = "DES";

    private static Logger logger = LoggerFactory.getLogger(DESEncrptor.class);

    @Override
    public String encrypt(String data, String key) throws Exception {
        byte[] mask = encrypt(data.getBytes(StandardCharsets.UTF_8), key);
        // A null from the byte method means encryption failed, so it becomes a thrown Exception
        // rather than a null string.
        mask = Optional.ofNullable(mask).orElseThrow(()->new Exception("加密失败！"));
        return Base64Coder.encode(mask);
    }

    @Override
    public String decrypt(String cipherText, String key) throws Exception {
        byte[] buffer = decrypt(Base64Coder.decode(cipherText.toCharArray()), key);
        buffer = Optional.ofNullable(buffer).orElseThrow(()->new Exception("解密异常！"));
        return new String(buffer, StandardCharsets.UTF_8);
    }

    @Override
    public byte[] encrypt(byte[] data, String key) {
        try {
            SecureRandom random = new SecureRandom();
            // DESKeySpec takes the first 8 bytes of the key and throws if there are fewer than 8;
            // getBytes uses the platform default charset, so a non-ASCII key can give different
            // bytes on different machines.
            DESKeySpec desKey = new DESKeySpec(key.getBytes());
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(ALGORITHM);
            SecretKey secretKey = keyFactory.generateSecret(desKey);
            Cipher cipher = Cipher.getInstance(ALGORITHM);
            cipher.init(Cipher.ENCRYPT_MODE, secretKey, random);
            return cipher.doFinal(data);
        } catch (Throwable e) {
            logger.error("加密失败！", e);
        }
        return null;
    }

    @Override
    public byte[] decrypt(byte[] cipherText, String key) {
        try {
            Cipher cipher = Cipher.getInstance(ALGORITHM);
            // Builds the key through generateKey, which matches the encrypt path, so the same key
            // string reverses the encryption.
            cipher.init(Cipher.DECRYPT_MODE, generateKey(key.getBytes()));
            return cipher.doFinal(cipherText);
        } catch (Exception e) {
            logger.error("Decrypt ERROR:", e);
        }
        return null;
    }

    private Key generateKey(byte[] key) throws Exception {
        DESKeySpec dkSpec = new DESKeySpec(key);
        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(ALGORITHM);
        return keyFactory.generateSecret(dkSpec);
    }

    public enum DEFAULT {
        DES, DESede;
    }
}
