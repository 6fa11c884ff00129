// Stand-in for outside code: part of the SDK's backend (a local replacement server for tests and the example).
package com.bytedance.sdk.dp.stubs.server;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Dislike ({@code /data/dislike/v1/}): {@code action=dislike} with the {@code item_id} of a known
 * item; the item leaves the user's later lists.
 */
public class DislikeHandler implements ApiHandler {

    @Override
    public JSONObject handle(ApiRequest request, ServerData data) throws ApiException, JSONException {
        if (!"dislike".equals(request.require("action"))) {
            throw new ApiException(ApiException.BAD_PARAM, "bad parameter: action");
        }
        long itemId = request.longParam("item_id", 0);
        if (itemId <= 0) {
            throw new ApiException(ApiException.MISSING_PARAM, "missing parameter: item_id");
        }
        if (data.video(itemId) == null && NewsHandler.record(data, itemId) == null) {
            throw new ApiException(ApiException.NOT_FOUND, "item not found: " + itemId);
        }
        data.dislike(request.userId(), itemId);
        return null;
    }
}
