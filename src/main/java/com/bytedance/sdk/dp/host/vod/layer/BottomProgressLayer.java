/*
 * Shows a thin progress bar only while the full bottom control bar is hidden: event 21 hides it
 * and 22 shows it, matching what BottomLayer sends when its own visibility changes. It starts
 * hidden, fills from playback progress and buffered percentage, and hides on completion until
 * playback is prepared or started again.
 */
package com.bytedance.sdk.dp.host.vod.layer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;

import com.bytedance.pangle.transform.ZeusTransformUtils;
import com.bytedance.sdk.dp.host.vod.PlayerControl;
import com.bytedance.sdk.dp.proguard.res.R;
import com.bytedance.sdk.dp.proguard.player.PlayerConfig;
import com.bytedance.sdk.dp.proguard.player.PlayerEvent;

public class BottomProgressLayer extends BaseLayer {

    private ProgressBar progressBar;
    /**
     * Set on completion so the next onPrepared or onStart brings the bar back; without it the bar
     * would stay gone after a replay until event 22 arrives.
     */
    private boolean hiddenTemporarily = false;

    public BottomProgressLayer(Context context) {
        super((Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class, "com.byted.dpsdksp"));
        initViews(getContext());
    }

    private void initViews(Context context) {
        View view = ZeusTransformUtils.inflate(LayoutInflater.from((Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class, "com.byted.dpsdksp")), ZeusTransformUtils.mapRes(R.layout.ttdp_layer_bottom_progress, "layout", "ttdp_layer_bottom_progress"), this, true, "com.byted.dpsdksp");
        progressBar = (ProgressBar) ZeusTransformUtils.preCheckCast(view.findViewById(ZeusTransformUtils.mapRes(R.id.ttdp_layer_bottom_pg, "id", "ttdp_layer_bottom_pg")), ProgressBar.class, "com.byted.dpsdksp");
        // Starts hidden; it first appears when event 22 arrives.
        setVisibility(GONE);
    }

    @Override
    public void onEvent(PlayerEvent event) {
        switch (event.getType()) {
            case 21:
                setVisibility(GONE);
                break;
            case 22:
                setVisibility(VISIBLE);
                break;
            default:
                break;
        }
    }

    @Override
    public void onPrepared() {
        updateProgress(vodContext.getCurrentPosition());
        if (hiddenTemporarily) {
            hiddenTemporarily = false;
            setVisibility(VISIBLE);
        }
    }

    @Override
    public void onStart() {
        if (hiddenTemporarily) {
            hiddenTemporarily = false;
            setVisibility(VISIBLE);
        }
    }

    @Override
    public void onError(int what, String msg, Throwable error) {

    }

    @Override
    public void onCompletion() {
        hiddenTemporarily = true;
        setVisibility(GONE);
    }

    @Override
    public void onVideoSizeChanged(int width, int height) {
    }

    @Override
    public void onBufferUpdate(int bufferPercentage, int totalPercentage) {
    }

    @Override
    public void onProgress(long progress) {
        updateProgress(progress);
    }

    @Override
    public View getView() {
        return this;
    }

    private void updateProgress(long progress) {
        if (progressBar != null) {
            if (vodContext.getDuration() > 0) {
                // The bar counts in milliseconds: max is the duration as an int, progress is raw
                // ms, and secondary is max scaled by the buffered percentage, e.g. max 120000 with
                // 50 percent buffered gives 60000. A non-positive duration keeps the previous max.
                progressBar.setMax(Long.valueOf(vodContext.getDuration()).intValue());
            }
            progressBar.setProgress(Long.valueOf(progress).intValue());
            progressBar.setSecondaryProgress(progressBar.getMax() * vodContext.getBufferedPercentage() / 100);
        }
    }

    @Override
    public void bind(PlayerControl playerControl, PlayerConfig config) {
        super.bind((PlayerControl) ZeusTransformUtils.wrapperContextForParams(playerControl, PlayerControl.class, "com.byted.dpsdksp"), config);
    }
}
