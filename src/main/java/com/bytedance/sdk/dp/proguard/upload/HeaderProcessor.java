package com.bytedance.sdk.dp.proguard.upload;

import android.os.Build;

import com.bytedance.sdk.dp.core.DevInfo;
import com.bytedance.sdk.dp.proguard.api.CommentUrlBuilder;
import com.bytedance.sdk.dp.proguard.device.DeviceIds;
import com.bytedance.sdk.dp.utils.LG;
import com.bytedance.sdk.dp.utils.TimeProvider;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stamps a batch with its {@code header}: who sends it (device id from the analytics SDK, uuid,
 * partner, app id), the SDK and OS versions, and when (server-corrected milliseconds).
 */
public class HeaderProcessor implements UploadProcessor {

    @Override
    public JSONObject transform(JSONObject data) {
        JSONObject header = new JSONObject();
        try {
            header.put("device_id", DeviceIds.getDeviceId());
            header.put("uuid", DeviceIds.getUuid());
            header.put("partner", DevInfo.sPartner);
            header.put("app_id", DevInfo.sAppId);
            header.put("sdk_version", CommentUrlBuilder.SDK_VERSION);
            header.put("os", "Android");
            header.put("os_version", Build.VERSION.RELEASE);
            header.put("device_model", Build.MODEL);
            header.put("send_time", TimeProvider.getInstance().currentTimeMillis());
            data.put("header", header);
        } catch (JSONException e) {
            LG.e("HeaderProcessor", "header not set", e);
        }
        return data;
    }
}
