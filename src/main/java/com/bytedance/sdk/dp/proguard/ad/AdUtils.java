/*
 * Static helpers that read the request id and extra info out of ad objects, check and preload a
 * draw ad's custom video, and build a slot builder whose user data is a JSON array of name/value
 * pairs. getRequestId and getExtraInfo both test the object against ad types in a fixed order and
 * read the media extra map of the first match. isVideoPlayable and cacheVideo both get the URL
 * through getVideoUrl2 and stop when it is empty. createSlotBuilder relies on buildUserData, which
 * builds its entry with createNameValue.
 */
package com.bytedance.sdk.dp.proguard.ad;

import android.text.TextUtils;

import com.bykv.vk.openvk.TTDrawVfObject;
import com.bykv.vk.openvk.TTFullVideoObject;
import com.bykv.vk.openvk.TTNtExpressObject;
import com.bykv.vk.openvk.TTRdVideoObject;
import com.bykv.vk.openvk.TTVfObject;
import com.bykv.vk.openvk.VfSlot;
import com.bytedance.pangle.transform.ZeusTransformUtils;
import com.bytedance.sdk.dp.host.HostState;
import com.bytedance.sdk.dp.host.vod.VideoPreloader;
import com.bytedance.sdk.dp.proguard.adcore.AdConfig;
import com.bytedance.sdk.dp.proguard.adcore.AdExtraUtils;
import com.bytedance.sdk.dp.utils.JSON;
import com.bytedance.sdk.dp.utils.LG;
import com.bytedance.sdk.dp.utils.SignUtils;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

class AdUtils {

    /**
     * Returns "" for a null object, for an object that matches none of the three checked types, or
     * when its extra map is null. Otherwise it returns String.valueOf of the "request_id" entry,
     * so a map without that key yields the text "null" rather than "".
     */
    public static String getRequestId(Object object) {

        if (object == null) {
            return "";
        }

        Map<String, Object> infoMap = null;
        // The first matching type wins. TTFullVideoObject is not tested here, unlike in
        // getExtraInfo, so a full-video object gets "".
        if(ZeusTransformUtils.instanceOf(object, TTNtExpressObject.class)) {
             infoMap = ((TTNtExpressObject)ZeusTransformUtils.preCheckCast(object, TTNtExpressObject.class, "com.byted.dpsdksp")).getMediaExtraInfo();
        }else if(ZeusTransformUtils.instanceOf(object, TTVfObject.class)) {
            infoMap = ((TTVfObject)ZeusTransformUtils.preCheckCast(object, TTVfObject.class, "com.byted.dpsdksp")).getMediaExtraInfo();
        }else if(ZeusTransformUtils.instanceOf(object, TTRdVideoObject.class)) {
            infoMap = ((TTRdVideoObject)ZeusTransformUtils.preCheckCast(object, TTRdVideoObject.class, "com.byted.dpsdksp")).getMediaExtraInfo();
        }

        if (infoMap == null) {
            return "";
        }
        return String.valueOf(infoMap.get("request_id"));
    }

    /**
     * A null object returns null without calling AdExtraUtils.toExtraMap. An object of an
     * unmatched type still reaches toExtraMap, but with a null map.
     */
    public static Map<String, Object> getExtraInfo(Object object) {
        if (object == null) {
            return null;
        }

        Map<String, Object> infoMap = null;
        if(ZeusTransformUtils.instanceOf(object, TTNtExpressObject.class)) {
            infoMap = ((TTNtExpressObject)ZeusTransformUtils.preCheckCast(object, TTNtExpressObject.class, "com.byted.dpsdksp")).getMediaExtraInfo();
        }else if(ZeusTransformUtils.instanceOf(object, TTVfObject.class)) {
            infoMap = ((TTVfObject)ZeusTransformUtils.preCheckCast(object, TTVfObject.class, "com.byted.dpsdksp")).getMediaExtraInfo();
        }else  if(ZeusTransformUtils.instanceOf(object, TTRdVideoObject.class)) {
            infoMap = ((TTRdVideoObject)ZeusTransformUtils.preCheckCast(object, TTRdVideoObject.class, "com.byted.dpsdksp")).getMediaExtraInfo();
        }else if(ZeusTransformUtils.instanceOf(object, TTFullVideoObject.class)) {
            infoMap = ((TTFullVideoObject)ZeusTransformUtils.preCheckCast(object, TTFullVideoObject.class, "com.byted.dpsdksp")).getMediaExtraInfo();
        }
        return AdExtraUtils.toExtraMap(infoMap);
    }

    /**
     * True only when the draw ad has a non-empty custom video URL and the SDK config enables draw
     * video preload. The config is read only after the URL check passes.
     */
    public static boolean isVideoPlayable(TTDrawVfObject drawAd) {
        String videoUrl = getVideoUrl2((TTDrawVfObject) ZeusTransformUtils.wrapperContextForParams(drawAd, TTDrawVfObject.class, "com.byted.dpsdksp"));
        if (TextUtils.isEmpty(videoUrl)) {
            return false;
        }

        return com.bytedance.sdk.dp.proguard.config.SdkConfig.getInstance().isDrawVideoPreloadEnabled();
    }

    /**
     * Preloads with the signed URL as the first argument, null as the second, the raw URL, and the
     * fixed 819200L as the last. A missing or empty URL skips the preload entirely.
     */
    public static void cacheVideo(TTDrawVfObject drawAd) {
        String videoUrl = getVideoUrl2((TTDrawVfObject) ZeusTransformUtils.wrapperContextForParams(drawAd, TTDrawVfObject.class, "com.byted.dpsdksp"));
        if (TextUtils.isEmpty(videoUrl)) {
            return;
        }

        VideoPreloader.preload(SignUtils.sign(videoUrl), null, videoUrl, 819200L);
    }

    /**
     * @return 返回视频地址（可能为null）
     */
    public static String getVideoUrl2(TTDrawVfObject drawAd) {
        TTDrawVfObject drawAdObject = (TTDrawVfObject) ZeusTransformUtils.wrapperContextForParams(drawAd, TTDrawVfObject.class, "com.byted.dpsdksp");
        // Returns null when the wrapped ad or its custom video is null. getCustomVideo is called
        // twice, once for the check and once for the read.
        if (drawAdObject != null && drawAdObject.getCustomVideo() != null) {
            return drawAdObject.getCustomVideo().getVideoUrl();
        } else {
            return null;
        }
    }

    /**
     * Only the user data is filled in here. The caller sets every other slot field on the returned
     * builder. adConfig must be non-null.
     */
    public static VfSlot.Builder createSlotBuilder(AdConfig adConfig) {
        VfSlot.Builder slotBuilder = new VfSlot.Builder();
        Boolean b = adConfig.hasUserId();
        slotBuilder.setUserData(buildUserData(b.booleanValue()));
        return slotBuilder;
    }

    /**
     * Picks the ad_scene_type value from two inputs. With a user id and an active host the value
     * is "1". With a user id and an inactive host it is "2". Without a user id it is "3", whatever
     * the host state. For example, the first case returns [{"name":"ad_scene_type","value":"1"}].
     */
    private static String buildUserData(boolean hasUserId) {
        JSONArray jsonarray = new JSONArray();
        if (hasUserId && HostState.getInstance().isActive()) {
            jsonarray.put(createNameValue("ad_scene_type", "1"));
        } else if (hasUserId && !HostState.getInstance().isActive()) {
            jsonarray.put(createNameValue("ad_scene_type", "2"));
        } else {
            jsonarray.put(createNameValue("ad_scene_type", "3"));
        }
        // The same serialized string is logged and returned.
        LG.d("AdUtils", jsonarray.toString());
        return jsonarray.toString();
    }

    /**
     * Builds a two-key object {"name": name, "value": value}, the shape every buildUserData entry
     * uses.
     */
    public static JSONObject createNameValue(String name, String value) {
        JSONObject json = new JSONObject();
        JSON.putObject(json, "name", name);
        JSON.putObject(json, "value", value);
        return json;
    }
}
