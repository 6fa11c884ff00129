/*
 * Drives the dislike popup through DislikeDialogManager inside a Robolectric activity, with a
 * 60-by-60 anchor placed in a chosen corner, and reads back where the dialog put itself. The
 * helpers must run in order. anchor lays out the activity first so the anchor has a real position.
 * show then opens the popup and hands it window focus, which is when it places itself. The
 * one-element calls array counts OutsideTouchCallback calls, so a test can tell a chosen reason
 * (one call) from a plain cancel (none).
 */
package com.bytedance.sdk.dp.host.core.view.dislike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.bytedance.sdk.dp.proguard.res.R;
import com.bytedance.sdk.dp.utils.InnerManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The anchored dislike popup: placed beside its anchor, one at a time, the reason reaches the caller. */
@RunWith(RobolectricTestRunner.class)
public class DislikePopupTest {

    private View anchor(Activity activity, int gravity) {
        FrameLayout root = new FrameLayout(activity);
        View anchor = new View(activity);
        root.addView(anchor, new FrameLayout.LayoutParams(60, 60, gravity));
        activity.setContentView(root);
        // Idling the main looper runs the pending layout pass, so the anchor has its final
        // position before any popup measures against it.
        shadowOf(Looper.getMainLooper()).idle();
        return anchor;
    }

    private DislikeDialog show(Activity activity, View anchor, final int[] calls) {
        DislikeDialogManager.getInstance().show(activity, anchor, new DPDislikeRelativeLayout.OutsideTouchCallback() {
            @Override
            public void call() {
                calls[0]++;
            }
        });
        // The manager shows the dialog itself, so the test reaches it as the latest dialog
        // Robolectric recorded.
        DislikeDialog dialog = (DislikeDialog) ShadowDialog.getLatestDialog();
        // the window gets focus once shown: the popup places itself then
        dialog.onWindowFocusChanged(true);
        // Runs whatever work the focus change posted, so placement and arrow visibility are
        // settled before the caller asserts on them.
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    @Test
    public void reasonReachesCallerAndClosesPopup() {
        InnerManager.setContext(RuntimeEnvironment.getApplication());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        int[] calls = new int[1];
        DislikeDialog dialog = show(activity, anchor(activity, Gravity.TOP | Gravity.RIGHT), calls);
        assertTrue(dialog.isShowing());
        // an anchor at the top leaves the room below: the popup opens under it, pointing up
        assertFalse(dialog.getAnimState().aboveAnchor);
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.ttdp_dislike_top_arrow).getVisibility());

        // One click on the no-dislike item fires the callback once and also dismisses the popup,
        // as the next two assertions check.
        dialog.findViewById(R.id.ttdp_dislike_no_dislike_item).performClick();
        assertEquals(1, calls[0]);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void bottomAnchorOpensAboveAndSecondPopupReplacesFirst() {
        InnerManager.setContext(RuntimeEnvironment.getApplication());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        int[] calls = new int[1];
        View anchor = anchor(activity, Gravity.BOTTOM | Gravity.RIGHT);
        DislikeDialog first = show(activity, anchor, calls);
        assertTrue(first.getAnimState().aboveAnchor);

        // A second show for the same anchor dismisses the first dialog, so at most one popup is on
        // screen at a time.
        DislikeDialog second = show(activity, anchor, calls);
        assertFalse(first.isShowing());
        assertTrue(second.isShowing());
        // cancel closes the popup without choosing a reason, which is why the counter is still
        // zero afterwards.
        second.cancel();
        assertFalse(second.isShowing());
        assertEquals(0, calls[0]);
    }
}
