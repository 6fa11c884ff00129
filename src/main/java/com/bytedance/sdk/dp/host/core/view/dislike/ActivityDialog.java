/*
 * Wraps a Dialog around the Activity it was built for, and shows nothing once that Activity is
 * finishing. Callers can then call show() without checking the Activity's state first.
 */
package com.bytedance.sdk.dp.host.core.view.dislike;

import android.app.Activity;
import android.app.Dialog;

import com.bytedance.pangle.transform.ZeusTransformUtils;

public class ActivityDialog extends Dialog {

    protected Activity activity;

    public ActivityDialog(Activity activity, int themeResId) {
        super((Activity) ZeusTransformUtils.wrapperContextForParams(activity, Activity.class, "com.byted.dpsdksp"), themeResId);
        this.activity = ZeusTransformUtils.wrapperContext2Activity((Activity) ZeusTransformUtils.wrapperContextForParams(activity, Activity.class, "com.byted.dpsdksp"), "com.byted.dpsdksp");
    }

    /**
     * Liveness is judged only by isFinishing() on the stored activity.
     */
    public boolean isActivityAlive() {
        return !activity.isFinishing();
    }

    @Override
    public void show() {
        // Returning before super.show() turns a late show request into a no-op.
        if (!isActivityAlive()) {
            return;
        }
        super.show();
    }
}
