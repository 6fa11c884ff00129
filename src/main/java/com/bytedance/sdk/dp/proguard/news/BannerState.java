/*
 * Holds one banner row for the news feed: the banner item list, a current index starting at zero,
 * and an initially empty Integer-to-Boolean flag map.
 */
package com.bytedance.sdk.dp.proguard.news;

import com.bytedance.sdk.dp.host.core.view.DPBanner;

import java.util.HashMap;
import java.util.List;

public class BannerState {
    public List<DPBanner.BannerData> items;
    public int index;
    public HashMap<Integer, Boolean> shownFlags;

    public BannerState(List<DPBanner.BannerData> items) {
        this.items = items;
        this.index = 0;
        this.shownFlags = new HashMap<>();
    }
}
