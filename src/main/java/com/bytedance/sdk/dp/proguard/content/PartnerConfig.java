package com.bytedance.sdk.dp.proguard.content;

/**
 * The content settings of one partner: its partner id.
 */
public class PartnerConfig {

    public final String partner;

    public PartnerConfig(String partner) {
        this.partner = partner;
    }

    @Override
    public String toString() {
        return "PartnerConfig{partner=" + partner + "}";
    }
}
