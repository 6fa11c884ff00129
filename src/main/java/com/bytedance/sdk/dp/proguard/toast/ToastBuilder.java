package com.bytedance.sdk.dp.proguard.toast;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bytedance.pangle.transform.ZeusTransformUtils;
import com.bytedance.sdk.dp.proguard.res.R;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Builds and shows the SDK's toast: a tip laid over the anchor layout (when it is a frame) or over
 * the activity's content, removed after its duration. An activity shows one such toast at a time:
 * a new one replaces the one showing, and {@link #dismiss(Activity)} takes it away. Without an
 * activity or a frame to lay it over, the system toast shows the text.
 */
public class ToastBuilder {

    private static final Map<Activity, View> SHOWING = new WeakHashMap<>();

    private final Context context;
    private View anchor;
    private View view;
    private int textViewId;
    private String text;
    private int duration = 2000;
    private int gravity = Gravity.CENTER;
    private int xOffset;
    private int yOffset;

    private ToastBuilder(Context context) {
        this.context = context;
    }

    public static ToastBuilder with(Context context) {
        return new ToastBuilder(context);
    }

    /** The layout to show the toast in; null shows it over the activity's content. */
    public ToastBuilder anchor(View anchor) {
        this.anchor = anchor;
        return this;
    }

    /** The toast's own view instead of the SDK's toast layout. */
    public ToastBuilder view(View view) {
        this.view = view;
        return this;
    }

    /** The text, and the id of the toast layout's text view that shows it. */
    public ToastBuilder text(int textViewId, String text) {
        this.textViewId = textViewId;
        this.text = text;
        return this;
    }

    /** How long the toast stays, in milliseconds. */
    public ToastBuilder duration(int duration) {
        this.duration = duration;
        return this;
    }

    public ToastBuilder gravity(int gravity, int xOffset, int yOffset) {
        this.gravity = gravity;
        this.xOffset = xOffset;
        this.yOffset = yOffset;
        return this;
    }

    public void show() {
        Activity activity = findActivity(anchor != null ? anchor.getContext() : context);
        FrameLayout container = null;
        if (anchor instanceof FrameLayout) {
            container = (FrameLayout) anchor;
        } else if (activity != null) {
            container = (FrameLayout) activity.findViewById(android.R.id.content);
        }
        if (container == null) {
            Toast toast = Toast.makeText(context, text, duration > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
            toast.setGravity(gravity, xOffset, yOffset);
            toast.show();
            return;
        }
        if (activity != null) {
            dismiss(activity);
        }
        final View toastView = view != null ? view : ZeusTransformUtils.inflate(LayoutInflater.from(container.getContext()),
                ZeusTransformUtils.mapRes(R.layout.ttdp_view_toast, "layout", "ttdp_view_toast"),
                container, false, "com.byted.dpsdksp");
        ((TextView) toastView.findViewById(textViewId)).setText(text);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, gravity);
        params.leftMargin = xOffset;
        params.topMargin = yOffset;
        container.addView(toastView, params);
        if (activity != null) {
            SHOWING.put(activity, toastView);
        }
        final Activity owner = activity;
        toastView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (owner != null && SHOWING.get(owner) == toastView) {
                    SHOWING.remove(owner);
                }
                removeView(toastView);
            }
        }, duration);
    }

    /** Removes the toast showing in this activity, if any. */
    public static void dismiss(Activity activity) {
        removeView(SHOWING.remove(activity));
    }

    private static void removeView(View view) {
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
