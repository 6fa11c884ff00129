// Stand-in for outside code: the ad SDK (com.bytedance.sdk.openadsdk.AdSlot), a plain stand-in that
// lets the project's code run. Nothing is paid for.
package com.bytedance.sdk.openadsdk;

/**
 * What an ad load asks for: the code id of the slot, how many ads, the image size the slot
 * accepts (in dp) and the caller's user data, passed back in each ad's extra info.
 */
public class AdSlot {

    private String codeId;
    private int adCount = 1;
    private int width;
    private int height;
    private String userData;

    private AdSlot() {
    }

    public String getCodeId() {
        return codeId;
    }

    public int getAdCount() {
        return adCount;
    }

    public int getImgAcceptedWidth() {
        return width;
    }

    public int getImgAcceptedHeight() {
        return height;
    }

    public String getUserData() {
        return userData;
    }

    /**
     * Builds a slot; values not set keep their defaults (one ad, no image size, no user data).
     */
    public static class Builder {

        private final AdSlot slot = new AdSlot();

        public Builder setCodeId(String codeId) {
            slot.codeId = codeId;
            return this;
        }

        public Builder setAdCount(int adCount) {
            slot.adCount = adCount;
            return this;
        }

        public Builder setImageAcceptedSize(int width, int height) {
            slot.width = width;
            slot.height = height;
            return this;
        }

        public Builder setUserData(String userData) {
            slot.userData = userData;
            return this;
        }

        public AdSlot build() {
            return slot;
        }
    }
}
