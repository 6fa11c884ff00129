package com.bytedance.sdk.dp.proguard.api;

import android.os.Build;
import android.text.TextUtils;

import com.bytedance.sdk.dp.DPUser;
import com.bytedance.sdk.dp.core.DevInfo;
import com.bytedance.sdk.dp.proguard.device.DeviceIds;
import com.bytedance.sdk.dp.proguard.entity.FollowData;
import com.bytedance.sdk.dp.proguard.interceptor.RequestBuilder;
import com.bytedance.sdk.dp.proguard.model.BannerResponse;
import com.bytedance.sdk.dp.proguard.model.CodeResponse;
import com.bytedance.sdk.dp.proguard.model.FeedResponse;
import com.bytedance.sdk.dp.proguard.model.ReportResponse;
import com.bytedance.sdk.dp.proguard.net.BaseListener;
import com.bytedance.sdk.dp.proguard.net.HttpClient;
import com.bytedance.sdk.dp.proguard.partner.PartnerProvider;
import com.bytedance.sdk.dp.proguard.request.FeedParser;
import com.bytedance.sdk.dp.proguard.request.BaseRequest;
import com.bytedance.sdk.dp.proguard.request.FeedRequestBuilder;
import com.bytedance.sdk.dp.proguard.request.FollowRequest;
import com.bytedance.sdk.dp.proguard.result.ApiResult;
import com.bytedance.sdk.dp.proguard.token.TokenManager;
import com.bytedance.sdk.dp.proguard.url.UrlProvider;
import com.bytedance.sdk.dp.proguard.user.UserInfoService;
import com.bytedance.sdk.dp.utils.JSON;
import com.bytedance.sdk.dp.utils.SdkInitializer;
import com.bytedance.sdk.dp.utils.SignUtils;
import com.bytedance.sdk.dp.utils.TimeProvider;
import com.bytedance.sdk.dp.utils.service.ServiceManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * The SDK's content API: the signed params every content request carries, and the requests made
 * with them (the content feed, like, follow, the new-content count). Every request is a signed
 * form POST with a Salt; its answer reaches the callback on the main thread: onSuccess with the
 * parsed answer when its code is 0, else onError with the code and message (the local text for the
 * code when the answer has none) and the parsed answer, -2 when the answer does not parse, or the
 * transport's code with no answer. News lists' pages ({@code single_feed}) come from the news
 * feed, every other feed from the content feed.
 */
public class CommentUrlBuilder {

    public static final String SDK_VERSION = "3.5.0.0";

    private static final CommentUrlBuilder INSTANCE = new CommentUrlBuilder();

    public static CommentUrlBuilder getInstance() {
        return INSTANCE;
    }

    private CommentUrlBuilder() {
    }

    /**
     * A new, changeable map of the params every content request carries: partner, access token,
     * the signature over nonce, secure key and seconds timestamp (each call makes a new nonce, so
     * each map signs once), the SDK and device facts, and, once the host has told the SDK about its
     * logged-in user (notifyUserInfo), that user's id as {@code host_user_id}. The feed request's
     * own params are added by whoever sends it.
     */
    public Map<String, String> getCommonParams(FeedRequestBuilder builder) {
        SdkInitializer.ensureInitialized();
        Map<String, String> params = new HashMap<>();
        String nonce = SignUtils.createNonce();
        String timestamp = String.valueOf(TimeProvider.getInstance().currentTimeMillis() / 1000);
        params.put("sdk_version", SDK_VERSION);
        params.put("partner", PartnerProvider.getPartner(""));
        params.put("access_token", TokenManager.getInstance().getToken());
        params.put("nonce", nonce);
        params.put("timestamp", timestamp);
        params.put("signature", SignUtils.sign(nonce, DevInfo.sSecureKey, timestamp));
        putIfPresent(params, "uuid", DeviceIds.getUuid());
        putIfPresent(params, "device_id", DeviceIds.getDeviceId());
        params.put("os", "Android");
        params.put("os_version", SdkInitializer.getOsVersion());
        params.put("device_model", Build.MODEL);
        UserInfoService userInfo = ServiceManager.getInstance().getService(UserInfoService.class);
        DPUser user = DevInfo.sLuckUser;
        if (userInfo != null && userInfo.isLoggedIn() && user != null) {
            params.put("host_user_id", String.valueOf(user.getUserId()));
        }
        return params;
    }

    private static void putIfPresent(Map<String, String> params, String key, String value) {
        if (!TextUtils.isEmpty(value)) {
            params.put(key, value);
        }
    }

    /**
     * Asks how much new content waits for the user since the last check; the answer reaches the
     * callback on the main thread.
     */
    public static void requestBanner(final Callback<BannerResponse> callback) {
        post(UrlProvider.updateCountUrl(), getInstance().getCommonParams(null), new BannerResponse(), callback);
    }

    /**
     * Loads a page of the content feed the builder describes (a news list's from the news feed, an
     * author page's from the author feed); the host's extra params (may be null) go along as form
     * params. onSuccess gets the {@link FeedResponse}.
     */
    public void request(final Callback callback, FeedRequestBuilder builder, Map<String, Object> extraParams) {
        Map<String, String> params = getCommonParams(builder);
        if (extraParams != null) {
            for (Map.Entry<String, Object> entry : extraParams.entrySet()) {
                if (entry.getKey() != null && entry.getValue() != null && !params.containsKey(entry.getKey())) {
                    params.put(entry.getKey(), String.valueOf(entry.getValue()));
                }
            }
        }
        params.putAll(builder.toParams());
        post(builder.isNewsFeed() ? UrlProvider.newsFeedUrl()
                : builder.isFromProfile() ? UrlProvider.authorFeedUrl() : UrlProvider.getFeedUrl(), params, FEED_PARSER, callback);
    }

    /**
     * Likes the video for the user.
     */
    public void requestLike(String scene, long groupId, Callback<ReportResponse> callback) {
        requestLikeState(UrlProvider.getLikeUrl(), scene, groupId, callback);
    }

    /**
     * Takes the user's like of the video back.
     */
    public void requestDislike(String scene, long groupId, Callback<ReportResponse> callback) {
        requestLikeState(UrlProvider.getCancelLikeUrl(), scene, groupId, callback);
    }

    private void requestLikeState(String url, String scene, long groupId, Callback<ReportResponse> callback) {
        Map<String, String> params = getCommonParams(null);
        params.put("group_id", String.valueOf(groupId));
        if (!TextUtils.isEmpty(scene)) {
            params.put("scene", scene);
        }
        post(url, params, new ReportResponse(), callback);
    }

    /**
     * Follows ({@code isFollow}) or unfollows the request's author; onSuccess gets a
     * {@link CodeResponse} whose data is the author afterwards.
     */
    @SuppressWarnings("unchecked")
    public static void requestFollow(boolean isFollow, FollowRequest request, Callback callback) {
        Map<String, String> params = getInstance().getCommonParams(null);
        params.putAll(request.toParams());
        post(isFollow ? UrlProvider.getFollowUrl() : UrlProvider.getCancelFollowUrl(), params,
                new Parser<CodeResponse>() {
                    @Override
                    public CodeResponse parse(JSONObject json) {
                        CodeResponse response = new CodeResponse();
                        response.parse(json);
                        response.setData(FollowData.parse(JSON.getJsonObject(json, "data")));
                        return response;
                    }
                }, callback);
    }

    /**
     * Reads a content answer; throws on one it cannot read.
     */
    public interface Parser<T> {
        T parse(JSONObject json) throws Exception;
    }

    /** Reads a feed page ({@link FeedParser}). */
    public static final Parser<FeedResponse> FEED_PARSER = new Parser<FeedResponse>() {
        @Override
        public FeedResponse parse(JSONObject json) throws Exception {
            return FeedParser.parse(json);
        }
    };

    /**
     * Posts a signed content request whose answer is read into {@code answer}.
     */
    static <T extends ApiResult<?>> void post(String url, Map<String, String> params, final T answer,
                                              Callback<T> callback) {
        post(url, params, new Parser<T>() {
            @Override
            public T parse(JSONObject json) {
                answer.parse(json);
                return answer;
            }
        }, callback);
    }

    /**
     * Posts a signed content request and reads the answer with the parser, on the main thread:
     * onSuccess with what was read when the answer's code is 0; else onError with the code, the
     * answer's message (or the code's) and what was read, the transport's code, or -2 for an
     * answer that is not JSON or that the parser cannot read.
     */
    public static <T> void post(String url, Map<String, String> params, final Parser<T> parser, final Callback<T> callback) {
        RequestBuilder builder = HttpClient.getInstance().url(url)
                .addHeader("Content-Type", "application/x-www-form-urlencoded")
                .addHeader("Salt", SignUtils.generateSalt());
        builder.addParams(params);
        builder.enqueue(new BaseListener<String>() {
            @Override
            public void onSuccess(BaseRequest request, com.bytedance.sdk.dp.proguard.request.RequestBuilder<String> response) {
                JSONObject json = JSON.build(response.payload);
                int code = json == null ? -2 : json.optInt("code", -1);
                String msg = json == null ? null : json.optString("msg", null);
                T answer = null;
                try {
                    answer = json == null ? null : parser.parse(json);
                } catch (Throwable e) {
                    if (code == 0) {
                        code = -2;
                        msg = null;
                    }
                }
                if (code == 0) {
                    callback.onSuccess(answer);
                } else {
                    callback.onError(code, TextUtils.isEmpty(msg) ? ErrorMessages.getErrorMessage(code) : msg, answer);
                }
            }

            @Override
            public void onError(BaseRequest request, int code, String message, Throwable e) {
                callback.onError(code, message, null);
            }
        });
    }

    /**
     * The address of the item's comment page: the page for the group id, in the feed category it
     * is shown in.
     */
    public static String build(String category, long groupId) {
        return android.net.Uri.parse(UrlProvider.commentPageUrl()).buildUpon()
                .appendQueryParameter("group_id", String.valueOf(groupId))
                .appendQueryParameter("category", category == null ? "" : category)
                .build().toString();
    }
}
