package com.bytedance.sdk.dp;

/**
 * Where API-mode parameters are used, given to {@link IDPWidgetFactory#getApiParams(DPApiScene)}.
 */
public enum DPApiScene {
    /** Content opened from a window of the host. */
    WINDOW("window"),
    /** Content opened from the host's API stream. */
    API_STREAM("api_stream");

    private final String mScene;

    DPApiScene(String scene) {
        mScene = scene;
    }

    /** @return the value sent to the server for this scene */
    public String getScene() {
        return mScene;
    }
}
