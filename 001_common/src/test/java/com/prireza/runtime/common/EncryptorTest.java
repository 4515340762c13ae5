/*
 * Tests the encryptor classes: AES and DES round trips through Base64 text, AES key length rules,
 * and hex digests built from text followed by a password.
 */
package com.prireza.runtime.common;

import com.prireza.runtime.common.encryptor.AESEncrptor;
import com.prireza.runtime.common.encryptor.DESEncrptor;
import com.prireza.runtime.common.encryptor.MD5Encryptor;
import com.prireza.runtime.common.encryptor.SHAEncryptor;

import java.util.Base64;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

class EncryptorTest {

    @Test
    void aesEncryptsWithDefaultKeyOr16And32CharacterPasswords() {
        AESEncrptor aes = new AESEncrptor();
        // The empty password uses the default key, and the other two are 16 and 32 characters
        // long.
        for (String password : new String[]{"", "0123456789abcdef", "0123456789abcdef0123456789abcdef"}) {
            String cipher = aes.encrypt("密码 secret", password);
            // The decode throws if the cipher is not valid Base64, which checks the output format.
            Base64.getDecoder().decode(cipher);
            assertNotEquals("密码 secret", cipher);
            assertEquals("密码 secret", aes.decrypt(cipher, password));
        }
        byte[] data = {1, 2, 3, 4, 5};
        assertArrayEquals(data, aes.decrypt(aes.encrypt(data, "0123456789abcdef"), "0123456789abcdef"));
        // The default key and a 16-character key must give different ciphers for the same text.
        assertNotEquals(aes.encrypt("text", ""), aes.encrypt("text", "0123456789abcdef"));
        // A password of neither accepted length makes encrypt return null instead of throwing.
        assertNull(aes.encrypt("text", "short"));
    }

    @Test
    void desRoundTripsAnyText() throws Exception {
        DESEncrptor des = new DESEncrptor();
        String cipher = des.encrypt("密码 secret", "12345678");
        Base64.getDecoder().decode(cipher);
        assertEquals("密码 secret", des.decrypt(cipher, "12345678"));
    }

    @Test
    void digestsAreHexOfTextWithPasswordAppended() throws Exception {
        // Each digest is taken over the text with the password appended, so "ab" with "c" hashes
        // the same input as "a" with "bc".
        assertEquals("900150983cd24fb0d6963f7d28e17f72", new MD5Encryptor().encrypt("ab", "c"));
        assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", new SHAEncryptor().encrypt("a", "bc"));
        // a digest whose first byte is below 0x10 keeps its leading zero
        assertEquals("0cc175b9c0f1b6a831c399e269772661", new MD5Encryptor().encrypt("a", ""));
    }
}
