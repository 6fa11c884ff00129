package com.bytedance.sdk.dp.proguard.settingscore;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.bytedance.sdk.dp.utils.LG;

import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The video settings last fetched from the settings server, kept in the app's preferences so they
 * are there at the next start before any fetch. {@link #settingsJson} is null until settings are
 * known; listeners are told of each update.
 */
public class SettingsStore {

    public static final int NOTIFY_UPDATED = 0;

    private static final String TAG = "SettingsStore";
    private static final String SP_NAME = "dpsdk_video_settings";
    private static final String KEY_SETTINGS = "settings";

    private static SettingsStore instance;

    public volatile JSONObject settingsJson;

    private final SharedPreferences preferences;
    private final CopyOnWriteArrayList<SettingsNotifyListener> listeners = new CopyOnWriteArrayList<>();
    private volatile boolean debug;

    /**
     * @throws JSONException when the kept settings do not parse
     */
    public static synchronized SettingsStore getInstance(Context context) throws JSONException {
        if (instance == null) {
            instance = new SettingsStore(context);
        }
        return instance;
    }

    private SettingsStore(Context context) throws JSONException {
        preferences = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        String kept = preferences.getString(KEY_SETTINGS, null);
        settingsJson = TextUtils.isEmpty(kept) ? null : new JSONObject(kept);
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public void addListener(SettingsNotifyListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /** Keeps new settings from the server and tells the listeners. */
    void update(JSONObject settings) {
        settingsJson = settings;
        preferences.edit().putString(KEY_SETTINGS, settings.toString()).apply();
        if (debug) {
            LG.d(TAG, "settings stored: " + settings);
        }
        for (SettingsNotifyListener listener : listeners) {
            listener.oNotify(NOTIFY_UPDATED);
        }
    }
}
