// Stand-in for outside code: part of the SDK's backend (a local replacement server for tests and the example).
package com.bytedance.sdk.dp.stubs.server;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Block ({@code /data/user/block/v1/}) and cancel block ({@code /data/user/block/cancel/v1/}) of
 * the author {@code user_id} for the requesting user. {@code create} tells whether this request
 * changed anything; {@code block} is the state afterwards. A blocked author's items leave the
 * user's later lists.
 */
public class BlockHandler implements ApiHandler {

    private final boolean cancel;

    public BlockHandler(boolean cancel) {
        this.cancel = cancel;
    }

    @Override
    public JSONObject handle(ApiRequest request, ServerData data) throws ApiException, JSONException {
        String authorId = request.require("user_id");
        if (data.user(authorId) == null) {
            throw new ApiException(ApiException.NOT_FOUND, "user not found: " + authorId);
        }
        boolean changed;
        String description;
        if (cancel) {
            changed = data.unblock(request.userId(), authorId);
            description = changed ? "unblocked" : "not blocked";
        } else {
            changed = data.block(request.userId(), authorId);
            description = changed ? "blocked" : "already blocked";
        }
        JSONObject content = new JSONObject();
        content.put("create", changed);
        content.put("description", description);
        content.put("block", data.isBlocked(request.userId(), authorId));
        content.put("user_id", authorId);
        return new JSONObject().put("data", content);
    }
}
