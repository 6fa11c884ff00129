package com.bytedance.sdk.dp.proguard.settingscore;

import android.content.Context;
import android.text.TextUtils;

import com.bytedance.sdk.dp.proguard.net.HttpClient;
import com.bytedance.sdk.dp.utils.LG;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * Fetches the video settings from the settings server: a JSON POST of the params reported so far
 * (the app and module facts under {@link #PARAMS_KEY}) to the server set with {@link #setHost},
 * answered with {@code {code, data}}; the data of a {@code code 0} answer goes to
 * {@link SettingsStore}. It fetches once enabled, and again whenever the params change while
 * enabled, on its own thread.
 */
public class SettingsClient {

    public static final String PARAMS_KEY = "params";

    private static final String TAG = "SettingsClient";
    private static final MediaType JSON_TYPE = MediaType.parse("application/json; charset=utf-8");

    private static volatile String sHost;
    private static SettingsClient instance;

    private final Context context;
    private final Map<String, Object> params = new HashMap<>();
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private volatile boolean enabled;
    private volatile boolean debug;

    public static synchronized SettingsClient getInstance(Context context) {
        if (instance == null) {
            instance = new SettingsClient(context);
        }
        return instance;
    }

    private SettingsClient(Context context) {
        this.context = context;
    }

    /** The settings endpoint's URL. */
    public static void setHost(String host) {
        sHost = host;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        if (enabled) {
            fetch();
        }
    }

    /** Merges the params into those reported; fetches again when enabled. */
    public void updateParams(Map<String, Object> update) {
        synchronized (params) {
            params.putAll(update);
        }
        if (enabled) {
            fetch();
        }
    }

    private void fetch() {
        final JSONObject body;
        synchronized (params) {
            if (params.isEmpty()) {
                return;
            }
            body = new JSONObject(params);
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                request(body);
            }
        });
    }

    private void request(JSONObject body) {
        String url = sHost;
        if (TextUtils.isEmpty(url)) {
            LG.e(TAG, "no settings server set");
            return;
        }
        try {
            Request request = new Request.Builder().url(url)
                    .post(RequestBody.create(JSON_TYPE, body.toString())).build();
            try (Response response = HttpClient.getInstance().getOkHttpClient().newCall(request).execute()) {
                String text = response.body().string();
                if (debug) {
                    LG.d(TAG, "settings answer " + response.code() + ": " + text);
                }
                JSONObject answer = new JSONObject(text);
                JSONObject data = answer.optJSONObject("data");
                if (!response.isSuccessful() || answer.optInt("code", -1) != 0 || data == null) {
                    LG.e(TAG, "settings refused: " + answer.optString("msg"));
                    return;
                }
                SettingsStore.getInstance(context).update(data);
            }
        } catch (Exception e) {
            LG.e(TAG, "settings fetch failed: " + e);
        }
    }
}
