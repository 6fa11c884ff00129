/*
 * Adapts a platform TTImage to the SDK's ImageData type; getImageUrl reads the wrapped image and
 * falls back to the base class value only when the constructor received null.
 */
package com.bytedance.sdk.dp.proguard.ad;

import com.bykv.vk.openvk.TTImage;
import com.bytedance.pangle.transform.ZeusTransformUtils;
import com.bytedance.sdk.dp.proguard.base.ImageData;

public class FeedImage extends ImageData {
    private TTImage image;

    public FeedImage(TTImage image) {
        super();
        image = (TTImage) ZeusTransformUtils.wrapperContextForParams(image, TTImage.class, "com.byted.dpsdksp");
        this.image = image;
    }

    @Override
    public String getImageUrl() {
        if (image != null) {
            return image.getImageUrl();
        }
        return super.getImageUrl();
    }
}
