/*
 * Computes the on-screen size and gravity of a video view from the video dimensions and the
 * screen's height-to-width ratio. setVideoSize stores the video size that both measureVideo and
 * adjustLayoutGravity read. measureVideo starts from the measure specs and scales one side to keep
 * the video's aspect. For portrait video on screens with a ratio of 2 or more, when tall-screen
 * adaptation is enabled, it also subtracts the bar height and enlarges the width to fill the
 * height. adjustLayoutGravity sets FrameLayout gravity from the same ratio, and isSpecialScreen
 * changes both results.
 */
package com.bytedance.sdk.dp.proguard.layout;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bytedance.pangle.transform.ZeusTransformUtils;
import com.bytedance.sdk.dp.proguard.draw.DrawFragment;
import com.bytedance.sdk.dp.proguard.settings.DPSettings;
import com.bytedance.sdk.dp.utils.DeviceInfo;
import com.bytedance.sdk.dp.utils.InnerManager;
import com.bytedance.sdk.dp.utils.LG;
import com.bytedance.sdk.dp.utils.ScreenUtils;

/**
 * 视频宽高测量
 */
public class MeasureHelper {
    /**
     * 视频宽度
     */
    private int videoWidth;
    /**
     * 视频高度
     */
    private int videoHeight;

    /**
     * 设置视频宽高
     *
     * @param videoWidth  视频宽度
     * @param videoHeight 视频高度
     */
    public void setVideoSize(int videoWidth, int videoHeight) {
        // Not validated; a zero or negative side makes measureVideo return the spec-derived sizes
        // unchanged and skips the special-screen gravity branch.
        this.videoWidth = videoWidth;
        this.videoHeight = videoHeight;
    }

    /**
     * 调整布局 Gravity
     */
    public ViewGroup.LayoutParams adjustLayoutGravity(ViewGroup.LayoutParams params) {
        // Null is returned as is, and params that are not FrameLayout.LayoutParams are returned
        // unchanged.
        if (params == null) {
            return params;
        }

        if (ZeusTransformUtils.instanceOf(params, FrameLayout.LayoutParams.class)) {
            int screenWidth = ScreenUtils.getScreenWidth(InnerManager.getContext());
            int screenHeight = ScreenUtils.getScreenHeight(InnerManager.getContext());
            // Float.valueOf forces float division: a 1080x2340 screen gives 2340 / 1080 ≈ 2.17.
            float ratio = screenHeight / Float.valueOf(screenWidth);
            FrameLayout.LayoutParams frameParams = (FrameLayout.LayoutParams)
                    ZeusTransformUtils.preCheckCast(params, FrameLayout.LayoutParams.class, "com.byted.dpsdksp");
            frameParams.gravity = Gravity.CENTER;
            // On tall screens, a portrait video sits at the bottom instead of the center.
            if (ratio >= 2 && videoWidth < videoHeight) {
                frameParams.gravity = Gravity.BOTTOM | Gravity.CENTER;
            }
            // On special screens this overrides the choice above whenever the video size is known.
            if (isSpecialScreen()) {
                if (videoWidth > 0 && videoHeight > 0) {
                    // Integer arithmetic runs before widening to float. Video 720x1280 on a
                    // 1080x1920 screen gives 1280 * 1080 / 720 = 1920, which is not less than
                    // 1920, so gravity becomes TOP | CENTER.
                    float videoViewHeight = videoHeight * screenWidth / videoWidth;
                    if (videoViewHeight < screenHeight) {
                        // 视频水平充满
                        frameParams.gravity = Gravity.CENTER;
                    } else {
                        frameParams.gravity = Gravity.TOP | Gravity.CENTER;
                    }
                }
            }
            return frameParams;
        }
        return params;
    }

    /**
     * 视频宽高测量
     *
     * @param widthMeasureSpec  视频宽度 Spec 值
     * @param heightMeasureSpec 视频高度 Spec 值
     * @return 修改后的视频宽高
     */
    public int[] measureVideo(int widthMeasureSpec, int heightMeasureSpec) {
        // getDefaultSize yields the video size for an UNSPECIFIED spec and the spec size
        // otherwise.
        int viewWidth = View.getDefaultSize(videoWidth, widthMeasureSpec);
        int viewHeight = View.getDefaultSize(videoHeight, heightMeasureSpec);

        int screenWidth = ScreenUtils.getScreenWidth(InnerManager.getContext());
        int screenHeight = ScreenUtils.getScreenHeight(InnerManager.getContext());

        float ratio = screenHeight / Float.valueOf(screenWidth);

        if (videoWidth > 0 && videoHeight > 0) {
            // Landscape or square video fits the width on a portrait screen: view 1080 wide with
            // 1920x1080 video gives height 1080 / 1920 * 1080 = 607.5, truncated to 607.
            if (videoWidth >= videoHeight) {
                LG.d("MeasureHelper", "videoWidth>videoHeight: " + videoWidth + "," + videoHeight);
                if (ratio < 1f) {
                    int newWidth = Float.valueOf(
                            Float.valueOf(viewHeight).floatValue() / videoHeight * videoWidth).intValue();
                    viewWidth = newWidth;
                } else {
                    int newHeight = Float.valueOf(
                            Float.valueOf(viewWidth).floatValue() / videoWidth * videoHeight).intValue();
                    viewHeight = newHeight;
                }
            } else {
                // Portrait video on a screen below ratio 2, or with tall-screen adaptation turned
                // off.
                if (ratio < 2f || !DPSettings.getInstance().isTallScreenAdaptEnabled()) {
                    LG.d("MeasureHelper", "screen<2: " + screenWidth + "," + screenHeight);
                    if (ratio < 1f) {
                        int newWidth = Float.valueOf(
                                Float.valueOf(viewHeight).floatValue() / videoHeight * videoWidth).intValue();
                        viewWidth = newWidth;
                    } else {
                        // View 1080x1920 with 720x1280 video: width 1079, newHeight = 1079 * 1280
                        // / 720 - 1 = 1917. Since 1917 < 1920 on a normal screen, width becomes
                        // 1079 * 1920 / 1917 = 1080, so the video fills the height.
                        viewWidth = viewWidth - 1;
                        int newHeight = viewWidth * videoHeight / videoWidth - 1;
                        if (newHeight < viewHeight && !isSpecialScreen()) {
                            viewWidth = viewWidth * viewHeight / newHeight;
                        } else {
                            viewHeight = newHeight;
                        }
                    }
                } else if (ratio >= 2f) {
                    // The bar height is taken off the available height before the same
                    // width-scaling rule runs, this time without the special-screen exception.
                    int barHeight = ScreenUtils.getBarHeight(InnerManager.getContext());
                    LG.d("MeasureHelper", "screen>=2: " + screenWidth + "," + screenHeight
                            + ", bar: " + barHeight);
                    viewWidth = viewWidth - 1;
                    viewHeight = viewHeight - barHeight;
                    int newHeight = viewWidth * videoHeight / videoWidth - 1;
                    if (newHeight < viewHeight) {
                        viewWidth = viewWidth * viewHeight / newHeight;
                    } else {
                        viewHeight = newHeight;
                    }
                }
            }
        }

        // The result is {width, height} in the same units as the specs.
        return new int[]{viewWidth, viewHeight};
    }

    /**
     * Reads static fields on DrawFragment, so the size test matches only an exact 1080x1920 value
     * already stored there; DeviceInfo.isSpecialDevice() alone can also make it true.
     */
    public static boolean isSpecialScreen() {
        int width = DrawFragment.screenWidth;
        int height = DrawFragment.screenHeight;
        return DeviceInfo.isSpecialDevice() || (height == 1920 && width == 1080);
    }
}
