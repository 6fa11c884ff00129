/*
 * Hides the system bars of a full-screen window, choosing the method by API level. Below 16 it
 * only adds the FLAG_FULLSCREEN window flag. From 16 it clears that flag and sets decor system UI
 * flags instead, adding immersive-sticky mode and hidden navigation from 19. FullScreenController
 * calls setImmersiveActivity after its delayed message arrives.
 */
package com.bytedance.sdk.dp.proguard.fullscreen;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.bytedance.pangle.transform.ZeusTransformUtils;

/**
 * 沉浸式状态栏：辅助类
 */

public class ImmersiveUtils {

    /**
     * 全屏模式 Activity 沉浸式适配，作用于 Activity 的 window
     *
     * @param theActivity
     */
    public static void setImmersiveActivity(Activity theActivity) {
        // The argument is wrapped before the null check, so a null Activity returns without
        // touching any window.
        theActivity = (Activity) ZeusTransformUtils.wrapperContextForParams(theActivity, Activity.class, "com.byted.dpsdksp");
        if (theActivity == null) {
            return;
        }
        ImmersiveUtils.setImmersiveWindow(theActivity.getWindow());
    }

    /**
     * 全屏界面沉浸式适配：<br>
     * API<16 时通过 window 的 flag 实现，API>=16 时通过隐藏 SystemUI 的 flag 实现
     *
     * @param theWindow
     */
    public static void setImmersiveWindow(Window theWindow) {
        if (theWindow == null) {
            return;
        }

        // Three tiers: below 16 the window flag, 16–18 status-bar hiding only, 19 and up also
        // hiding navigation.
        if (Build.VERSION.SDK_INT < 16) {
            //当API<16时, 通过设置窗口的 FLAG_FULLSCREEN 隐藏系统状态栏
            if (!ImmersiveUtils.hasFullscreenFlag(theWindow)) {
                theWindow.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        } else if (Build.VERSION.SDK_INT < 19) {
            //当API>=16 and API <19时, 通过View的隐藏SystemUI的Flags来实现全屏效果
            ImmersiveUtils.applyImmersiveFlags(theWindow, theWindow.getDecorView(), 0);
        } else {
            //当API>=19时, 通过View的隐藏SystemUI的Flags来实现全屏效果，并隐藏导航栏
            ImmersiveUtils.applyImmersiveFlags(theWindow, theWindow.getDecorView(),
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
    }

    /**
     * Builds the target visibility from SYSTEM_UI_FLAG_FULLSCREEN, plus IMMERSIVE_STICKY on API
     * 19+, plus otherFlags. For example, on API 21 with HIDE_NAVIGATION it is FULLSCREEN |
     * IMMERSIVE_STICKY | HIDE_NAVIGATION.
     */
    private static void applyImmersiveFlags(Window toWindow, View toDecor, int otherFlags) {
        if (toWindow == null || toDecor == null) {
            return;
        }
        if (Build.VERSION.SDK_INT < 16) {
            return;
        }
        // Removes the window-level flag so that only the decor's system UI flags control the
        // status bar.
        if (ImmersiveUtils.hasFullscreenFlag(toWindow)) {
            toWindow.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        int newUiOptions = toDecor.getSystemUiVisibility();
        int flags = View.SYSTEM_UI_FLAG_FULLSCREEN;
        if (Build.VERSION.SDK_INT >= 19) {
            flags |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        }
        if (otherFlags != 0) {
            flags |= otherFlags;
        }

        // Compares the whole visibility value, so any other bit currently set causes an overwrite
        // that drops it; an exact match skips the call.
        if (newUiOptions != flags) {
            toDecor.setSystemUiVisibility(flags);
        }
    }

    /**
     * A null window or null attributes count as not full screen.
     */
    private static boolean hasFullscreenFlag(Window toWindow) {
        return toWindow != null && (toWindow.getAttributes() != null) && ((toWindow.getAttributes().flags
                & WindowManager.LayoutParams.FLAG_FULLSCREEN) == WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
}
