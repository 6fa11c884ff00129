// Stand-in for outside code: the ad SDK (com.bytedance.sdk.openadsdk.TTImage), a plain stand-in that
// lets the project's code run. Nothing is paid for.
package com.bytedance.sdk.openadsdk;

/**
 * One image of an ad: its URL.
 */
public class TTImage {

    private final String imageUrl;

    TTImage(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
