package com.bytedance.sdk.dp;

/**
 * Params of native video loads and of the video detail page.
 */
public class DPWidgetVideoParams extends DPWidgetParam {

    private DPWidgetVideoParams() {
    }

    public static DPWidgetVideoParams obtain() {
        return new DPWidgetVideoParams();
    }
}
