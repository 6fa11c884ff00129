package com.bytedance.sdk.dp.proguard.draw;

/**
 * Marker item in the pager list for an ad of the native code. It is a DrawAdItemPlaceholder, so
 * DrawAdapter gives it view type 2000 and a DrawAdItemHolder, which shows the slot's pooled ad.
 */
class DrawNativeAdPlaceholder extends DrawAdItemPlaceholder {

    DrawNativeAdPlaceholder() {
    }

}
