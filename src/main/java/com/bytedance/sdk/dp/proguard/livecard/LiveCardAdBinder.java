/*
 * Binds one feed row that hosts an ad card view inside a rounded frame. On bind it reuses the card
 * already held by the binder, or asks the AdCardBinder for one. If there is still none, it clears
 * the frame, loads an ad for the item's group id, keeps the first result and attaches it only if
 * the same holder is still bound. Attaching moves the card's view into the frame and registers two
 * kinds of callback: play callbacks that report stats and send event maps to the listener
 * registered under the config's code id, and an activity callback that asks the LiveCardListener
 * to refresh this row. Unbinding drops the card and the holder, so the next bind fetches a card
 * again.
 */
package com.bytedance.sdk.dp.proguard.livecard;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.pangle.transform.ZeusTransformUtils;
import com.bytedance.sdk.dp.DPWidgetLiveCardParams;
import com.bytedance.sdk.dp.IDPAdListener;
import com.bytedance.sdk.dp.host.core.bulivecard.LiveCardListener;
import com.bytedance.sdk.dp.host.core.view.DPCornerFrameLayout;
import com.bytedance.sdk.dp.proguard.ad.AdItem;
import com.bytedance.sdk.dp.proguard.ad.AdConfig;
import com.bytedance.sdk.dp.proguard.ad.AdManager;
import com.bytedance.sdk.dp.proguard.ad.AdModel;
import com.bytedance.sdk.dp.proguard.ad.AdRequest;
import com.bytedance.sdk.dp.proguard.ad.AdStatsManager;
import com.bytedance.sdk.dp.proguard.common.AdCardBinder;
import com.bytedance.sdk.dp.proguard.helper.AdEventReporter;
import com.bytedance.sdk.dp.proguard.model.FeedItem;
import com.bytedance.sdk.dp.proguard.recycler.BaseItem;
import com.bytedance.sdk.dp.proguard.recycler.ItemViewFinder;
import com.bytedance.sdk.dp.proguard.res.R;
import com.bytedance.sdk.dp.utils.ScreenUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The row's data is a FeedItem; its group id keys the ad request when no card is available.
 */
public class LiveCardAdBinder extends BaseItem<FeedItem> {

    /**
     * Card currently shown. It is null until it is taken from adCardListener or loaded, and
     * onUnbind sets it back to null.
     */
    private AdModel liveCard;
    private DPWidgetLiveCardParams cardParams;

    /**
     * Gives back a card stored earlier for this binder through getAdCard, and is told the current
     * card through setAdCard after each attach or load.
     */
    private AdCardBinder<LiveCardAdBinder, AdModel> adCardListener;
    private DPCornerFrameLayout cornerLayout;
    /**
     * Package-private. It is passed to loadAd and to every stats report, and its code id selects
     * which IDPAdListener receives play events.
     */
    AdConfig adConfig;

    private LiveCardListener liveFollowListener;

    /**
     * Holder from the latest onBind. The load callback compares against it to detect that the row
     * was rebound or unbound before the ad arrived.
     */
    private ItemViewFinder boundHolder;

    public LiveCardAdBinder(FeedItem item, DPWidgetLiveCardParams params, AdConfig adConfig, AdCardBinder<LiveCardAdBinder, AdModel> listener, LiveCardListener liveFollowListener) {
        super(item);
        // The parameter is reassigned to its wrapped form here, so the field set below stores the
        // wrapped listener.
        liveFollowListener = (LiveCardListener) ZeusTransformUtils.wrapperContextForParams(liveFollowListener, LiveCardListener.class, "com.byted.dpsdksp");
        this.cardParams = params;
        this.adConfig = adConfig;
        this.adCardListener = listener;
        this.liveFollowListener = liveFollowListener;
    }

    @Override
    public int getItemType() {
        return ZeusTransformUtils.mapRes(R.layout.ttdp_item_live_card_ad, "layout", "ttdp_item_live_card_ad");
    }

    @Override
    public void onBind(final ItemViewFinder holder) {
        // Recorded before any async load starts, so the load callback's identity check sees this
        // bind.
        boundHolder = holder;
        cornerLayout = (DPCornerFrameLayout) ZeusTransformUtils.preCheckCast(holder.findView(ZeusTransformUtils.mapRes(R.id.ttdp_live_card_item_ad_card, "id", "ttdp_live_card_item_ad_card")), DPCornerFrameLayout.class, "com.byted.dpsdksp");
        cornerLayout.setRadius(ScreenUtils.dp2px(2.0F));
        // A card fetched earlier stays on this binder across rebinds until onUnbind clears it.
        if (liveCard == null) {
            liveCard = (AdModel) ZeusTransformUtils.preCheckCast(adCardListener.getAdCard(this), AdModel.class, "com.byted.dpsdksp");
        }
        if (liveCard != null) {
            attachCardView(holder);
            adCardListener.setAdCard(this, liveCard);
        } else {
            // Empties the frame so a recycled holder does not show another row's card while the
            // load is in flight.
            cornerLayout.removeAllViews();
            AdRequest request = AdRequest.create().setGroupId(((FeedItem) ZeusTransformUtils.preCheckCast(this.data, FeedItem.class, "com.byted.dpsdksp")).getGroupId());
            AdManager.getInstance().loadAd(adConfig, request, new AdItem.LoadListener() {
                @Override
                public void onAdLoaded(List<AdModel> list) {
                    list = (List<AdModel>) ZeusTransformUtils.wrapperContextForParams(list, List.class, "com.byted.dpsdksp");
                    // A null or empty result leaves the frame empty, and the failure callback does
                    // nothing, so no further load happens until a later bind.
                    if (list != null && !list.isEmpty()) {
                        liveCard = (AdModel) ZeusTransformUtils.wrapperContextForParams(((AdModel) ZeusTransformUtils.preCheckCast(list.get(0), AdModel.class, "com.byted.dpsdksp")), AdModel.class, "com.byted.dpsdksp");
                        adCardListener.setAdCard(LiveCardAdBinder.this, liveCard);
                        // The card is stored even if the row has moved on, but it is attached only
                        // when this holder is still the bound one. After onUnbind, boundHolder is
                        // null and the view is left untouched.
                        if (boundHolder == holder) {
                            attachCardView(holder);
                        }
                    }
                }

                @Override
                public void onAdLoadFailed(int code, String message) {

                }
            });
        }
    }

    @Override
    public void onUnbind(ItemViewFinder holder) {
        super.onUnbind(holder);
        // With the card cleared, the next onBind asks adCardListener again or starts a new load.
        liveCard = null;
        boundHolder = null;
    }

    private void attachCardView(ItemViewFinder holder) {
        View view = liveCard.getAdView();
        // A view already inside this frame is left in place. Otherwise its old parent is emptied
        // of all its children, not only this view, because a View can have just one parent and
        // addView would throw.
        if (view != null && view.getParent() != cornerLayout) {
            if (view.getParent() != null) {
                ((ViewGroup) ZeusTransformUtils.preCheckCast(view.getParent(), ViewGroup.class, "com.byted.dpsdksp")).removeAllViews();
            }
            cornerLayout.addView(view);
        }
        // Callbacks are set again on every attach, even when the view was already in the frame.
        setupCallbacks(liveCard, holder);
    }

    private void setupCallbacks(AdModel card, final ItemViewFinder holder) {
        card = (AdModel) ZeusTransformUtils.wrapperContextForParams(card, AdModel.class, "com.byted.dpsdksp");
        if (card == null || holder == null) {
            return;
        }
        Map<String, Object> ex = card.getExtraMap();
        final AdModel boundCard = (AdModel) ZeusTransformUtils.wrapperContextForParams(card, AdModel.class, "com.byted.dpsdksp");
        final Map extraParams = (Map) ZeusTransformUtils.wrapperContextForParams(ex, Map.class, "com.byted.dpsdksp");
        // Each reporting callback follows the same steps: a stats call, then, only if both the
        // listener map and the config exist, it builds a params map, merges the card's extra map
        // and looks up the listener by code id.
        card.setPlayListener(new AdModel.AdPlayListener() {
            @Override
            public void onLoad() {

            }

            @Override
            public void onPlayStart() {
                AdStatsManager.getInstance().reportPlayStart(adConfig);
                if (AdManager.getInstance().listeners != null && adConfig != null) {
                    Map<String, Object> params = new HashMap<>();
                    AdEventReporter.fillAdParams(params, adConfig, boundCard, null);
                    // Only the start event adds card params. Pause adds duration and progress, and
                    // complete adds duration.
                    AdEventReporter.fillCardParams(boundCard.getExtraMap(), params);
                    if (extraParams != null) {
                        // Merged last, so entries from the card's extra map overwrite any key of
                        // the same name filled above.
                        params.putAll(extraParams);
                    }
                    IDPAdListener l = (IDPAdListener) ZeusTransformUtils.preCheckCast(AdManager.getInstance().listeners.get(adConfig.getCodeId()), IDPAdListener.class, "com.byted.dpsdksp");
                    if (l != null) {
                        l.onDPAdPlayStart(params);
                    }
                }
            }

            @Override
            public void onPlayPause(long position, long duration) {
                AdStatsManager.getInstance().reportPlayPause(adConfig);
                if (AdManager.getInstance().listeners != null && adConfig != null) {
                    Map<String, Object> params = new HashMap<>();
                    AdEventReporter.fillAdParams(params, adConfig, boundCard, null);
                    AdEventReporter.putDuration(duration, params);
                    AdEventReporter.putProgress(position, params);
                    if (extraParams != null) {
                        params.putAll(extraParams);
                    }
                    IDPAdListener l = (IDPAdListener) ZeusTransformUtils.preCheckCast(AdManager.getInstance().listeners.get(adConfig.getCodeId()), IDPAdListener.class, "com.byted.dpsdksp");
                    if (l != null) {
                        l.onDPAdPlayPause(params);
                    }
                }
            }

            @Override
            public void onPlayContinue() {
                AdStatsManager.getInstance().reportPlayContinue(adConfig);
                if (AdManager.getInstance().listeners != null && adConfig != null) {
                    Map<String, Object> params = new HashMap<>();
                    AdEventReporter.fillAdParams(params, adConfig, boundCard, null);
                    if (extraParams != null) {
                        params.putAll(extraParams);
                    }
                    IDPAdListener l = (IDPAdListener) ZeusTransformUtils.preCheckCast(AdManager.getInstance().listeners.get(adConfig.getCodeId()), IDPAdListener.class, "com.byted.dpsdksp");
                    if (l != null) {
                        l.onDPAdPlayContinue(params);
                    }
                }
            }

            @Override
            public void onClick() {

            }

            @Override
            public void onPlayComplete(long duration) {
                AdStatsManager.getInstance().reportPlayComplete(adConfig);
                if (AdManager.getInstance().listeners != null && adConfig != null) {
                    Map<String, Object> params = new HashMap<>();
                    AdEventReporter.fillAdParams(params, adConfig, boundCard, null);
                    AdEventReporter.putDuration(duration, params);
                    if (extraParams != null) {
                        params.putAll(extraParams);
                    }
                    IDPAdListener l = (IDPAdListener) ZeusTransformUtils.preCheckCast(AdManager.getInstance().listeners.get(adConfig.getCodeId()), IDPAdListener.class, "com.byted.dpsdksp");
                    if (l != null) {
                        l.onDPAdPlayComplete(params);
                    }
                }
            }

            @Override
            public void onPlayError(int errorCode, int extra) {

            }

            @Override
            public void onProgressUpdate(long position, long duration) {

            }
        });
        // Passes the host Activity when the item view's context is one, and null otherwise.
        card.bindActivity(ZeusTransformUtils.instanceOf(ZeusTransformUtils.getContext(holder.itemView, "com.byted.dpsdksp"), Activity.class) ? (Activity) ZeusTransformUtils.preCheckCast(ZeusTransformUtils.getContext(holder.itemView, "com.byted.dpsdksp"), Activity.class, "com.byted.dpsdksp") : null, new AdModel.ActivityParams() {

            @Override
            public void onShow() {

            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onDismiss() {

            }

            @Override
            public void onAction(int position, String value) {
                // Any action, whatever its position or value, requests a refresh of this row with
                // its FeedItem; the first argument is passed as null.
                if (liveFollowListener != null) {
                    liveFollowListener.onLiveCardRefresh(null, LiveCardAdBinder.this, (FeedItem) ZeusTransformUtils.preCheckCast(data, FeedItem.class, "com.byted.dpsdksp"));
                }
            }
        });
    }
}
