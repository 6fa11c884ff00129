package com.bytedance.sdk.dp.proguard.detail;

import android.text.TextUtils;

import com.bytedance.sdk.dp.host.core.bunewsdetail.SearchWord;
import com.bytedance.sdk.dp.proguard.api.Callback;
import com.bytedance.sdk.dp.proguard.api.CommentUrlBuilder;
import com.bytedance.sdk.dp.proguard.model.DetailInfo;
import com.bytedance.sdk.dp.proguard.model.FeedItem;
import com.bytedance.sdk.dp.proguard.response.VideoDetailResponse;
import com.bytedance.sdk.dp.proguard.result.ResponseCallback;
import com.bytedance.sdk.dp.proguard.url.UrlProvider;
import com.bytedance.sdk.dp.utils.JSON;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The news detail requests: an item by group id, a news video's play info again, the related
 * items and the search words of an item, and the user's like and favourite of an item. Each is a
 * signed form POST with the common content params; the answer reaches the callback on the main
 * thread ({@link CommentUrlBuilder#post}).
 */
public class NewsDetailApi {

    private static final NewsDetailApi INSTANCE = new NewsDetailApi();

    public static NewsDetailApi getInstance() {
        return INSTANCE;
    }

    private NewsDetailApi() {
    }

    /**
     * The news item of the group id, with the user's like and favourite state.
     */
    public void requestDetail(long groupId, String category, Callback<FeedItem> callback) {
        Map<String, String> params = params(groupId, category);
        CommentUrlBuilder.post(UrlProvider.newsDetailUrl(), params, new CommentUrlBuilder.Parser<FeedItem>() {
            @Override
            public FeedItem parse(JSONObject json) {
                return FeedItem.parse(JSON.getJsonObject(json, "data"));
            }
        }, callback);
    }

    /**
     * The play info of the news video again (scene may be null); onSuccess gets the response,
     * whose data is the video's {@link DetailInfo}.
     */
    public void requestVideoDetail(String scene, String videoId, ResponseCallback<VideoDetailResponse> callback) {
        Map<String, String> params = CommentUrlBuilder.getInstance().getCommonParams(null);
        params.put("video_id", videoId == null ? "" : videoId);
        if (!TextUtils.isEmpty(scene)) {
            params.put("scene", scene);
        }
        CommentUrlBuilder.post(UrlProvider.newsVideoDetailUrl(), params, new CommentUrlBuilder.Parser<VideoDetailResponse>() {
            @Override
            public VideoDetailResponse parse(JSONObject json) {
                VideoDetailResponse response = new VideoDetailResponse();
                response.parse(json);
                response.setData(DetailInfo.parse(JSON.getJsonObject(json, "data")));
                return response;
            }
        }, callback);
    }

    /**
     * The items related to the group id (at most count; 0 lets the server choose).
     */
    public void requestRelated(long groupId, String category, int count, Callback<List<FeedItem>> callback) {
        Map<String, String> params = params(groupId, category);
        if (count > 0) {
            params.put("count", String.valueOf(count));
        }
        CommentUrlBuilder.post(UrlProvider.newsRelatedUrl(), params, new CommentUrlBuilder.Parser<List<FeedItem>>() {
            @Override
            public List<FeedItem> parse(JSONObject json) {
                List<FeedItem> items = new ArrayList<>();
                JSONArray array = JSON.getJsonArray(json, "data");
                for (int i = 0; array != null && i < array.length(); i++) {
                    FeedItem item = FeedItem.parse(array.optJSONObject(i));
                    if (item != null) {
                        items.add(item);
                    }
                }
                return items;
            }
        }, callback);
    }

    /**
     * The search words shown under the article of the group id.
     */
    public void requestSearchWords(long groupId, Callback<List<SearchWord>> callback) {
        CommentUrlBuilder.post(UrlProvider.newsSearchWordsUrl(), params(groupId, null), new CommentUrlBuilder.Parser<List<SearchWord>>() {
            @Override
            public List<SearchWord> parse(JSONObject json) {
                return SearchWord.parseList(JSON.getJsonArray(json, "data"));
            }
        }, callback);
    }

    /**
     * Likes ({@code like}) or takes back the like of the item; onSuccess gets the liked state the
     * server keeps afterwards.
     */
    public void requestLike(long groupId, boolean like, Callback<Boolean> callback) {
        CommentUrlBuilder.post(UrlProvider.newsLikeUrl(!like), params(groupId, null), new CommentUrlBuilder.Parser<Boolean>() {
            @Override
            public Boolean parse(JSONObject json) {
                return JSON.getBoolean(JSON.getJsonObject(json, "data"), "is_liked");
            }
        }, callback);
    }

    /**
     * Adds the item to the user's favourites ({@code favor}) or removes it; onSuccess gets the
     * favoured state the server keeps afterwards.
     */
    public void requestFavor(long groupId, boolean favor, Callback<Boolean> callback) {
        CommentUrlBuilder.post(UrlProvider.newsFavorUrl(!favor), params(groupId, null), new CommentUrlBuilder.Parser<Boolean>() {
            @Override
            public Boolean parse(JSONObject json) {
                return JSON.getBoolean(JSON.getJsonObject(json, "data"), "is_favored");
            }
        }, callback);
    }

    private static Map<String, String> params(long groupId, String category) {
        Map<String, String> params = CommentUrlBuilder.getInstance().getCommonParams(null);
        params.put("group_id", String.valueOf(groupId));
        if (!TextUtils.isEmpty(category)) {
            params.put("category", category);
        }
        return params;
    }
}
