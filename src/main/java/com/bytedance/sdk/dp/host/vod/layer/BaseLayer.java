package com.bytedance.sdk.dp.host.vod.layer;

import android.content.Context;
import android.widget.FrameLayout;

import com.bytedance.sdk.dp.host.vod.Layer;
import com.bytedance.sdk.dp.host.vod.PlayerControl;
import com.bytedance.sdk.dp.proguard.player.PlayerConfig;

/**
 * Base of the views a player view stacks over its video. Once bound, {@link #vodContext} is the
 * player the layer reads and drives, and {@link #controller} the same player as the channel for
 * events to the other layers; {@link #config} is how the player plays.
 */
public abstract class BaseLayer extends FrameLayout implements Layer {

    protected PlayerControl vodContext;
    protected PlayerControl controller;
    protected PlayerConfig config;

    public BaseLayer(Context context) {
        super(context);
    }

    @Override
    public void bind(PlayerControl playerControl, PlayerConfig config) {
        this.vodContext = playerControl;
        this.controller = playerControl;
        this.config = config;
    }
}
