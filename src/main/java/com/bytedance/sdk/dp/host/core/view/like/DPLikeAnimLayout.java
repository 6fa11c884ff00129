/*
 * Draws a floating like image wherever a like is shown on this overlay, animates it, then reuses
 * it. Touches on the layout go to a LikeTouchHandler created in init, and that handler also gets
 * the listener from setListener. showLikeAt takes an ImageView from a small reuse queue or makes a
 * new one, places it at the point and starts a two-phase animation. When the animation ends, the
 * view is detached, and it is queued for reuse while the queue holds fewer than three. The
 * drawable is static, so it is loaded once and shared by every instance.
 */
package com.bytedance.sdk.dp.host.core.view.like;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bytedance.pangle.transform.ZeusTransformUtils;
import com.bytedance.sdk.dp.proguard.res.R;
import com.bytedance.sdk.dp.utils.ScreenUtils;

import java.util.LinkedList;
import java.util.Queue;
import java.util.Random;

public class DPLikeAnimLayout extends FrameLayout {

    private Context context;
    private Random random;
    // Pool of finished like views kept for reuse
    private Queue<ImageView> recycledViews = new LinkedList<>();
    /**
     * Loaded lazily by the first call that creates a new view, then shared by all views in every
     * layout.
     */
    private static Drawable likeDrawable;
    private int likeWidth;
    private int likeHeight;
    /**
     * While false, showLikeAt returns without adding or animating anything.
     */
    private boolean canShowLikeAnim = true;

    private LikeTouchHandler touchHandler;
    private LikeListener listener;

    public DPLikeAnimLayout(Context context, AttributeSet attrs) {
        super((Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class, "com.byted.dpsdksp"), (AttributeSet) ZeusTransformUtils.wrapperContextForParams(attrs, AttributeSet.class, "com.byted.dpsdksp"));
        init((Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class, "com.byted.dpsdksp"));
    }

    private void init(Context context) {
        context = (Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class, "com.byted.dpsdksp");
        this.context = context;
        random = new Random();
        likeWidth = ScreenUtils.dp2px(72.0F);
        likeHeight = ScreenUtils.dp2px(79.0F);
        touchHandler = new LikeTouchHandler(context, this);
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Whether the event counts as consumed depends entirely on the handler's return
                // value.
                return touchHandler.handleTouchEvent(event);
            }
        });
    }

    public void setCanShowLikeAnim(boolean canShowLikeAnim) {
        this.canShowLikeAnim = canShowLikeAnim;
    }

    public void setListener(LikeListener listener) {
        this.listener = (LikeListener) ZeusTransformUtils.wrapperContextForParams(listener, LikeListener.class, "com.byted.dpsdksp");
        // The handler is built in init during construction, so it normally gets the listener here
        // as well.
        if (touchHandler != null) {
            touchHandler.setListener(this.listener);
        }
    }

    public LikeListener getListener() {
        return listener;
    }

    public void showLikeAt(float x, float y) {
        if (!canShowLikeAnim) {
            return;
        }
        ImageView view;
        if (recycledViews.isEmpty()) {
            view = new ImageView(context);
            // A recycled view only exists after an earlier view was created here, so the drawable
            // is already loaded when the queue is used.
            if (likeDrawable == null) {
                likeDrawable = ContextCompat.getDrawable(context, ZeusTransformUtils.mapRes(R.drawable.ttdp_like_big, "drawable", "ttdp_like_big"));
            }
        } else {
            view = (ImageView) ZeusTransformUtils.preCheckCast(recycledViews.poll(), ImageView.class, "com.byted.dpsdksp");
        }
        if (view != null) {
            view.setImageDrawable(likeDrawable);
            LayoutParams lp = new LayoutParams(likeWidth, likeHeight);
            // The margins put the image's horizontal centre at x and its bottom edge at y, using
            // integer halving. With likeWidth 216 and likeHeight 237, a touch at (500, 800) gives
            // a left margin of 392 and a top margin of 563.
            lp.setMargins((int) (x - likeWidth / 2), (int) (y - likeHeight), 0, 0);
            view.setLayoutParams(lp);
            // Finished views are removed before they are queued, so a reused view is normally
            // detached and needs adding again.
            if (view.getParent() == null) {
                addView(view);
            }
            animateLike(view);
        }
    }

    private void animateLike(final ImageView view) {
        // Gives a tilt from -20 to 19 degrees.
        int rotation = random.nextInt(40) - 20;
        view.setRotation(rotation);

        // Passing false keeps each child's own interpolator, so the overshoot below is not
        // replaced.
        AnimationSet set = new AnimationSet(false);
        // 缩放动画
        ScaleAnimation scale = new ScaleAnimation(1.6f, 1.0f, 1.6f, 1.0f, ScaleAnimation.RELATIVE_TO_SELF,
                0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        scale.setFillAfter(true);
        scale.setInterpolator(new OvershootInterpolator());
        scale.setFillBefore(true);
        scale.setDuration(300);

        // Delayed phase: grow, fade out and float upwards
        AnimationSet set2 = new AnimationSet(true);
        set2.setDuration(500);
        // The second phase starts 500 ms in and runs to 1000 ms. Its children share the decelerate
        // curve.
        set2.setStartOffset(500);
        set2.setFillAfter(true);
        set2.setInterpolator(new DecelerateInterpolator());

        // Gives a final scale from 2.0 to 2.9; for example, nextInt returning 5 gives 2.5. It
        // grows from the bottom centre.
        float sc = (random.nextInt(10) + 20f) / 10;
        ScaleAnimation keepScale = new ScaleAnimation(1.6f, sc, 1.6f, sc,
                ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 1.0f);

        // alpha
        AlphaAnimation alpha = new AlphaAnimation(1.0f, 0f);

        // 位移动画
        int baseOffset = ScreenUtils.dp2px(50.0F);
        // Moves the view upward by a random distance from baseOffset to 2*baseOffset-1 px.
        float verticalOffset = -(random.nextInt(baseOffset) + baseOffset);
        // Uses the tangent of half the tilt angle. With rotation 20 and a vertical offset of -150,
        // tan(10°) is about 0.176, which gives a horizontal offset of about -26.4.
        float horizontalOffset = (float) (verticalOffset * Math.tan(rotation * Math.PI / 360));
        TranslateAnimation translate = new TranslateAnimation(0, horizontalOffset, 0, verticalOffset);

        set2.addAnimation(keepScale);
        set2.addAnimation(alpha);
        set2.addAnimation(translate);

        set.addAnimation(scale);
        set.addAnimation(set2);
        view.startAnimation(set);
        set.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Posting delays the removal until after the current animation callback has
                // returned.
                post(new Runnable() {
                    @Override
                    public void run() {
                        // The reuse pool holds at most three views; any extra finished views are
                        // dropped.
                        if (recycledViews.size() < 3) {
                            recycledViews.add(view);
                        }
                        // Clearing the image and animation gives a reused view a clean state.
                        // showLikeAt sets the drawable again.
                        view.setImageDrawable(null);
                        view.clearAnimation();
                        removeView(view);
                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * Detaches every child, including views still animating; views already in the reuse queue stay
     * there.
     */
    public void clearAll() {
        clearAnimation();
        removeAllViews();
        if (touchHandler != null) {
            touchHandler.release();
        }
    }

    /**
     * Passed to the touch handler; no method in this class calls these callbacks itself.
     */
    public interface LikeListener {

        void onLike();

        void onUnlike();

        void onDismiss();
    }


}
