/*
 * Shows a live-stream item in the draw feed. bindViews finds the live frame. bindAndShow creates a
 * DrawLiveHelper once, asks it for a view for an enter scene chosen from the constructor's scene
 * and the item's live source, adds that view and starts the stream. Show, resume, pause and stop
 * drive play and pause on the helper. They also time how long the preview was watched and send a
 * "live_preview_over" event through EventBuilder. release() frees the helper and empties the
 * frame.
 */
package com.bytedance.sdk.dp.proguard.draw;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.bytedance.pangle.transform.ZeusTransformUtils;
import com.bytedance.sdk.dp.DPWidgetDrawParams;
import com.bytedance.sdk.dp.proguard.model.FeedItem;
import com.bytedance.sdk.dp.proguard.res.R;
import com.bytedance.sdk.dp.proguard.event.EventBuilder;
import com.bytedance.sdk.dp.utils.LG;

import java.util.Map;

class DrawLiveHolder extends BaseDrawHolder<FeedItem> {

    private int scene = 0;

    private FeedItem itemData;
    private DrawLiveHelper liveManager;
    private DrawAdapter.DrawItemCallback listener;

    private FrameLayout liveFrame;
    private int position;
    private int feedPosition;

    private Map<String, Object> extraParams;
    private String source;
    private String category;
    private DPWidgetDrawParams drawParams;

    /**
     * Wall-clock milliseconds, with 0 meaning not running; onShow sets showStartTime and onResume
     * sets pauseStartTime.
     */
    private long showStartTime = 0;
    private long pauseStartTime = 0;

    DrawLiveHolder(int scene, DrawAdapter.DrawItemCallback listener, DPWidgetDrawParams params, int feedPosition, String category, String source, Map<String, Object> extraParams) {
        this.scene = scene;
        this.feedPosition = feedPosition;
        this.listener = (DrawAdapter.DrawItemCallback) ZeusTransformUtils.wrapperContextForParams(listener, DrawAdapter.DrawItemCallback.class, "com.byted.dpsdksp");
        this.drawParams = params;
        this.category = category;
        this.source = source;
        this.extraParams = (Map) ZeusTransformUtils.wrapperContextForParams(extraParams, Map.class, "com.byted.dpsdksp");
    }

    @Override
    public Object getLayoutRes() {
        return ZeusTransformUtils.mapRes(R.layout.ttdp_item_draw_video_live, "layout", "ttdp_item_draw_video_live");
    }

    @Override
    public void bindViews(FeedItem data, int position, View child) {
        this.position = position;
        this.itemData = data;

        liveFrame = (FrameLayout) ZeusTransformUtils.preCheckCast((View) child.findViewById(ZeusTransformUtils.mapRes(R.id.ttdp_draw_item_live_frame, "id", "ttdp_draw_item_live_frame")), FrameLayout.class, "com.byted.dpsdksp");
    }

    @Override
    public void bindAndShow(boolean isCurPager, FeedItem data, int position, View child) {
        this.position = position;
        this.itemData = data;
        // The helper is created only on the first bind and kept until release(), so later binds
        // reuse it.
        ensureLiveManager(ZeusTransformUtils.getContext(child, "com.byted.dpsdksp"), itemData);
        if (liveManager != null) {
            View liveView;
            // 100 表示从直播入口进入
            if (scene == 100) {
                LG.d("DrawHolderLive", "from live entrance: LIVE_CHANNEL");
                liveView = liveManager.getView("LIVE_CHANNEL", "LIVE_CELL");
            } else {
                // Within this branch the local String scene shadows the int field; it becomes
                // HOMEPAGE_HOT_TASK when the item's live source is "homepage_hot_task" and
                // HOMEPAGE_HOT otherwise.
                String scene;
                if ("homepage_hot_task".equals(itemData.getLiveSource())) {
                    scene = "HOMEPAGE_HOT_TASK";
                } else {
                    scene = "HOMEPAGE_HOT";
                }
                "live_cell".equals(itemData.getContentType());
                LG.d("DrawHolderLive", "from default: " + scene + ", LIVE_CELL");
                liveView = liveManager.getView(scene, "LIVE_CELL");
            }
            // With no view, the stream is not started and the frame stays empty.
            if (liveView != null) {
                liveFrame.addView(liveView);
                liveManager.startStream();
            }
        }
    }

    private void ensureLiveManager(Context context, FeedItem entity) {
        context = (Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class, "com.byted.dpsdksp");
        if (liveManager == null) {
            liveManager = DrawLiveHelper.create(context, entity);
        }
    }

    @Override
    public void onShow() {
        super.onShow();
        if (liveManager != null) {
            liveManager.play();
            if (listener != null) {

                listener.onItemShow(itemData);
            }

        }
        showStartTime = System.currentTimeMillis();
        LG.d("DrawHolderLive", "show");
    }

    @Override
    public void onPause() {
        super.onPause();
        if (liveManager != null) {
            liveManager.pause();
        }
        // The show timer takes precedence. For example, show at 1000 ms and pause at 4500 ms
        // reports 3500 and clears showStartTime, while a pending resume time is left for the next
        // pause or stop.
        if (showStartTime != 0) {
            reportPreviewDuration(System.currentTimeMillis() - showStartTime);
            showStartTime = 0;
        } else if (pauseStartTime != 0) {
            reportPreviewDuration(System.currentTimeMillis() - pauseStartTime);
            pauseStartTime = 0;
        }
        LG.d("DrawHolderLive", "pause");
    }

    @Override
    public void onStop() {
        super.onStop();
        if (liveManager != null) {
            liveManager.pause();
        }
        // Uses the same accounting as onPause, so once an interval is reported and its timer
        // cleared, a following pause or stop does not report it again.
        if (showStartTime != 0) {
            reportPreviewDuration(System.currentTimeMillis() - showStartTime);
            showStartTime = 0;
        } else if (pauseStartTime != 0) {
            reportPreviewDuration(System.currentTimeMillis() - pauseStartTime);
            pauseStartTime = 0;
        }
        LG.d("DrawHolderLive", "stop");
    }

    @Override
    public void onResume() {
        super.onResume();
        if (liveManager != null) {
            liveManager.play();
        }
        // The resume time is recorded even when no helper exists, so the next pause or stop still
        // reports this interval.
        pauseStartTime = System.currentTimeMillis();
        LG.d("DrawHolderLive", "resume");
    }

    @Override
    public void release() {
        if (liveManager != null) {
            // The helper is nulled so the next bindAndShow builds a fresh one.
            liveManager.release();
            liveManager = null;
        }
        if (liveFrame != null) {
            liveFrame.removeAllViews();
        }
    }

    private void reportPreviewDuration(long duration) {
        // Intervals under 10 ms are dropped, and the caller still clears its timer, so they are
        // not carried over. "show_scene" is "live_preview_feed" for scene 100 and
        // "live_video_feed" otherwise.
        if (duration < 10) {
            return;
        }
        EventBuilder.create(source, "live_preview_over", category, extraParams)
                .put("duration", String.valueOf(duration))
                .put("show_scene", scene == 100 ? "live_preview_feed" : "live_video_feed")
                .put("category_server", itemData.getCategoryServer())
                .send();
    }
}
