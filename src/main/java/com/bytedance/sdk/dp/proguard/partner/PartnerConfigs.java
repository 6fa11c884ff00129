package com.bytedance.sdk.dp.proguard.partner;

import com.bytedance.sdk.dp.proguard.content.PartnerConfig;

/**
 * Builds the {@link PartnerConfig} of a partner id.
 */
public class PartnerConfigs {

    public static PartnerConfig create(String partner) {
        return new PartnerConfig(partner);
    }
}
