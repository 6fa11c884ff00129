package com.bytedance.sdk.dp.utils;

import java.security.MessageDigest;

/**
 * Digests for ids the SDK hands out in hashed form: the MD5 of some bytes and its lower-case hex.
 */
public class HashUtils {

    private static final char[] HEX = "0123456789abcdef".toCharArray();

    /** The MD5 digest of the bytes; null for null bytes or when MD5 is unavailable. */
    public static byte[] digest(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        try {
            return MessageDigest.getInstance("MD5").digest(bytes);
        } catch (Exception e) {
            LG.e("HashUtils", "md5 failed", e);
            return null;
        }
    }

    /** Two lower-case hex digits per byte; null for null bytes. */
    public static String toHexString(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        char[] out = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            out[i * 2] = HEX[(bytes[i] >> 4) & 0x0f];
            out[i * 2 + 1] = HEX[bytes[i] & 0x0f];
        }
        return new String(out);
    }
}
