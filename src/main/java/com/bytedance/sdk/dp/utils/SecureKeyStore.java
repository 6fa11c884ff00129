package com.bytedance.sdk.dp.utils;

/**
 * Keeps the secure key read from the config file for the life of the process.
 */
public class SecureKeyStore {

    private static volatile String sSecureKey;

    public static void setSecureKey(String secureKey) {
        sSecureKey = secureKey;
        LG.d("SecureKeyStore", "secure key set, length = " + (secureKey == null ? 0 : secureKey.length()));
    }
}
