/*
 * Extends FeedAdWrapper for draw ads and keeps its own reference to the TTDrawVfObject, so it can
 * attach a draw-video listener and show a dislike dialog. Each method first passes its arguments
 * through wrapperContextForParams. It then bridges the SDK callback interfaces to the card-side
 * listener types.
 */
package com.bytedance.sdk.dp.proguard.ad;

import android.app.Activity;

import com.bykv.vk.openvk.TTDrawVfObject;
import com.bykv.vk.openvk.TTVfDislike;
import com.bytedance.pangle.transform.ZeusTransformUtils;
import com.bytedance.sdk.dp.proguard.adcore.AdCard.AdCardActionListener;
import com.bytedance.sdk.dp.proguard.adcore.AdCard.DrawVideoCallback;

public class DrawAdWrapper extends FeedAdWrapper {
    /**
     * Set by a second wrapperContextForParams call on the constructor argument, separate from the
     * call whose result goes to the superclass. It may be null.
     */
    private TTDrawVfObject drawAd;

    public DrawAdWrapper(TTDrawVfObject drawAd, long duration) {
        super((TTDrawVfObject) ZeusTransformUtils.wrapperContextForParams(drawAd, TTDrawVfObject.class, "com.byted.dpsdksp"), duration);
        this.drawAd = (TTDrawVfObject) ZeusTransformUtils.wrapperContextForParams(drawAd, TTDrawVfObject.class, "com.byted.dpsdksp");
    }

    /**
     * Nothing is registered when the draw ad or the wrapped listener is null. Otherwise retry
     * clicks and clicks are forwarded one-to-one.
     */
    @Override
    public void setDrawVideoListener(DrawVideoCallback listener) {
        DrawVideoCallback videoListener = (DrawVideoCallback) ZeusTransformUtils.wrapperContextForParams(listener, DrawVideoCallback.class, "com.byted.dpsdksp");

        if (drawAd != null && videoListener != null) {
            drawAd.setDrawVideoListener(new TTDrawVfObject.DrawVideoListener() {
                @Override
                public void onClickRetry() {
                    videoListener.onClickRetry();
                }

                @Override
                public void onClick() {
                    videoListener.onClick();
                }
            });
        }
    }

    /**
     * Returns without effect when there is no draw ad, or when getDislikeDialog returns null for
     * this activity. A null listener still shows the dialog, but its events go nowhere.
     */
    @Override
    public void showDislike(Activity activity, final AdCardActionListener cardActionListener) {
        Activity targetActivity = (Activity) ZeusTransformUtils.wrapperContextForParams(activity, Activity.class, "com.byted.dpsdksp");
        final AdCardActionListener adCardActionListener = (AdCardActionListener) ZeusTransformUtils.wrapperContextForParams(cardActionListener, AdCardActionListener.class, "com.byted.dpsdksp");

        if (drawAd == null) {
            return;
        }

        TTVfDislike dislike = drawAd.getDislikeDialog(targetActivity);
        if (dislike != null) {
            dislike.setDislikeInteractionCallback(new TTVfDislike.DislikeInteractionCallback() {
                @Override
                public void onShow() {
                    if (adCardActionListener != null) {
                        adCardActionListener.onDislikeShow();
                    }
                }

                @Override
                public void onSelected(int position, String value) {
                    if (adCardActionListener != null) {
                        adCardActionListener.onDislikeSelected(position, value);
                    }
                }

                // The enforce flag is dropped. Both onSelected overloads report the same
                // onDislikeSelected(position, value).
                @Override
                public void onSelected(int position, String value, boolean enforce) {
                    if (adCardActionListener != null) {
                        adCardActionListener.onDislikeSelected(position, value);
                    }
                }

                @Override
                public void onCancel() {
                    if (adCardActionListener != null) {
                        adCardActionListener.onDislikeCancel();
                    }
                }

                @Override
                public void onRefuse() {
                    if (adCardActionListener != null) {
                        adCardActionListener.onDislikeRefuse();
                    }
                }
            });
            // The callback is attached before showDislikeDialog, so the dialog's events reach the
            // listener from its first show.
            dislike.showDislikeDialog();
        }
    }
}
