package com.bytedance.sdk.dp.proguard.crypto;

import android.text.TextUtils;

import com.bytedance.sdk.dp.core.DevInfo;
import com.bytedance.sdk.dp.utils.CryptoUtils;
import com.bytedance.sdk.dp.utils.LG;

/**
 * Encrypts data handed to the host so only a holder of the partner's secure key can read it: the
 * SDK's body cipher ({@link CryptoUtils#encrypt(String, String)}) under the key derived from the
 * secure key of the config file. {@code CryptoUtils.decrypt(text, secureKey)} reverses it.
 */
public class EncryptUtils {

    /** The encrypted text as Base64, or null before init has set the secure key. */
    public static String encrypt(String data) {
        String secureKey = DevInfo.sSecureKey;
        if (data == null || TextUtils.isEmpty(secureKey)) {
            LG.e("EncryptUtils", "no data or no secure key, the SDK is not initialised");
            return null;
        }
        return CryptoUtils.encrypt(data, secureKey);
    }
}
