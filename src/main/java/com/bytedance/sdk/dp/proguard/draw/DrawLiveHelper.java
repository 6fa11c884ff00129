/*
 * Manages one live-stream view for a single feed item. getView creates the view lazily through the
 * LiveViewFactory service. play calls stream once with the item's live data and then plays, while
 * pause stops playback and clears the streaming flag so the next play streams again. release drops
 * every reference. getView must have produced a view before startStream or play can do anything.
 */
package com.bytedance.sdk.dp.proguard.draw;

import android.content.Context;
import android.view.View;

import com.bytedance.pangle.transform.ZeusTransformUtils;
import com.bytedance.sdk.dp.proguard.live.LiveView;
import com.bytedance.sdk.dp.proguard.live.LiveViewFactory;
import com.bytedance.sdk.dp.proguard.model.FeedItem;
import com.bytedance.sdk.dp.utils.InnerManager;
import com.bytedance.sdk.dp.utils.LG;
import com.bytedance.sdk.dp.utils.service.ServiceManager;

public class DrawLiveHelper {

    private Context context;
    private FeedItem item;
    /**
     * Records whether stream() has been called on the current liveView since the last pause, so
     * play does not call stream again while it is already streaming.
     */
    private boolean streaming = false;

    private LiveView liveView;

    private DrawLiveHelper(Context context, FeedItem item) {
        context = (Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class, "com.byted.dpsdksp");
        this.context = ZeusTransformUtils.wrapperContext(context, "com.byted.dpsdksp");
        this.item = item;
    }

    public static DrawLiveHelper create(Context context, FeedItem item) {
        context = (Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class, "com.byted.dpsdksp");
        return new DrawLiveHelper(context, item);
    }

    private Context getContext() {
        // Falls back to InnerManager's context when no context is held, for example after release.
        return this.context == null ? InnerManager.getContext() : this.context;
    }

    public View getView(String streamId, String appId) {
        // The view is created only once. Later calls ignore new stream and app ids and return the
        // same view, or null if the factory returned null.
        if (liveView == null) {
            streaming = false;
            liveView = createLiveView(streamId, appId);
        }
        return liveView != null ? liveView.getView() : null;
    }

    public void startStream() {
        if (!streaming) {
            if (liveView != null) {
                // The live data is passed as its toString form, or as an empty string when the
                // item has none.
                liveView.stream(item.getLiveData() != null ? item.getLiveData().toString() : "");
                streaming = true;
            } else {
                LG.e("DrawLiveHelper", "stream() failed, mLiveView is null");
            }
        }
    }

    public void play() {
        startStream();
        if (liveView != null) {
            liveView.play();
        }
    }

    public void pause() {
        if (liveView != null) {
            liveView.pause();
        }
        // The flag is cleared even when there is no view, so the next play always calls stream
        // again.
        streaming = false;
    }

    public void release() {
        pause();
        context = ZeusTransformUtils.wrapperContext(null, "com.byted.dpsdksp");
        item = null;
        streaming = false;
        liveView = null;
    }

    private LiveView createLiveView(String streamId, String appId) {
        // The factory is fetched from ServiceManager each time a view is created; nothing is
        // cached here.
        LiveViewFactory liveViewFactory = (LiveViewFactory) ZeusTransformUtils.preCheckCast(ServiceManager.getInstance().getService(LiveViewFactory.class), LiveViewFactory.class, "com.byted.dpsdksp");
        return liveViewFactory.create(getContext(), streamId, appId);
    }
}
