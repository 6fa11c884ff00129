/*
 * Debug hook for upload data. logUpload writes the source name, the encoded data and the converted
 * JSON to the debug log only when DebugConfig reports debug mode. Any failure while checking or
 * logging is swallowed. Callers use the shared static instance.
 */
package com.bytedance.sdk.dp.proguard.upload;

import com.bytedance.pangle.transform.ZeusTransformUtils;
import com.bytedance.sdk.dp.proguard.debug.DebugConfig;
import com.bytedance.sdk.dp.utils.LG;

import java.util.List;

import org.json.JSONObject;

class UploadFilter {

    public void logUpload(String from, String encodeData,
            JSONObject conventedData, List<UploadProcessor> uploadProcessorList) {
        List<UploadProcessor> postProcessorList = (List<UploadProcessor>) ZeusTransformUtils.wrapperContextForParams(uploadProcessorList, List.class, "com.byted.dpsdksp");
        try {
            if (DebugConfig.instance.isDebug()) {
                LG.d("UploadFilter", from + "=" + encodeData + "=" + conventedData);
            }
        } catch (Throwable ignore) {
        }
    }

    public static UploadFilter instance = new UploadFilter();
}
