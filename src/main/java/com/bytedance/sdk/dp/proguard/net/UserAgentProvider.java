package com.bytedance.sdk.dp.proguard.net;

import android.os.Build;
import android.text.TextUtils;

/**
 * The User-Agent of the SDK's requests: the platform's HTTP agent followed by the SDK's name and
 * version.
 */
public class UserAgentProvider {

    private static volatile String sUserAgent;

    public static String getUserAgent() {
        String ua = sUserAgent;
        if (ua == null) {
            String agent = System.getProperty("http.agent");
            if (TextUtils.isEmpty(agent)) {
                agent = "Dalvik (Linux; U; Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + ")";
            }
            ua = agent + " DPSdk/3.5.0.0";
            sUserAgent = ua;
        }
        return ua;
    }
}
