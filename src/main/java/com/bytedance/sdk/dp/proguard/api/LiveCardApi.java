package com.bytedance.sdk.dp.proguard.api;

import android.text.TextUtils;

import com.bytedance.sdk.dp.core.DevInfo;
import com.bytedance.sdk.dp.proguard.model.FeedResponse;
import com.bytedance.sdk.dp.proguard.net.BaseListener;
import com.bytedance.sdk.dp.proguard.net.HttpClient;
import com.bytedance.sdk.dp.proguard.partner.PartnerProvider;
import com.bytedance.sdk.dp.proguard.request.BaseRequest;
import com.bytedance.sdk.dp.proguard.request.FeedParser;
import com.bytedance.sdk.dp.proguard.request.RequestBuilder;
import com.bytedance.sdk.dp.proguard.result.ResponseCallback;
import com.bytedance.sdk.dp.proguard.token.TokenManager;
import com.bytedance.sdk.dp.proguard.url.UrlProvider;
import com.bytedance.sdk.dp.utils.JSON;
import com.bytedance.sdk.dp.utils.SdkInitializer;
import com.bytedance.sdk.dp.utils.SignUtils;
import com.bytedance.sdk.dp.utils.TimeProvider;

import java.util.HashMap;
import java.util.Map;

/**
 * The live card's requests: a page of the live rooms of a category (with the ad slots the server
 * puts between them) and the live rooms of the anchors the user follows. Both are signed form
 * POSTs; the answer is read by {@link FeedParser}. Each outcome ends in one callback call, on the
 * network thread: onSuccess with the page, or onError with the server's code (its message, else
 * the local text for the code) and the parsed page, or the transport's code, or -2 when the answer
 * cannot be read.
 */
public class LiveCardApi {

    /**
     * A page (the server's page size) of the rooms of {@code category} after the first
     * {@code cursor} rooms.
     */
    public static void requestFeed(String category, int cursor, ResponseCallback<FeedResponse> callback) {
        Map<String, String> params = buildCommonParams();
        params.put("category", category == null ? "" : category);
        params.put("cursor", String.valueOf(cursor));
        post(UrlProvider.getLiveCardUrl(), params, callback);
    }

    /**
     * The followed anchors' live rooms; the page's total ({@link FeedResponse#getPage()}) is how
     * many anchors the user follows.
     */
    public static void requestFollowList(ResponseCallback<FeedResponse> callback) {
        post(UrlProvider.getLiveFollowUrl(), buildCommonParams(), callback);
    }

    private static void post(String url, Map<String, String> params, final ResponseCallback<FeedResponse> callback) {
        HttpClient.getInstance().url(url)
                .addHeader("Content-Type", "application/x-www-form-urlencoded")
                .addHeader("Salt", SignUtils.generateSalt())
                .addParams(params)
                .enqueue(new BaseListener<String>() {
                    @Override
                    public void onSuccess(BaseRequest request, RequestBuilder<String> response) {
                        FeedResponse page;
                        try {
                            page = FeedParser.parse(JSON.build(response.payload));
                        } catch (Throwable e) {
                            callback.onError(-2, ErrorMessages.getErrorMessage(-2), null);
                            return;
                        }
                        if (page.isSuccess()) {
                            callback.onSuccess(page);
                        } else {
                            String message = page.getMessage();
                            callback.onError(page.getCode(), TextUtils.isEmpty(message)
                                    ? ErrorMessages.getErrorMessage(page.getCode()) : message, page);
                        }
                    }

                    @Override
                    public void onError(BaseRequest request, int code, String message, Throwable e) {
                        callback.onError(code, message, null);
                    }
                });
    }

    /**
     * The signed params every content request carries; the signature covers this call's nonce,
     * the secure key and the timestamp in seconds.
     */
    private static Map<String, String> buildCommonParams() {
        SdkInitializer.ensureInitialized();
        Map<String, String> params = new HashMap<>();
        String nonce = SignUtils.createNonce();
        String timestamp = String.valueOf(TimeProvider.getInstance().currentTimeMillis() / 1000);
        params.put("sdk_version", "3.5.0.0");
        params.put("partner", PartnerProvider.getPartner(null));
        params.put("access_token", TokenManager.getInstance().getToken());
        params.put("signature", SignUtils.sign(new String[]{nonce, DevInfo.sSecureKey, timestamp}));
        params.put("timestamp", timestamp);
        params.put("nonce", nonce);
        return params;
    }
}
