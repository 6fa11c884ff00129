/*
 * Emits note images that drift from a lower corner up to the top edge, fading and scaling in and
 * out, on the main thread. start stores the note duration and posts addNoteRunnable, which adds a
 * note and reposts itself every intervalMs. Each note reuses a queued ImageView or adds a new
 * child, and gets a ValueAnimator through BezierEvaluator whose NoteAnimator listener moves,
 * fades, scales and rotates it. At the animation's end the listener queues the view again. stop
 * and pause drop pending posts and recycle every child. A view's plain tag holds its animator and
 * marks it as busy.
 */
package com.bytedance.sdk.dp.host.core.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bytedance.pangle.transform.ZeusTransformUtils;
import com.bytedance.sdk.dp.proguard.res.R;
import com.bytedance.sdk.dp.utils.ScreenUtils;
import com.bytedance.sdk.dp.utils.DrawHandler;

import java.util.LinkedList;
import java.util.Queue;
import java.util.Random;

/**
 * Desc: floating music note animation layout
 */

public class DPPeriscopeLayout extends FrameLayout implements DrawHandler.DrawHandlerCallback {

    /**
     * Chooses the first post delay, each note's end x and each note's rotation directions.
     */
    private Random random = new Random();
    /**
     * Refreshed on every measure; it mirrors the note path horizontally.
     */
    private boolean isRtl;

    private int intervalMs;
    private int durationMs;

    /**
     * Measured size used to place notes. Notes created before the first measure are positioned as
     * if the size were 0.
     */
    private int width;
    private int height;

    /**
     * Intrinsic size of the first note image; every note view is twice this size.
     */
    private int noteHeight;
    private int noteWidth;
    private Drawable[] noteDrawables;
    private FrameLayout.LayoutParams noteLayoutParams;

    /**
     * Idle views that remain children. Reusing them first means the child count grows only to the
     * most notes alive at once.
     */
    private Queue<ImageView> recycledViews;

    /**
     * Runs on the main looper. handleMsg does nothing, so only posted runnables matter.
     */
    private DrawHandler handler = new DrawHandler(Looper.getMainLooper(), this);
    /**
     * Keeps repeating until its callbacks are removed by stop, pause, start or detach.
     */
    private Runnable addNoteRunnable = new Runnable() {
        @Override
        public void run() {
            addNote();

            if (handler != null) {
                handler.postDelayed(this, intervalMs);
            }
        }
    };

    public DPPeriscopeLayout(Context context, AttributeSet attrs) {
        super((Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class, "com.byted.dpsdksp"), (AttributeSet) ZeusTransformUtils.wrapperContextForParams(attrs, AttributeSet.class, "com.byted.dpsdksp"));

        initNotes();
    }

    private void initNotes() {
        recycledViews = new LinkedList<>();
        Drawable d1 = ZeusTransformUtils.getResources(this, "com.byted.dpsdksp").getDrawable(ZeusTransformUtils.mapRes(R.drawable.ttdp_music_note1, "drawable", "ttdp_music_note1"));
        Drawable d2 = ZeusTransformUtils.getResources(this, "com.byted.dpsdksp").getDrawable(ZeusTransformUtils.mapRes(R.drawable.ttdp_music_note2, "drawable", "ttdp_music_note2"));
        Drawable d3 = ZeusTransformUtils.getResources(this, "com.byted.dpsdksp").getDrawable(ZeusTransformUtils.mapRes(R.drawable.ttdp_music_note3, "drawable", "ttdp_music_note3"));
        noteDrawables = new Drawable[]{d1, d2, d3};
        noteHeight = d1.getIntrinsicHeight();
        noteWidth = d1.getIntrinsicWidth();
        // A single params object shared by every note view.
        noteLayoutParams = new FrameLayout.LayoutParams(noteWidth * 2, noteHeight * 2);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        width = getMeasuredWidth();
        height = getMeasuredHeight();

        this.isRtl = ViewCompat.getLayoutDirection(this) == View.LAYOUT_DIRECTION_RTL;
    }

    /**
     * Only a newly built view is added as a child; a queued view is already one.
     */
    private ImageView obtainNoteView() {
        final ImageView imageView;
        if (recycledViews.isEmpty()) {
            // build a new view
            imageView = new ImageView(ZeusTransformUtils.getContext(this, "com.byted.dpsdksp"));
            imageView.setLayoutParams(noteLayoutParams);
            addView(imageView);
        } else {
            // use a recycled view
            imageView = (ImageView) ZeusTransformUtils.preCheckCast(recycledViews.poll(), ImageView.class, "com.byted.dpsdksp");
        }
        return imageView;
    }

    private void recycleView(final View imageView) {
        // A null tag means the view is idle or has never been used, so it is skipped. Clearing the
        // tag below means a view is never queued twice, even when recycleAll runs over every
        // child.
        if (imageView != null && imageView.getTag() != null) {
            recycledViews.add((ImageView) ZeusTransformUtils.preCheckCast(imageView, ImageView.class, "com.byted.dpsdksp"));
            ValueAnimator animator = (ValueAnimator) ZeusTransformUtils.preCheckCast(imageView.getTag(), ValueAnimator.class, "com.byted.dpsdksp");
            if (animator != null) {
                // Detaching the animator and clearing the NoteAnimator's view stops further
                // updates to this view.
                animator.setTarget(null);
                animator.cancel();
                animator.removeAllListeners();
                animator.removeAllUpdateListeners();
            }
            if (ZeusTransformUtils.instanceOf(imageView.getTag(ZeusTransformUtils.mapRes(R.id.ttdp_id_draw_video_music, "id", "ttdp_id_draw_video_music")), NoteAnimator.class)) {
                final NoteAnimator noteAnimator = (NoteAnimator) ZeusTransformUtils.preCheckCast(imageView.getTag(ZeusTransformUtils.mapRes(R.id.ttdp_id_draw_video_music, "id", "ttdp_id_draw_video_music")), NoteAnimator.class, "com.byted.dpsdksp");
                if (noteAnimator != null) {
                    noteAnimator.setView(null);
                }
            }
            // Returns the view to a note's starting look: invisible, 30% scale and unrotated.
            imageView.setAlpha(0);
            imageView.setScaleX(0.3F);
            imageView.setScaleY(0.3F);
            imageView.setRotation(0);
            imageView.setTag(null);
        }
    }

    private void recycleAll() {
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            recycleView(getChildAt(i));
        }
    }

    /**
     * Chooses the note image in turn: 0, 1, 2, 0, and so on.
     */
    private int drawIndex = 0;

    /**
     * The animator is stored in the plain tag before it starts, which marks the view as busy for
     * recycleView.
     */
    public void addNote() {
        final ImageView newView = obtainNoteView();
        newView.setImageDrawable(noteDrawables[drawIndex++ % 3]);
        final ValueAnimator valueAnimator = createAnimator(newView);
        newView.setTag(valueAnimator);
        valueAnimator.start();
    }

    /**
     * durationMs must be set here before the first note, because createAnimator reads it.
     */
    public void start(int intervalMs, int durationMs) {
        this.durationMs = durationMs;
        scheduleNext(intervalMs);
    }

    /**
     * Does the same steps as pause, only in a different order.
     */
    public void stop() {
        cancelPending();
        handler.removeCallbacks(addNoteRunnable);
        recycleAll();
    }

    public void pause() {
        recycleAll();
        cancelPending();
        handler.removeCallbacks(addNoteRunnable);
    }

    private void scheduleNext(int intervalMs) {
        this.intervalMs = intervalMs;
        handler.removeCallbacksAndMessages(null);
        // Replaces any earlier posts. The first note appears after 0, 100, 200 or 300 ms, and
        // later notes every intervalMs.
        handler.postDelayed(addNoteRunnable, random.nextInt(4) * 100);
    }

    private void cancelPending() {
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Left to right, a note runs from (width - noteWidth, height - noteHeight - 2dp) to a random x
     * of 12 to 41 dp on the top edge. The two extra points are (48dp, near the bottom) and (20dp,
     * 51dp). Right to left, each x becomes width - x - 20dp; for example, with width 100dp, 48dp
     * becomes 32dp.
     */
    private ValueAnimator createAnimator(View childView) {
        PointF offset1 = new PointF(ScreenUtils.dp2px(48), height - noteHeight - ScreenUtils.dp2px(8));
        PointF offset2 = new PointF(ScreenUtils.dp2px(20), ScreenUtils.dp2px(51));
        float ox = ScreenUtils.dp2px(20);

        // Mirror the control points horizontally for right-to-left layouts
        if (isRtl) {
            offset1.set(width - offset1.x - ox, offset1.y);
            offset2.set(width - offset2.x - ox, offset2.y);
        }

        PointF startPoint = new PointF((isRtl ? noteWidth - ox : width - noteWidth), (height - noteHeight - ScreenUtils.dp2px(2)));
        PointF endPoint = new PointF((isRtl ? width - ox - ScreenUtils.dp2px(12 + random.nextInt(30)) : ScreenUtils.dp2px(12 + random.nextInt(30))), 0);

        BezierEvaluator bezierEvaluator = new BezierEvaluator(offset1, offset2);

        ValueAnimator valueAnimator = ValueAnimator.ofObject(bezierEvaluator, startPoint, endPoint);
        NoteAnimator bezierAnimator = new NoteAnimator(childView);
        valueAnimator.addUpdateListener(bezierAnimator);
        valueAnimator.setTarget(childView);
        // The listener is also kept under the id tag, so recycleView can detach it from the view.
        childView.setTag(ZeusTransformUtils.mapRes(R.id.ttdp_id_draw_video_music, "id", "ttdp_id_draw_video_music"), bezierAnimator);
        valueAnimator.setDuration(this.durationMs);
        return valueAnimator;
    }

    /**
     * One instance per note. Its rotation directions are fixed at creation, so a note ends at +40,
     * 0 or -40 degrees.
     */
    private class NoteAnimator implements ValueAnimator.AnimatorUpdateListener {
        // Rotation direction in the first half of the animation
        private int rotationSignA;

        // Rotation direction in the second half of the animation
        private int rotationSignB;

        // The scale held in the middle phase
        private final float scaleStart = 0.6F;

        // The maximum alpha
        private final float alphaMax = 0.9F;

        private View view;

        public NoteAnimator(View view) {
            this.view = view;
            rotationSignA = random.nextBoolean() ? 1 : -1;
            rotationSignB = random.nextBoolean() ? 1 : -1;
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            try {
                // Skips frames after recycleView has cleared the view or its tag.
                if (view == null || view.getTag() == null) return;
                PointF newPoint = (PointF) ZeusTransformUtils.preCheckCast(animation.getAnimatedValue(), PointF.class, "com.byted.dpsdksp");
                view.setX(newPoint.x);
                view.setY(newPoint.y);
                // The phases are: up to 0.7 fade in to 0.9 and grow from 0.3 to 0.6 scale; up to
                // 0.8 hold; then fade to 0 and grow to 0.7. For example, fraction 0.35 gives alpha
                // 0.45 and scale 0.45, and 0.9 gives alpha 0.45 and scale 0.65.
                float fraction = animation.getAnimatedFraction();

                if (fraction <= 0.7F) {
                    view.setAlpha(alphaMax * fraction / 0.7F);
                    float scale = 0.3F + 0.3F * fraction / 0.7F;
                    view.setScaleX(scale);
                    view.setScaleY(scale);
                } else if (fraction <= 0.8) {
                    view.setAlpha(alphaMax);
                    view.setScaleX(scaleStart);
                    view.setScaleY(scaleStart);
                } else if (fraction <= 1.0F) {
                    view.setAlpha(alphaMax * (1.0F - ((fraction - 0.8F) / 0.2F)));
                    float scale = scaleStart + 0.1F * ((fraction - 0.8F) / 0.2F);
                    view.setScaleX(scale);
                    view.setScaleY(scale);

                    // On the final frame the view goes back to the queue and rotation is skipped.
                    if (1.0F - fraction < 0.0000000001) {
                        recycleView(view);
                        return;
                    }
                }

                // The note turns to ±20 degrees over the first half, then by another ±20 over the
                // second. For example, with signs +1 and -1 at fraction 0.75, the angle is 20 - 10
                // = 10.
                if (fraction <= 0.5F) {
                    view.setRotation(rotationSignA * 20 * (fraction / 0.5F));
                } else {
                    view.setRotation(rotationSignA * 20 + rotationSignB * 20 * ((fraction - 0.5F) / 0.5F));
                }
            } catch (Throwable throwable) {
                // do nothing
            }
        }

        public void setView(View view) {
            this.view = view;
        }
    }

    /**
     * Stops new notes from being posted; running animators and views are left as they are.
     */
    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * No messages are sent to the handler, so there is nothing to handle.
     */
    @Override
    public void handleMsg(Message msg) {

    }
}
