// Stand-in for outside code: part of the SDK's backend (a local replacement server for tests and the example).
package com.bytedance.sdk.dp.stubs.server;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The server's side of the SDK's request protocol, written independently of the SDK's classes:
 * <ul>
 * <li>signature: lowercase hex HMAC-SHA256, keyed with the protocol key, of the signed parts
 * sorted and joined without separator;</li>
 * <li>body key: the first 16 bytes of SHA-256 over protocol key, ":" and the {@code Salt} header;</li>
 * <li>body: Base64 of IV (16 random bytes) followed by AES/CBC/PKCS5Padding cipher text.</li>
 * </ul>
 */
public final class Protocol {

    /** The protocol key the SDK ships with. */
    public static final String PROTOCOL_KEY = "dpsdk.protocol.v1";

    private static final Charset UTF_8 = Charset.forName("UTF-8");
    private static final SecureRandom RANDOM = new SecureRandom();

    private Protocol() {
    }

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
            mac.init(new SecretKeySpec(PROTOCOL_KEY.getBytes(UTF_8), "HmacSHA256"));
            return hex(mac.doFinal(joined.toString().getBytes(UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Constant-time comparison of two signatures. */
    public static boolean signatureMatches(String expected, String given) {
        if (given == null) {
            return false;
        }
        return MessageDigest.isEqual(expected.getBytes(UTF_8), given.getBytes(UTF_8));
    }

    public static byte[] bodyKey(String salt) {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest((PROTOCOL_KEY + ":" + salt).getBytes(UTF_8));
            return Arrays.copyOf(hash, 16);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Decodes and decrypts a Salt body (Base64 text, line breaks allowed). */
    public static String decryptBody(byte[] base64Body, String salt) {
        byte[] data = Base64.getMimeDecoder().decode(base64Body);
        if (data.length <= 16) {
            throw new IllegalArgumentException("body too short");
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(bodyKey(salt), "AES"), new IvParameterSpec(data, 0, 16));
            return new String(cipher.doFinal(data, 16, data.length - 16), UTF_8);
        } catch (Exception e) {
            throw new IllegalArgumentException("body does not decrypt under its salt", e);
        }
    }

    /** Encrypts an answer under the salt, as Base64 text. */
    public static byte[] encryptBody(String text, String salt) {
        try {
            byte[] iv = new byte[16];
            RANDOM.nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(bodyKey(salt), "AES"), new IvParameterSpec(iv));
            byte[] body = cipher.doFinal(text.getBytes(UTF_8));
            byte[] out = new byte[16 + body.length];
            System.arraycopy(iv, 0, out, 0, 16);
            System.arraycopy(body, 0, out, 16, body.length);
            return Base64.getEncoder().encode(out);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static String newSalt() {
        byte[] bytes = new byte[16];
        RANDOM.nextBytes(bytes);
        return hex(bytes);
    }

    public static String randomToken(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        return hex(b);
    }

    /** Parses form-urlencoded text (also a query string); a repeated name keeps its last value. */
    public static Map<String, String> parseForm(String text) {
        Map<String, String> out = new LinkedHashMap<>();
        if (text == null || text.isEmpty()) {
            return out;
        }
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            out.put(decode(name), decode(value));
        }
        return out;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
        }
        return sb.toString();
    }
}
