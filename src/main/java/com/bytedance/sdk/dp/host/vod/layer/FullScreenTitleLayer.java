/*
 * Shows the video's title over the top of the player, only while in full screen. Events 31 and 32
 * set the full-screen flag and show or hide the title. Event 21 shows the title only if that flag
 * is set, and event 22 always hides it. Events of any other type, and the other player callbacks,
 * change nothing.
 */
package com.bytedance.sdk.dp.host.vod.layer;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.bytedance.sdk.dp.proguard.player.PlayerEvent;
import com.bytedance.sdk.dp.utils.ScreenUtils;

/**
 * The video's title across the top of the player, shown only in full screen (from event 31 until
 * event 32) while the control bar shows (events 21 and 22).
 */
public class FullScreenTitleLayer extends BaseLayer {

    private final TextView titleView;
    /**
     * Remembers full screen between events, so that event 21, which carries no full-screen state,
     * can tell whether the title belongs on screen.
     */
    private boolean fullScreen;

    public FullScreenTitleLayer(Context context) {
        super(context);
        titleView = new TextView(context);
        titleView.setTextColor(Color.WHITE);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        titleView.setSingleLine(true);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        int padding = ScreenUtils.dp2px(16);
        titleView.setPadding(padding, padding, padding, padding);
        // The gradient runs from translucent black at the top to transparent, so the white text
        // stays readable over bright frames.
        titleView.setBackground(new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                new int[]{0x99000000, Color.TRANSPARENT}));
        addView(titleView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));
        // Hidden at first because the player does not start in full screen; only event 31 or 21
        // makes it visible.
        titleView.setVisibility(GONE);
    }

    public void setTitle(String title) {
        // Changes only the text, not the visibility, so it can be called at any time, whether or
        // not the title is showing.
        titleView.setText(title);
    }

    @Override
    public void onEvent(PlayerEvent event) {
        // A null event is ignored rather than failing on getType.
        if (event == null) {
            return;
        }
        switch (event.getType()) {
            case 31:
                fullScreen = true;
                titleView.setVisibility(VISIBLE);
                break;
            case 32:
                fullScreen = false;
                titleView.setVisibility(GONE);
                break;
            case 21:
                titleView.setVisibility(fullScreen ? VISIBLE : GONE);
                break;
            case 22:
                // Event 22 hides the title even in full screen, but keeps the flag, so a later
                // event 21 brings it back.
                titleView.setVisibility(GONE);
                break;
            default:
                break;
        }
    }

    @Override
    public void onPrepared() {
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onError(int what, String msg, Throwable error) {
    }

    @Override
    public void onCompletion() {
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
}
