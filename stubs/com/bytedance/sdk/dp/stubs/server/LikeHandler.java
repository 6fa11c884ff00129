// Stand-in for outside code: part of the SDK's backend (a local replacement server for tests and the example).
package com.bytedance.sdk.dp.stubs.server;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Like ({@code /data/video/digg/v1/}) and cancel like ({@code /data/video/digg/cancel/v1/}) of
 * the video {@code group_id} by the requesting user. {@code create} tells whether this request
 * changed anything; {@code is_liked} and {@code like_count} are the state afterwards.
 */
public class LikeHandler implements ApiHandler {

    private final boolean cancel;

    public LikeHandler(boolean cancel) {
        this.cancel = cancel;
    }

    @Override
    public JSONObject handle(ApiRequest request, ServerData data) throws ApiException, JSONException {
        long groupId = request.longParam("group_id", 0);
        if (groupId <= 0) {
            throw new ApiException(ApiException.MISSING_PARAM, "missing parameter: group_id");
        }
        JSONObject video = data.video(groupId);
        if (video == null) {
            throw new ApiException(ApiException.NOT_FOUND, "item not found: " + groupId);
        }
        boolean changed = cancel ? data.unlike(request.userId(), groupId) : data.like(request.userId(), groupId);
        JSONObject content = new JSONObject();
        content.put("create", changed);
        content.put("group_id", groupId);
        content.put("is_liked", data.isLiked(request.userId(), groupId));
        content.put("like_count", data.likeCount(video));
        return new JSONObject().put("data", content);
    }
}
