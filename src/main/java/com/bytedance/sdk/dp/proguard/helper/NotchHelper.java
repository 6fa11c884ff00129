/*
 * Returns the height in pixels to reserve at the top of the screen for a display cutout. The size
 * source is chosen by the NotchDevice checks in a fixed order, with the status bar height as the
 * fallback. Each size method returns a {width, height} pair, and getNotchHeight uses its second
 * element.
 */
package com.bytedance.sdk.dp.proguard.helper;

import android.content.Context;

import com.bytedance.pangle.transform.ZeusTransformUtils;
import com.bytedance.sdk.dp.utils.ScreenUtils;

import java.lang.reflect.Method;

public class NotchHelper {

    /**
     * The checks are tried in the order Huawei, fixed, default, and the first one that matches
     * decides. A null result from wrapping the context yields 0.
     */
    public static int getNotchHeight(Context context) {

        Context wrappedContext = (Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class,
                "com.byted.dpsdksp");
        if (wrappedContext == null) {
            return 0;
        }
        int notchHeight;
        if (NotchDevice.hasHuaweiNotch()) {
            notchHeight = getHuaweiNotchSize(wrappedContext)[1];
        } else if (NotchDevice.hasFixedNotch()) {
            notchHeight = getFixedNotchSize(wrappedContext)[1];
        } else if (NotchDevice.hasDefaultNotch()) {
            notchHeight = getDefaultNotchSize(wrappedContext)[1];
        } else {
            notchHeight = ScreenUtils.getStatusBarHeight(wrappedContext);
        }
        return notchHeight;
    }

    public static int[] getHuaweiNotchSize(Context mContext) {
        Context wrappedContext = (Context) ZeusTransformUtils.wrapperContextForParams(mContext, Context.class,
                "com.byted.dpsdksp");
        int[] ret = new int[]{0, 0};
        try {
            // The utility class is looked up by name through the context's class loader, and its
            // getNotchSize method is invoked reflectively. If the class or method is absent or the
            // call fails, the {0, 0} default is returned.
            Class<?> hwNotchSizeUtil = wrappedContext.getClassLoader().loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = hwNotchSizeUtil.getMethod("getNotchSize");
            ret = (int[]) get.invoke(hwNotchSizeUtil);

        } catch (Throwable t) {

        }
        return ret;
    }

    public static int[] getDefaultNotchSize(Context mContext) {
        Context wrappedContext = (Context) ZeusTransformUtils.wrapperContextForParams(mContext, Context.class,
                "com.byted.dpsdksp");
        int[] ret = new int[]{0, 0};
        // These sizes are given in dp and converted to pixels for the current density, so they
        // scale with the screen.
        ret[0] = ScreenUtils.dp2px(100);
        ret[1] = ScreenUtils.dp2px(27);

        return ret;
    }

    public static int[] getFixedNotchSize(Context mContext) {
        Context wrappedContext = (Context) ZeusTransformUtils.wrapperContextForParams(mContext, Context.class,
                "com.byted.dpsdksp");
        int[] ret = new int[]{0, 0};
        // These are raw pixel values and are not converted by density.
        ret[0] = 324;
        ret[1] = 80;

        return ret;
    }
}
