/*
 * Encrypts and decrypts strings and bytes with AES/CBC/PKCS5Padding behind the Encryptor
 * interface. The string methods convert between UTF-8 text and Base64 and hand off to the byte
 * methods. The byte methods call createKeyAndIv, which picks the key and IV and then runs
 * cipherFilter. Every public instance method logs a failure and returns null instead of throwing.
 */
package com.prireza.runtime.common.encryptor;

import java.security.Key;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AESEncrptor implements Encryptor {

    private static final String CIPHER_ALGORITHM = "AES/CBC/PKCS5Padding";

    private static final String KEY_ALGORITHM = "AES";

    private static final String CHARSET = "utf-8";

    private static final Logger logger = LoggerFactory.getLogger(AESEncrptor.class);

    /**
     * Stored as Base64 and replaced by its decoded text in the static block; createKeyAndIv uses
     * it as the key when the password is empty.
     */
    private static String DEFAULT_KEY = "SG90ZWFtTG92ZUluQkohIQ==";

    /**
     * Also decoded in the static block; createKeyAndIv always uses it as the CBC IV.
     */
    private static String DEFAULT_IV = "SG90ZWFtTG92ZUluQkohIQ==";

    static {
        // If decoding fails, the error is only logged, and the failing field and any field after
        // it keep their Base64 text.
        try {
            DEFAULT_IV = new String(Base64Coder.decode(DEFAULT_IV.toCharArray()));
            DEFAULT_KEY = new String(Base64Coder.decode(DEFAULT_KEY.toCharArray()));
        } catch (Exception e) {
            logger.error("", e);
        }
    }

    /**
     * Only constructs an instance, which forces the static block to run.
     */
    public static void main(String[] args) {
        new AESEncrptor();
    }

    /**
     * A null or empty password falls back to DEFAULT_KEY; otherwise its char length must be a
     * multiple of 16, so 16 or 32 passes and 20 throws. The key is the UTF-8 bytes, so a 32-char
     * ASCII password gives a 256-bit key, and lengths AES does not accept are rejected later by
     * the cipher.
     */
    public static byte[] createKeyAndIv(byte[] context, int mode, String password) throws Exception {
        if (StringUtils.isEmpty(password)) {
            password = DEFAULT_KEY;
        } else if (password.length() % 16 != 0) {
            throw new Exception("Invalid key length!");
        }

        byte[] key = password.getBytes(CHARSET);
        byte[] iv = DEFAULT_IV.getBytes(CHARSET);
        return cipherFilter(context, mode, key, iv);
    }

    /**
     * Builds a new Cipher on each call, so no cipher state is shared between calls; for CBC the
     * JCE requires a 16-byte IV.
     */
    public static byte[] cipherFilter(byte[] context, int mode, byte[] key, byte[] iv) throws Exception {
        Key secretKeySpec = new SecretKeySpec(key, KEY_ALGORITHM);
        AlgorithmParameterSpec ivParameterSpec = new IvParameterSpec(iv);
        Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM);
        cipher.init(mode, secretKeySpec, ivParameterSpec);
        return cipher.doFinal(context);
    }

    @Override
    public String encrypt(String content, String password) {
        try {
            // The text is encoded as UTF-8 before encryption, and the cipher bytes are Base64
            // encoded so they can travel as a string.
            byte[] decode = content.getBytes(CHARSET);
            return Base64.encodeBase64String(encrypt(decode, password));
        } catch (Exception e) {
            logger.error("encryptor Exception!", e);
        }
        return null;
    }

    @Override
    public byte[] encrypt(byte[] content, String password) {
        try {
            return createKeyAndIv(content, Cipher.ENCRYPT_MODE, password);
        } catch (Exception e) {
            logger.error("encrypt data Exception!", e);
        }
        return null;
    }

    @Override
    public String decrypt(String content, String password) {
        try {
            // Expects the Base64 form that encrypt(String, String) produces; if the byte decrypt
            // returns null, new String throws, the exception is caught and the method returns
            // null.
            byte[] decode = Base64.decodeBase64(content);
            byte[] result = decrypt(decode, password);
            return new String(result, CHARSET);
        } catch (Exception e) {
            logger.error("decrypt exception!", e);
            return null;
        }
    }

    @Override
    public byte[] decrypt(byte[] content, String password) {
        try {
            return createKeyAndIv(content, Cipher.DECRYPT_MODE, password);
        } catch (Exception e) {
            logger.error("decrypt exception!", e);
        }
        return null;
    }
}
