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
        JSONObject content = new JSONObject();
        content.put("create", changed);
        content.put("user_info", ProfileHandler.authorInfo(data, authorId, request.userId(), request.baseUrl));
        return new JSONObject().put("data", content);
    }
}
