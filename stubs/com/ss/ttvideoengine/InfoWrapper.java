// Stand-in for outside code: the video engine's environment probe (com.ss.ttvideoengine.InfoWrapper),
// a plain stand-in that lets the project's code run.
package com.ss.ttvideoengine;

/**
 * Tells whether the video SDK's common environment is in the app.
 */
public final class InfoWrapper {
    private InfoWrapper() {
    }

    public static boolean isCommonSDKExist() {
        try {
            Class.forName("com.pandora.common.env.Env");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }
}
