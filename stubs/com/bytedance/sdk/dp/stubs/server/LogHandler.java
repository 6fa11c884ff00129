// Stand-in for outside code: part of the SDK's backend (a local replacement server for tests and the example).
package com.bytedance.sdk.dp.stubs.server;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Event log batches ({@code /service/log/batch/v1/}): {@code log_type} (sdk or host) and
 * {@code data}, the batch JSON encrypted under the partner's secure key, as Base64. A batch must
 * decrypt, be of the type it is sent as, and hold at least one event, each with a name; it is
 * kept with the partner, the token's user and the host's user id the request carried
 * ({@code host_user_id}), and the answer says how many events and batches the server now holds.
 */
public class LogHandler implements ApiHandler {

    private final List<JSONObject> batches = new ArrayList<>();
    private int eventCount;

    @Override
    public JSONObject handle(ApiRequest request, ServerData data) throws ApiException, JSONException {
        String type = request.require("log_type");
        if (!"sdk".equals(type) && !"host".equals(type)) {
            throw new ApiException(ApiException.BAD_PARAM, "bad parameter: log_type");
        }
        JSONObject batch;
        try {
            batch = new JSONObject(Protocol.decryptBody(request.require("data").getBytes(StandardCharsets.UTF_8),
                    request.partner.secureKey));
        } catch (IllegalArgumentException | JSONException e) {
            throw new ApiException(ApiException.BAD_PARAM, "data does not decrypt under the partner's key");
        }
        if (!type.equals(batch.optString("log_type"))) {
            throw new ApiException(ApiException.BAD_PARAM, "batch is not of log_type " + type);
        }
        JSONArray events = batch.optJSONArray("events");
        if (events == null || events.length() == 0) {
            throw new ApiException(ApiException.BAD_PARAM, "batch without events");
        }
        for (int i = 0; i < events.length(); i++) {
            JSONObject event = events.optJSONObject(i);
            if (event == null || event.optString("event").isEmpty()) {
                throw new ApiException(ApiException.BAD_PARAM, "event " + i + " without a name");
            }
        }
        batch.put("partner", request.partner.id);
        batch.put("user_id", request.userId());
        String hostUser = request.param("host_user_id");
        if (hostUser != null) {
            batch.put("host_user_id", hostUser);
        }
        JSONObject answer = new JSONObject();
        synchronized (this) {
            batches.add(batch);
            eventCount += events.length();
            answer.put("received", events.length());
            answer.put("events", eventCount);
            answer.put("batches", batches.size());
        }
        return new JSONObject().put("data", answer);
    }

    /** The batches taken so far, oldest first. */
    public synchronized List<JSONObject> batches() {
        return new ArrayList<>(batches);
    }
}
