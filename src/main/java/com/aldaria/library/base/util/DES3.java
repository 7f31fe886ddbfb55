/*
 * Triple-DES with PKCS5 padding, which writes and reads lowercase hex through AES's helpers.
 */
package com.aldaria.library.base.util;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

/**
 * 3DES(ECB)加解密，密钥24位，密文以十六进制文本传输
 */
public class DES3 {

    public static String des3EncodeECB(String key, String data) throws Exception {
        // Padding rounds up to 8-byte blocks, e.g. 3 bytes of text give 8 bytes, which is 16 hex
        // characters.
        byte[] out = cipher(Cipher.ENCRYPT_MODE, key).doFinal(data.getBytes(StandardCharsets.UTF_8));
        return AES.bytesToHexString(out);
    }

    public static String des3DecodeECB(String key, String data) throws Exception {
        byte[] out = cipher(Cipher.DECRYPT_MODE, key).doFinal(AES.hexStringToBytes(data));
        return new String(out, StandardCharsets.UTF_8);
    }

    private static Cipher cipher(int mode, String key) throws Exception {
        // DESedeKeySpec takes the first 24 key bytes and throws when there are fewer.
        DESedeKeySpec spec = new DESedeKeySpec(key.getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
        cipher.init(mode, SecretKeyFactory.getInstance("DESede").generateSecret(spec));
        return cipher;
    }
}
