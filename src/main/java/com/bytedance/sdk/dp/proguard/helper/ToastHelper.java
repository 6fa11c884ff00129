/*
 * Shows and dismisses toast messages. The show paths either end in showToastAt or call
 * ToastBuilder directly. showToastAt first offers the message to a host-registered controller in
 * DevInfo and builds the SDK's own toast only when the controller does not handle it. The message
 * text goes into the view with the ttdp_toast_tip id.
 */
package com.bytedance.sdk.dp.proguard.helper;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;

import com.bytedance.pangle.transform.ZeusTransformUtils;
import com.bytedance.sdk.dp.DPToastType;
import com.bytedance.sdk.dp.core.DevInfo;
import com.bytedance.sdk.dp.proguard.res.R;
import com.bytedance.sdk.dp.proguard.toast.ToastBuilder;

public class ToastHelper {
    private static int defaultGravity = -1;

    /**
     * 显示一个Toast
     */

    public static void show(Context context, String msg) {
        showToastWithType((Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class, "com.byted.dpsdksp"), msg, DPToastType.NONE);
    }

    /**
     * The toast is centered with no offsets and is not forced, so a registered controller can take
     * it over.
     */
    public static void showToastWithType(Context context, String msg, DPToastType type) {
        showToastAt((Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class, "com.byted.dpsdksp"), null, Gravity.CENTER, 0, 0, msg, false, type);
    }

    /**
     * 在父布局显示一个Toast
     */
    @Deprecated
    public static void showToastOnView(Context context, View anchor, String msg) {
        showToastAt((Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class, "com.byted.dpsdksp"), anchor, Gravity.CENTER, 0, 0, msg, false, DPToastType.NONE);
    }

    /**
     * 显示一个Toast
     *
     * @param gravity Gravity In one of the contant: {@link Gravity}
     */

    public static void showToastAt(Context context, View anchor, int gravity, int xOffset, int yOffset, String msg, boolean force, DPToastType type) {
        Context wrappedContext = (Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class, "com.byted.dpsdksp");
        // Unless force is set, a controller that returns true has shown the toast itself and the
        // built-in one is skipped; returning false lets the built-in toast appear as well.
        if (!force &&
                DevInfo.sToastController != null) {
            if (DevInfo.sToastController.onToast(wrappedContext, msg, type)) {
                return;
            }
        }

        try {
            // The toast is shown for 3500 ms, and the anchor may be null, as it is in
            // showToastWithType. Any error from building or showing is swallowed, so a failed
            // toast never reaches the caller.
            ToastBuilder.with(wrappedContext)
                    .anchor(anchor)
                    .text(ZeusTransformUtils.mapRes(R.id.ttdp_toast_tip, "id", "ttdp_toast_tip"), msg)
                    .duration(3500)
                    .gravity(gravity, xOffset, yOffset).show();
        } catch (Throwable ignored) {
        }
    }

    /**
     * Shows the text in the caller's own toast view (its {@code ttdp_toast_tip} text view) over the
     * activity, for 2000 ms; failures are swallowed like other toasts.
     */
    public static void showCustom(Activity activity, View view, String msg) {
        try {
            ToastBuilder.with(activity)
                    .view(view)
                    .text(ZeusTransformUtils.mapRes(R.id.ttdp_toast_tip, "id", "ttdp_toast_tip"), msg)
                    .duration(2000)
                    .gravity(Gravity.CENTER, 0, 0).show();
        } catch (Throwable ignored) {
        }
    }

    /**
     * Only an Activity context can have its toast dismissed; other contexts do nothing, and errors
     * are swallowed.
     */
    public static void dismissToast(Context mContext) {
        Context wrappedContext = (Context) ZeusTransformUtils.wrapperContextForParams(mContext, Context.class, "com.byted.dpsdksp");
        try {
            if (ZeusTransformUtils.instanceOf(wrappedContext, Activity.class)) {
                ToastBuilder.dismiss((Activity) ZeusTransformUtils.preCheckCast(wrappedContext, Activity.class, "com.byted.dpsdksp"));
            }
        } catch (Throwable ignored) {

        }
    }


}
