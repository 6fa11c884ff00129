/*
 * Shows a dislike popup anchored to a view and works out whether it opens above or below that
 * view. show builds the callbacks and hands them to showDialog, which replaces any dialog still on
 * screen. When the dialog reports an item change, repositionItem forwards to positionDialog, which
 * measures the free space around the anchor, chooses a side, sets the arrows and shows the dialog
 * at the computed vertical offset. layoutDialog runs the same space test without showing anything.
 * Both methods read and write the per-dialog DialogPlacement, so the outcome of one call shapes
 * the next.
 */
package com.bytedance.sdk.dp.host.core.view.dislike;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.View;

import com.bytedance.pangle.transform.ZeusTransformUtils;
import com.bytedance.sdk.dp.proguard.res.R;
import com.bytedance.sdk.dp.utils.ScreenUtils;
import com.bytedance.sdk.dp.utils.InnerManager;

import java.lang.ref.WeakReference;

public class DislikeDialogManager {
    public static DislikeDialogManager instance;
    /**
     * Weak reference to the last dialog opened by showDialog, so the manager never keeps a
     * dismissed dialog alive; only this one dialog is tracked.
     */
    WeakReference<DislikeDialog> dialogRef;

    private DislikeDialogManager() {
    }

    /**
     * Lazily creates the shared manager on first use; every later call returns the same object.
     */
    public static DislikeDialogManager getInstance() {
        if (instance == null) {
            instance = new DislikeDialogManager();
        }
        return instance;
    }

    /**
     * Wraps the activity and outside-touch callback with the plugin's context, then opens the
     * dialog through the shared instance with two callbacks that link the dialog back to this
     * manager.
     */
    public void show(Activity activity, View view, DPDislikeRelativeLayout.OutsideTouchCallback outsideTouchCallback) {
        Activity wrappedActivity = (Activity) ZeusTransformUtils.wrapperContextForParams(activity, Activity.class,
                "com.byted.dpsdksp");
        final DPDislikeRelativeLayout.OutsideTouchCallback wrappedOutsideTouchCallback =
                (DPDislikeRelativeLayout.OutsideTouchCallback)
                        ZeusTransformUtils.wrapperContextForParams(outsideTouchCallback, DPDislikeRelativeLayout.OutsideTouchCallback.class,
                                "com.byted.dpsdksp");
        // Each item change makes the manager place the dialog again against the same anchor view,
        // using that view's context.
        DislikeDialogManager.getInstance().showDialog(wrappedActivity, view, new DislikeItem.ItemCallback() {
            @Override
            public void onItemChanged(Object item) {
                DislikeDialogManager.getInstance().repositionItem(ZeusTransformUtils.getContext(view, "com.byted.dpsdksp"), (DislikeItem)
                        ZeusTransformUtils.preCheckCast(item, DislikeItem.class, "com.byted.dpsdksp"), view);
            }
        }, new DislikeDialog.DislikeCallback() {
            private final DPDislikeRelativeLayout.OutsideTouchCallback wrappedCallback =
                    (DPDislikeRelativeLayout.OutsideTouchCallback)
                            ZeusTransformUtils.wrapperContextForParams(wrappedOutsideTouchCallback, DPDislikeRelativeLayout.OutsideTouchCallback.class,
                                    "com.byted.dpsdksp");

            @Override
            public void onDislike() {
                // A null callback is allowed; a dislike is then simply ignored here.
                if (wrappedCallback != null) {
                    wrappedCallback.call();
                }
            }

            @Override
            public DislikeDialog.DislikeCallback.Bounds getLocation() {
                // Bounds are rebuilt on every request, so the dialog always gets limits based on
                // the current screen height.
                return DislikeDialogManager.this.createBounds();
            }
        });
    }

    /**
     * Builds the vertical limits that the placement code falls back to when bounds give no
     * positive top and height. For example, a status bar of 60, a bar height of 90 and a screen
     * height of 2000 give topLimit 150 and bottomLimit 1910. Only topLimit and bottomLimit are set
     * here.
     */
    final DislikeDialog.DislikeCallback.Bounds createBounds() {
        DislikeDialog.DislikeCallback.Bounds bounds = new DislikeDialog.DislikeCallback.Bounds();
        int dimensionPixelSize = ZeusTransformUtils
                .getResources(InnerManager.getContext(),
                        "com.byted.dpsdksp").getDimensionPixelSize(ZeusTransformUtils
                        .mapRes(R.dimen.ttdp_dislike_detail_default_bar_height, "dimen", "ttdp_dislike_detail_default_bar_height"));
        int screenHeight = ScreenUtils.getScreenHeight(InnerManager.getContext());
        bounds.topLimit = ScreenUtils.getStatusBarHeight(InnerManager.getContext()) + dimensionPixelSize;
        bounds.bottomLimit = screenHeight - dimensionPixelSize;
        return bounds;
    }

    /**
     * Only one dialog is kept on screen. A previous dialog that is still showing is dismissed
     * before the new one is created, recorded and shown.
     */
    public void showDialog(Activity activity, View view, DislikeItem.ItemCallback itemCallback, DislikeDialog.DislikeCallback dislikeCallback) {
        Activity wrappedActivity = (Activity) ZeusTransformUtils.wrapperContextForParams(activity, Activity.class,
                "com.byted.dpsdksp");
        DislikeItem.ItemCallback wrappedItemCallback = (DislikeItem.ItemCallback)
                ZeusTransformUtils.wrapperContextForParams(itemCallback, DislikeItem.ItemCallback.class, "com.byted.dpsdksp");
        WeakReference<DislikeDialog> reference = this.dialogRef;
        if (reference != null) {
            // The reference may already be cleared, in which case get returns null and nothing is
            // dismissed.
            DislikeDialog oldDialog = (DislikeDialog)
                    ZeusTransformUtils.preCheckCast(reference.get(), DislikeDialog.class, "com.byted.dpsdksp");
            if (oldDialog != null && oldDialog.isShowing()) {
                oldDialog.dismiss();
            }
        }
        DislikeDialog dislikeDialog = new DislikeDialog(wrappedActivity, dislikeCallback, view);
        this.dialogRef = new WeakReference<>(dislikeDialog);
        // The item callback is attached before show, so changes made while the dialog opens
        // already reach the manager.
        dislikeDialog.setCallback(wrappedItemCallback);
        dislikeDialog.show();
    }

    /**
     * Ignores any item that is not a DislikeDialog, then passes the refresh flag and height
     * through to layoutDialog unchanged.
     */
    public void placeDialog(Context context, DislikeItem dislikeItem, View view, boolean refresh, int dialogHeight) {
        Context wrappedContext = (Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class,
                "com.byted.dpsdksp");
        DislikeItem wrappedItem = (DislikeItem)
                ZeusTransformUtils.wrapperContextForParams(dislikeItem, DislikeItem.class, "com.byted.dpsdksp");
        if (!ZeusTransformUtils.instanceOf(wrappedItem, DislikeDialog.class)) {
            return;
        }
        if (refresh) {
            layoutDialog(wrappedContext, wrappedItem, view, refresh, dialogHeight);
        } else {
            layoutDialog(wrappedContext, wrappedItem, view, refresh, dialogHeight);
        }
    }

    /**
     * Picks a side for the dialog and stores the result in the dialog's DialogPlacement (offset
     * and aboveAnchor) and in setFromBottom, without showing anything. It returns early when the
     * item is not a DislikeDialog or when its callback, bounds or placement is null. dialogHeight
     * is the height the dialog is expected to need.
     */
    public void layoutDialog(Context context, DislikeItem dislikeItem, View view, boolean refresh, int dialogHeight) {
        Context wrappedContext = (Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class,
                "com.byted.dpsdksp");
        DislikeItem wrappedItem = (DislikeItem)
                ZeusTransformUtils.wrapperContextForParams(dislikeItem, DislikeItem.class, "com.byted.dpsdksp");
        if (wrappedItem != null && view != null && wrappedContext != null
                && ZeusTransformUtils.instanceOf(wrappedItem, DislikeDialog.class)) {
            DislikeDialog dislikeDialog = (DislikeDialog)
                    ZeusTransformUtils.preCheckCast(wrappedItem, DislikeDialog.class, "com.byted.dpsdksp");
            DislikeDialog.DislikeCallback dislikeData = dislikeDialog.getDislikeData();
            if (dislikeData == null) {
                return;
            }
            DislikeDialog.DislikeCallback.Bounds bounds = dislikeData.getLocation();
            if (bounds == null) {
                return;
            }
            DialogPlacement animState = dislikeDialog.getAnimState();
            if (animState == null) {
                return;
            }
            // The item callback is cleared before the layout, so changes made while it runs do not
            // trigger another placement.
            wrappedItem.setCallback(null);
            int[] location = new int[2];
            // Screen coordinates are used here, while positionDialog uses window coordinates.
            view.getLocationOnScreen(location);
            ScreenUtils.getScreenWidth(wrappedContext);
            int screenHeight = ScreenUtils.getScreenHeight(wrappedContext);
            int statusBarHeight = ScreenUtils.getStatusBarHeight(wrappedContext);
            // From API 21 the status bar is not subtracted, so the fallback area can reach the top
            // of the screen.
            if (Build.VERSION.SDK_INT >= 21) {
                statusBarHeight = 0;
            }
            int halfWidth = (view.getWidth() + view.getPaddingLeft() - view.getPaddingRight()) / 2;
            int anchorX = location[0];
            ZeusTransformUtils.getResources(wrappedContext, "com.byted.dpsdksp")
                    .getDimension(ZeusTransformUtils.mapRes(R.dimen.ttdp_dislike_dialog_arrow_shift, "dimen",
                            "ttdp_dislike_dialog_arrow_shift"));
            int anchorY = location[1];
            int height = view.getHeight();
            int spaceBelow;
            int spaceAbove;
            // explicit bounds win, otherwise the screen area between the bars is used
            if (bounds.top > 0 && bounds.height > 0) {
                spaceBelow = bounds.top + bounds.height - anchorY - height;
                spaceAbove = anchorY - bounds.top;
            } else {
                // The usable band is [max(topLimit, statusBar), min(screenHeight, bottomLimit)]
                // when it is not empty. For example, with topLimit 150, statusBar 0, screenHeight
                // 2000 and bottomLimit 1910, an anchor at y 1200 that is 300 high gives spaceBelow
                // 410 and spaceAbove 1050.
                int max = Math.max(bounds.topLimit, statusBarHeight);
                int min = Math.min(screenHeight, bounds.bottomLimit);
                if (max < min) {
                    screenHeight = min;
                    statusBarHeight = max;
                }
                spaceBelow = screenHeight - anchorY - height;
                spaceAbove = anchorY - statusBarHeight;
            }
            int dimensionPixelSize = ZeusTransformUtils.getResources(wrappedContext, "com.byted.dpsdksp")
                    .getDimensionPixelSize(ZeusTransformUtils.mapRes(R.dimen.ttdp_dislike_dialog_tobar_space, "dimen",
                            "ttdp_dislike_dialog_tobar_space"));
            int offset;
            // A tie goes above. Above is allowed only on a first placement (fitsScreen still true)
            // or when the last placement was already above.
            if (spaceBelow <= spaceAbove && (animState.fitsScreen || animState.aboveAnchor)) {
                // show above the anchor
                ((DislikeDialog) ZeusTransformUtils.preCheckCast(wrappedItem, DislikeDialog.class,
                        "com.byted.dpsdksp")).setFromBottom(false);
                // Uses the top arrow height when it is positive, otherwise the bottom arrow
                // height.
                int arrowHeight = dislikeDialog.getTopArrowHeight() > 0 ? dislikeDialog.getTopArrowHeight() : dislikeDialog.getBottomArrowHeight();
                offset = anchorY - dialogHeight;
                int needed = dialogHeight + dimensionPixelSize;
                // If the space above cannot hold the dialog plus the bar gap, the offset is pushed
                // down by the shortfall plus the arrow height. For example, anchorY 1200,
                // dialogHeight 600, a gap of 20, spaceAbove 500 and an arrow of 30 give offset 600
                // + (620 - 500 + 30) = 750.
                if (spaceAbove <= needed) {
                    animState.clipped = false;
                    offset += needed - spaceAbove + arrowHeight;
                }
                animState.aboveAnchor = true;
            } else {
                // show below the anchor
                offset = anchorY + height;
                int arrowHeight = dislikeDialog.getTopArrowHeight() > 0 ? dislikeDialog.getTopArrowHeight() : dislikeDialog.getBottomArrowHeight();
                int needed = dialogHeight + dimensionPixelSize;
                // The dialog moves up by the shortfall plus the arrow height. For example, anchor
                // bottom 1500, needed 620, spaceBelow 410 and an arrow of 30 give offset 1500 -
                // 240 = 1260.
                if (spaceBelow <= needed) {
                    offset -= needed - spaceBelow + arrowHeight;
                    animState.clipped = false;
                }
                ((DislikeDialog) ZeusTransformUtils.preCheckCast(wrappedItem, DislikeDialog.class,
                        "com.byted.dpsdksp")).setFromBottom(true);
                animState.aboveAnchor = false;
            }
            // The stored offset becomes the previous offset that positionDialog passes to
            // showAtWithOffset.
            animState.offset = offset;
        }
    }

    /**
     * Places an existing dialog and shows it. It uses the same space test as layoutDialog, but the
     * height comes from the dialog's content height, and it also sets the arrow positions and
     * visibility. It returns early on a null dialog, view or context, or when the callback, bounds
     * or placement is null.
     */
    public void positionDialog(Context context, DislikeDialog dislikeDialog, View view) {
        Context wrappedContext = (Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class,
                "com.byted.dpsdksp");
        if (dislikeDialog != null && view != null && wrappedContext != null) {
            DislikeDialog.DislikeCallback dislikeData = dislikeDialog.getDislikeData();
            if (dislikeData == null) {
                return;
            }
            DislikeDialog.DislikeCallback.Bounds bounds = dislikeData.getLocation();
            if (bounds == null) {
                return;
            }
            DialogPlacement animState = dislikeDialog.getAnimState();
            if (animState == null) {
                return;
            }
            // The dialog's item callback is cleared before placing, so changes made while it is
            // positioned do not call back into this method.
            dislikeDialog.setCallback(null);
            int[] location = new int[2];
            view.getLocationInWindow(location);
            // Used for arrowX below. For example, screenWidth 1080, a view 100 wide with no
            // padding at x 900 and a shift of 20 give 1080 - 50 - 900 + 20 = 150.
            int screenWidth = ScreenUtils.getScreenWidth(wrappedContext);
            int screenHeight = ScreenUtils.getScreenHeight(wrappedContext);
            int statusBarHeight = ScreenUtils.getStatusBarHeight(wrappedContext);
            if (Build.VERSION.SDK_INT >= 21) {
                statusBarHeight = 0;
            }
            // arrow position measured from the right edge of the screen
            int arrowX = screenWidth - (view.getWidth() + view.getPaddingLeft() - view.getPaddingRight()) / 2 - location[0]
                    + (int) ZeusTransformUtils.getResources(wrappedContext, "com.byted.dpsdksp")
                    .getDimension(ZeusTransformUtils.mapRes(R.dimen.ttdp_dislike_dialog_arrow_shift, "dimen",
                            "ttdp_dislike_dialog_arrow_shift"));
            int anchorY = location[1];
            int height = view.getHeight();
            int spaceBelow;
            int spaceAbove;
            if (bounds.top > 0 && bounds.height > 0) {
                spaceBelow = bounds.top + bounds.height - anchorY - height;
                spaceAbove = anchorY - bounds.top;
            } else {
                int max = Math.max(bounds.topLimit, statusBarHeight);
                int min = Math.min(screenHeight, bounds.bottomLimit);
                // If the band is empty, the status bar height stays the top and the full screen
                // height is the bottom; otherwise the band's edges are used.
                if (max >= min) {
                    max = statusBarHeight;
                } else {
                    screenHeight = min;
                }
                spaceBelow = screenHeight - anchorY - height;
                spaceAbove = anchorY - max;
            }
            int dimensionPixelSize = ZeusTransformUtils.getResources(wrappedContext, "com.byted.dpsdksp")
                    .getDimensionPixelSize(ZeusTransformUtils.mapRes(R.dimen.ttdp_dislike_dialog_tobar_space, "dimen",
                            "ttdp_dislike_dialog_tobar_space"));
            int offset;
            // Below is chosen only when it has strictly more room, so a tie puts the dialog above.
            if (spaceBelow > spaceAbove) {
                dislikeDialog.setArrowVisible(true);
                offset = anchorY + height - statusBarHeight;
                dislikeDialog.setTopArrowX(arrowX);
                int arrowHeight = dislikeDialog.getTopArrowHeight() > 0 ? dislikeDialog.getTopArrowHeight() : dislikeDialog.getBottomArrowHeight();
                // clipped is set true when the content plus the bar gap fits below. Otherwise the
                // arrows are hidden and the dialog moves up by the shortfall plus the arrow
                // height.
                if (spaceBelow > dislikeDialog.getContentHeight() + dimensionPixelSize) {
                    animState.clipped = true;
                } else {
                    dislikeDialog.hideArrows();
                    offset -= dislikeDialog.getContentHeight() + dimensionPixelSize - spaceBelow + arrowHeight;
                    animState.clipped = false;
                }
                dislikeDialog.setFromBottom(true);
                animState.aboveAnchor = false;
            } else {
                // Above the anchor only the bottom arrow's x is set, and setArrowVisible(false)
                // switches away from the top arrow.
                dislikeDialog.setBottomArrowX(arrowX);
                dislikeDialog.setArrowVisible(false);
                dislikeDialog.setFromBottom(false);
                int contentHeight = dislikeDialog.getContentHeight();
                int arrowHeight = dislikeDialog.getTopArrowHeight() > 0 ? dislikeDialog.getTopArrowHeight() : dislikeDialog.getBottomArrowHeight();
                offset = anchorY - contentHeight - statusBarHeight;
                int needed = contentHeight + dimensionPixelSize;
                // If the room above cannot hold the content plus the gap, the arrows are hidden
                // and the offset is pushed down by the shortfall plus the arrow height.
                if (spaceAbove > needed) {
                    animState.clipped = true;
                } else {
                    animState.clipped = false;
                    dislikeDialog.hideArrows();
                    offset += needed - spaceAbove + arrowHeight;
                }
                animState.aboveAnchor = true;
            }
            dislikeDialog.updateContentWidth();
            // The first placement shows the dialog directly at the offset. Later placements
            // re-show it only when it sits above the anchor, passing the previously stored offset
            // along with the new one.
            if (animState.fitsScreen) {
                dislikeDialog.showAt(0, offset);
            } else if (animState.aboveAnchor) {
                dislikeDialog.showAtWithOffset(0, offset, animState.offset);
            }
            animState.offset = offset;
            // After this, layoutDialog allows the above side only if the last placement was above.
            animState.fitsScreen = false;
        }
    }

    /**
     * Ignores any item that is not a DislikeDialog, otherwise runs positionDialog with the given
     * context and anchor view.
     */
    public void repositionItem(Context context, DislikeItem dislikeItem, View view) {
        Context wrappedContext = (Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class,
                "com.byted.dpsdksp");
        DislikeItem wrappedItem = (DislikeItem)
                ZeusTransformUtils.wrapperContextForParams(dislikeItem, DislikeItem.class, "com.byted.dpsdksp");
        if (!ZeusTransformUtils.instanceOf(wrappedItem, DislikeDialog.class)) {
            return;
        }
        positionDialog(wrappedContext, (DislikeDialog)
                ZeusTransformUtils.preCheckCast(wrappedItem, DislikeDialog.class, "com.byted.dpsdksp"), view);
    }

    /**
     * Placement state shared across calls for one dialog. offset is the last computed vertical
     * position, aboveAnchor records the last side chosen, clipped is true when the content fitted
     * without shifting, and fitsScreen stays true until the first positionDialog call.
     */
    public static class DialogPlacement {
        public int offset;
        public boolean aboveAnchor;
        public boolean clipped;
        public boolean fitsScreen = true;
    }
}
