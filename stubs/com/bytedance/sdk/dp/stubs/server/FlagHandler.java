// Stand-in for outside code: part of the SDK's backend (a local replacement server for tests and the example).
package com.bytedance.sdk.dp.stubs.server;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The partner's feature flag ({@code /data/partner/flag/v1/}): {@code data{enable}}, true when the
 * data file's {@code partner_flags} turns it on for the request's partner.
 */
public class FlagHandler implements ApiHandler {

    @Override
    public JSONObject handle(ApiRequest request, ServerData data) throws ApiException, JSONException {
        Object flags = data.section("partner_flags");
        boolean enable = flags instanceof JSONObject && ((JSONObject) flags).optBoolean(request.partner.id, false);
        return new JSONObject().put("data", new JSONObject().put("enable", enable));
    }
}
