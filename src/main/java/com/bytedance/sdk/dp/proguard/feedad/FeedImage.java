/*
 * Exposes a TTImage's URL as ImageData, falling back to the ImageData default when constructed
 * with null.
 */
package com.bytedance.sdk.dp.proguard.feedad;

import com.bytedance.sdk.dp.proguard.ad.ImageData;
import com.bytedance.sdk.openadsdk.TTImage;

class FeedImage extends ImageData {

    private TTImage image;

    FeedImage(TTImage image) {
        this.image = image;
    }

    @Override
    public String getImageUrl() {
        return image != null ? image.getImageUrl() : super.getImageUrl();
    }
}
