/*
 * Makes random 16-character strings and derives 24-character hex keys from their MD5 digest.
 */
package com.aldaria.library.base.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

/**
 * 请求密钥：随机串k随请求发出，双方都由k的MD5得出24位的3DES密钥
 */
public class Md5Util {

    private static final String CHARS = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
    private static final SecureRandom RANDOM = new SecureRandom();

    public static String randomKey() {
        StringBuilder builder = new StringBuilder();
        // Each of the 16 characters is drawn by SecureRandom from the 62 letters and digits.
        for (int i = 0; i < 16; i++) {
            builder.append(CHARS.charAt(RANDOM.nextInt(CHARS.length())));
        }
        return builder.toString();
    }

    /** MD5的前24位 */
    public static String getKey(String k) {
        // The digest is 16 bytes, or 32 hex characters, so both keys are 24 long, enough for
        // DESedeKeySpec. This one takes characters 0 to 23.
        return md5(k).substring(0, 24);
    }

    /** MD5的后24位 */
    public static String getKey2(String k) {
        // Takes characters 8 to 31, so it shares the middle 16 characters with getKey.
        return md5(k).substring(8);
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return AES.bytesToHexString(digest);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
