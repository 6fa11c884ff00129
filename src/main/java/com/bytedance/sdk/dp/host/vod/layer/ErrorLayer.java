/*
 * Overlays an error view with a retry action and a replay panel, switching between them from
 * player callbacks: an error shows only the error view, completion shows only the replay panel,
 * and start hides both. Taps are forwarded to listeners the owner sets through setOnClickRetry and
 * setOnClickRePlay, and the two public setters at the end let the owner force either part visible
 * or hidden.
 */
package com.bytedance.sdk.dp.host.vod.layer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bytedance.pangle.transform.ZeusTransformUtils;
import com.bytedance.sdk.dp.host.core.view.DPErrorView;
import com.bytedance.sdk.dp.host.vod.PlayerControl;
import com.bytedance.sdk.dp.proguard.res.R;
import com.bytedance.sdk.dp.proguard.player.PlayerConfig;
import com.bytedance.sdk.dp.proguard.player.PlayerEvent;

public class ErrorLayer extends BaseLayer {

    /**
     * Stay null until the owner sets them; the internal click handlers check for null, so a tap
     * before that does nothing beyond the layer's own changes.
     */
    private View.OnClickListener retryListener;
    private View.OnClickListener replayListener;
    private DPErrorView errorView;
    private View replayLayout;
    private TextView replayTip;
    private ImageView replayButton;

    public ErrorLayer(Context context) {
        super((Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class, "com.byted.dpsdksp"));
        initViews(getContext());
    }

    private void initViews(Context context) {
        // Inflated straight into this layer, so the views are found with this layer's own
        // findViewById.
        ZeusTransformUtils.inflate(LayoutInflater.from((Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class, "com.byted.dpsdksp")), ZeusTransformUtils.mapRes(R.layout.ttdp_layer_error, "layout", "ttdp_layer_error"), this, true, "com.byted.dpsdksp");
        errorView = (DPErrorView) ZeusTransformUtils.preCheckCast(findViewById(ZeusTransformUtils.mapRes(R.id.ttdp_layer_error_error, "id", "ttdp_layer_error_error")), DPErrorView.class, "com.byted.dpsdksp");
        replayLayout = findViewById(ZeusTransformUtils.mapRes(R.id.ttdp_layer_error_replay_layout, "id", "ttdp_layer_error_replay_layout"));
        replayTip = (TextView) ZeusTransformUtils.preCheckCast(findViewById(ZeusTransformUtils.mapRes(R.id.ttdp_layer_error_replay_tip, "id", "ttdp_layer_error_replay_tip")), TextView.class, "com.byted.dpsdksp");
        replayButton = (ImageView) ZeusTransformUtils.preCheckCast(findViewById(ZeusTransformUtils.mapRes(R.id.ttdp_layer_error_replay_btn, "id", "ttdp_layer_error_replay_btn")), ImageView.class, "com.byted.dpsdksp");
        replayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The panel hides first, whether or not a replay listener is set.
                replayLayout.setVisibility(GONE);
                if (replayListener != null) {
                    replayListener.onClick(v);
                }
            }
        });
        errorView.setRetryListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The error view keeps its visibility here; it is hidden only when onStart or
                // setErrorViewShow says so.
                if (retryListener != null) {
                    retryListener.onClick(v);
                }
            }
        });
    }

    public void setOnClickRetry(View.OnClickListener retryListener) {
        this.retryListener = (View.OnClickListener) ZeusTransformUtils.wrapperContextForParams(retryListener, View.OnClickListener.class, "com.byted.dpsdksp");
    }

    public void setOnClickRePlay(View.OnClickListener replayListener) {
        this.replayListener = (View.OnClickListener) ZeusTransformUtils.wrapperContextForParams(replayListener, View.OnClickListener.class, "com.byted.dpsdksp");
    }

    @Override
    public void onEvent(PlayerEvent event) {

    }

    @Override
    public void onPrepared() {

    }

    @Override
    public void onStart() {
        // Start clears both parts, so a retry or replay that leads to playback removes the
        // leftover overlay.
        errorView.show(false);
        replayLayout.setVisibility(GONE);
    }

    @Override
    public void onError(int what, String msg, Throwable error) {
        // Error and completion each show one part and hide the other, so these callbacks never
        // leave both visible at once.
        replayLayout.setVisibility(GONE);
        errorView.show(true);
    }

    @Override
    public void onCompletion() {
        replayLayout.setVisibility(VISIBLE);
        errorView.show(false);
    }

    @Override
    public void onVideoSizeChanged(int width, int height) {
    }

    @Override
    public void onBufferUpdate(int bufferPercentage, int totalPercentage) {

    }

    @Override
    public void onProgress(long progress) {

    }

    @Override
    public View getView() {
        return this;
    }

    public void setRetryLayoutVisible(boolean retryLayoutVisible) {
        // Despite the method name, this switches the replay panel, not the error view.
        replayLayout.setVisibility(retryLayoutVisible ? VISIBLE : GONE);
    }

    public void setErrorViewShow(boolean show) {
        errorView.show(show);
    }

    @Override
    public void bind(PlayerControl playerControl, PlayerConfig config) {
        super.bind((PlayerControl) ZeusTransformUtils.wrapperContextForParams(playerControl, PlayerControl.class, "com.byted.dpsdksp"), config);
    }
}
