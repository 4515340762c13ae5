package com.prireza.runtime.common.encryptor;

/**
 * @Description: 加密接口
 */
public interface Encryptor {

    /**
     * 加密
     *
     * @param data   待加密字符串
     * @param pwd 秘钥
     * @return String 加密后的内容
     * @throws Exception 加密失败
     */
    String encrypt(String data, String pwd) throws Exception;

    byte[] encrypt(byte[] data, String pwd);

    /**
     * 解密
     *
     * @param cipherText 待解密字符串
     * @param pwd        秘钥
     * @return String 解密后的内容
     * @throws Exception 解密失败
     */
    String decrypt(String cipherText, String pwd) throws Exception;

    byte[] decrypt(byte[] cipherData, String pwd);

}
