package com.bytedance.sdk.dp.proguard.live;

import android.content.Context;

/**
 * Makes the live players of the feed cells; the live service the SDK registers provides it.
 */
public interface LiveViewFactory {

    /**
     * A player for the scene the cell is in ({@code streamId}, e.g. HOMEPAGE_HOT) and the kind of
     * cell ({@code appId}, e.g. LIVE_CELL).
     */
    LiveView create(Context context, String streamId, String appId);
}
