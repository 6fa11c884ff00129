/*
 * Holds the partner configs that news detail statistics are reported for, through one lazily made
 * instance.
 */
package com.bytedance.sdk.dp.proguard.stats;

import com.bytedance.sdk.dp.proguard.content.PartnerConfig;
import com.bytedance.sdk.dp.utils.LG;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Keeps the partner configs the news detail statistics are reported for, set once at init.
 */
public class NewsDetailStats {

    private volatile List<PartnerConfig> partnerConfigs = Collections.emptyList();

    private static final class Holder {
        private static final NewsDetailStats INSTANCE = new NewsDetailStats();
    }

    public static NewsDetailStats getInstance() {
        return Holder.INSTANCE;
    }

    public void setPartnerConfigs(List<PartnerConfig> configs) {
        // A null list becomes an empty one. Other lists are copied into an unmodifiable list, so
        // later edits by the caller do not reach what readers see.
        partnerConfigs = configs == null ? Collections.<PartnerConfig>emptyList()
                : Collections.unmodifiableList(new ArrayList<>(configs));
        LG.d("NewsDetailStats", "partner configs: " + partnerConfigs);
    }
}
