package com.bytedance.sdk.dp.proguard.partner;

import android.text.TextUtils;

import com.bytedance.sdk.dp.core.DevInfo;

/**
 * The partner id requests are made for: the one from the SDK's config file.
 */
public class PartnerProvider {

    /**
     * The configured partner, or def while none is configured.
     */
    public static String getPartner(String def) {
        String partner = DevInfo.sPartner;
        return TextUtils.isEmpty(partner) ? def : partner;
    }
}
