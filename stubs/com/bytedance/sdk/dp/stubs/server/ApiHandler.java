// Stand-in for outside code: part of the SDK's backend (a local replacement server for tests and the example).
package com.bytedance.sdk.dp.stubs.server;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One API endpoint of the server. It gets an authenticated, decrypted request and returns the
 * fields of a successful answer (the envelope's code, msg and req_id are added around them), or
 * throws {@link ApiException} to refuse.
 */
public interface ApiHandler {

    JSONObject handle(ApiRequest request, ServerData data) throws ApiException, JSONException;
}
