// Stand-in for outside code: part of the SDK's backend (a local replacement server for tests and the example).
package com.bytedance.sdk.dp.stubs.server;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * New content for the user ({@code /data/feed/update/count/v1/}): {@code data{count, content}},
 * the videos the user may see that were published after the newest one the previous check
 * counted (all of them at the first check), and the text to show for them (empty at 0).
 */
public class UpdateCountHandler implements ApiHandler {

    private final Map<String, Long> seenUpTo = new HashMap<>();

    @Override
    public JSONObject handle(ApiRequest request, ServerData data) throws ApiException, JSONException {
        String user = request.userId();
        int count = 0;
        synchronized (this) {
            Long seen = seenUpTo.get(user);
            long newest = seen == null ? Long.MIN_VALUE : seen;
            for (JSONObject video : data.videos()) {
                long published = video.optLong("publish_time");
                if (data.isVisible(user, video) && (seen == null || published > seen)) {
                    count++;
                    newest = Math.max(newest, published);
                }
            }
            if (newest != Long.MIN_VALUE) {
                seenUpTo.put(user, newest);
            }
        }
        JSONObject answer = new JSONObject();
        answer.put("count", count);
        answer.put("content", count > 0 ? "有" + count + "条新视频" : "");
        return new JSONObject().put("data", answer);
    }
}
