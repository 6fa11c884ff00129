package com.bytedance.sdk.dp.proguard.model;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * TNC's domain config: which hosts are replaced by which (a value may carry a port), and how many
 * failed requests, on how many hosts and paths, make TNC fetch the config again.
 */
public class HostConfig {

    public Map<String, String> hostReplaceMap = new HashMap<>();

    /** Request failures (no answer). */
    public int errorCountThreshold = 10;
    public int errorHostThreshold = 1;
    public int errorPathThreshold = 1;

    /** Answers with an HTTP error status. */
    public int responseErrorCountThreshold = 10;
    public int responseErrorHostThreshold = 1;
    public int responseErrorPathThreshold = 1;

    /**
     * Reads the config from the "data" object of a get_domains answer; absent thresholds keep
     * their defaults.
     */
    public static HostConfig parse(JSONObject data) {
        HostConfig config = new HostConfig();
        if (data == null) {
            return config;
        }
        JSONObject map = data.optJSONObject("host_replace_map");
        if (map != null) {
            Iterator<String> keys = map.keys();
            while (keys.hasNext()) {
                String host = keys.next();
                String target = map.optString(host, null);
                if (target != null) {
                    config.hostReplaceMap.put(host, target);
                }
            }
        }
        config.errorCountThreshold = data.optInt("error_count_threshold", config.errorCountThreshold);
        config.errorHostThreshold = data.optInt("error_host_threshold", config.errorHostThreshold);
        config.errorPathThreshold = data.optInt("error_path_threshold", config.errorPathThreshold);
        config.responseErrorCountThreshold = data.optInt("response_error_count_threshold",
                config.responseErrorCountThreshold);
        config.responseErrorHostThreshold = data.optInt("response_error_host_threshold",
                config.responseErrorHostThreshold);
        config.responseErrorPathThreshold = data.optInt("response_error_path_threshold",
                config.responseErrorPathThreshold);
        return config;
    }
}
