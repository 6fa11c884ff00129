/*
 * Shows one ad item in a vertical draw feed. bindViews finds the ad frame and the common overlay
 * layout. bindAndShow then registers for visibility events, binds the overlay, and loads an
 * AdModel or reuses the one it has, putting its view into the frame. Play callbacks on the model
 * report stats, forward event maps to the host listener registered for the ad code id, and notify
 * the feed's play-state listener. onStop and onShow take an "EmptyView" out of the ad view and put
 * it back. release() tears this down and makes any load still in flight drop its result.
 */
package com.bytedance.sdk.dp.proguard.draw;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.bytedance.pangle.transform.ZeusTransformUtils;
import com.bytedance.sdk.dp.DPWidgetDrawParams;
import com.bytedance.sdk.dp.IDPAdListener;
import com.bytedance.sdk.dp.host.core.view.DPDrawAdCommLayout;
import com.bytedance.sdk.dp.proguard.ad.AdConfig;
import com.bytedance.sdk.dp.proguard.ad.AdItem;
import com.bytedance.sdk.dp.proguard.ad.AdManager;
import com.bytedance.sdk.dp.proguard.ad.AdModel;
import com.bytedance.sdk.dp.proguard.ad.AdRequest;
import com.bytedance.sdk.dp.proguard.ad.AdStatsManager;
import com.bytedance.sdk.dp.proguard.bus.Event;
import com.bytedance.sdk.dp.proguard.bus.EventBus;
import com.bytedance.sdk.dp.proguard.bus.EventListener;
import com.bytedance.sdk.dp.proguard.event.VisibilityEvent;
import com.bytedance.sdk.dp.proguard.model.FeedItem;
import com.bytedance.sdk.dp.proguard.helper.AdEventReporter;
import com.bytedance.sdk.dp.proguard.res.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DrawAdHolder extends BaseDrawHolder<FeedItem> {

    /**
     * Ad slot config passed to the load request and to every stats report; its code id selects
     * which host listener in AdManager receives play events, and the play callbacks skip host
     * reporting while it is null.
     */
    AdConfig adConfig;
    private AdModel adModel;
    FeedItem itemData;
    /**
     * The feed's callback, wrapped once here; it supplies the currently selected feed position
     * that gates stats and host events, receives onItemShow, and exposes the optional play-state
     * listener.
     */
    DrawAdapter.DrawItemCallback adListener;

    /**
     * 布局是否显示了广告
     */
    boolean adShown;

    /**
     * 广告视图
     */
    private View adContentView;
    /**
     * 广告容器
     */
    private FrameLayout adFrame;
    private DPDrawAdCommLayout commLayout;
    private DPWidgetDrawParams drawParams;

    /**
     * position is the adapter position set on each bind, matched against visibility events and
     * captured as adPosition for the play callbacks; drawPosition comes from the constructor and
     * only feeds the bottom-offset calculation.
     */
    private int position;
    private int drawPosition;

    /**
     * Set by release() and cleared by each bind, so a load that completes between a release and
     * the next bind is ignored.
     */
    private boolean destroyed = false;

    /**
     * Counts release() calls. A load started before the latest release() is dropped.
     */
    private int releaseCount = 0;

    /**
     * Only stores its arguments; the views exist only after bindViews, so nothing here touches the
     * layout.
     */
    DrawAdHolder(int position, AdConfig adConfig, DrawAdapter.DrawItemCallback adListener, DPWidgetDrawParams drawParams) {
        this.drawPosition = position;
        this.adConfig = adConfig;
        this.adListener = (DrawAdapter.DrawItemCallback) ZeusTransformUtils.wrapperContextForParams(adListener, DrawAdapter.DrawItemCallback.class, "com.byted.dpsdksp");
        this.drawParams = drawParams;
    }

    @Override
    public Object getLayoutRes() {
        return ZeusTransformUtils.mapRes(R.layout.ttdp_item_draw_video_ad, "layout", "ttdp_item_draw_video_ad");
    }

    @Override
    public void bindViews(FeedItem data, int position, View child) {
        this.position = position;
        this.itemData = data;
        this.destroyed = false;

        // Both lookups must run before bindAndShow, which uses adFrame and commLayout without null
        // checks.
        adFrame = (FrameLayout) ZeusTransformUtils.preCheckCast((View) child.findViewById(ZeusTransformUtils.mapRes(R.id.ttdp_draw_item_ad_frame, "id", "ttdp_draw_item_ad_frame")), FrameLayout.class, "com.byted.dpsdksp");
        commLayout = (DPDrawAdCommLayout) ZeusTransformUtils.preCheckCast((View) child.findViewById(ZeusTransformUtils.mapRes(R.id.ttdp_draw_item_ad_comm_layout, "id", "ttdp_draw_item_ad_comm_layout")), DPDrawAdCommLayout.class, "com.byted.dpsdksp");
    }

    @Override
    public void bindAndShow(boolean isCurPager, FeedItem data, int position, View child) {
        this.position = position;
        this.itemData = data;
        this.destroyed = false;

        // Registered on each show and removed in release(), so hide and show events for this
        // position reach the frame only while the holder is bound.
        EventBus.getInstance().register(visibilityListener);

        commLayout.setClickDrawListener(adListener);
        // The bottom offset is derived from the constructor's drawPosition and the host's
        // mBottomOffset, not from the adapter position.
        commLayout.setBottomOffset(DrawFragment.getPreloadCount(drawPosition, drawParams.mBottomOffset));
        commLayout.bind();

        // Made visible again because the visibility listener may have left it INVISIBLE during an
        // earlier bind.
        adFrame.setVisibility(View.VISIBLE);
        loadAd();
    }

    /**
     * Reuses a model that is already loaded, so rebinding the same holder does not fetch a second
     * ad; otherwise it requests an ad keyed by the item's group id.
     */
    private void loadAd() {
        // 已有广告模型时不再加载广告
        if (adModel != null) {
            showAd();
            return;
        }
        // Captures the release counter when the request starts. For example, the request starts
        // with releaseCount 0 and release() raises it to 1. The later callback then sees 0 != 1
        // and discards the ads, so no ad is attached after teardown.
        final int releaseSnapshot = releaseCount;
        AdRequest request = AdRequest.create().setGroupId(itemData.getGroupId());
        AdManager.getInstance().loadAd(adConfig, request, new AdItem.LoadListener() {
            @Override
            public void onAdLoaded(List<AdModel> ads) {
                ads = (List) ZeusTransformUtils.wrapperContextForParams(ads, List.class, "com.byted.dpsdksp");

                if (destroyed || releaseSnapshot != releaseCount) {
                    return;
                }
                // Only the first ad in the list is used; a null or empty list leaves adModel null,
                // so the next bind requests again.
                if (ads != null && !ads.isEmpty()) {
                    adModel = (AdModel) ZeusTransformUtils.wrapperContextForParams((AdModel) ZeusTransformUtils.preCheckCast(ads.get(0), AdModel.class, "com.byted.dpsdksp"), AdModel.class, "com.byted.dpsdksp");
                    showAd();
                }
            }

            @Override
            public void onAdLoadFailed(int code, String msg) {
            }
        });
    }

    /**
     * Clears any view left in the frame and resets adShown before attaching callbacks, so
     * onPlayContinue reaches the host only after onPlayStart fires for this model. Callers only
     * reach this with a non-null adModel.
     */
    private void showAd() {
        adFrame.removeAllViews();
        adShown = false;
        attachAdCallbacks(adModel, position);
        adContentView = adModel.getAdView();
        // A model without a view still keeps its callbacks; the frame is just left empty.
        if (adContentView != null) {
            adFrame.addView(adContentView);
        }
    }

    /**
     * Makes the ad frame INVISIBLE (keeping its layout space) or VISIBLE when a VisibilityEvent
     * names this holder's position. Other event types and other positions are ignored, and any
     * exception thrown while handling is swallowed.
     */
    private EventListener visibilityListener = new EventListener() {
        @Override
        public void onEvent(Event event) {
            try {
                if (ZeusTransformUtils.instanceOf(event, VisibilityEvent.class)) {
                    VisibilityEvent visibilityEvent = (VisibilityEvent) ZeusTransformUtils.preCheckCast(event, VisibilityEvent.class, "com.byted.dpsdksp");
                    if (position != visibilityEvent.getPosition()) {
                        return;
                    }
                    adFrame.setVisibility(visibilityEvent.isHidden() ? View.INVISIBLE : View.VISIBLE);
                }
            } catch (Throwable e) {
            }
        }
    };

    /**
     * Installs one play listener per model. adPosition is fixed at show time, so host events, and
     * stats other than pause, fire only while the feed's current position still equals it.
     */
    private void attachAdCallbacks(AdModel adModel, final int adPosition) {
        adModel = (AdModel) ZeusTransformUtils.wrapperContextForParams(adModel, AdModel.class, "com.byted.dpsdksp");

        if (adModel == null) {
            return;
        }
        // The model and its extra map are captured as finals, so every callback builds its event
        // map from the same objects.
        Map<String, Object> extraMap = adModel.getExtraMap();
        final AdModel wrappedAdModel = (AdModel) ZeusTransformUtils.wrapperContextForParams(adModel, AdModel.class, "com.byted.dpsdksp");
        final Map wrappedExtraMap = (Map) ZeusTransformUtils.wrapperContextForParams(extraMap, Map.class, "com.byted.dpsdksp");
        adModel.setPlayListener(new AdModel.AdPlayListener() {
            @Override
            public void onClick() {

            }

            @Override
            public void onPlayPause(long current, long duration) {
                // Pause stats are reported regardless of position, unlike start, continue and
                // complete. The event map gets ad fields first, then duration and progress, and
                // last the model's extra map, whose entries overwrite any equal keys.
                AdStatsManager.getInstance().reportPlayPause(adConfig);
                if (AdManager.getInstance().listeners != null && adConfig != null) {
                    Map<String, Object> eventParams = new HashMap();
                    AdEventReporter.fillAdParams(eventParams, adConfig, wrappedAdModel, itemData);
                    AdEventReporter.putDuration(duration, eventParams);
                    AdEventReporter.putProgress(current, eventParams);
                    if (wrappedExtraMap != null) {
                        eventParams.putAll(wrappedExtraMap);
                    }
                    // Inside this block the local adListener is the host's IDPAdListener and
                    // shadows the field; once the block closes, adListener again means the feed
                    // callback.
                    IDPAdListener adListener = (IDPAdListener) ZeusTransformUtils.preCheckCast(AdManager.getInstance().listeners.get(adConfig.getCodeId()), IDPAdListener.class, "com.byted.dpsdksp");

                    if (adListener != null) {
                        adListener.onDPAdPlayPause(eventParams);
                    }
                }
                if (adListener != null && adListener.getPlayStateListener() != null) {
                    adListener.getPlayStateListener().onPlayPause();
                }
            }

            @Override
            public void onPlayError(int code, int extra) {
                if (adListener != null && adListener.getPlayStateListener() != null) {

                    adListener.getPlayStateListener().onPlayError();
                }
            }

            @Override
            public void onLoad() {

            }

            @Override
            public void onPlayStart() {
                // Marks that playback really started, which onPlayContinue requires before
                // forwarding to the host.
                adShown = true;
                if(adListener!=null && adListener.getCurrentPosition() == adPosition ){
                    AdStatsManager.getInstance().reportPlayStart(adConfig);
                }
                if (adListener != null) {
                    adListener.onItemShow(itemData);
                }
                if (AdManager.getInstance().listeners != null && adConfig != null) {
                    Map<String, Object> eventParams = new HashMap();
                    AdEventReporter.fillAdParams(eventParams, adConfig, wrappedAdModel, itemData);
                    // Start events carry the model's full video duration, while pause carries the
                    // reported duration and progress, and complete carries the played time.
                    AdEventReporter.putDuration(wrappedAdModel.getVideoDuration(), eventParams);
                    if (wrappedExtraMap != null) {
                        eventParams.putAll(wrappedExtraMap);
                    }
                    IDPAdListener adListener = (IDPAdListener) ZeusTransformUtils.preCheckCast(AdManager.getInstance().listeners.get(adConfig.getCodeId()), IDPAdListener.class, "com.byted.dpsdksp");
                    // The outer-class qualifier is needed because the local host listener shadows
                    // the field that holds the feed callback.
                    if (adListener != null && DrawAdHolder.this.adListener.getCurrentPosition() == adPosition) {
                        adListener.onDPAdPlayStart(eventParams);
                    }
                }
                if (adListener != null && adListener.getPlayStateListener() != null) {
                    adListener.getPlayStateListener().onPlayStart();
                }
            }

            @Override
            public void onPlayContinue() {
                if(adListener!=null && adListener.getCurrentPosition() == adPosition ){
                    AdStatsManager.getInstance().reportPlayContinue(adConfig);
                }
                // Requires adShown, so a continue that arrives before any start since the last
                // showAd is not sent to the host; the stats report and the play-state callback
                // still run.
                if (AdManager.getInstance().listeners != null && adShown && adConfig != null) {
                    Map<String, Object> eventParams = new HashMap();
                    AdEventReporter.fillAdParams(eventParams, adConfig, wrappedAdModel, itemData);
                    if (wrappedExtraMap != null) {
                        eventParams.putAll(wrappedExtraMap);
                    }
                    IDPAdListener adListener = (IDPAdListener) ZeusTransformUtils.preCheckCast(AdManager.getInstance().listeners.get(adConfig.getCodeId()), IDPAdListener.class, "com.byted.dpsdksp");

                    if (adListener != null && DrawAdHolder.this.adListener.getCurrentPosition() == adPosition) {

                        adListener.onDPAdPlayContinue(eventParams);
                    }
                }
                if (adListener != null && adListener.getPlayStateListener() != null) {
                    adListener.getPlayStateListener().onPlayContinue();
                }
            }

            @Override
            public void onPlayComplete(long playTime) {
                if(adListener!=null && adListener.getCurrentPosition() == adPosition ){
                    AdStatsManager.getInstance().reportPlayComplete(adConfig);
                }
                if (AdManager.getInstance().listeners != null && adConfig != null) {
                    Map<String, Object> eventParams = new HashMap();
                    AdEventReporter.fillAdParams(eventParams, adConfig, wrappedAdModel, itemData);
                    // The player's playTime is stored under the duration key for the complete
                    // event.
                    AdEventReporter.putDuration(playTime, eventParams);
                    if (wrappedExtraMap != null) {
                        eventParams.putAll(wrappedExtraMap);
                    }
                    IDPAdListener adListener = (IDPAdListener) ZeusTransformUtils.preCheckCast(AdManager.getInstance().listeners.get(adConfig.getCodeId()), IDPAdListener.class, "com.byted.dpsdksp");

                    if (adListener != null && DrawAdHolder.this.adListener.getCurrentPosition() == adPosition) {

                        adListener.onDPAdPlayComplete(eventParams);
                    }
                }
                if (adListener != null && adListener.getPlayStateListener() != null) {
                    adListener.getPlayStateListener().onPlayComplete();
                }
            }

            @Override
            public void onProgressUpdate(long current, long duration) {

            }
        });
    }

    @Override
    public void onShow() {
        // After the base class handles the show, the empty view removed in onStop is put back.
        super.onShow();
        restoreEmptyView();
    }

    @Override
    public void onStop() {
        super.onStop();
        detachEmptyView();
    }

    @Override
    public void attachToActivity(Activity activity, AdModel.ActivityParams params) {
        // Binds the current ad model to the host activity; before an ad loads, or after release,
        // the call does nothing.
        activity = (Activity) ZeusTransformUtils.wrapperContextForParams(activity, Activity.class, "com.byted.dpsdksp");
        params = (AdModel.ActivityParams) ZeusTransformUtils.wrapperContextForParams(params, AdModel.ActivityParams.class, "com.byted.dpsdksp");
        if (adModel != null) {
            adModel.bindActivity(activity, params);
        }
    }

    /**
     * emptyView and parentGroup persist from onStop to onShow, so the removed view can be put back
     * into the same parent.
     */
    private View emptyView;

    private ViewGroup parentGroup;

    @Override
    public void setUserVisible(boolean visible) {
        super.setUserVisible(visible);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    // 显示时把之前移除的 EmptyView 重新加回原父布局
    public void restoreEmptyView() {
        // Removing first keeps addView from throwing if the view is still attached, since Android
        // rejects a child that already has a parent; the re-added view becomes the last child of
        // its parent.
        try {
            if (parentGroup != null && emptyView != null) {
                parentGroup.removeView(emptyView);
                parentGroup.addView(emptyView);


            }
        } catch (Throwable e) {
        }
    }

    // 停止时从广告视图中移除 EmptyView，并记住它的父布局
    public void detachEmptyView() {
        // With no ad loaded there is nothing to strip; the search starts from the ad's own view,
        // not the frame.
        if (adModel == null) {
            return;
        }

        try {
            emptyView = findEmptyView(adContentView);

            if (emptyView == null) {
                return;
            }
            ViewParent parent = emptyView.getParent();

            // If the parent is not a ViewGroup, parentGroup keeps its value from an earlier call.
            if (ZeusTransformUtils.instanceOf(parent, ViewGroup.class)) {
                parentGroup = (ViewGroup) ZeusTransformUtils.preCheckCast(parent, ViewGroup.class, "com.byted.dpsdksp");
            }

            if (parentGroup != null && emptyView != null) {
                parentGroup.removeView(emptyView);


            }
        } catch (Throwable e) {
        }
    }


    /**
     * Depth-first, pre-order search for the first descendant whose class simple name is exactly
     * "EmptyView", whatever its package. The root itself is never matched, and a root that is not
     * a ViewGroup yields null.
     */
    private View findEmptyView(View v) {
        if (ZeusTransformUtils.instanceOf(v, ViewGroup.class)) {
            ViewGroup vg = (ViewGroup) ZeusTransformUtils.preCheckCast(v, ViewGroup.class, "com.byted.dpsdksp");

            for (int i = 0; i < vg.getChildCount(); i++) {
                View child = vg.getChildAt(i);
                if ("EmptyView".equals(child.getClass().getSimpleName())) {

                    return child;
                } else if (ZeusTransformUtils.instanceOf(child, ViewGroup.class)) {
                    View nested = findEmptyView(child);
                    if (nested != null) {
                        return nested;
                    }
                }
            }
        }
        return null;
    }

    @Override
    public void release() {
        // The flag and counter change first, so a load callback that arrives during or after
        // teardown is dropped; unregistering stops visibility events from reaching the frame.
        destroyed = true;
        releaseCount++;

        EventBus.getInstance().unregister(visibilityListener);

        if (adFrame != null) {
            adFrame.removeAllViews();
        }
        if (adModel != null) {
            // Destroying and nulling the model makes the next bindAndShow request a new ad instead
            // of reusing this one.
            adModel.destroy();
            adModel = null;
        }
        if (commLayout != null) {
            commLayout.release();
        }
    }
}
