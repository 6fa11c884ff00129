/*
 * Switches a host Activity between a full-screen landscape state and portrait for a video
 * controller view. enterFullScreen records the window's display-cutout mode (API 28+) and the
 * decor view's system UI visibility, then adds the full-screen and no-limits window flags and
 * requests landscape. It also posts a message to a main-looper DrawHandler, and 100 ms later
 * handleMsg applies the immersive system UI flags through ImmersiveUtils. exitFullScreen cancels
 * that pending message, writes back the recorded values, clears the window flags only if entry
 * confirmed them, and requests portrait. The Activity is looked up again on every call, and
 * releaseHandler drops anything still queued.
 */
package com.bytedance.sdk.dp.proguard.fullscreen;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.bytedance.pangle.transform.ZeusTransformUtils;
import com.bytedance.sdk.dp.utils.DrawHandler;

/**
 * 全屏控制
 */
public class FullScreenController implements DrawHandler.DrawHandlerCallback {

    /**
     * 当前是否是全屏状态
     */
    private boolean fullScreen;
    /**
     * Fallback for getActivity when the controller view's own context does not lead to an
     * Activity; set once in the constructor.
     */
    private Context context;
    /**
     * True only when enterFullScreen read FLAG_FULLSCREEN back from the window after adding it;
     * exitFullScreen clears the window flags only in that case.
     */
    private boolean flagsApplied;
    /**
     * Cutout mode read from the window on entry and written back on exit; until an entry has run
     * on API 28+, it keeps the constructor's initial value.
     */
    private int cutoutMode;
    /**
     * Decor system UI visibility captured on entry, -1 until then; exitFullScreen passes this
     * value to setSystemUiVisibility as stored.
     */
    private int savedUiVisibility;
    /**
     * Main-looper handler that delivers the delayed immersive step back to handleMsg on this
     * instance.
     */
    private DrawHandler handler;

    /**
     * Message code shared by the delayed send in enterFullScreen and the cancel in exitFullScreen,
     * so the exit can remove exactly this message.
     */
    private static final int HANDLE_MSG_FULLSCREEN_1_ENTER = 100;
    /**
     * Private, so instances are built only through create; both the parameter and the stored field
     * pass through ZeusTransformUtils wrappers.
     */
    private FullScreenController(Context context) {
        context = (Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class, "com.byted.dpsdksp");
        fullScreen = false;
        flagsApplied = false;
        cutoutMode = View.SYSTEM_UI_FLAG_VISIBLE;
        savedUiVisibility = -1;
        handler = new DrawHandler(Looper.getMainLooper(), this);
        this.context = ZeusTransformUtils.wrapperContext(context, "com.byted.dpsdksp");
    }

    /**
     * Wraps the caller's context before handing it to the private constructor.
     */
    public static FullScreenController create(Context context) {
        context = (Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class, "com.byted.dpsdksp");
        return new FullScreenController(context);
    }

    /**
     * 是否全屏
     */
    public boolean isFullScreen() {
        return fullScreen;
    }

    /**
     * 切换全屏，全屏 -> 非全屏，非全屏 -> 全屏
     */
    public void toggleFullScreen(View controllerView) {
        // The choice follows the fullScreen field, not the real window state, so it stays correct
        // only while every enter and exit goes through this instance.
        if (isFullScreen()) {
            exitFullScreen(controllerView);
        } else {
            enterFullScreen(controllerView);
        }
    }

    /**
     * 退出全屏
     */
    public void exitFullScreen(View controllerView) {
        // Cleared before the Activity lookup, so the state reads as not full screen even when no
        // Activity is found.
        fullScreen = false;
        if (null != handler) {
            // Cancels the delayed immersive step; otherwise a message still queued from a recent
            // enter would hide the system bars again after this exit.
            handler.removeMessages(HANDLE_MSG_FULLSCREEN_1_ENTER);
        }
        Activity activity = getActivity(controllerView);
        if (activity != null) {
            if (activity.getWindow() != null) {
                Window window = activity.getWindow();
                // layoutInDisplayCutoutMode exists only from API 28 (P), matching the guard used
                // when the value was saved.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    WindowManager.LayoutParams lp = window.getAttributes();
                    lp.layoutInDisplayCutoutMode = cutoutMode;
                    window.setAttributes(lp);
                }
                window.getDecorView().setSystemUiVisibility(savedUiVisibility);
            }

            // Flags are cleared only if entry confirmed they were set.
            if (flagsApplied) {
                if (activity.getWindow() != null) {
                    activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
                }
            }

            // Always requests portrait, whatever orientation the Activity had before entering.
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     * 进入全屏
     */
    public void enterFullScreen(View controllerView) {
        // Set to true and flagsApplied reset before the lookup, so a failed lookup still makes the
        // next toggle call exit.
        fullScreen = true;
        flagsApplied = false;
        Activity activity = getActivity(controllerView);
        if (activity != null) {
            Window window = activity.getWindow();
            if (window != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    WindowManager.LayoutParams lp = window.getAttributes();
                    // Saves the current mode before forcing short-edges layout, so exitFullScreen
                    // can put it back.
                    cutoutMode = lp.layoutInDisplayCutoutMode;
                    lp.layoutInDisplayCutoutMode =
                            WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                    window.setAttributes(lp);
                }
                if (window.getDecorView() != null) {
                    savedUiVisibility = window.getDecorView().getSystemUiVisibility();
                }
                window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
                // Reads the flags back from the window instead of assuming addFlags succeeded.
                flagsApplied = (window.getAttributes().flags &
                        WindowManager.LayoutParams.FLAG_FULLSCREEN) == WindowManager.LayoutParams.FLAG_FULLSCREEN;
            }

            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        // Posted even when no Activity was found; the view travels as msg.obj so handleMsg can
        // repeat the Activity lookup when the message runs 100 ms later.
        Message msg = handler.obtainMessage(HANDLE_MSG_FULLSCREEN_1_ENTER, controllerView);
        handler.sendMessageDelayed(msg, 100);
    }

    /**
     * Tries four sources in order: the view's context as an Activity, the stored context as an
     * Activity, then the base context of each if it is a ContextWrapper. Only one level of
     * wrapping is unwrapped, and the result is null if every check fails.
     */
    private Activity getActivity(View controllerView) {
        Activity activity = null;
        if (controllerView != null && ZeusTransformUtils.instanceOf(
                ZeusTransformUtils.getContext(controllerView, "com.byted.dpsdksp"), Activity.class)) {
            activity = (Activity) ZeusTransformUtils.preCheckCast(
                    ZeusTransformUtils.getContext(controllerView, "com.byted.dpsdksp"), Activity.class, "com.byted.dpsdksp");
        }
        if (activity  == null && ZeusTransformUtils.instanceOf(context, Activity.class)) {
            activity = (Activity) ZeusTransformUtils.preCheckCast(context, Activity.class, "com.byted.dpsdksp");
        }
        if (activity == null && controllerView != null &&
                ZeusTransformUtils.instanceOf(
                        ZeusTransformUtils.getContext(controllerView, "com.byted.dpsdksp"), ContextWrapper.class)) {
            ContextWrapper contextWrapper = (ContextWrapper) ZeusTransformUtils.preCheckCast(
                    ZeusTransformUtils.getContext(controllerView, "com.byted.dpsdksp"), ContextWrapper.class, "com.byted.dpsdksp");
            if (contextWrapper.getBaseContext() != null &&
                    ZeusTransformUtils.instanceOf(contextWrapper.getBaseContext(), Activity.class)) {
                activity = (Activity) ZeusTransformUtils.preCheckCast(contextWrapper.getBaseContext(), Activity.class, "com.byted.dpsdksp");
            }
        }
        if (activity == null && ZeusTransformUtils.instanceOf(context, ContextWrapper.class)) {
            ContextWrapper contextWrapper = (ContextWrapper) ZeusTransformUtils.preCheckCast(context, ContextWrapper.class, "com.byted.dpsdksp");
            if (contextWrapper.getBaseContext() != null &&
                    ZeusTransformUtils.instanceOf(contextWrapper.getBaseContext(), Activity.class)) {
                activity = (Activity) ZeusTransformUtils.preCheckCast(contextWrapper.getBaseContext(), Activity.class, "com.byted.dpsdksp");
            }
        }
        return activity;
    }

    @Override
    public void handleMsg(Message msg) {
        // Other message codes are ignored; any Throwable from the immersive step is swallowed so
        // it cannot propagate into the main looper.
        if (msg.what == HANDLE_MSG_FULLSCREEN_1_ENTER) {
            try {
                // A non-View payload gives a null view, so getActivity falls back to the stored
                // context.
                View controllerView = ZeusTransformUtils.instanceOf(msg.obj, View.class) ?
                        (View) ZeusTransformUtils.preCheckCast(msg.obj, View.class, "com.byted.dpsdksp") : null;
                Activity activity = getActivity(controllerView);
                ImmersiveUtils.setImmersiveActivity(activity);
            } catch (Throwable ignore) {
            }
        }
    }

    /**
     * 清除 Handler 中未处理的消息
     */
    public void releaseHandler() {
        // A null token targets every pending callback and message, including a queued immersive
        // step.
        if (null != handler) {
            handler.removeCallbacksAndMessages(null);
        }
    }
}
