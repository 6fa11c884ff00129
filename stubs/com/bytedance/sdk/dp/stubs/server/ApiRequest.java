// Stand-in for outside code: part of the SDK's backend (a local replacement server for tests and the example).
package com.bytedance.sdk.dp.stubs.server;

import java.util.Map;

/**
 * One decoded API request: its path, query and (decrypted) form params, the Salt it came with,
 * the server's base URL, and, once authenticated, the partner and token it was made with.
 */
public final class ApiRequest {

    public final String path;
    public final Map<String, String> query;
    public final Map<String, String> form;
    public final String salt;
    public final String baseUrl;
    public ServerData.Partner partner;
    public ServerData.Token token;

    ApiRequest(String path, Map<String, String> query, Map<String, String> form, String salt, String baseUrl) {
        this.path = path;
        this.query = query;
        this.form = form;
        this.salt = salt;
        this.baseUrl = baseUrl;
    }

    /** A param from the form, else from the query, else null; empty values count as absent. */
    public String param(String name) {
        String value = form.get(name);
        if (value == null || value.isEmpty()) {
            value = query.get(name);
        }
        return value == null || value.isEmpty() ? null : value;
    }

    public String require(String name) throws ApiException {
        String value = param(name);
        if (value == null) {
            throw new ApiException(ApiException.MISSING_PARAM, "missing parameter: " + name);
        }
        return value;
    }

    public int intParam(String name, int def) throws ApiException {
        String value = param(name);
        if (value == null) {
            return def;
        }
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            throw new ApiException(ApiException.BAD_PARAM, "bad parameter: " + name);
        }
    }

    public long longParam(String name, long def) throws ApiException {
        String value = param(name);
        if (value == null) {
            return def;
        }
        try {
            return Long.parseLong(value);
        } catch (NumberFormatException e) {
            throw new ApiException(ApiException.BAD_PARAM, "bad parameter: " + name);
        }
    }

    /** The user the request's token belongs to. */
    public String userId() {
        return token == null ? null : token.userId;
    }
}
