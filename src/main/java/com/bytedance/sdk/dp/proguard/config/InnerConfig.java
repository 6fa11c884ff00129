package com.bytedance.sdk.dp.proguard.config;

import android.content.Context;

import com.bytedance.sdk.dp.proguard.url.UrlProvider;
import com.bytedance.sdk.dp.utils.LG;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONObject;

/**
 * The SDK's config file: a JSON object with the keys site_id, partner, secure_key and app_id. The
 * path names a file; when no such file exists it is read as an asset path of the app. A file that
 * cannot be read or parsed leaves no config.
 */
public class InnerConfig {

    private static final String TAG = "InnerConfig";

    private volatile Config config;
    private volatile String configPath;
    private volatile Context context;

    private static final class Holder {
        private static final InnerConfig INSTANCE = new InnerConfig();
    }

    public static InnerConfig getInstance() {
        return Holder.INSTANCE;
    }

    /** Reads and parses the config file at path; on failure getConfig() returns null. */
    public void parse(Context context, String path) {
        this.context = context;
        this.configPath = path;
        this.config = read(context, path);
        if (config != null && config.baseUrl != null) {
            UrlProvider.setBaseUrl(config.baseUrl);
        }
    }

    /** The parsed config, or null when the last parse failed. */
    public Config getConfig() {
        return config;
    }

    /** The path given to the last parse. */
    public String getConfigPath() {
        return configPath;
    }

    /**
     * Reads the config file again, so a file the host changed since init is taken up; a file that
     * no longer parses keeps the config there is.
     */
    public void update() {
        if (context == null || configPath == null) {
            return;
        }
        Config fresh = read(context, configPath);
        if (fresh != null) {
            config = fresh;
            if (fresh.baseUrl != null) {
                UrlProvider.setBaseUrl(fresh.baseUrl);
            }
            LG.d(TAG, "config updated: " + fresh);
        }
    }

    private static Config read(Context context, String path) {
        try {
            JSONObject json = new JSONObject(readText(context, path));
            Config parsed = new Config();
            parsed.siteId = json.optString("site_id", null);
            parsed.partner = json.optString("partner", null);
            parsed.secureKey = json.optString("secure_key", null);
            parsed.appId = json.has("app_id") ? json.get("app_id").toString() : null;
            parsed.baseUrl = json.optString("base_url", null);
            return parsed;
        } catch (Exception e) {
            LG.e(TAG, "config file " + path + " not readable", e);
            return null;
        }
    }

    private static String readText(Context context, String path) throws IOException {
        File file = new File(path);
        InputStream in = file.isFile() ? new FileInputStream(file) : context.getAssets().open(path);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }

    /** The values of the config file. */
    public static class Config {
        public String siteId;
        public String partner;
        public String secureKey;
        public String appId;
        /** The content server every URL is built on (the one setting added: points the SDK at a server). */
        public String baseUrl;

        /** The values, with all but the last four characters of the secure key masked. */
        @Override
        public String toString() {
            return "Config{site_id=" + siteId + ", partner=" + partner + ", secure_key=" + mask(secureKey)
                    + ", app_id=" + appId + "}";
        }

        private static String mask(String value) {
            if (value == null || value.length() <= 4) {
                return value == null ? null : "****";
            }
            return "****" + value.substring(value.length() - 4);
        }
    }
}
