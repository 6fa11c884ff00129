// Stand-in for outside code: part of the SDK's backend (a local replacement server for tests and the example).
package com.bytedance.sdk.dp.stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONObject;

/**
 * Serves an {@link ApiHandler} the way the SDK's backend speaks: a form POST whose body is
 * encrypted under its {@code Salt} header, answered with JSON encrypted under a fresh salt (sent
 * back in the answer's {@code Salt} header) and the server time in a {@code timestamp} header.
 *
 * <p>Content endpoints ({@link #content}) are checked first: partner, nonce, timestamp, signature
 * (over nonce, the partner's secure key and timestamp), a nonce not seen before, and a live access
 * token of the partner; the answer envelope is {@code code}/{@code msg}/{@code req_id}. Account
 * endpoints ({@link #account}) check their own params and answer with {@code ret}/{@code msg}.
 */
public final class SignedApi implements HttpHandler {

    private static final AtomicLong REQ_COUNTER = new AtomicLong();

    private final ApiHandler handler;
    private final boolean contentAuth;
    private final LocalServer server;

    private SignedApi(LocalServer server, ApiHandler handler, boolean contentAuth) {
        this.server = server;
        this.handler = handler;
        this.contentAuth = contentAuth;
    }

    public static SignedApi content(LocalServer server, ApiHandler handler) {
        return new SignedApi(server, handler, true);
    }

    public static SignedApi account(LocalServer server, ApiHandler handler) {
        return new SignedApi(server, handler, false);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            if (!"POST".equalsIgnoreCase(exchange.getRequestMethod())) {
                LocalServer.sendPlain(exchange, 405, "POST only");
                return;
            }
            String salt = exchange.getRequestHeaders().getFirst("Salt");
            byte[] body = readAll(exchange.getRequestBody());
            String formText;
            try {
                formText = salt == null || salt.isEmpty() ? new String(body, "UTF-8") : Protocol.decryptBody(body, salt);
            } catch (IllegalArgumentException e) {
                LocalServer.sendPlain(exchange, 400, "body does not decrypt");
                return;
            }
            ApiRequest request = new ApiRequest(exchange.getRequestURI().getPath(),
                    Protocol.parseForm(exchange.getRequestURI().getRawQuery()), Protocol.parseForm(formText), salt,
                    server.getBaseUrl());
            JSONObject answer = answer(request);
            reply(exchange, answer, salt != null && !salt.isEmpty());
        } catch (Exception e) {
            LocalServer.sendPlain(exchange, 500, String.valueOf(e));
        }
    }

    private JSONObject answer(ApiRequest request) throws Exception {
        String codeKey = contentAuth ? "code" : "ret";
        JSONObject answer = new JSONObject();
        answer.put("req_id", "req" + server.getData().nowSeconds() + "_" + REQ_COUNTER.incrementAndGet());
        try {
            if (contentAuth) {
                authenticate(request, server.getData());
            }
            JSONObject fields = handler.handle(request, server.getData());
            answer.put(codeKey, 0);
            answer.put("msg", "success");
            if (fields != null) {
                Iterator<String> keys = fields.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    answer.put(key, fields.get(key));
                }
            }
        } catch (ApiException e) {
            answer.put(codeKey, e.code);
            answer.put("msg", e.getMessage());
        }
        return answer;
    }

    /**
     * The checks every content request passes, in the order a failure is reported.
     */
    static void authenticate(ApiRequest request, ServerData data) throws ApiException {
        String partnerId = request.require("partner");
        String nonce = request.require("nonce");
        String timestamp = request.require("timestamp");
        String signature = request.require("signature");
        String accessToken = request.require("access_token");
        ServerData.Partner partner = data.partner(partnerId);
        if (partner == null) {
            throw new ApiException(ApiException.UNKNOWN_PARTNER, "unknown partner: " + partnerId);
        }
        checkTimestamp(timestamp, data);
        if (!Protocol.signatureMatches(Protocol.sign(nonce, partner.secureKey, timestamp), signature)) {
            throw new ApiException(ApiException.BAD_SIGNATURE, "signature invalid");
        }
        if (!data.useNonce(partnerId, nonce)) {
            throw new ApiException(ApiException.NONCE_REUSED, "nonce already used");
        }
        ServerData.Token token = data.validToken(accessToken);
        if (token == null || !token.partner.equals(partnerId)) {
            throw new ApiException(ApiException.BAD_TOKEN, "access_token invalid or expired");
        }
        request.partner = partner;
        request.token = token;
    }

    static void checkTimestamp(String timestamp, ServerData data) throws ApiException {
        long ts;
        try {
            ts = Long.parseLong(timestamp);
        } catch (NumberFormatException e) {
            throw new ApiException(ApiException.BAD_TIMESTAMP, "timestamp invalid");
        }
        if (Math.abs(data.nowSeconds() - ts) > data.getClockSkewSeconds()) {
            throw new ApiException(ApiException.BAD_TIMESTAMP, "timestamp out of range");
        }
    }

    private void reply(HttpExchange exchange, JSONObject answer, boolean encrypt) throws IOException {
        byte[] bytes;
        if (encrypt) {
            String salt = Protocol.newSalt();
            exchange.getResponseHeaders().set("Salt", salt);
            bytes = Protocol.encryptBody(answer.toString(), salt);
        } else {
            bytes = answer.toString().getBytes("UTF-8");
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.getResponseHeaders().set("timestamp", String.valueOf(server.getData().nowSeconds()));
        exchange.sendResponseHeaders(200, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

}
