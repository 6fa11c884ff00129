/*
 * Replay callback for the ad-view path of DrawHolderAdNative. Each replay raises playCount, resets
 * the progress card stages and shows the initial cards again, while onPlayEnd does nothing.
 */
package com.bytedance.sdk.dp.proguard.draw;

import com.bytedance.pangle.transform.ZeusTransformUtils;
import com.bytedance.sdk.dp.proguard.ad.AdModel;

class AdPlaybackListener implements AdModel.ReplayListener {

    final DrawHolderAdNative holder;
    final AdModel adModel;

    AdPlaybackListener(DrawHolderAdNative holder, AdModel adModel) {

        AdModel model = (AdModel) ZeusTransformUtils.wrapperContextForParams(adModel, AdModel.class, "com.byted.dpsdksp");
        this.holder = holder;
        this.adModel = model;
    }

    @Override
    public void onReplay() {

        ++holder.playCount;
        holder.hideCards();
        holder.resetFlags();
        if (holder.currentAd != null) {
            holder.showCard(holder.currentAd);
        }
        // When the holder's own player is not used, the pause flags are cleared so the next resume
        // counts as a start, and a start is reported.
        if (!holder.supportsTtPlayer(holder.currentAd)) {
            holder.interrupted = false;
            holder.overlayDisabled = false;
            holder.notifyPlayStart(adModel.getVideoDuration());
        }
    }

    @Override
    public void onPlayEnd() {

    }
}
