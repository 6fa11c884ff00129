/*
 * Contract for a video rendering surface: it provides its View, takes video dimensions and accepts
 * a PlayerListener.
 */
package com.bytedance.sdk.dp.host.vod;

import android.view.View;


public interface VodRenderer {

    /**
     * 渲染View
     */
    View getView();

    void setSize(int videoWidth, int videoHeight);

    /**
     * Player生命周期监听
     */
    void setPlayerListener(PlayerListener listener);
}
