package com.bytedance.sdk.dp.proguard.media;

import android.content.Context;
import android.graphics.Bitmap;

import com.bytedance.sdk.dp.DPSdkConfig;

/**
 * The SDK's content side as init and the host's update calls see it: plug-in checks, init, the
 * token result, preloading, and the user's settings.
 */
public interface MediaService {

    /** False when this plug-in version must not run. */
    boolean checkPluginVersion();

    void init(Context context, DPSdkConfig config);

    /** The outcome of the token request; true when a token is held. */
    void setTokenResult(boolean result);

    void drawPreload();

    void drawPreload2();

    String getVodVersion();

    void setPersonalRec(boolean personal);

    boolean getPersonRec();

    String getToken();

    void setAvatarAndUserName(Bitmap avatar, String name);

    void clearAvatarAndUserName();
}
