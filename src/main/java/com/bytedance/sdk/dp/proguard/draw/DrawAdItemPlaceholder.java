/*
 * Empty marker item that DrawAdapter maps to view type 2000 and an ad holder.
 */
package com.bytedance.sdk.dp.proguard.draw;

class DrawAdItemPlaceholder {

    DrawAdItemPlaceholder() {
    }

}
