package com.bytedance.sdk.dp.utils;

/**
 * Digests for ids the SDK hands out in hashed form, under the names the detail pages call: the
 * MD5 of some bytes and its lower-case hex, as {@link CryptoUtils} makes them.
 */
public class HashUtils {

    /** The MD5 digest of the bytes; null for null bytes. */
    public static byte[] digest(byte[] bytes) {
        return bytes == null ? null : CryptoUtils.digest(bytes);
    }

    /** Two lower-case hex digits per byte; null for null bytes. */
    public static String toHexString(byte[] bytes) {
        return CryptoUtils.bytesToHex(bytes);
    }
}
