package com.bytedance.sdk.dp.proguard.live;

import android.view.View;

/**
 * A live room's player as a feed cell shows it: its view, the room's stream data, and play and
 * pause.
 */
public interface LiveView {

    View getView();

    /**
     * Hands over the room's stream data (the feed item's live data as JSON text).
     */
    void stream(String liveData);

    void play();

    void pause();
}
