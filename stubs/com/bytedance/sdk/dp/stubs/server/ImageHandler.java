// Stand-in for outside code: part of the SDK's backend (a local replacement server for tests and the example).
package com.bytedance.sdk.dp.stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;

/**
 * Placeholder images ({@code GET /image/<name>.png}): a solid PNG whose colour follows from the
 * name, so different covers and avatars look different. Query {@code w} and {@code h} set the
 * size (8 to 512, default 72 x 128).
 */
public class ImageHandler implements HttpHandler {

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String name = path.substring(path.lastIndexOf('/') + 1);
        if (!name.endsWith(".png") || name.length() <= 4) {
            LocalServer.sendPlain(exchange, 404, "no such image");
            return;
        }
        java.util.Map<String, String> query = Protocol.parseForm(exchange.getRequestURI().getRawQuery());
        int width = size(query.get("w"), 72);
        int height = size(query.get("h"), 128);
        int hash = name.hashCode();
        // Mid-range channels keep every colour visible on light and dark screens.
        int rgb = ((64 + ((hash >> 16) & 0x7f)) << 16) | ((64 + ((hash >> 8) & 0x7f)) << 8) | (64 + (hash & 0x7f));
        LocalServer.send(exchange, 200, "image/png", Png.solid(width, height, rgb));
    }

    private static int size(String value, int def) {
        try {
            return value == null ? def : Math.max(8, Math.min(512, Integer.parseInt(value)));
        } catch (NumberFormatException e) {
            return def;
        }
    }
}
