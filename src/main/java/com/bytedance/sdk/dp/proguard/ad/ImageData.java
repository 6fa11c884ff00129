package com.bytedance.sdk.dp.proguard.ad;

/**
 * Base of the pictures of each ad SDK: a subclass reads the URL from the SDK's image; without an
 * image there is no URL.
 */
public class ImageData implements AdModel.ImageInfo {

    @Override
    public String getImageUrl() {
        return null;
    }
}
