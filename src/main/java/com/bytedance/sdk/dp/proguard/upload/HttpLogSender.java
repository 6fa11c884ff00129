package com.bytedance.sdk.dp.proguard.upload;

import android.util.Base64;

import com.bytedance.sdk.dp.proguard.api.CommentUrlBuilder;
import com.bytedance.sdk.dp.proguard.logging.LogResult;
import com.bytedance.sdk.dp.proguard.logging.LogSender;
import com.bytedance.sdk.dp.proguard.net.HttpClient;
import com.bytedance.sdk.dp.proguard.url.UrlProvider;
import com.bytedance.sdk.dp.utils.LG;
import com.bytedance.sdk.dp.utils.SignUtils;

import java.util.Map;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * Sends a log batch to the server's log endpoint as a signed content request ({@code log_type},
 * {@code data} = the encrypted batch as Base64, the common params, a Salt-encrypted body), on the
 * calling thread. The result's code is the server's (0 = taken), or -1 when the server was not
 * reached or did not answer in JSON.
 */
public class HttpLogSender implements LogSender {

    private static final String TAG = "HttpLogSender";

    @Override
    public LogResult sendLog(String logType, byte[] encryptLog) {
        LogResult result = new LogResult();
        result.code = -1;
        FormBody.Builder form = new FormBody.Builder();
        Map<String, String> params = CommentUrlBuilder.getInstance().getCommonParams(null);
        params.put("log_type", logType);
        params.put("data", Base64.encodeToString(encryptLog, Base64.NO_WRAP));
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (entry.getValue() != null) {
                form.add(entry.getKey(), entry.getValue());
            }
        }
        try {
            Request request = new Request.Builder().url(UrlProvider.logUrl())
                    .header("Content-Type", "application/x-www-form-urlencoded")
                    .header("Salt", SignUtils.generateSalt())
                    .post(form.build()).build();
            try (Response response = HttpClient.getInstance().getOkHttpClient().newCall(request).execute()) {
                if (!response.isSuccessful()) {
                    LG.e(TAG, "log upload: HTTP " + response.code());
                    return result;
                }
                JSONObject json = new JSONObject(response.body().string());
                result.code = json.optInt("code", -1);
                result.data = json;
            }
        } catch (Exception e) {
            LG.e(TAG, "log upload failed: " + e);
        }
        return result;
    }
}
