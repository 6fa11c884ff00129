/*
 * Draws the bottom control bar with play/pause, fullscreen toggle, seek bar and time labels, and
 * keeps them in step with player callbacks. A main-looper DrawHandler carries message 100, which
 * hides the bar; showing the bar or releasing the seek bar queues it 5 seconds ahead, and touching
 * the seek bar cancels it. Visibility changes emit events 21 and 22 through the controller, and
 * toggling fullscreen emits 31 or 32. isPrepared gates play toggling and seeking, and isSeeking
 * keeps playback progress from moving the seek bar while the user drags it.
 */
package com.bytedance.sdk.dp.host.vod.layer;

import android.content.Context;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bytedance.pangle.transform.ZeusTransformUtils;
import com.bytedance.sdk.dp.host.core.view.DPSeekBar;
import com.bytedance.sdk.dp.host.vod.PlayerControl;
import com.bytedance.sdk.dp.proguard.res.R;
import com.bytedance.sdk.dp.proguard.player.PlayerConfig;
import com.bytedance.sdk.dp.proguard.player.PlayerEvent;
import com.bytedance.sdk.dp.proguard.player.StateEvent;
import com.bytedance.sdk.dp.proguard.fullscreen.FullScreenController;
import com.bytedance.sdk.dp.utils.DrawHandler;
import com.bytedance.sdk.dp.utils.TimeUtils;

public class BottomLayer extends BaseLayer implements DrawHandler.DrawHandlerCallback {

    private ImageView playButton;
    private ImageView fullscreenButton;
    private LinearLayout bottomContainer;
    private TextView totalTimeText;
    private TextView currentTimeText;
    private DPSeekBar seekBar;
    private FullScreenController fullscreenController;

    /**
     * Set by onPrepared or onStart; until then taps on the play button and seek-bar releases do
     * nothing to the player.
     */
    private boolean isPrepared = false;
    /**
     * While true, updateProgress ignores playback updates and the current-time label shows the
     * position under the thumb instead.
     */
    private boolean isSeeking = false;

    /**
     * Built on the main looper, so handleMsg runs on the UI thread where changing visibility is
     * allowed.
     */
    private DrawHandler handler = new DrawHandler(Looper.getMainLooper(), this);

    public BottomLayer(Context context) {
        super((Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class, "com.byted.dpsdksp"));
        initViews(getContext());
    }

    private void initViews(Context context) {
        context = (Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class, "com.byted.dpsdksp");
        fullscreenController = FullScreenController.create(context);
        // Inflated with attach set to true, so the layout's views become children of this layer
        // and are looked up below.
        View view = ZeusTransformUtils.inflate(LayoutInflater.from(context), ZeusTransformUtils.mapRes(R.layout.ttdp_layer_bottom, "layout", "ttdp_layer_bottom"), this, true, "com.byted.dpsdksp");
        playButton = (ImageView) ZeusTransformUtils.preCheckCast(view.findViewById(ZeusTransformUtils.mapRes(R.id.ttdp_layer_bottom_play_btn, "id", "ttdp_layer_bottom_play_btn")), ImageView.class, "com.byted.dpsdksp");
        fullscreenButton = (ImageView) ZeusTransformUtils.preCheckCast(view.findViewById(ZeusTransformUtils.mapRes(R.id.ttdp_layer_bottom_fullscreen, "id", "ttdp_layer_bottom_fullscreen")), ImageView.class, "com.byted.dpsdksp");
        bottomContainer = (LinearLayout) ZeusTransformUtils.preCheckCast(view.findViewById(ZeusTransformUtils.mapRes(R.id.ttdp_layer_bottom_container, "id", "ttdp_layer_bottom_container")), LinearLayout.class, "com.byted.dpsdksp");
        totalTimeText = (TextView) ZeusTransformUtils.preCheckCast(view.findViewById(ZeusTransformUtils.mapRes(R.id.ttdp_layer_bottom_total, "id", "ttdp_layer_bottom_total")), TextView.class, "com.byted.dpsdksp");
        currentTimeText = (TextView) ZeusTransformUtils.preCheckCast(view.findViewById(ZeusTransformUtils.mapRes(R.id.ttdp_layer_bottom_current, "id", "ttdp_layer_bottom_current")), TextView.class, "com.byted.dpsdksp");
        seekBar = (DPSeekBar) ZeusTransformUtils.preCheckCast(view.findViewById(ZeusTransformUtils.mapRes(R.id.ttdp_layer_bottom_seekbar, "id", "ttdp_layer_bottom_seekbar")), DPSeekBar.class, "com.byted.dpsdksp");

        // The starting icon comes from the controller's current state rather than assuming
        // non-fullscreen.
        fullscreenButton.setImageResource(fullscreenController.isFullScreen() ? ZeusTransformUtils.mapRes(R.drawable.ttdp_video_fullscreen_no, "drawable", "ttdp_video_fullscreen_no") : ZeusTransformUtils.mapRes(R.drawable.ttdp_video_fullscreen, "drawable", "ttdp_video_fullscreen"));
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored until prepared so a tap cannot start or pause the player before
                // onPrepared or onStart.
                if (!isPrepared) {
                    return;
                }
                if (vodContext != null) {
                    if (vodContext.isPlaying()) {
                        vodContext.pause();
                    } else {
                        vodContext.start();
                    }
                }
                // Refreshes the icon at once instead of waiting for the next progress callback.
                updatePlayButton();
            }
        });
        fullscreenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fullscreenController != null) {
                    // The icon and the event both come from the state after toggling, e.g.
                    // entering fullscreen shows the fullscreen_no icon and sends 31.
                    fullscreenController.toggleFullScreen(BottomLayer.this);
                    fullscreenButton.setImageResource(fullscreenController.isFullScreen() ? ZeusTransformUtils.mapRes(R.drawable.ttdp_video_fullscreen_no, "drawable", "ttdp_video_fullscreen_no") : ZeusTransformUtils.mapRes(R.drawable.ttdp_video_fullscreen, "drawable", "ttdp_video_fullscreen"));
                    controller.sendEvent(PlayerEvent.obtain(fullscreenController.isFullScreen() ? 31 : 32));
                }
            }
        });
        seekBar.setOnDPSeekBarChangeListener(new DPSeekBar.OnDPSeekBarChangeListener() {
            @Override
            public void onProgressChanged(DPSeekBar seek, float progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(DPSeekBar seekBar) {
                isSeeking = true;
                // Cancels auto-hide so the bar stays up for the whole drag.
                handler.removeMessages(100);
            }

            @Override
            public void onStopTrackingTouch(DPSeekBar seekBar) {
                isSeeking = false;
                handler.sendEmptyMessageDelayed(100, 5000);
                if (isPrepared) {
                    // Target position is the duration scaled by the bar's percent, e.g. a 120000
                    // ms video released at 40 seeks to 48000 ms.
                    vodContext.seekTo(vodContext.getDuration() * seekBar.getProgress() / 100);
                }
            }
        });
        setVisibility(VISIBLE);
    }

    private boolean isFullscreen() {
        return fullscreenController != null && fullscreenController.isFullScreen();
    }

    /**
     * Goes through performClick so leaving fullscreen runs the same path as a tap: toggle, icon
     * update and event.
     */
    private void clickFullscreen() {
        if (fullscreenButton != null) {
            fullscreenButton.performClick();
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (fullscreenController != null) {
            fullscreenController.releaseHandler();
        }
    }

    @Override
    public void onEvent(PlayerEvent event) {
        if (ZeusTransformUtils.instanceOf(event, StateEvent.class)) {
            // Type 13 toggles the bar: hidden if shown, shown otherwise. The pending hide is
            // cancelled first either way, and showing reschedules it through onVisibilityChanged;
            // isShown also counts ancestors, so a bar hidden by a parent is treated as not shown.
            if (((StateEvent) ZeusTransformUtils.preCheckCast(event, StateEvent.class, "com.byted.dpsdksp")).getType() == 13) {
                if (isShown()) {
                    handler.removeMessages(100);
                    this.setVisibility(GONE);
                } else {
                    handler.removeMessages(100);
                    this.setVisibility(VISIBLE);
                }
            }
        } else if (event.getType() == 5001) {
            if (isFullscreen()) {
                clickFullscreen();
            }
        }
    }

    @Override
    public void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Each time the bar becomes visible the 5-second hide timer restarts; events 21 and 22 are
        // what BottomProgressLayer uses to hide or show itself, so exactly one of the two bars is
        // meant to be up. This callback also fires for ancestor visibility changes.
        if (visibility == VISIBLE) {
            handler.removeMessages(100);
            handler.sendEmptyMessageDelayed(100, 5000);
            controller.sendEvent(PlayerEvent.obtain(21));
        } else {
            controller.sendEvent(PlayerEvent.obtain(22));
        }
    }

    @Override
    public void onPrepared() {
        isPrepared = true;
        updateProgress(vodContext.getCurrentPosition());
        updateTimeLabels(vodContext.getCurrentPosition());
        updatePlayButton();
    }

    @Override
    public void onStart() {
        // Also marks prepared, so the controls work when onStart arrives without a prior
        // onPrepared.
        isPrepared = true;
        updatePlayButton();
    }

    @Override
    public void onError(int what, String msg, Throwable error) {
        updatePlayButton();
    }

    @Override
    public void onCompletion() {
        // Drops any delayed hide and queues one for immediate handling, so the bar hides as soon
        // as playback completes.
        handler.removeMessages(100);
        handler.sendEmptyMessage(100);
    }

    @Override
    public void onVideoSizeChanged(int width, int height) {

    }

    @Override
    public void onBufferUpdate(int bufferPercentage, int totalPercentage) {

    }

    @Override
    public void onProgress(long progress) {
        // Every progress tick refreshes the icon too, so it follows play-state changes made
        // outside this bar.
        updatePlayButton();
        updateProgress(progress);
        updateTimeLabels(progress);
    }

    @Override
    public View getView() {
        return this;
    }

    private void updatePlayButton() {
        if (playButton != null) {
            playButton.setImageResource(vodContext.isPlaying() ? ZeusTransformUtils.mapRes(R.drawable.ttdp_news_video_pause, "drawable", "ttdp_news_video_pause") : ZeusTransformUtils.mapRes(R.drawable.ttdp_news_video_play, "drawable", "ttdp_news_video_play"));
        }
    }

    private void updateProgress(long progress) {
        // While the user drags, the thumb is left where the user put it.
        if (isSeeking) {
            return;
        }
        if (seekBar != null) {
            // A non-positive duration leaves the primary progress unchanged, which avoids dividing
            // by zero; e.g. 30000 ms of 120000 ms sets 25. The buffered percentage is applied
            // either way.
            if (vodContext.getDuration() > 0) {
                seekBar.setProgress(progress * 100 / vodContext.getDuration());
            }
            seekBar.setSecondaryProgress(vodContext.getBufferedPercentage());
        }
    }

    private void updateTimeLabels(long progress) {
        if (totalTimeText != null) {
            // Duration in ms is cut to whole seconds first; each of the two returned values is
            // padded to two digits and joined by a colon, so 2 and 5 give 02:05, while values of
            // 10 or more are written as they are.
            long[] duration = TimeUtils.toMinutesAndSeconds(vodContext.getDuration() / 1000);
            StringBuilder durationText = new StringBuilder();
            if (duration[0] > 9) {
                durationText.append(duration[0]);
                durationText.append(":");
            } else {
                durationText.append(0);
                durationText.append(duration[0]);
                durationText.append(":");
            }
            if (duration[1] > 9) {
                durationText.append(duration[1]);
            } else {
                durationText.append(0);
                durationText.append(duration[1]);
            }
            totalTimeText.setText(durationText.toString());
        }
        if (currentTimeText != null) {
            long[] currentTime = TimeUtils.toMinutesAndSeconds(progress / 1000);
            if (isSeeking) {
                // Replaces the playback time with the dragged position, e.g. 120000 ms at 40
                // percent gives 48 seconds.
                currentTime = TimeUtils.toMinutesAndSeconds(vodContext.getDuration() * seekBar.getProgress() / 100 / 1000);
            }
            StringBuilder currentTimeTextText = new StringBuilder();
            if (currentTime[0] > 9) {
                currentTimeTextText.append(currentTime[0]);
                currentTimeTextText.append(":");
            } else {
                currentTimeTextText.append(0);
                currentTimeTextText.append(currentTime[0]);
                currentTimeTextText.append(":");
            }
            if (currentTime[1] > 9) {
                currentTimeTextText.append(currentTime[1]);
            } else {
                currentTimeTextText.append(0);
                currentTimeTextText.append(currentTime[1]);
            }
            currentTimeText.setText(currentTimeTextText.toString());
        }
    }

    @Override
    public void handleMsg(Message msg) {
        switch (msg.what) {
            // Hides the bar after the delay without interaction.
            case 100:
                // Clears any other queued hide so a second one doesn't fire after the bar is shown
                // again.
                handler.removeMessages(100);
                this.setVisibility(GONE);
                break;
            default:
                break;
        }
    }

    @Override
    public void bind(PlayerControl playerControl, PlayerConfig config) {
        super.bind((PlayerControl) ZeusTransformUtils.wrapperContextForParams(playerControl, PlayerControl.class, "com.byted.dpsdksp"), config);
    }
}
