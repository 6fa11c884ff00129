// Stand-in for outside code: part of the SDK's backend (a local replacement server for tests and the example).
package com.bytedance.sdk.dp.stubs.server;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Follow ({@code /data/user/follow/v1/}) and cancel follow ({@code /data/user/follow/cancel/v1/})
 * of the author {@code user_id} by the requesting user. {@code create} tells whether this request
 * changed anything; {@code user_info} is the author afterwards ({@code is_followed}, fans count).
 * A followed author's videos make up the user's follow channel.
 */
public class FollowHandler implements ApiHandler {

    private final boolean cancel;

    public FollowHandler(boolean cancel) {
        this.cancel = cancel;
    }

    @Override
    public JSONObject handle(ApiRequest request, ServerData data) throws ApiException, JSONException {
        String authorId = request.require("user_id");
        JSONObject author = data.user(authorId);
        if (author == null) {
            throw new ApiException(ApiException.NOT_FOUND, "user not found: " + authorId);
        }
        boolean changed = cancel ? data.unfollow(request.userId(), authorId) : data.follow(request.userId(), authorId);
        JSONObject info = new JSONObject();
        info.put("user_id", authorId);
        info.put("name", author.optString("name"));
        info.put("description", author.optString("description"));
        info.put("avatar_url", request.baseUrl + "/image/avatar_" + authorId + ".png");
        info.put("fans_count", data.fansCount(author));
        info.put("follow_count", author.optInt("follow_count"));
        info.put("is_followed", data.isFollowing(request.userId(), authorId));
        JSONObject content = new JSONObject();
        content.put("create", changed);
        content.put("user_info", info);
        return new JSONObject().put("data", content);
    }
}
