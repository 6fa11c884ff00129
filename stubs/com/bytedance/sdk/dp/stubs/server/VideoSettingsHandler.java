// Stand-in for outside code: the video engine's settings server (a local replacement for tests and the example).
package com.bytedance.sdk.dp.stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Video engine settings ({@code /vod/settings/v1/}): a JSON POST {@code {params{aid, app_name,
 * region, vod_v, ...}}} answered with {@code {code, msg, data}}. The data is the data file's
 * {@code video_settings.base}, overlaid with the entry of the reported region, and
 * {@code bytevc1_enable} 1 only for an engine version ({@code vod_v}) of at least
 * {@code bytevc1_min_vod_v}. A request without a numeric {@code aid} or an {@code app_name} is
 * refused with code 22.
 */
public class VideoSettingsHandler implements HttpHandler {

    private final LocalServer server;

    public VideoSettingsHandler(LocalServer server) {
        this.server = server;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        JSONObject answer = new JSONObject();
        try {
            if (!"POST".equalsIgnoreCase(exchange.getRequestMethod())) {
                LocalServer.sendPlain(exchange, 405, "POST only");
                return;
            }
            JSONObject params = new JSONObject(new String(SignedApi.readAll(exchange.getRequestBody()),
                    StandardCharsets.UTF_8)).optJSONObject("params");
            if (params == null || params.optLong("aid", 0) <= 0 || params.optString("app_name").isEmpty()) {
                answer.put("code", ApiException.MISSING_PARAM).put("msg", "missing parameter: aid or app_name");
            } else {
                answer.put("code", 0).put("msg", "success").put("data", settings(params));
            }
        } catch (JSONException e) {
            try {
                answer.put("code", ApiException.BAD_PARAM).put("msg", "body is not JSON");
            } catch (JSONException ignore) {
            }
        }
        LocalServer.send(exchange, 200, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    private JSONObject settings(JSONObject params) throws JSONException {
        JSONObject section = (JSONObject) server.getData().section("video_settings");
        JSONObject out = new JSONObject();
        copy(section.getJSONObject("base"), out);
        JSONObject region = section.getJSONObject("regions").optJSONObject(params.optString("region"));
        if (region != null) {
            copy(region, out);
        }
        out.put("bytevc1_enable", params.optInt("vod_v", 0) >= section.getInt("bytevc1_min_vod_v") ? 1 : 0);
        return out;
    }

    private static void copy(JSONObject from, JSONObject to) throws JSONException {
        for (Iterator<String> keys = from.keys(); keys.hasNext(); ) {
            String key = keys.next();
            to.put(key, from.get(key));
        }
    }
}
