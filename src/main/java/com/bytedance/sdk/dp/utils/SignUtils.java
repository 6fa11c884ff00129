package com.bytedance.sdk.dp.utils;

import java.nio.charset.Charset;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Signing side of the SDK's request protocol: the nonce and the salt a request carries, the
 * signature over its parts, and the body key derived from a salt.
 *
 * <p>A signature is the lowercase hex HMAC-SHA256, keyed with {@link CryptoUtils#SIGN_KEY}, of the
 * parts sorted and joined without separator; the caller puts the secret (the partner's secure key,
 * or the device secret for the token request) among the parts. The server signs the same way.
 */
public class SignUtils {

    private static final Charset UTF_8 = Charset.forName("UTF-8");
    private static final String NONCE_CHARS = "abcdefghijklmnopqrstuvwxyz0123456789";
    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * A random nonce of 16 lowercase letters and digits, sent with each signed request.
     */
    public static String createNonce() {
        return randomString(16);
    }

    /**
     * A random salt of 32 hex digits, sent in the {@code Salt} header; the body key is derived
     * from it.
     */
    public static String generateSalt() {
        byte[] bytes = new byte[16];
        RANDOM.nextBytes(bytes);
        return CryptoUtils.bytesToHex(bytes);
    }

    /**
     * The signature of the given parts (order does not matter), as lowercase hex.
     */
    public static String sign(String... parts) {
        String[] sorted = new String[parts.length];
        for (int i = 0; i < parts.length; i++) {
            sorted[i] = parts[i] == null ? "" : parts[i];
        }
        Arrays.sort(sorted);
        StringBuilder joined = new StringBuilder();
        for (String part : sorted) {
            joined.append(part);
        }
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(CryptoUtils.SIGN_KEY.getBytes(UTF_8), "HmacSHA256"));
            return CryptoUtils.bytesToHex(mac.doFinal(joined.toString().getBytes(UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException("HmacSHA256 unavailable", e);
        }
    }

    /**
     * The AES key for a request or answer body that carries this salt.
     */
    public static byte[] deriveKey(String salt) {
        return CryptoUtils.keyBytes(salt);
    }

    static String randomString(int length) {
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            sb.append(NONCE_CHARS.charAt(RANDOM.nextInt(NONCE_CHARS.length())));
        }
        return sb.toString();
    }
}
