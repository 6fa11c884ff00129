/*
 * Handles clicks on the replay overlay, both from the user and from the countdown's auto replay.
 * It clears cardExpanded so the big card may return, hides the overlay, restarts the progress card
 * stages from the beginning, and rebinds the player with restart set.
 */
package com.bytedance.sdk.dp.proguard.draw;

import android.view.View;

import com.bytedance.pangle.transform.ZeusTransformUtils;
import com.bytedance.sdk.dp.proguard.ad.AdModel;

class ReplayClickListener implements View.OnClickListener {

    final DrawHolderAdNative holder;
    final AdModel adModel;
    final int position;

    ReplayClickListener(DrawHolderAdNative holder, AdModel adModel, int position) {

        AdModel model = (AdModel) ZeusTransformUtils.wrapperContextForParams(adModel, AdModel.class, "com.byted.dpsdksp");
        this.holder = holder;
        this.adModel = model;
        this.position = position;
    }

    @Override
    public void onClick(View v) {

        holder.cardExpanded = false;
        holder.overLayout.setVisibility(View.GONE);
        holder.hideCards();
        holder.resetFlags();
        holder.showCard(adModel);
        holder.bindPlayer(true, adModel, position);
    }
}
