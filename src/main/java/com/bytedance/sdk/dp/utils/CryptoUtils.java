package com.bytedance.sdk.dp.utils;

import android.util.Base64;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The SDK's ciphers and digests. Bodies are encrypted with AES/CBC/PKCS5Padding under a 128-bit
 * key; the random 16-byte IV is put before the cipher text. A key is derived from a text (a salt,
 * a nonce, a cache key) as the first 16 bytes of SHA-256 over {@link #SIGN_KEY}, ":" and the text,
 * so both ends that know the text and the protocol key derive the same key.
 */
public class CryptoUtils {

    /** The protocol key shared by the SDK and its server; it keys signatures and body keys. */
    public static final String SIGN_KEY = "dpsdk.protocol.v1";

    private static final Charset UTF_8 = Charset.forName("UTF-8");
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final int IV_LENGTH = 16;
    private static final char[] HEX = "0123456789abcdef".toCharArray();
    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * Encrypts the bytes under the key; the result is IV followed by cipher text.
     */
    public static byte[] encrypt(byte[] plain, byte[] key) {
        try {
            byte[] iv = new byte[IV_LENGTH];
            RANDOM.nextBytes(iv);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
            byte[] body = cipher.doFinal(plain);
            byte[] out = new byte[IV_LENGTH + body.length];
            System.arraycopy(iv, 0, out, 0, IV_LENGTH);
            System.arraycopy(body, 0, out, IV_LENGTH, body.length);
            return out;
        } catch (Exception e) {
            throw new IllegalStateException("encrypt failed", e);
        }
    }

    /**
     * Encrypts the text's UTF-8 bytes under the key.
     */
    public static byte[] encrypt(String plain, byte[] key) {
        return encrypt(plain.getBytes(UTF_8), key);
    }

    /**
     * Reverses {@link #encrypt(byte[], byte[])}; throws when the data is short or its padding does
     * not check out (as under another key). CBC carries no integrity check: altered data can
     * decrypt to altered bytes without an error.
     */
    public static byte[] decrypt(byte[] data, byte[] key) {
        if (data == null || data.length <= IV_LENGTH) {
            throw new IllegalArgumentException("cipher text too short");
        }
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"),
                    new IvParameterSpec(data, 0, IV_LENGTH));
            return cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH);
        } catch (Exception e) {
            throw new IllegalStateException("decrypt failed", e);
        }
    }

    /**
     * Encrypts the text under the key derived from salt, as Base64 text.
     */
    public static String encrypt(String plain, String salt) {
        return Base64.encodeToString(encrypt(plain, keyBytes(salt)), Base64.NO_WRAP);
    }

    /**
     * Reverses {@link #encrypt(String, String)}.
     */
    public static String decrypt(String data, String salt) {
        return new String(decrypt(Base64.decode(data, Base64.NO_WRAP), keyBytes(salt)), UTF_8);
    }

    /**
     * Encrypts the text under the key derived from key and prefix together, as Base64 text.
     */
    public static String encrypt(String key, String plain, String prefix) {
        return encrypt(plain, key + prefix);
    }

    /**
     * Reverses {@link #encrypt(String, String, String)}.
     */
    public static String decrypt(String key, String data, String prefix) {
        return decrypt(data, key + prefix);
    }

    /**
     * The 128-bit AES key derived from the text.
     */
    public static byte[] keyBytes(String text) {
        try {
            MessageDigest sha = MessageDigest.getInstance("SHA-256");
            byte[] hash = sha.digest((SIGN_KEY + ":" + text).getBytes(UTF_8));
            byte[] key = new byte[16];
            System.arraycopy(hash, 0, key, 0, key.length);
            return key;
        } catch (Exception e) {
            throw new IllegalStateException("SHA-256 unavailable", e);
        }
    }

    /**
     * The MD5 digest of the bytes.
     */
    public static byte[] digest(byte[] data) {
        try {
            return MessageDigest.getInstance("MD5").digest(data);
        } catch (Exception e) {
            throw new IllegalStateException("MD5 unavailable", e);
        }
    }

    /**
     * The bytes as lowercase hex, two digits each.
     */
    public static String bytesToHex(byte[] bytes) {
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

    /**
     * A random string of the given length, of lowercase letters and digits.
     */
    public static String randomString(int length) {
        return SignUtils.randomString(length);
    }

    /**
     * A random string of 32 lowercase letters and digits.
     */
    public static String randomString() {
        return randomString(32);
    }
}
