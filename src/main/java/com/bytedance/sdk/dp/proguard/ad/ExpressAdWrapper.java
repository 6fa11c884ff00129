/*
 * Wraps a TTNtExpressObject as a BaseAdCard. The view, duration, request id, extra info and
 * destroy calls go straight to the express object or to AdUtils. Dislike, video and card events
 * are bridged from the SDK callback types to the AdCard listener types. setListener stores the
 * listener that innerListener forwards to, so innerListener has no effect until setListener runs.
 * setVideoListener keeps the inherited videoProgress and videoDuration fields current, so that
 * pause and completion can report them.
 */
package com.bytedance.sdk.dp.proguard.ad;

import android.app.Activity;
import android.view.View;

import com.bykv.vk.openvk.TTNtExpressObject;
import com.bykv.vk.openvk.TTVfDislike;
import com.bytedance.pangle.transform.ZeusTransformUtils;
import com.bytedance.sdk.dp.proguard.adcore.AdCard;
import com.bytedance.sdk.dp.proguard.adcore.AdCard.AdCardActionListener;
import com.bytedance.sdk.dp.proguard.adcore.AdCard.AdCardListener;
import com.bytedance.sdk.dp.proguard.adcore.AdCard.AdPlayCallback;
import com.bytedance.sdk.dp.proguard.adcore.BaseAdCard;

import java.util.Map;

public class ExpressAdWrapper extends BaseAdCard {

    /**
     * May be null when construction received null. Every method that uses it checks first.
     */
    protected TTNtExpressObject nativeAd;
    /**
     * Written by setListener and read by innerListener at each event. Replacing it redirects all
     * later events.
     */
    protected AdCardListener listener;
    /**
     * Fixed at construction and only returned by getDuration.
     */
    private long duration;
    /**
     * Forwards each card event to whatever listener holds at call time. Events that arrive before
     * setListener are dropped. Every event except onAdClose also passes its card argument through
     * wrapperContextForParams before forwarding.
     */
    private final AdCardListener innerListener = new AdCardListener() {
        @Override
        public void onRenderFail(AdCard adCard, String s, int i) {
            AdCard target = (AdCard) ZeusTransformUtils.wrapperContextForParams(adCard, AdCard.class, "com.byted.dpsdksp");

            if (listener != null) {
                listener.onRenderFail(target, s, i);
            }
        }

        @Override
        public void onRenderSuccess(AdCard adCard, float v, float v1) {
            AdCard target = (AdCard) ZeusTransformUtils.wrapperContextForParams(adCard, AdCard.class, "com.byted.dpsdksp");

            if (listener != null) {
                listener.onRenderSuccess(target, v, v1);
            }
        }

        @Override
        public void onAdClose() {
            if (listener != null) {
                listener.onAdClose();
            }
        }

        @Override
        public void onAdClicked(View view, AdCard adCard) {
            AdCard target = (AdCard) ZeusTransformUtils.wrapperContextForParams(adCard, AdCard.class, "com.byted.dpsdksp");

            if (listener != null) {
                listener.onAdClicked(view, target);
            }
        }

        @Override
        public void onAdShow(View view, AdCard adCard) {
            AdCard target = (AdCard) ZeusTransformUtils.wrapperContextForParams(adCard, AdCard.class, "com.byted.dpsdksp");

            if (listener != null) {
                listener.onAdShow(view, target);
            }
        }

        @Override
        public void onAdDislike(AdCard adCard) {
            AdCard target = (AdCard) ZeusTransformUtils.wrapperContextForParams(adCard, AdCard.class, "com.byted.dpsdksp");

            if (listener != null) {
                listener.onAdDislike(target);
            }
        }
    };

    public ExpressAdWrapper(TTNtExpressObject ttNativeAd, long duration) {
        super();
        // Keeps the wrapped ad, even if null, together with the given duration. No SDK listeners
        // are attached until the setter methods run.
        nativeAd = (TTNtExpressObject) ZeusTransformUtils.wrapperContextForParams(ttNativeAd, TTNtExpressObject.class, "com.byted.dpsdksp");
        this.duration = duration;
    }

    @Override
    public View getExpressView() {
        // Returns null when there is no ad, so callers must handle a missing view.
        if (nativeAd == null) {
            return null;
        }
        return nativeAd.getExpressNtView();
    }

    @Override
    public long getDuration() {
        return duration;
    }

    @Override
    public String getRequestId() {
        // Delegates to AdUtils. A null ad gives "", and the request_id entry is read from the
        // express object's extra map.
        return AdUtils.getRequestId(nativeAd);
    }

    @Override
    public Map<String, Object> getExtraInfo() {
        // Delegates to AdUtils. A null ad gives null without calling toExtraMap.
        return AdUtils.getExtraInfo(nativeAd);
    }

    @Override
    public void destroy() {
        if (null != nativeAd) {
            nativeAd.destroy();
        }
    }

    /**
     * Only registers the dislike callback with the express object, unlike showDislike, which
     * fetches and opens the dialog itself. A null ad makes this a no-op.
     */
    @Override
    public void setDislikeCallback(Activity activity, final AdCardActionListener cardActionListener) {
        Activity targetActivity = (Activity) ZeusTransformUtils.wrapperContextForParams(activity, Activity.class, "com.byted.dpsdksp");
        final AdCardActionListener adCardActionListener = (AdCardActionListener) ZeusTransformUtils.wrapperContextForParams(cardActionListener, AdCardActionListener.class, "com.byted.dpsdksp");

        if (nativeAd == null) {
            return;
        }

        nativeAd.setDislikeCallback(targetActivity, new TTVfDislike.DislikeInteractionCallback() {
            @Override
            public void onShow() {
                if (adCardActionListener != null) {
                    adCardActionListener.onDislikeShow();
                }
            }

            // The enforce flag is ignored. Both overloads forward to the same onDislikeSelected
            // call.
            @Override
            public void onSelected(int position, String value, boolean enforce) {
                if (adCardActionListener != null) {
                    adCardActionListener.onDislikeSelected(position, value);
                }
            }

            @Override
            public void onSelected(int position, String value) {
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
    }

    /**
     * Nothing is attached unless both the ad and the wrapped callback are non-null. After that,
     * each SDK video event maps to one AdPlayCallback method.
     */
    @Override
    public void setVideoListener(final AdPlayCallback callback) {
        AdPlayCallback adPlayCallback = (AdPlayCallback) ZeusTransformUtils.wrapperContextForParams(callback, AdPlayCallback.class, "com.byted.dpsdksp");
        if (nativeAd != null && adPlayCallback != null) {
            nativeAd.setVideoListener(new TTNtExpressObject.ExpressVideoListener() {
                @Override
                public void onVideoStartPlay() {
                    adPlayCallback.onVideoStart();
                }

                @Override
                public void onVideoPaused() {
                    // Reports the last values stored by onProgressUpdate. For example, after an
                    // update of (1000, 15000), a pause sends onVideoPause(1000, 15000). Before any
                    // update, it sends whatever the inherited fields already held.
                    adPlayCallback.onVideoPause(videoProgress, videoDuration);
                }

                @Override
                public void onVideoContinuePlay() {
                    adPlayCallback.onVideoContinue();
                }

                @Override
                public void onProgressUpdate(long l, long l1) {
                    // The callback receives the new values as arguments before the fields are
                    // overwritten, so at that moment the fields still hold the previous update.
                    adPlayCallback.onProgressUpdate(l, l1);
                    // remember the latest position for the pause and complete callbacks
                    videoProgress = l;
                    videoDuration = l1;
                }

                @Override
                public void onVideoLoad() {
                    adPlayCallback.onVideoLoad();
                }

                @Override
                public void onVideoError(int code, int extra) {
                    adPlayCallback.onVideoError(code, extra);
                }

                @Override
                public void onVideoComplete() {
                    // Completion reports the duration from the most recent progress update, not a
                    // value read from the player.
                    adPlayCallback.onVideoComplete(videoDuration);
                }

                @Override
                public void onClickRetry() {
                    adPlayCallback.onClickRetry();
                }
            });
        }
    }

    @Override
    public void showDislike(Activity activity, final AdCardActionListener cardActionListener) {
        Activity targetActivity = (Activity) ZeusTransformUtils.wrapperContextForParams(activity, Activity.class, "com.byted.dpsdksp");
        final AdCardActionListener adCardActionListener = (AdCardActionListener) ZeusTransformUtils.wrapperContextForParams(cardActionListener, AdCardActionListener.class, "com.byted.dpsdksp");

        if (nativeAd == null) {
            return;
        }

        // Returns early when there is no ad or no dialog for this activity. The callback is set
        // before showDislikeDialog, so the dialog's events reach the listener from the first show.
        TTVfDislike dislike = nativeAd.getDislikeDialog(targetActivity);
        if (dislike != null) {
            dislike.setDislikeInteractionCallback(new TTVfDislike.DislikeInteractionCallback() {
                @Override
                public void onShow() {
                    if (adCardActionListener != null) {
                        adCardActionListener.onDislikeShow();
                    }
                }

                @Override
                public void onSelected(int position, String value, boolean enforce) {
                    if (adCardActionListener != null) {
                        adCardActionListener.onDislikeSelected(position, value);
                    }
                }

                @Override
                public void onSelected(int position, String value) {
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

            dislike.showDislikeDialog();
        }
    }

    @Override
    public void setListener(AdCardListener cardListener) {
        // The wrapped listener goes both to the base class and to the local field that
        // innerListener reads. A null argument therefore clears forwarding in innerListener.
        AdCardListener targetCardListener = (AdCardListener) ZeusTransformUtils.wrapperContextForParams(cardListener, AdCardListener.class, "com.byted.dpsdksp");

        super.setListener(targetCardListener);
        this.listener = targetCardListener;
    }

    /**
     * Returns the same final instance on every call. Code in this package can register it with the
     * SDK once and rely on setListener to change the target later.
     */
    AdCardListener getInnerListener() {
        return innerListener;
    }
}
