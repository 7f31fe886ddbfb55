/*
 * Wraps javax.crypto AES and provides the hex helpers that DES3 and Md5Util call.
 */
package com.aldaria.library.base.util;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES(ECB)加解密，16位密钥，明文以0补齐到16字节的整数倍（解密后trim去掉）
 */
public class AES {

    public static byte[] encrypt(byte[] data, String key) {
        // Zero-fills the data to the next multiple of 16, e.g. 20 bytes become 32 and 16 stay 16.
        return run(Cipher.ENCRYPT_MODE, Arrays.copyOf(data, (data.length + 15) / 16 * 16), key);
    }

    public static byte[] decrypt(byte[] data, String key) {
        // The input length must be a multiple of 16, and the zero fill is returned as it is.
        return run(Cipher.DECRYPT_MODE, data, key);
    }

    private static byte[] run(int mode, byte[] data, String key) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
            // The key's UTF-8 bytes must be 16, 24 or 32 long. A bad key or a bad block length
            // surfaces as IllegalStateException.
            cipher.init(mode, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
            return cipher.doFinal(data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static String bytesToHexString(byte[] bytes) {
        StringBuilder builder = new StringBuilder();
        for (byte b : bytes) {
            // The mask gives two lowercase digits per byte, e.g. -1 becomes ff.
            builder.append(String.format("%02x", b & 0xff));
        }
        return builder.toString();
    }

    public static byte[] hexStringToBytes(String hex) {
        // An odd trailing character is dropped, e.g. "0a1" gives one byte.
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }
}
