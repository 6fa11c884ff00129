/*
 * Shows a spinning disc with floating notes beside it. initViews inflates the layout and keeps the
 * rotating box, the icon and the note layer. start resumes or creates an endless 8-second rotation
 * and asks the note layer for a note every 800 ms, each living 3000 ms. pause freezes both; reset
 * discards the rotation, zeroes the angle and blanks the icon. The rotation field carries the last
 * animated angle, so a rebuilt animator continues where the old one stopped.
 */
package com.bytedance.sdk.dp.host.core.view;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bytedance.pangle.transform.ZeusTransformUtils;
import com.bytedance.sdk.dp.proguard.res.R;

/**
 * Desc: rotating music disc with floating notes
 */

public class DPMusicLayout extends FrameLayout {

    private FrameLayout box;

    private ImageView icon;

    private DPPeriscopeLayout periscope;

    private ObjectAnimator rotateAnimator;

    /**
     * Last angle written by the animator's update listener, in degrees. For example, stopping at
     * 90 makes the next animator sweep from 90 to 450.
     */
    private float rotation = 0;

    public DPMusicLayout(Context context, AttributeSet attrs) {
        super((Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class, "com.byted.dpsdksp"), (AttributeSet) ZeusTransformUtils.wrapperContextForParams(attrs, AttributeSet.class, "com.byted.dpsdksp"));
        initViews((Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class, "com.byted.dpsdksp"));
    }

    private void initViews(Context context) {
        View view = ZeusTransformUtils.inflate((Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class, "com.byted.dpsdksp"), ZeusTransformUtils.mapRes(R.layout.ttdp_view_music_layout, "layout", "ttdp_view_music_layout"), this, "com.byted.dpsdksp");
        box = (FrameLayout) ZeusTransformUtils.preCheckCast(view.findViewById(ZeusTransformUtils.mapRes(R.id.ttdp_view_music_layout_box, "id", "ttdp_view_music_layout_box")), FrameLayout.class, "com.byted.dpsdksp");
        icon = (ImageView) ZeusTransformUtils.preCheckCast(view.findViewById(ZeusTransformUtils.mapRes(R.id.ttdp_view_music_layout_icon, "id", "ttdp_view_music_layout_icon")), ImageView.class, "com.byted.dpsdksp");
        periscope = (DPPeriscopeLayout) ZeusTransformUtils.preCheckCast(view.findViewById(ZeusTransformUtils.mapRes(R.id.ttdp_view_music_layout_note, "id", "ttdp_view_music_layout_note")), DPPeriscopeLayout.class, "com.byted.dpsdksp");
    }

    public ImageView getIconView() {
        return icon;
    }

    /**
     * Callers pair this with pause. The first call creates the animator; later calls continue it
     * from the saved angle.
     */
    public void start() {
        if (rotateAnimator != null) {
            // Animator pause and resume exist only from API 19, so older devices cancel and
            // rebuild from the saved angle instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                rotateAnimator.resume();
            } else {
                rotateAnimator.cancel();
                // The stored angle is reapplied to the box, then a fresh animator starts from that
                // same angle.
                box.setRotation(rotation);
                rotateAnimator = createRotateAnimator();
            }
        } else {
            rotateAnimator = createRotateAnimator();
        }

        // start
        periscope.start(800, 3000);
    }

    /**
     * Builds and starts an animator that turns the box one full turn from the current angle, at
     * constant speed, restarting forever. At 8000 ms per turn this is 45 degrees per second.
     * Because it restarts rather than reverses, the angle stays between rotation and rotation +
     * 360.
     */
    private ObjectAnimator createRotateAnimator() {
        ObjectAnimator animator = ObjectAnimator.ofFloat(
                this.box,
                "Rotation",
                rotation,
                rotation + 360
        );
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.RESTART);
        animator.setInterpolator(new LinearInterpolator());
        animator.setDuration(8000);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Keeps the field in step each frame, so pause and rebuild can resume from here.
                rotation = (Float) animation.getAnimatedValue();
            }
        });
        animator.start();

        return animator;
    }

    /**
     * The animator's target and listeners are detached before cancel, so the discarded animator no
     * longer writes the box or the field. Afterwards start builds a new one from 0 degrees.
     */
    public void reset() {
        if (rotateAnimator != null) {
            rotateAnimator.setTarget(null);
            rotateAnimator.removeAllListeners();
            rotateAnimator.removeAllUpdateListeners();
            rotateAnimator.cancel();
            rotateAnimator = null;
        }
        if (box != null) {
            box.clearAnimation();
            box.setRotation(0);
        }

        if (periscope != null) {
            // Recycles the visible notes and drops pending note posts.
            periscope.pause();
        }

        if (icon != null) {
            // Clears the previous image, so a reused layout shows nothing until a new image is
            // set.
            icon.setImageDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        rotation = 0;
    }

    /**
     * Unlike reset, this keeps the animator and the saved angle, so start can continue the spin.
     */
    public void pause() {
        if (rotateAnimator != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                rotateAnimator.pause();
            } else {
                rotateAnimator.cancel();
                box.setRotation(rotation);
            }
        }

        if (periscope != null) {
            periscope.stop();
        }
    }
}
