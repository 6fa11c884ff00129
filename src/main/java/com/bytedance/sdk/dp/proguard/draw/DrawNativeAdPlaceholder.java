package com.bytedance.sdk.dp.proguard.draw;

/**
 * Marker item in the pager list. DrawAdapter gives it view type 2001 and a DrawHolderAdNative.
 */
class DrawNativeAdPlaceholder {

    DrawNativeAdPlaceholder() {
    }

}
