/*
 * Handles taps on the video frame on the holder's own player path, ignoring them until the player
 * is ready. A tap on a stopped video while overlayDisabled is set is forwarded to the replay
 * overlay; otherwise it toggles play and pause.
 */
package com.bytedance.sdk.dp.proguard.draw;

import android.view.View;

import com.bytedance.pangle.transform.ZeusTransformUtils;
import com.bytedance.sdk.dp.proguard.ad.AdModel;

class VideoClickListener implements View.OnClickListener {

    final DrawHolderAdNative holder;
    final AdModel adModel;

    VideoClickListener(DrawHolderAdNative holder, AdModel adModel) {

        AdModel model = (AdModel) ZeusTransformUtils.wrapperContextForParams(adModel, AdModel.class, "com.byted.dpsdksp");
        this.holder = holder;
        this.adModel = model;
    }

    @Override
    public void onClick(View v) {

        if (!holder.playerReady) {
            return;
        }
        if (holder.overlayDisabled && !holder.playerView.isPlaying()) {
            if (holder.overLayout != null) {
                holder.overLayout.performClick();
                return;
            }
        } else {
            holder.playerView.togglePlay();
        }

        holder.playIcon.clearAnimation();
        // Read after togglePlay, so playing hides the icon and restarts the music, while paused
        // shows the icon with its scale animation and stops the music.
        if (holder.playerView.isPlaying()) {
            holder.playIcon.setVisibility(View.GONE);
            holder.refreshAd();
        } else {
            holder.playIcon.setVisibility(View.VISIBLE);
            holder.playIcon.startAnimation(holder.getScaleAnimation());
            holder.commLayout.stopMusicAnim();
            holder.loadMusicAvatar(adModel);
        }
    }
}
