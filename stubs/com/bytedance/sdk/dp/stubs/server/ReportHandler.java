// Stand-in for outside code: part of the SDK's backend (a local replacement server for tests and the example).
package com.bytedance.sdk.dp.stubs.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The video feed's report and share endpoints:
 * <ul>
 * <li>{@code /data/report/v1/}: a report of the known video {@code group_id} for
 * {@code report_type} (301-306, or 321 "other"); "other" needs {@code report_desc}, 306
 * (copyright) an http(s) {@code report_link}. Each accepted report is kept, in order
 * ({@link #reports()}).</li>
 * <li>{@code /data/share/link/v1/}: the share channels of a video's {@code share_url} (this
 * server's {@code /share/<group_id>}): {@code data} lists {channel, url}, the channel asked for
 * ({@code channel}, default copy_link) first, each url tagged with its channel and the user.</li>
 * </ul>
 */
public class ReportHandler implements ApiHandler {

    private static final List<Integer> TYPES = Arrays.asList(301, 302, 303, 304, 305, 306, 321);
    private static final String[] CHANNELS = {"copy_link", "wechat", "qq"};

    private final boolean share;
    private final List<JSONObject> reports = new ArrayList<>();

    ReportHandler(boolean share) {
        this.share = share;
    }

    /** Serves the endpoints above on the server; returns the report endpoint's handler. */
    public static ReportHandler register(LocalServer server) {
        ReportHandler report = new ReportHandler(false);
        server.registerContent("/data/report/v1/", report);
        server.registerContent("/data/share/link/v1/", new ReportHandler(true));
        return report;
    }

    /** The reports taken so far, oldest first: user_id, group_id, report_type, report_desc, report_link. */
    public synchronized List<JSONObject> reports() {
        return new ArrayList<>(reports);
    }

    @Override
    public JSONObject handle(ApiRequest request, ServerData data) throws ApiException, JSONException {
        return share ? shareLinks(request, data) : report(request, data);
    }

    private JSONObject report(ApiRequest request, ServerData data) throws ApiException, JSONException {
        long groupId = request.longParam("group_id", 0);
        if (groupId <= 0) {
            throw new ApiException(ApiException.MISSING_PARAM, "missing parameter: group_id");
        }
        if (data.video(groupId) == null) {
            throw new ApiException(ApiException.NOT_FOUND, "video not found: " + groupId);
        }
        int type = request.intParam("report_type", 0);
        if (!TYPES.contains(type)) {
            throw new ApiException(ApiException.BAD_PARAM, "bad parameter: report_type");
        }
        String desc = request.param("report_desc");
        String link = request.param("report_link");
        if (type == 321 && (desc == null || desc.trim().isEmpty())) {
            throw new ApiException(ApiException.MISSING_PARAM, "missing parameter: report_desc");
        }
        if (type == 306 && (link == null || !link.matches("(?i)https?://\\S+"))) {
            throw new ApiException(ApiException.BAD_PARAM, "bad parameter: report_link");
        }
        JSONObject report = new JSONObject().put("user_id", request.userId()).put("group_id", groupId)
                .put("report_type", type).put("report_desc", desc).put("report_link", link);
        synchronized (this) {
            reports.add(report);
        }
        return null;
    }

    private JSONObject shareLinks(ApiRequest request, ServerData data) throws ApiException, JSONException {
        String shareUrl = request.require("share_url");
        String prefix = request.baseUrl + "/share/";
        long groupId = 0;
        if (shareUrl.startsWith(prefix)) {
            try {
                groupId = Long.parseLong(shareUrl.substring(prefix.length()));
            } catch (NumberFormatException ignored) {
                groupId = 0;
            }
        }
        if (groupId <= 0 || data.video(groupId) == null) {
            throw new ApiException(ApiException.NOT_FOUND, "no video shared at: " + shareUrl);
        }
        String first = request.param("channel");
        JSONArray channels = new JSONArray();
        if (first != null && Arrays.asList(CHANNELS).contains(first)) {
            channels.put(channel(shareUrl, first, request.userId()));
        }
        for (String channel : CHANNELS) {
            if (!channel.equals(first)) {
                channels.put(channel(shareUrl, channel, request.userId()));
            }
        }
        return new JSONObject().put("data", channels);
    }

    private static JSONObject channel(String shareUrl, String channel, String userId) throws JSONException {
        return new JSONObject().put("channel", channel)
                .put("url", shareUrl + "?share_channel=" + channel + "&share_uid=" + userId);
    }
}
