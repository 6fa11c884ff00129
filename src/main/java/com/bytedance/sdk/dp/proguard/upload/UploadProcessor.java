package com.bytedance.sdk.dp.proguard.upload;

import org.json.JSONObject;

/**
 * Transformation step for report data; UploadFilter.logUpload takes a list of these.
 */
public interface UploadProcessor {
    /**
     * 对上报数据的封装
     *
     * @param data 原始数据
     * @return 处理后的数据
     */
    JSONObject transform(JSONObject data);
}
