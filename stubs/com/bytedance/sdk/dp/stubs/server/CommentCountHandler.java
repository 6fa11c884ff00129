// Stand-in for outside code: part of the SDK's backend (a local replacement server for tests and the example).
package com.bytedance.sdk.dp.stubs.server;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Comment count ({@code /data/comment/count/v1/}): how many comments there are on the items the
 * user sees (not disliked, not by a blocked author), with a tip text.
 */
public class CommentCountHandler implements ApiHandler {

    @Override
    public JSONObject handle(ApiRequest request, ServerData data) throws ApiException, JSONException {
        int count = 0;
        for (JSONObject video : data.videos()) {
            if (data.isVisible(request.userId(), video)) {
                count += data.commentsOn(video.getLong("group_id")).size();
            }
        }
        JSONObject content = new JSONObject();
        content.put("count", count);
        content.put("tip", count > 0 ? "有" + count + "条评论" : "暂无评论");
        return new JSONObject().put("data", content);
    }
}
