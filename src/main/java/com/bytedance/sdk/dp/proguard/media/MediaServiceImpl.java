package com.bytedance.sdk.dp.proguard.media;

import android.content.Context;
import android.graphics.Bitmap;

import com.bytedance.sdk.dp.DPSdkConfig;
import com.bytedance.sdk.dp.proguard.setting.PersonalSetting;
import com.bytedance.sdk.dp.proguard.token.TokenManager;
import com.bytedance.sdk.dp.utils.LG;
import com.bytedance.sdk.dp.utils.SdkInitNotifier;

/**
 * The built-in media service, used when the plug-in's media service is not loaded. It keeps the
 * user's avatar and name in memory, keeps personalised recommendation in {@link PersonalSetting},
 * reads the token from
 * TokenManager and the video engine's version from the engine, and reports the first token result
 * to the host as the end of init. Without the plug-in there is no version block list and no draw
 * feed to preload.
 */
public class MediaServiceImpl implements MediaService {

    private static final String TAG = "MediaServiceImpl";
    private static final String VOD_BUILD_CONFIG = "com.ss.ttvideoengine.BuildConfig";

    private volatile Bitmap avatar;
    private volatile String userName;
    private volatile Boolean tokenResult;

    /** No block list is known without the plug-in, so every version may run. */
    @Override
    public boolean checkPluginVersion() {
        return true;
    }

    @Override
    public void init(Context context, DPSdkConfig config) {
        LG.d(TAG, "built-in media service in use");
    }

    @Override
    public void setTokenResult(boolean result) {
        tokenResult = result;
        SdkInitNotifier.getInstance().notifyInitEnd(result);
    }

    @Override
    public void drawPreload() {
        LG.d(TAG, "no draw feed to preload, token result = " + tokenResult);
    }

    @Override
    public void drawPreload2() {
        LG.d(TAG, "no draw feed to preload (v2), token result = " + tokenResult);
    }

    /** The video engine's VERSION_NAME, or "" when no engine is present. */
    @Override
    public String getVodVersion() {
        try {
            Object version = Class.forName(VOD_BUILD_CONFIG).getField("VERSION_NAME").get(null);
            return version == null ? "" : version.toString();
        } catch (Throwable e) {
            return "";
        }
    }

    @Override
    public void setPersonalRec(boolean personal) {
        PersonalSetting.getInstance().setPersonalRecommend(personal ? 1 : 0);
    }

    @Override
    public boolean getPersonRec() {
        return PersonalSetting.getInstance().getPersonalRecommend() == 1;
    }

    @Override
    public String getToken() {
        return TokenManager.getInstance().getToken();
    }

    @Override
    public void setAvatarAndUserName(Bitmap avatar, String name) {
        this.avatar = avatar;
        this.userName = name;
        LG.d(TAG, "avatar and user name set: " + name);
    }

    @Override
    public void clearAvatarAndUserName() {
        this.avatar = null;
        this.userName = null;
    }
}
