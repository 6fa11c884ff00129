package com.bytedance.sdk.dp.proguard.api;

import android.text.TextUtils;

import com.bytedance.sdk.dp.proguard.model.VideoListModel;
import com.bytedance.sdk.dp.proguard.response.FollowListResponse;
import com.bytedance.sdk.dp.proguard.response.MixListResponse;
import com.bytedance.sdk.dp.proguard.response.UserProfileResponse;
import com.bytedance.sdk.dp.proguard.result.ResponseCallback;
import com.bytedance.sdk.dp.proguard.url.UrlProvider;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The current user's profile requests: the profile itself (name, images, counts), the liked videos
 * and the followed authors page by page, and clearing liked videos that no longer exist. Each is a
 * signed form POST; the answer reaches the callback on the main thread: onSuccess with the parsed
 * answer, or onError with the server's code and message (and the parsed answer), the network's
 * code, or -2 for an answer that does not parse.
 */
public class ProfileApi {

    public static void requestUserProfile(ResponseCallback<UserProfileResponse> callback) {
        post(UrlProvider.userProfileUrl(), new HashMap<String, String>(), new CommentUrlBuilder.Parser<UserProfileResponse>() {
            @Override
            public UserProfileResponse parse(JSONObject json) {
                UserProfileResponse response = new UserProfileResponse();
                response.parse(json);
                return response;
            }
        }, callback);
    }

    /**
     * A page of liked videos, latest first, from offset cursor; the items that no longer exist say
     * so ({@code AdCardItem.isInvalid()}).
     */
    public static void requestFavoriteList(int cursor, int count, ResponseCallback<MixListResponse> callback) {
        post(UrlProvider.favoriteListUrl(), pageParams(cursor, count), new CommentUrlBuilder.Parser<MixListResponse>() {
            @Override
            public MixListResponse parse(JSONObject json) {
                return MixApi.parseMixList(json);
            }
        }, callback);
    }

    public static void requestFollowList(int cursor, int count, ResponseCallback<FollowListResponse> callback) {
        post(UrlProvider.followListUrl(), pageParams(cursor, count), new CommentUrlBuilder.Parser<FollowListResponse>() {
            @Override
            public FollowListResponse parse(JSONObject json) {
                FollowListResponse response = new FollowListResponse();
                response.parse(json);
                return response;
            }
        }, callback);
    }

    /**
     * Drops the liked videos of these group ids that no longer exist; the answer lists those
     * dropped.
     */
    public static void requestClearInvalid(List<Long> groupIds, ResponseCallback<VideoListModel> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("group_ids", TextUtils.join(",", groupIds));
        post(UrlProvider.favoriteClearUrl(), params, new CommentUrlBuilder.Parser<VideoListModel>() {
            @Override
            public VideoListModel parse(JSONObject json) {
                return VideoListModel.parse(json);
            }
        }, callback);
    }

    private static Map<String, String> pageParams(int cursor, int count) {
        Map<String, String> params = new HashMap<>();
        params.put("cursor", String.valueOf(cursor));
        params.put("count", String.valueOf(count));
        return params;
    }

    private static <T> void post(String url, Map<String, String> params, CommentUrlBuilder.Parser<T> parser,
                                 ResponseCallback<T> callback) {
        params.putAll(CommentUrlBuilder.getInstance().getCommonParams(null));
        CommentUrlBuilder.post(url, params, parser, callback);
    }
}
