/*
 * A VodBaseView that supplies its own View and is attached to a PlayerControl together with a
 * PlayerConfig.
 */
package com.bytedance.sdk.dp.host.vod;

import android.view.View;

import com.bytedance.sdk.dp.proguard.player.PlayerConfig;

public interface Layer extends VodBaseView {

    View getView();

    void bind(PlayerControl playerControl, PlayerConfig config);
}
