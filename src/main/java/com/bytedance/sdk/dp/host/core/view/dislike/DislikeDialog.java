/*
 * A dislike popup anchored to a view, shown in a full-screen dimmed window whose content panel is
 * positioned in screen coordinates with an arrow pointing at the anchor. The constructor inflates
 * the layout, looks up the arrows and the page flipper, and routes outside touches to cancel. A
 * caller places the panel with showAt or showAtWithOffset and the arrow setters; showAt also runs
 * a clip reveal. The flipper calls back into getPageView, onPageSelected and setCurrentPage. On a
 * page change the dialog is re-placed by DislikeDialogManager for the new height, then the height
 * and position are animated. show and dismiss register and unregister the dialog with
 * DialogTracker.
 */
package com.bytedance.sdk.dp.host.core.view.dislike;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.support.v4.view.animation.PathInterpolatorCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bytedance.pangle.transform.ZeusTransformUtils;
import com.bytedance.sdk.dp.proguard.res.R;
import com.bytedance.sdk.dp.utils.InnerManager;
import com.bytedance.sdk.dp.utils.ScreenUtils;

public class DislikeDialog extends ActivityDialog implements DislikeItem, DislikeHost.PageFlipListener {
    /**
     * Root view of the window; it reports touches outside contentLayout, which cancel the dialog.
     */
    DPDislikeDialogLinear dialogLayout;
    /**
     * Passed to DislikeDialogManager.placeDialog when the dialog is re-placed after a page change.
     */
    boolean bottomAligned;
    private ImageView bottomArrow;
    private ImageView topArrow;
    private DislikeItem.ItemCallback callback;
    private DislikeCallback dislikeData;
    private DPNewDPDislikeRelativeLayout contentLayout;
    private boolean enabled = false;
    /**
     * Chooses the direction of the enter clip reveal in animateContent.
     */
    private boolean fromBottom;
    private Resources resources;
    WindowManager.LayoutParams windowParams;
    /**
     * Placement state shared with DislikeDialogManager; animateToPage reads aboveAnchor, clipped
     * and offset from it before and after re-placing.
     */
    DislikeDialogManager.DialogPlacement flipState;
    /**
     * Page the flipper last reported through setCurrentPage; animateToPage uses its height as the
     * starting height.
     */
    int currentPage = 0;

    View anchorView;

    /**
     * Three slots, but setupFlipper fills only index 0; getPage returns null for the empty slots.
     */
    DislikeView[] pages;
    /**
     * The same object as mainLayout, used through its DislikeHost interface.
     */
    DislikeHost flipperHelper;

    private DislikeHolder holder;
    private DPPageFlipper mainLayout;
    private boolean focused = false;
    private boolean dismissing;
    public DislikeDialog(Activity activity, DislikeCallback callback, View anchor) {
        super((Activity) ZeusTransformUtils.wrapperContextForParams(activity, Activity.class, "com.byted.dpsdksp"), ZeusTransformUtils.mapRes(R.style.ttdp_dislike_dialog_style, "style", "ttdp_dislike_dialog_style"));

        // On API 21 and above the window gets a translucent status bar.
        if(Build.VERSION.SDK_INT >= 21) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        this.dislikeData = callback;
        this.anchorView = anchor;

        // The holder hands the dislike callback to the index page created in setupFlipper.
        this.holder = new DislikeHolder(callback);
        resources = ZeusTransformUtils.getResources(InnerManager.getContext(), "com.byted.dpsdksp");

        LayoutInflater inflater = (LayoutInflater) ZeusTransformUtils.preCheckCast(InnerManager.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE), LayoutInflater.class, "com.byted.dpsdksp");
        DPDislikeDialogLinear dialogLayout = (DPDislikeDialogLinear) ZeusTransformUtils.preCheckCast(ZeusTransformUtils.inflate(inflater, ZeusTransformUtils.mapRes(R.layout.ttdp_dislike_dialog_layout, "layout", "ttdp_dislike_dialog_layout"), null, "com.byted.dpsdksp"), DPDislikeDialogLinear.class, "com.byted.dpsdksp");
        contentLayout = (DPNewDPDislikeRelativeLayout) ZeusTransformUtils.preCheckCast(dialogLayout.findViewById(ZeusTransformUtils.mapRes(R.id.ttdp_dislike_content_view, "id", "ttdp_dislike_content_view")), DPNewDPDislikeRelativeLayout.class, "com.byted.dpsdksp");
        // initViews returns early when contentLayout is null, so it must run after contentLayout
        // is assigned; it finds the arrows and the flipper inside contentLayout.
        initViews();
        this.dialogLayout = dialogLayout;
        // Touches that fall outside contentLayout call cancel, which goes through dismiss.
        dialogLayout.setListenerView(contentLayout);
        dialogLayout.setListener(new DPDislikeDialogLinear.OutsideTouchListener() {
            @Override
            public void onOutsideTouch() {
                cancel();
            }
        });
        flipState = new DislikeDialogManager.DialogPlacement();

        setContentView(dialogLayout);
        setCanceledOnTouchOutside(true);
        setCancelable(true);
        Window window = getWindow();
        windowParams = window.getAttributes();
        // The window fills the screen with zero offsets, so setX and setY on contentLayout act as
        // screen positions. windowAnimations is 0, so any entry motion comes from animateContent.
        window.setGravity(Gravity.TOP | Gravity.RIGHT);
        windowParams.x = 0;
        windowParams.y = 0;
        windowParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        windowParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        windowParams.alpha = 1.0f;
        windowParams.windowAnimations = 0;
        windowParams.dimAmount = 0.3f;
        window.setAttributes(windowParams);

        // Taps reported by the content layout go to onContentTap, which does nothing here.
        contentLayout.setCallback(new DPDislikeRelativeLayout.OutsideTouchCallback() {
            @Override
            public void call() {
                onContentTap();
            }
        });
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // The item callback is told of the change before the new focus is stored.
        if (callback != null) {
            callback.onItemChanged(this);
        }
        setFocused(hasFocus);
    }

    @Override
    public void setCallback(ItemCallback callback) {
        this.callback = (ItemCallback) ZeusTransformUtils.wrapperContextForParams(callback, DislikeItem.ItemCallback.class, "com.byted.dpsdksp");
    }

    /**
     * Exactly one arrow is visible: true shows the top arrow and hides the bottom one, false does
     * the reverse. requestLayout lets the content relayout around the arrow.
     */
    public void setArrowVisible(boolean visible) {
        ScreenUtils.setVisibility(topArrow,
                visible ? View.VISIBLE : View.GONE);
        ScreenUtils.setVisibility(bottomArrow,
                visible ? View.GONE : View.VISIBLE);
        contentLayout.requestLayout();
    }

    public int getTopArrowHeight() {
        return topArrow.getHeight();
    }

    public int getBottomArrowHeight() {
        return bottomArrow.getHeight();
    }

    public DislikeCallback getDislikeData() {
        return dislikeData;
    }

    /**
     * Used by the arrow setters to turn an anchor x into a margin relative to the content panel.
     */
    public int getContentRightMargin() {
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) ZeusTransformUtils.preCheckCast(contentLayout.getLayoutParams(), ViewGroup.MarginLayoutParams.class, "com.byted.dpsdksp");
        return params.rightMargin;
    }

    private void initViews() {
        if (contentLayout == null) {
            return;
        }

        topArrow = (ImageView) ZeusTransformUtils.preCheckCast(contentLayout.findViewById(ZeusTransformUtils.mapRes(R.id.ttdp_dislike_top_arrow, "id", "ttdp_dislike_top_arrow")), ImageView.class, "com.byted.dpsdksp");
        mainLayout = (DPPageFlipper) ZeusTransformUtils.preCheckCast(contentLayout.findViewById(ZeusTransformUtils.mapRes(R.id.ttdp_dislike_main_layout, "id", "ttdp_dislike_main_layout")), DPPageFlipper.class, "com.byted.dpsdksp");
        bottomArrow = (ImageView) ZeusTransformUtils.preCheckCast(contentLayout.findViewById(ZeusTransformUtils.mapRes(R.id.ttdp_dislike_bottom_arrow, "id", "ttdp_dislike_bottom_arrow")), ImageView.class, "com.byted.dpsdksp");

        contentLayout.setTargetView(mainLayout);
        setupFlipper();
    }

    /**
     * x is the arrow centre's distance from the right side. The content's right margin is
     * subtracted, and margins below the corner radius are pulled in to half the radius. Example:
     * x=100, arrow width 20, content margin 10 gives rightMargin 80; with radius 16 a result of 12
     * becomes 8.
     */
    public void setTopArrowX(int x) {
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) ZeusTransformUtils.preCheckCast(topArrow.getLayoutParams(), ViewGroup.MarginLayoutParams.class, "com.byted.dpsdksp");
        // Before the first layout the width is 0, so the arrow is measured unconstrained to get
        // its intrinsic width.
        if (topArrow.getWidth() == 0) {
            topArrow.measure(0, 0);
            params.rightMargin = x - topArrow.getMeasuredWidth() / 2 - getContentRightMargin();
        } else {
            params.rightMargin = x - topArrow.getWidth() / 2 - getContentRightMargin();
        }

        int radius = ZeusTransformUtils.getResources(InnerManager.getContext(), "com.byted.dpsdksp").getDimensionPixelSize(ZeusTransformUtils.mapRes(R.dimen.ttdp_dislike_dialog_radius, "dimen", "ttdp_dislike_dialog_radius"));
        if (params.rightMargin < radius) {
            params.rightMargin = radius / 2;
        }

        topArrow.setLayoutParams(params);
    }

    /**
     * Same margin rule as setTopArrowX, applied to the bottom arrow.
     */
    public void setBottomArrowX(int x) {
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) ZeusTransformUtils.preCheckCast(bottomArrow.getLayoutParams(), ViewGroup.MarginLayoutParams.class, "com.byted.dpsdksp");
        if (bottomArrow.getWidth() == 0) {
            bottomArrow.measure(0, 0);
            params.rightMargin = x - bottomArrow.getMeasuredWidth() / 2 - getContentRightMargin();
        } else {
            params.rightMargin = x - bottomArrow.getWidth() / 2 - getContentRightMargin();
        }

        int radius = ZeusTransformUtils.getResources(InnerManager.getContext(), "com.byted.dpsdksp").getDimensionPixelSize(ZeusTransformUtils.mapRes(R.dimen.ttdp_dislike_dialog_radius, "dimen", "ttdp_dislike_dialog_radius"));
        if (params.rightMargin < radius) {
            params.rightMargin = radius / 2;
        }

        bottomArrow.setLayoutParams(params);
    }

    /**
     * Returns 0 until contentLayout has been measured.
     */
    public int getContentHeight() {
        return contentLayout.getMeasuredHeight();
    }

    /**
     * 以屏幕左上角为基准
     */
    public void showAt(int x, int y) {
        // The left and top margins of both the window root and the content are added, so the
        // content's own margins still hold after the absolute setX and setY.
        ViewGroup.MarginLayoutParams dialogLayoutParams = (ViewGroup.MarginLayoutParams) ZeusTransformUtils.preCheckCast(dialogLayout.getLayoutParams(), ViewGroup.MarginLayoutParams.class, "com.byted.dpsdksp");
        ViewGroup.MarginLayoutParams contentLayoutParams = (ViewGroup.MarginLayoutParams) ZeusTransformUtils.preCheckCast(contentLayout.getLayoutParams(), ViewGroup.MarginLayoutParams.class, "com.byted.dpsdksp");

        contentLayout.setX(x + dialogLayoutParams.leftMargin + contentLayoutParams.leftMargin);
        contentLayout.setY(y + dialogLayoutParams.topMargin + contentLayoutParams.topMargin);

        // show comes first. animateContent skips the reveal and returns false while the content is
        // unmeasured, for example before its first layout, so the panel then appears at once.
        show();

        animateContent(true, null);
    }

    void setContentPosition(float x, float y) {
        contentLayout.setX(x);
        contentLayout.setY(y);
    }

    /**
     * Positions the panel exactly as showAt does, but shows it without the reveal animation.
     */
    public void showAtWithOffset(int x, int y, int offset) {
        ViewGroup.MarginLayoutParams dialogLayoutParams = (ViewGroup.MarginLayoutParams) ZeusTransformUtils.preCheckCast(dialogLayout.getLayoutParams(), ViewGroup.MarginLayoutParams.class, "com.byted.dpsdksp");
        ViewGroup.MarginLayoutParams contentLayoutParams = (ViewGroup.MarginLayoutParams) ZeusTransformUtils.preCheckCast(contentLayout.getLayoutParams(), ViewGroup.MarginLayoutParams.class, "com.byted.dpsdksp");

        contentLayout.setX(x + dialogLayoutParams.leftMargin + contentLayoutParams.leftMargin);
        contentLayout.setY(y + dialogLayoutParams.topMargin + contentLayoutParams.topMargin);

        show();
    }

    @Override
    public void dismiss() {
        // super.dismiss is called only while the activity is neither finishing nor destroyed.
        // Below API 17 isDestroyed is unavailable, so only finishing is checked.
        if (ZeusTransformUtils.instanceOf(activity, Activity.class)) {
            if (!activity.isFinishing()) {
                if (Build.VERSION.SDK_INT >= 17) {
                    if (!activity.isDestroyed()) {
                        dismissSafely();
                    }
                } else {
                    dismissSafely();
                }
            }
        } else {
            dismissSafely();
        }
        // Unregistering and replacing the activity reference happen even when the window itself
        // was not dismissed.
        DialogTracker.getInstance().unregister(this);
        activity = ZeusTransformUtils.wrapperContext2Activity(null, "com.byted.dpsdksp");
    }

    /**
     * Exceptions from the platform dismiss are caught so that dismiss still reaches the tracker
     * unregistration.
     */
    private void dismissSafely() {
        try {
            super.dismiss();
        } catch (Exception e) {

        }
    }

    public void setFromBottom(boolean fromBottom) {
        this.fromBottom = fromBottom;
    }

    @Override
    public void show() {
        super.show();

        // Registration happens only after the window has been shown.
        DialogTracker.getInstance().register(this);
    }

    public boolean isContentMeasured() {
        return contentLayout.getMeasuredWidth() > 0 && contentLayout.getMeasuredHeight() > 0;
    }

    /**
     * Clips the content's drawing for 300 ms with an ease-out curve. With fromBottom the clip
     * grows from 0 to the height, otherwise it shrinks from the height to 0, with the direction
     * flag flipped to match. For height 400 the clip value runs 0→400 or 400→0. enter=false
     * animates nothing but still returns true.
     */
    private boolean animateContent(boolean enter, final Animation.AnimationListener listener) {
        final Animation.AnimationListener listeners = (Animation.AnimationListener) ZeusTransformUtils.wrapperContextForParams(listener, Animation.AnimationListener.class, "com.byted.dpsdksp");
        if (!isContentMeasured()) {
            return false;
        } else {
            contentLayout.setClipAnimationEnable(true);
            int height = contentLayout.getMeasuredHeight();
            if (enter) {
                if (fromBottom) {
                    ValueAnimator anim = ValueAnimator.ofInt(0, height).setDuration(300);
                    contentLayout.setFromBottomToTop(false);

                    anim.setInterpolator(PathInterpolatorCompat.create(0.14f, 1.0f, 0.34f, 1.0f));
                    anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            // Each frame pushes the clip value and both redraws and relayouts the
                            // content.
                            Integer clipValue = (Integer) ZeusTransformUtils.preCheckCast(animation.getAnimatedValue(), Integer.class, "com.byted.dpsdksp");
                            contentLayout.setDrawingClip(clipValue);
                            contentLayout.invalidate();
                            contentLayout.requestLayout();
                        }
                    });
                    anim.start();
                } else {
                    ValueAnimator anim = ValueAnimator.ofInt(height, 0).setDuration(300);

                    contentLayout.setFromBottomToTop(true);
                    anim.setInterpolator(PathInterpolatorCompat.create(0.14f, 1.0f, 0.34f, 1.0f));
                    anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            Integer clipValue = (Integer) ZeusTransformUtils.preCheckCast(animation.getAnimatedValue(), Integer.class, "com.byted.dpsdksp");
                            contentLayout.setDrawingClip(clipValue);
                            contentLayout.invalidate();
                            contentLayout.requestLayout();
                        }
                    });
                    anim.start();
                }
            }
            return true;
        }
    }

    public DislikeDialogManager.DialogPlacement getAnimState() {
        return flipState;
    }

    /**
     * Cancel, including the outside-touch path, goes through the same dismiss checks.
     */
    @Override
    public void cancel() {
        dismiss();
    }


    /**
     * Supplied by the host: getLocation reports the anchor's bounds and limits, and onDislike is
     * the action to perform.
     */
    public static abstract class DislikeCallback {
        public abstract Bounds getLocation();

        public abstract void onDislike();

        public static class Bounds {
            public int top;
            public int bottom;
            public int left;
            public int right;
            public int height;
            public int topLimit;
            public int bottomLimit;
        }
    }

    public static class DislikeHolder {
        public DislikeCallback callback;

        public DislikeHolder(DislikeCallback callback) {
            this.callback = callback;
        }
    }

    /**
     * Example: max width 360, padding 16. A 400 px screen exceeds 392, so the panel is 360 wide
     * and right-aligned; a 380 px screen gives match-parent width between both edges.
     */
    public void updateContentWidth() {
        //屏幕足够宽时使用最大宽度并靠右，否则占满父布局
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) ZeusTransformUtils.preCheckCast(mainLayout.getLayoutParams(), RelativeLayout.LayoutParams.class, "com.byted.dpsdksp");
        int maxWidth = resources.getDimensionPixelSize(ZeusTransformUtils.mapRes(R.dimen.ttdp_dislike_dialog_max_width, "dimen", "ttdp_dislike_dialog_max_width"));
        int horizontalPadding = resources.getDimensionPixelSize(ZeusTransformUtils.mapRes(R.dimen.ttdp_dislike_list_item_horizontal_outside_padding, "dimen", "ttdp_dislike_list_item_horizontal_outside_padding"));
        int screenWidth = ScreenUtils.getScreenWidth(InnerManager.getContext());
        if (screenWidth > maxWidth + horizontalPadding * 2) {
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            params.width = maxWidth;
        } else {
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            params.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        }
        mainLayout.setLayoutParams(params);
    }

    public void setFocused(boolean focused) {
        // Repeated values are ignored; the flag only stores the latest focus state.
        if (this.focused == focused) {
            return;
        }
        this.focused = focused;
    }

    /**
     * Unlike setArrowVisible, this leaves neither arrow visible.
     */
    public void hideArrows() {
        topArrow.setVisibility(View.GONE);
        bottomArrow.setVisibility(View.GONE);
    }

    public void dismissWithFlag(boolean dismissing) {
        this.dismissing = dismissing;
        dismiss();
    }

    public void onContentTap() {
    }

    /**
     * Registers this dialog as the flipper's page adapter, so the flipper asks getPageView for
     * views and reports selection and the current page back here.
     */
    private void setupFlipper() {
        this.flipperHelper = mainLayout;
        pages = new DislikeView[3];
        pages[0] = new DislikeIndexView(mainLayout, this, this.holder);

        flipperHelper.setPageAdapter(1, this, true);
    }

    /**
     * Returns null for negative or out-of-range indexes and for slots that hold no page.
     */
    private DislikeView getPage(int index) {
        if (pages != null && pages.length > 0 && index < pages.length && index >= 0) {
            return pages[index];
        }
        return null;
    }

    @Override
    public View getPageView(int index) {
        DislikeView page = getPage(index);
        if (page != null) {
            return page.getView();
        }
        return null;
    }

    /**
     * Start position, heights and the old panel state are captured before placeDialog runs;
     * flipState is read again afterwards, and the difference between the two offsets is the shift.
     * The new content height passed in is the current height plus the change in page height.
     */
    private void animateToPage(final int toPage) {
        final boolean aboveDialog = flipState.aboveAnchor;

        final float startX = contentLayout.getX();
        final float startY = contentLayout.getY();

        final int fromHeight = flipperHelper.getPageHeight(currentPage);
        final int toHeight = flipperHelper.getPageHeight(toPage);

        final boolean hadPanel = flipState.clipped;
        final int startPanel = flipState.offset;
        final int heightDelta = toHeight - fromHeight;
        final int newContentHeight = getContentHeight() + heightDelta;

        DislikeDialogManager.getInstance().placeDialog(InnerManager.getContext(), this, anchorView, bottomAligned, newContentHeight);

        int panelOffset = 0;
        // Only when the panel was clipped before and is no longer clipped are the arrows hidden
        // and the panel shifted by the change in offset.
        if (hadPanel && !flipState.clipped) {
            hideArrows();
            panelOffset = flipState.offset - startPanel;
        }

        // Animates the flipper's height from the old page's height to the new one over 300 ms with
        // the same ease-out curve as the reveal.
        ValueAnimator animator = ValueAnimator.ofInt(fromHeight, toHeight).setDuration(300);
        animator.setInterpolator(PathInterpolatorCompat.create(0.14f, 1.0f, 0.34f, 1.0f));


        final int finalShift = panelOffset;
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (Integer) ZeusTransformUtils.preCheckCast(animation.getAnimatedValue(), Integer.class, "com.byted.dpsdksp");

                ViewGroup.LayoutParams params = mainLayout.getLayoutParams();
                params.height = value;
                mainLayout.setLayoutParams(params);

                // Equal heights would divide by zero below, so only the height is set and the
                // position stays put.
                if (toHeight == fromHeight) {
                    return;
                }

                // Progress from 0 to 1. Example: 200→300 with value 250 gives 0.5.
                float fraction = (float) (Math.abs(value - fromHeight) * 1.0 / Math.abs(toHeight - fromHeight));
                if (aboveDialog) {
                    if (finalShift != 0) {
                        setContentPosition(startX, startY + finalShift * fraction);
                    } else {
                        // Above the anchor with no shift, the panel moves up by as much as it
                        // grows, keeping its bottom edge fixed. Example: start Y 500, 200→300: Y
                        // is 450 at value 250 and 400 at value 300.
                        setContentPosition(startX, startY - (value - fromHeight));
                    }
                } else {
                    // Below the anchor with no shift, the position stays and the panel grows
                    // downward.
                    if (finalShift != 0) {
                        setContentPosition(startX, startY + finalShift * fraction);
                    }
                }
            }
        });
        animator.start();
    }

    /**
     * Pages in empty slots are ignored. Clip animation is switched off before the resize so the
     * reveal clip does not cut the changing content.
     */
    @Override
    public void onPageSelected(int newPage) {
        DislikeView pageController = getPage(newPage);
        if (pageController != null) {
            pageController.onShow();
            contentLayout.setClipAnimationEnable(false);
            animateToPage(newPage);
        }
    }

    /**
     * animateToPage reads this value as the page being left. If this runs for the new page before
     * onPageSelected, both heights match and the position is not animated.
     */
    @Override
    public void setCurrentPage(int index) {
        currentPage = index;
    }

    @Override
    public void onPageScrolled(int oldPage, int newPage, int offset) {

    }
}
