package com.bytedance.sdk.dp.proguard.request;

import com.bytedance.sdk.dp.proguard.model.FeedItem;
import com.bytedance.sdk.dp.proguard.model.FeedResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads a content feed answer into a {@link FeedResponse}. The format (keys not listed are
 * ignored; a missing key reads as 0, false, null or empty):
 * <pre>
 * {
 *   "code": 0,                     // 0 = success, anything else is an error code
 *   "msg": "success",
 *   "req_id": "20240101...",       // copied into every item that has none
 *   "has_more": true,
 *   "total": 42,                   // items in all pages, where the feed knows it (an author's items)
 *   "data": [ item, ... ]
 * }
 *
 * item:
 * {
 *   "group_id": 7100000000000000001, "item_id": 7100000000000000001,   // item_id defaults to group_id
 *   "group_source": 2,
 *   "content_type": "video",       // "video" (default) | "article" | "live" | "ad" | "extra"
 *   "title": "...", "source": "...", "extra": "...",                   // extra: host data, passed back as is
 *   "category": "hotsoon_video", "category_server": "...",
 *   "behot_time": 1700000000,      // seconds; the draw feed pages by the last item's value
 *   "publish_time": 1700000000,    // seconds
 *   "cursor_time": 1700000000,     // seconds; author lists page by it, defaults to behot_time
 *   "share_url": "...", "comment_url": "...",
 *   "comment_count": 12, "like_count": 345, "watch_count": 6789,
 *   "is_stick": false, "is_stick_protect": false, "is_top": false, "is_root_group": true,
 *   "is_liked": false, "is_favored": false,
 *   "image_mode": 3,               // 1 small image, 2 three images, 3 large image
 *   "author_flag": 0,
 *   "video": {"video_id": "v1", "url": "http://.../v1.mp4", "width": 720, "height": 1280,
 *             "duration": 15.5,    // seconds
 *             "size": 2345678,     // bytes
 *             "cover_url": "http://.../v1.jpg"},
 *   "cover_image": image, "cover_list": [image, ...], "image_list": [image, ...],
 *   "user_info": {"user_id": "u1", "name": "...", "avatar_url": "...", "cover_url": "...",
 *                 "description": "...", "category": "...", "author_flag": 0,
 *                 "fans_count": 10, "follow_count": 3, "like_count": 99,
 *                 "is_followed": false, "is_blocked": false, "is_cancelled": false},
 *   "mix_info": {"mix_id": 42, "title": "...", "index": 3, "total": 10, "start_time": 1700000000},
 *   "guide_data": {"id": "...", ...},
 *   "live_data": {...}, "live_source": "...",
 *   "filter_words": [{"id": "dislike", "name": "不感兴趣"}, ...],   // dislike labels
 *   "half_interstitial": item, "full_interstitial": item, "small_interstitial": item
 * }
 *
 * image: {"url": "http://...", "width": 720, "height": 1280}
 * </pre>
 * {@link FeedItem#toJson()} writes an item in the same format.
 */
public final class FeedParser {

    private FeedParser() {
    }

    public static FeedResponse parse(JSONObject json) throws JSONException {
        FeedResponse response = new FeedResponse();
        response.setCode(json.optInt("code"));
        response.setMessage(json.optString("msg", null));
        String reqId = json.optString("req_id", null);
        response.setReqId(reqId);
        response.setHasMore(json.optBoolean("has_more"));
        response.setTotal(json.optInt("total"));
        List<FeedItem> items = new ArrayList<>();
        JSONArray data = json.optJSONArray("data");
        if (data != null) {
            for (int i = 0; i < data.length(); i++) {
                JSONObject itemJson = data.optJSONObject(i);
                if (itemJson == null) {
                    continue;
                }
                if (reqId != null && !itemJson.has("req_id")) {
                    itemJson.put("req_id", reqId);
                }
                items.add(FeedItem.parse(itemJson));
            }
        }
        response.setFeedList(items);
        response.setCursor(json.toString());
        return response;
    }
}
