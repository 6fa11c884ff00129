/*
 * Tracks which card in a vertically scrolling list is active and drives its playback. When
 * scrolling settles, selectVisibleCard picks the first visible item that has a card frame and is
 * at least 80% on screen, stops the previous card and starts the new one. While scrolling, the
 * active card is stopped once it falls below that threshold. Playback is reached by finding the
 * item's card frame by id and passing its first child to DiggPlaceholderView.from.
 */
package com.bytedance.sdk.dp.host.core.bulivecard;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.bytedance.pangle.transform.ZeusTransformUtils;
import com.bytedance.sdk.dp.proguard.res.R;

public class LiveCardRecyclerView extends RecyclerView {
    /**
     * Adapter position of the playing card, or -1 when none; every playback method ignores
     * negative values.
     */
    private int activePosition = -1;
    /**
     * Starts true and is only stored and returned here; nothing in this class reads it.
     */
    private boolean init = true;
    public LiveCardRecyclerView(Context context, AttributeSet attrs) {
        super((Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class, "com.byted.dpsdksp"), (AttributeSet)ZeusTransformUtils.wrapperContextForParams(attrs, AttributeSet.class, "com.byted.dpsdksp"));

    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        // Cards are chosen only once the list comes to rest, so intermediate positions during a
        // fling never start playback.
        if (state == SCROLL_STATE_IDLE) {
            this.selectVisibleCard();
        }
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        LayoutManager layoutManager = this.getLayoutManager();
        if (!ZeusTransformUtils.instanceOf(layoutManager, LinearLayoutManager.class)) {
            return;
        }
        // Orientation 1 is LinearLayoutManager.VERTICAL, so horizontal lists and other layout
        // managers are ignored.
        if (((LinearLayoutManager) ZeusTransformUtils.preCheckCast(layoutManager, LinearLayoutManager.class, "com.byted.dpsdksp")).getOrientation() == 1) {
            int position = this.activePosition;
            if (position < 0) {
                return;
            }

            // The active card has scrolled mostly out of view: stop it.
            if (!this.isMostlyVisible(layoutManager.findViewByPosition(position))) {
                this.setCardPlaying(this.activePosition, false);
                this.activePosition = -1;
            }
        }
    }

    public void setInit(boolean init) {
        this.init = init;
    }

    public boolean isInit() {
        return this.init;
    }

    public void selectVisibleCard() {
        LayoutManager layoutManager = this.getLayoutManager();
        if (!ZeusTransformUtils.instanceOf(layoutManager, LinearLayoutManager.class)) {
            return;
        }
        if (((LinearLayoutManager) ZeusTransformUtils.preCheckCast(layoutManager, LinearLayoutManager.class, "com.byted.dpsdksp")).getOrientation() == 1) {
            int first = ((LinearLayoutManager) ZeusTransformUtils.preCheckCast(layoutManager, LinearLayoutManager.class, "com.byted.dpsdksp")).findFirstVisibleItemPosition();
            int last = ((LinearLayoutManager) ZeusTransformUtils.preCheckCast(layoutManager, LinearLayoutManager.class, "com.byted.dpsdksp")).findLastVisibleItemPosition();
            int selected = -1;

            // Pick the first visible card item that is mostly on screen.
            for (int position = first; position <= last; position++) {
                // Items without the card frame, such as other row types, are skipped even if fully
                // visible.
                if (this.hasCardFrame(position) && this.isMostlyVisible(layoutManager.findViewByPosition(position))) {
                    selected = position;
                    break;
                }
            }

            int current = this.activePosition;
            // If no item qualifies, selected stays -1, so the old card is stopped, startCard
            // returns at once and the list ends with no active card.
            if (current != selected) {
                this.setCardPlaying(current, false);
                // startCard sets activePosition only when the frame exists; the next line sets it
                // regardless, so a selected position is recorded even if its frame is missing.
                this.startCard(selected);
                this.activePosition = selected;
            }
        }
    }

    private boolean hasCardFrame(int position) {
        LayoutManager layoutManager = this.getLayoutManager();
        if (layoutManager == null) {
            return false;
        } else {
            View view = layoutManager.findViewByPosition(position);
            if (view == null) {
                return false;
            } else {
                FrameLayout frame = (FrameLayout) ZeusTransformUtils.preCheckCast(view.findViewById(ZeusTransformUtils.mapRes(R.id.ttdp_live_card_item_frame, "id", "ttdp_live_card_item_frame")), FrameLayout.class, "com.byted.dpsdksp");
                // The cast helper receives the findViewById result directly, so an absent id
                // yields false here rather than an exception.
                return frame != null;
            }
        }
    }

    public boolean isMostlyVisible(View view) {
        if (view == null) {
            return false;
        } else {
            int height = view.getHeight();
            Rect rect = new Rect();
            view.getGlobalVisibleRect(rect);
            int bottom = rect.bottom;
            int top = rect.top;
            // At least 80% of the view's height has to be visible.
            double threshold = 0.8D;
            // The visible share is the on-screen rect height over the full height. For example,
            // height 400 with 320 visible gives 0.8 and passes, while 319 gives 0.7975 and fails.
            // Double division means a zero height gives NaN or infinity instead of throwing.
            return (double)(bottom - top) * 1.0D / (double)height >= threshold;
        }
    }

    /**
     * Restarts the remembered card, for example after the host view resumes; it does nothing when
     * activePosition is -1.
     */
    public void refreshCard() {
        this.startCard(this.activePosition);
    }

    public void startCard(int position) {
        if (position < 0) {
            return;
        }

        LayoutManager layoutManager = this.getLayoutManager();
        if (layoutManager == null) {
            return;
        }

        // findViewByPosition returns null for items that are not currently laid out, so off-screen
        // positions are skipped silently.
        View view = layoutManager.findViewByPosition(position);
        if (view == null) {
            return;
        }

        FrameLayout frame = (FrameLayout) ZeusTransformUtils.preCheckCast(view.findViewById(ZeusTransformUtils.mapRes(R.id.ttdp_live_card_item_frame, "id", "ttdp_live_card_item_frame")), FrameLayout.class, "com.byted.dpsdksp");
        if (frame != null) {
            DiggPlaceholderView.from(frame.getChildAt(0)).play();
            this.activePosition = position;
        }
    }

    public void setCurrentCardPlaying(boolean playing) {
        this.setCardPlaying(this.activePosition, playing);
    }

    /**
     * Unlike startCard, this never changes activePosition; callers that stop a card must clear it
     * themselves, as onScrolled does.
     */
    public void setCardPlaying(int position, boolean playing) {
        if (position < 0) {
            return;
        }

        LayoutManager layoutManager = this.getLayoutManager();
        if (layoutManager == null) {
            return;
        }

        View view = layoutManager.findViewByPosition(position);
        if (view == null) {
            return;
        }

        FrameLayout frame = (FrameLayout) ZeusTransformUtils.preCheckCast(view.findViewById(ZeusTransformUtils.mapRes(R.id.ttdp_live_card_item_frame, "id", "ttdp_live_card_item_frame")), FrameLayout.class, "com.byted.dpsdksp");
        if (frame != null) {
            DiggPlaceholderView.from(frame.getChildAt(0)).setPlaying(playing);
        }
    }
}
