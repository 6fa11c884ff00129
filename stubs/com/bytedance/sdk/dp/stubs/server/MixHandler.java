// Stand-in for outside code: part of the SDK's backend (a local replacement server for tests and the example).
package com.bytedance.sdk.dp.stubs.server;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The mix endpoint ({@code /data/mix/list/v1/}). With {@code platform_source=2} it pages the
 * episodes of {@code mix_id} (or, without one, of every mix of {@code user_id}) in episode order;
 * with {@code platform_source=1} it pages the mixes of {@code user_id} as {mix_id, mix_name,
 * total}. Episodes the user disliked and everything by an author the user blocked are left out.
 * Paging: {@code cursor} is the offset, {@code count} the page size (1 to 50, default 10).
 */
public class MixHandler implements ApiHandler {

    @Override
    public JSONObject handle(ApiRequest request, ServerData data) throws ApiException, JSONException {
        int cursor = Math.max(0, request.intParam("cursor", 0));
        int count = Math.min(50, Math.max(1, request.intParam("count", 10)));
        int source = request.intParam("platform_source", 2);
        String userId = request.userId();
        JSONArray all = new JSONArray();
        if (source == 1) {
            String authorId = request.require("user_id");
            if (data.user(authorId) == null) {
                throw new ApiException(ApiException.NOT_FOUND, "user not found: " + authorId);
            }
            if (!data.isBlocked(userId, authorId)) {
                for (JSONObject mix : data.mixesOf(authorId)) {
                    int total = 0;
                    for (JSONObject video : data.episodes(mix.getLong("mix_id"))) {
                        if (data.isVisible(userId, video)) {
                            total++;
                        }
                    }
                    all.put(new JSONObject().put("mix_id", mix.getLong("mix_id"))
                            .put("mix_name", mix.optString("title")).put("total", total));
                }
            }
        } else if (source == 2) {
            List<JSONObject> episodes = new ArrayList<>();
            long mixId = request.longParam("mix_id", 0);
            if (mixId > 0) {
                if (data.mix(mixId) == null) {
                    throw new ApiException(ApiException.NOT_FOUND, "mix not found: " + mixId);
                }
                episodes.addAll(data.episodes(mixId));
            } else {
                String authorId = request.param("user_id");
                if (authorId == null) {
                    throw new ApiException(ApiException.MISSING_PARAM, "missing parameter: mix_id or user_id");
                }
                for (JSONObject mix : data.mixesOf(authorId)) {
                    episodes.addAll(data.episodes(mix.getLong("mix_id")));
                }
            }
            for (JSONObject video : episodes) {
                if (data.isVisible(userId, video)) {
                    all.put(data.item(video, request.baseUrl, userId));
                }
            }
        } else {
            throw new ApiException(ApiException.BAD_PARAM, "bad parameter: platform_source");
        }
        JSONArray page = new JSONArray();
        for (int i = cursor; i < all.length() && page.length() < count; i++) {
            page.put(all.get(i));
        }
        int next = cursor + page.length();
        return new JSONObject().put("total", all.length()).put("cursor", next)
                .put("has_more", next < all.length()).put("data", page);
    }
}
