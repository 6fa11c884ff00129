/*
 * Implements MediaService by forwarding each call to a static helper or a singleton. init and
 * setTokenResult go to SdkInitializer, and the two preload calls go to DrawPreloader and
 * DrawPreloaderV2. The personal recommendation switch goes to PersonalSetting, and the token,
 * plugin version and avatar calls go to their own managers. The class keeps no state of its own.
 * The personal recommendation switch is stored as an int flag and read back as a boolean, so
 * setPersonalRec and getPersonRec must agree on the encoding.
 */
package com.bytedance.sdk.dp.host;

import android.content.Context;
import android.graphics.Bitmap;

import com.bytedance.pangle.transform.ZeusTransformUtils;
import com.bytedance.sdk.dp.DPSdkConfig;
import com.bytedance.sdk.dp.proguard.draw.DrawPreloader;
import com.bytedance.sdk.dp.proguard.draw.DrawPreloaderV2;
import com.bytedance.sdk.dp.proguard.draw.UserAvatarManager;
import com.bytedance.sdk.dp.proguard.media.MediaService;
import com.bytedance.sdk.dp.proguard.settings.PluginVersionChecker;
import com.bytedance.sdk.dp.proguard.setting.PersonalSetting;
import com.bytedance.sdk.dp.proguard.token.TokenManager;
import com.bytedance.sdk.dp.proguard.vod.VodVersionProvider;
import com.bytedance.sdk.dp.utils.SdkInitializer;

public class DPMediaServiceImpl implements MediaService {

    @Override
    public void init(Context context, DPSdkConfig config) {
        // The context goes through ZeusTransformUtils.wrapperContextForParams with the
        // "com.byted.dpsdksp" tag, and the returned object is cast back to Context. SdkInitializer
        // receives that returned object, not the raw argument.
        SdkInitializer.init((Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class,
                "com.byted.dpsdksp"), config);
    }

    @Override
    public void setTokenResult(boolean result) {
        SdkInitializer.setTokenResult(result);
    }

    @Override
    public void drawPreload() {
        DrawPreloader.getInstance().preload();
    }

    @Override
    public void drawPreload2() {
        // This is a separate entry point from drawPreload and calls DrawPreloaderV2, not
        // DrawPreloader.
        DrawPreloaderV2.getInstance().preload();
    }

    @Override
    public String getVodVersion() {
        return VodVersionProvider.getVersion();
    }

    @Override
    public void setPersonalRec(boolean personal) {
        // true is stored as 1 and false as 0; getPersonRec relies on this encoding.
        PersonalSetting.getInstance().setPersonalRecommend(personal ? 1 : 0);
    }

    @Override
    public boolean getPersonRec() {
        // Only a stored 1 counts as enabled; any other stored value, such as 0, gives false.
        return PersonalSetting.getInstance().getPersonalRecommend() == 1;
    }

    @Override
    public String getToken() {
        return TokenManager.getInstance().getToken();
    }

    @Override
    public boolean checkPluginVersion() {
        return PluginVersionChecker.check();
    }

    @Override
    public void setAvatarAndUserName(Bitmap avatar, String name) {
        UserAvatarManager.getInstance().setAvatarAndUserName(avatar, name);
    }

    @Override
    public void clearAvatarAndUserName() {
        UserAvatarManager.getInstance().clearAvatarAndUserName();
    }
}
