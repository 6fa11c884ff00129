/*
 * Shows one ad item in a vertical draw feed. bindAdView finds the ad frame and the shared bottom
 * layout; showAd must follow, since it uses both. showAd then registers for visibility events,
 * sets up the layout and renders an AdModel into the frame. The model's playback callbacks are
 * turned into stats reports, host IDPAdListener calls and item-callback notifications. onShow and
 * onStop take out and put back a nested child whose class is named "EmptyView", and release undoes
 * the binding and destroys the model.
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
import com.bytedance.sdk.dp.proguard.ad.AdManager;
import com.bytedance.sdk.dp.proguard.ad.AdModel;
import com.bytedance.sdk.dp.proguard.ad.AdStatsManager;
import com.bytedance.sdk.dp.proguard.event.VisibilityEvent;
import com.bytedance.sdk.dp.proguard.bus.Event;
import com.bytedance.sdk.dp.proguard.bus.EventBus;
import com.bytedance.sdk.dp.proguard.bus.EventListener;
import com.bytedance.sdk.dp.proguard.helper.AdEventReporter;
import com.bytedance.sdk.dp.proguard.res.R;
import com.bytedance.sdk.dp.utils.InnerManager;
import com.bytedance.sdk.dp.utils.ScreenUtils;

import java.util.HashMap;
import java.util.Map;

public class DrawAdItemHolder extends BaseDrawHolder {
    /**
     * Passed with the bottom offset from drawParams to DrawFragment.getPreloadCount in showAd.
     */
    private int index;
    // 列表中的位置
    private int position;
    // 当前 item 数据
    DrawAdItemPlaceholder adData;
    // 广告配置
    AdConfig adInfo;
    // 广告框架
    private FrameLayout adFrame;
    // 顶层布局
    private DPDrawAdCommLayout commLayout;
    // 是否播放开始
    boolean adStarted;
    // Item 回调
    DrawAdapter.DrawItemCallback itemCallback;
    // 广告数据
    private AdModel adRenderer;
    /**
     * Must be non-null by showAd, which reads its mBottomOffset.
     */
    private DPWidgetDrawParams drawParams;

    @Override
    public Object getLayoutRes() {
        // The layout is resolved both by resource id and by its name.
        return ZeusTransformUtils.mapRes(R.layout.ttdp_item_draw_video_ad, "layout", "ttdp_item_draw_video_ad");
    }

    @Override
    public void bindViews(Object t, int position, View itemView) {
        // Only caches the views; rendering happens later in bindAndShow.
        bindAdView((DrawAdItemPlaceholder) ZeusTransformUtils.preCheckCast(t, DrawAdItemPlaceholder.class, "com.byted.dpsdksp"), position, itemView);
    }

    @Override
    public void setUserVisible(boolean isVisibleToUser) {
        super.setUserVisible(isVisibleToUser);
    }

    @Override
    public void bindAndShow(boolean isVisible, Object t, int position, View itemView) {
        // Casts the generic item and renders it, with isVisible passed through.
        showAd(isVisible, (DrawAdItemPlaceholder) ZeusTransformUtils.preCheckCast(t, DrawAdItemPlaceholder.class, "com.byted.dpsdksp"), position, itemView);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    DrawAdItemHolder(int index, AdConfig info, DrawAdapter.DrawItemCallback callback, DPWidgetDrawParams drawParams) {
        // The callback is wrapped before it is stored, so every later call goes through the
        // wrapped object.
        callback = (DrawAdapter.DrawItemCallback) ZeusTransformUtils.wrapperContextForParams(callback,
                DrawAdapter.DrawItemCallback.class, "com.byted.dpsdksp");
        this.index = index;
        adInfo = info;
        itemCallback = callback;
        this.drawParams = drawParams;
    }

    public void bindAdView(DrawAdItemPlaceholder t, int position, View itemView) {
        this.position = position;
        this.adData = t;
        // Views are looked up again on each bind, so a recycled itemView always gives the current
        // frame and layout.
        adFrame = (FrameLayout) ZeusTransformUtils.preCheckCast(itemView.findViewById(ZeusTransformUtils.mapRes(R.id.ttdp_draw_item_ad_frame,
                "id", "ttdp_draw_item_ad_frame")), FrameLayout.class, "com.byted.dpsdksp");
        commLayout = (DPDrawAdCommLayout) ZeusTransformUtils.preCheckCast(itemView.findViewById(ZeusTransformUtils.mapRes(R.id.ttdp_draw_item_ad_comm_layout,
                "id", "ttdp_draw_item_ad_comm_layout")), DPDrawAdCommLayout.class, "com.byted.dpsdksp");
    }

    public void showAd(boolean isVisible, DrawAdItemPlaceholder t, int position, View itemView) {
        this.position = position;
        this.adData = t;
        // Paired with the unregister in release; until then the listener follows this holder's
        // current position.
        EventBus.getInstance().register(visibilityListener);
        commLayout.setClickDrawListener(itemCallback);
        commLayout.setBottomOffset(DrawFragment.getPreloadCount(index, drawParams.mBottomOffset));
        commLayout.bind();
        // Reset to visible because an earlier VisibilityEvent for this position may have left the
        // frame invisible.
        adFrame.setVisibility(View.VISIBLE);
        renderAd(position);
    }

    private void renderAd(int position) {
        // Clearing the frame and adStarted means play-continue events are not passed to the host
        // until a new start arrives.
        adFrame.removeAllViews();
        adStarted = false;
        // A held model is reused on every later render; only after release nulls it is a new one
        // fetched for adInfo. If none is available, the frame stays empty and adRenderer keeps its
        // old value.
        AdModel model = adRenderer != null ? adRenderer : AdManager.getInstance().getAd(adInfo);
        if (model == null) {
            return;
        }
        this.adRenderer = model;
        attachAdListener(model, position);
        // Kept so detachEmptyView can search the ad's view tree.
        adContentView = model.getAdView();
        if (adContentView != null) {
            adFrame.addView(adContentView);
        }
    }

    /**
     * Sets a new play listener on each render, so its captured position always matches the latest
     * bind.
     */
    private void attachAdListener(AdModel model, int position) {
        model = (AdModel) ZeusTransformUtils.wrapperContextForParams(model, AdModel.class, "com.byted.dpsdksp");
        if (model == null) return;
        AdModel finalModel = model;
        // Read once here. Its entries are merged into each host params map last, so they replace
        // same-named keys from fillAdParams.
        Map<String, Object> extraMap = finalModel.getExtraMap();
        finalModel.setPlayListener(new AdModel.AdPlayListener() {
            @Override
            public void onPlayError(int code, int message) {
                if (itemCallback == null || itemCallback.getPlayStateListener() == null) return;
                itemCallback.getPlayStateListener().onPlayError();
            }

            @Override
            public void onPlayPause(long currentPosition, long duration) {
                // Pause is always reported to stats, unlike start, continue and complete, which
                // report only while this item is the callback's current position.
                AdStatsManager.getInstance().reportPlayPause(adInfo);
                if (AdManager.getInstance().listeners != null && adInfo != null) {
                    Map<String, Object> params = new HashMap<>();
                    AdEventReporter.fillAdParams(params, adInfo, finalModel, null);
                    AdEventReporter.putDuration(duration, params);
                    AdEventReporter.putProgress(currentPosition, params);
                    if (extraMap != null) params.putAll(extraMap);
                    IDPAdListener listener = (IDPAdListener) ZeusTransformUtils.preCheckCast(AdManager.getInstance().listeners
                            .get(adInfo.getCodeId()), IDPAdListener.class, "com.byted.dpsdksp");
                    if (listener != null) listener.onDPAdPlayPause(params);
                }
                if (itemCallback != null && itemCallback.getPlayStateListener() != null) itemCallback.getPlayStateListener().onPlayPause();
            }

            @Override
            public void onProgressUpdate(long currentPosition, long duration) {}

            @Override
            public void onPlayStart() {
                // Set first so a later onPlayContinue is passed on to the host listener.
                adStarted = true;
                // Example: if this holder was bound at position 3 but the feed's current position
                // is 5, the stats and host start are skipped, yet onItemShow and the play-state
                // listener still fire.
                if (itemCallback != null && itemCallback.getCurrentPosition() == position) {
                    AdStatsManager.getInstance().reportPlayStart(adInfo);
                }
                if (itemCallback != null) {
                    itemCallback.onItemShow(adData);
                }
                if (AdManager.getInstance().listeners != null && adInfo != null) {
                    Map<String, Object> params = new HashMap<>();
                    AdEventReporter.fillAdParams(params, adInfo, finalModel, null);
                    // The duration comes from the model here, while pause and complete use the
                    // value passed by the callback.
                    AdEventReporter.putDuration(finalModel.getVideoDuration(), params);
                    if (extraMap != null) params.putAll(extraMap);
                    IDPAdListener listener = (IDPAdListener) ZeusTransformUtils.preCheckCast(AdManager.getInstance().listeners
                            .get(adInfo.getCodeId()), IDPAdListener.class, "com.byted.dpsdksp");
                    if (listener != null && itemCallback.getCurrentPosition() == position) {
                        listener.onDPAdPlayStart(params);
                    }
                }
                if (itemCallback != null && itemCallback.getPlayStateListener() != null) itemCallback.getPlayStateListener().onPlayStart();
            }

            @Override
            public void onPlayContinue() {
                if (itemCallback != null && itemCallback.getCurrentPosition() == position) {
                    AdStatsManager.getInstance().reportPlayContinue(adInfo);
                }
                // A continue before any start since the last render is not sent to the host.
                if (AdManager.getInstance().listeners != null && adStarted && adInfo != null) {
                    Map<String, Object> params = new HashMap<>();
                    AdEventReporter.fillAdParams(params, adInfo, finalModel, null);
                    if (extraMap != null) params.putAll(extraMap);
                    IDPAdListener listener = (IDPAdListener) ZeusTransformUtils.preCheckCast(AdManager.getInstance().listeners
                            .get(adInfo.getCodeId()), IDPAdListener.class, "com.byted.dpsdksp");
                    if (listener != null && itemCallback.getCurrentPosition() == position) {
                        listener.onDPAdPlayContinue(params);
                    }
                }
                if (itemCallback != null && itemCallback.getPlayStateListener() != null) itemCallback.getPlayStateListener().onPlayContinue();
            }

            @Override
            public void onClick() {}

            @Override
            public void onPlayComplete(long totalDuration) {
                if (itemCallback != null && itemCallback.getCurrentPosition() == position) {
                    AdStatsManager.getInstance().reportPlayComplete(adInfo);
                }
                if (AdManager.getInstance().listeners != null && adInfo != null) {
                    Map<String, Object> params = new HashMap<>();
                    AdEventReporter.fillAdParams(params, adInfo, finalModel, null);
                    // Reports the total duration delivered with the completion event.
                    AdEventReporter.putDuration(totalDuration, params);
                    if (extraMap != null) params.putAll(extraMap);
                    IDPAdListener listener = (IDPAdListener) ZeusTransformUtils.preCheckCast(AdManager.getInstance().listeners
                            .get(adInfo.getCodeId()), IDPAdListener.class, "com.byted.dpsdksp");
                    if (listener != null && itemCallback.getCurrentPosition() == position) {
                        listener.onDPAdPlayComplete(params);
                    }
                }
                if (itemCallback != null && itemCallback.getPlayStateListener() != null) {
                    itemCallback.getPlayStateListener().onPlayComplete();
                }
            }

            @Override
            public void onLoad() {}
        });
    }

    @Override
    public void attachToActivity(Activity activity, AdModel.ActivityParams params) {
        // Both arguments are wrapped before use, as with the constructor callback.
        activity = (Activity) ZeusTransformUtils.wrapperContextForParams(activity, Activity.class, "com.byted.dpsdksp");
        params = (AdModel.ActivityParams) ZeusTransformUtils.wrapperContextForParams(params, AdModel.ActivityParams.class,
                "com.byted.dpsdksp");
        // Does nothing before an ad is rendered or after release.
        if (adRenderer != null) {
            adRenderer.bindActivity(activity, params);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Puts the empty view back once the item is stopped.
        restoreEmptyView();
    }

    @Override
    public void onShow() {
        super.onShow();
        // Takes the empty view out of the ad tree while the item is shown.
        detachEmptyView();
    }

    public void restoreEmptyView() {
        try {
            if (parentView != null && emptyView != null) {
                // Removing first keeps addView from throwing when the view still has a parent; the
                // view ends up as parentView's last child. Any failure is swallowed.
                parentView.removeView(emptyView);
                parentView.addView(emptyView);
            }
        } catch (Throwable e) {
            // ignore
        }
    }

    /**
     * Nothing to search until a model has been rendered.
     */
    public void detachEmptyView() {
        if (adRenderer == null) {
            return;
        }
        try {
            // Searched again on each show. A miss sets emptyView to null, so the next
            // restoreEmptyView does nothing.
            emptyView = findEmptyView(adContentView);
            if (emptyView == null) {
                return;
            }
            ViewParent parent = emptyView.getParent();
            // parentView changes only when the parent is a ViewGroup; otherwise it keeps the value
            // from an earlier call.
            if (ZeusTransformUtils.instanceOf(parent, ViewGroup.class)) {
                parentView = (ViewGroup) ZeusTransformUtils.preCheckCast(parent, ViewGroup.class, "com.byted.dpsdksp");
            }
            if (parentView != null && emptyView != null) {
                parentView.removeView(emptyView);
            }
        } catch (Throwable e) {
            // ignore
        }
    }

    /**
     * Depth-first search: each child's simple class name is checked before its subtree, and the
     * root itself is never matched. The class's package is not checked.
     */
    private View findEmptyView(View root) {
        if (ZeusTransformUtils.instanceOf(root, ViewGroup.class)) {
            ViewGroup group = (ViewGroup) ZeusTransformUtils.preCheckCast(root, ViewGroup.class, "com.byted.dpsdksp");
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);
                if ("EmptyView".equals(child.getClass().getSimpleName())) {
                    return child;
                }
                View found = findEmptyView(child);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Override
    public void release() {
        // Stops visibility events reaching this holder once it is released.
        EventBus.getInstance().unregister(visibilityListener);
        if (adFrame != null) {
            adFrame.removeAllViews();
        }
        if (adRenderer != null) {
            adRenderer.destroy();
            // Nulling makes the next renderAd fetch a fresh model from AdManager.
            adRenderer = null;
        }
        if (commLayout != null) {
            commLayout.release();
        }
    }

    /**
     * Set by detachEmptyView and used by restoreEmptyView to put emptyView back.
     */
    private ViewGroup parentView;
    private View adContentView;
    private View emptyView;

    /**
     * Clamps index to the range from 0 to half the screen width in dp. Example: if the screen is
     * 360dp wide, the limit is 180, so -5 gives 0 and 250 gives 180.
     */
    private static int clampIndex(int index) {
        if (index < 0) index = 0;
        int halfScreenDp = ScreenUtils.px2dp(ScreenUtils.getScreenWidth(InnerManager.getContext()) / 2f);
        return Math.min(index, halfScreenDp);
    }

    public static int computeBottomOffset(int index) {
        // Full screen width in dp minus the clamped index, so the result lies between half and the
        // full width. On a 360dp screen, index 100 gives 260.
        return ScreenUtils.px2dp(ScreenUtils.getScreenWidth(InnerManager.getContext())) - clampIndex(index);
    }

    /**
     * Reacts only to VisibilityEvents for this holder's current position; any other event type is
     * ignored, and errors are swallowed.
     */
    private EventListener visibilityListener = new EventListener() {
        @Override
        public void onEvent(Event event) {
            try {
                if (ZeusTransformUtils.instanceOf(event, VisibilityEvent.class)) {
                    VisibilityEvent visEvent = (VisibilityEvent) ZeusTransformUtils.preCheckCast(event,
                            VisibilityEvent.class, "com.byted.dpsdksp");
                    if (position == visEvent.getPosition()) {
                        // INVISIBLE hides the frame but keeps its space in the layout, so the item
                        // does not resize.
                        adFrame.setVisibility(visEvent.isHidden() ? View.INVISIBLE : View.VISIBLE);
                    }
                }
            } catch (Throwable e) {
                // ignore
            }
        }
    };
}
