package com.bytedance.sdk.dp.host.core.bulivecard;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.bytedance.sdk.dp.proguard.res.R;

/**
 * The play handle of a live room card's preview (the view in the card's frame). Playing marks the
 * preview activated ({@link View#isActivated()}) and pulses its live badge; stopping clears both.
 * The live stream itself belongs to the live plug-in, which is not part of this code. A handle of
 * no view (an empty frame) does nothing.
 */
public class DiggPlaceholderView {

    private final View preview;

    private DiggPlaceholderView(View preview) {
        this.preview = preview;
    }

    public static DiggPlaceholderView from(View preview) {
        return new DiggPlaceholderView(preview);
    }

    public void play() {
        setPlaying(true);
    }

    public void setPlaying(boolean playing) {
        if (preview == null || preview.isActivated() == playing) {
            return;
        }
        preview.setActivated(playing);
        View badge = preview.findViewById(R.id.ttdp_live_card_item_badge);
        if (badge == null) {
            return;
        }
        if (playing) {
            Animation pulse = new AlphaAnimation(1.0F, 0.4F);
            pulse.setDuration(600);
            pulse.setRepeatMode(Animation.REVERSE);
            pulse.setRepeatCount(Animation.INFINITE);
            badge.startAnimation(pulse);
        } else {
            badge.clearAnimation();
        }
    }
}
