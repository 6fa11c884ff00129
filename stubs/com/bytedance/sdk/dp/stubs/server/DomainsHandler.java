// Stand-in for outside code: part of the SDK's backend (a local replacement server for tests and the example).
package com.bytedance.sdk.dp.stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * TNC's domain config ({@code GET /get_domains/v4/}), asked for by app id ({@code aid} or
 * {@code sdk_app_id}) on {@code device_platform=android}. The answer is {@code message:"success"}
 * and the data file's TNC config, with {@code $SELF} in the host replacement map replaced by the
 * server's own host and port; a request without an app id or from another platform gets
 * {@code message:"error"}.
 */
public class DomainsHandler implements HttpHandler {

    private final LocalServer server;

    public DomainsHandler(LocalServer server) {
        this.server = server;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            Map<String, String> query = Protocol.parseForm(exchange.getRequestURI().getRawQuery());
            String appId = query.containsKey("aid") ? query.get("aid") : query.get("sdk_app_id");
            JSONObject answer = new JSONObject();
            if (!"GET".equalsIgnoreCase(exchange.getRequestMethod())) {
                LocalServer.sendPlain(exchange, 405, "GET only");
                return;
            }
            if (appId == null || appId.isEmpty() || !"android".equals(query.get("device_platform"))) {
                answer.put("message", "error");
                answer.put("reason", "aid or sdk_app_id and device_platform=android required");
            } else {
                JSONObject config = new JSONObject(server.getData().tncConfig().toString());
                JSONObject map = config.optJSONObject("host_replace_map");
                if (map != null) {
                    JSONObject resolved = new JSONObject();
                    Iterator<String> keys = map.keys();
                    while (keys.hasNext()) {
                        String host = keys.next();
                        resolved.put(host, map.getString(host).replace("$SELF", server.getAuthority()));
                    }
                    config.put("host_replace_map", resolved);
                }
                answer.put("message", "success");
                answer.put("data", config);
            }
            LocalServer.send(exchange, 200, "application/json", answer.toString().getBytes("UTF-8"));
        } catch (Exception e) {
            LocalServer.sendPlain(exchange, 500, String.valueOf(e));
        }
    }
}
