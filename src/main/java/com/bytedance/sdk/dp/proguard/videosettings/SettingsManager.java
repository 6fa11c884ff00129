/*
 * Fetches remote video settings and passes them to registered listeners. scheduleInit waits 3000
 * ms on the main thread and, if the app log client has no device id yet, waits further for one. It
 * then creates the singleton, posts app and module version parameters and enables the settings
 * client. The singleton registers with the settings store, and a store notification with code 0
 * copies the store's JSON into the shared static settings and calls every listener. The listener
 * list and settings are guarded by the class lock, and a listener added after settings exist is
 * called with them at once.
 */
package com.bytedance.sdk.dp.proguard.videosettings;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.bytedance.pangle.transform.ZeusTransformUtils;
import com.bytedance.sdk.dp.proguard.log.Logger;
import com.bytedance.sdk.dp.proguard.url.UrlProvider;
import com.pandora.common.env.Env;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingsManager implements com.bytedance.sdk.dp.proguard.settingscore.SettingsNotifyListener {
    private static String TAG = "TTVideoSettingManager";
    /**
     * Kept free of duplicates by the contains check in addListener; nothing in this class removes
     * entries.
     */
    private static ArrayList<SettingsListener> listeners = new ArrayList();
    /**
     * Latest JSON taken from the store; null until the first code-0 notification, and replayed to
     * listeners added later.
     */
    private static JSONObject settings = null;

    private Context context;
    private com.bytedance.sdk.dp.proguard.settingscore.SettingsClient client;
    private com.bytedance.sdk.dp.proguard.settingscore.SettingsStore settingsStore;
    /**
     * Created lazily by getInstance; setClientEnabled and reportAppInfo do nothing while it is
     * still null.
     */
    private static SettingsManager instance;

    public static void scheduleInit() {
        // Setup runs on the main thread 3000 ms after this call, whichever thread calls
        // scheduleInit.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Context context = (Context) ZeusTransformUtils.wrapperContextForParams(Env.getApplicationContext(), Context.class, "com.byted.dpsdksp");
                initAfterDeviceId(context);
            }
        }, 3000);
    }

    public static void addListener(SettingsListener listener) {
        SettingsListener preCheck = (SettingsListener) ZeusTransformUtils.wrapperContextForParams(listener, SettingsListener.class, "com.byted.dpsdksp");
        synchronized (SettingsManager.class) {
            if (settings != null) {
                // The replay happens before the duplicate check, so registering the same listener
                // twice notifies it twice but stores it once.
                preCheck.onUpdated(settings);
            }
            if (listeners == null || listeners.contains(preCheck)) {
                return;
            }
            listeners.add(preCheck);
        }
    }

    @Override
    public void oNotify(int what) {
        if (what == 0) {
            synchronized (SettingsManager.class) {
                // Assigned before the null check, so a null store JSON clears the replay value and
                // no listener is called.
                settings = settingsStore.settingsJson;
                if (settings == null) {
                    return;
                }

                Logger.logDebug(TAG, "settings update json:" + settings.toString());
                if (listeners == null) {
                    return;
                }

                Iterator iterator = listeners.iterator();

                while(iterator.hasNext()) {
                    Object item = iterator.next();
                    SettingsListener l = (SettingsListener) ZeusTransformUtils.preCheckCast(item, SettingsListener.class, "com.byted.dpsdksp");
                    // Listeners are called synchronously on the notifying thread while the class
                    // lock is held.
                    l.onUpdated(settings);
                }

            }
        }
    }

    public static void setClientEnabled(boolean enabled) {
        if (instance != null) {
            instance.client.setDebug(false);
            instance.client.setEnabled(enabled);
        }
    }

    /**
     * Synchronized so racing first calls build one instance; later calls ignore their context
     * argument.
     */
    public static synchronized SettingsManager getInstance(Context context) {
        Context wrappedContext = (Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class, "com.byted.dpsdksp");
        if (instance == null) {
            instance = new SettingsManager(wrappedContext);
        }

        return instance;
    }

    private SettingsManager(Context context) {
        Context wrappedContext = (Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class, "com.byted.dpsdksp");
        this.context = ZeusTransformUtils.wrapperContext(wrappedContext, "com.byted.dpsdksp");
        this.client = com.bytedance.sdk.dp.proguard.settingscore.SettingsClient.getInstance(this.context);
        com.bytedance.sdk.dp.proguard.settingscore.SettingsClient.setHost(UrlProvider.videoSettingsUrl());

        // If the store throws JSONException, settingsStore stays null and this instance never
        // registers as a listener, so oNotify is not called for it.
        try {
            this.settingsStore = com.bytedance.sdk.dp.proguard.settingscore.SettingsStore.getInstance(this.context);
            this.settingsStore.setDebug(false);
            this.settingsStore.addListener(this);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    private static void initAfterDeviceId(Context context) {
        Context wrappedContext = (Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class, "com.byted.dpsdksp");
        // Without a log client, settings start at once; with a client whose device id is empty,
        // they start from the device id callback; otherwise they start at once.
        if (Env.getAppLogClient() == null) {
            initSettings(wrappedContext);
        } else if (TextUtils.isEmpty(Env.getAppLogClient().a())) {
            // Wait for the device id before reporting
            Env.getAppLogClient().a(new com.bytedance.sdk.dp.proguard.device.DeviceIdCallback() {
                private final Context context = (Context) ZeusTransformUtils.wrapperContextForParams(wrappedContext, Context.class, "com.byted.dpsdksp");

                public void onDeviceIdLoaded(String deviceId) {
                    SettingsManager.initSettings(this.context);
                }
            });
        } else {
            initSettings(wrappedContext);
        }

    }

    private static void initSettings(Context context) {
        Context wrappedContext = (Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class, "com.byted.dpsdksp");
        // The instance must exist first, since reportAppInfo and setClientEnabled both return
        // early while it is null.
        getInstance(wrappedContext);
        reportAppInfo();
        setClientEnabled(true);
    }

    private static void reportAppInfo() {
        if (instance != null) {
            Map<String, Object> params = new HashMap();
            // A non-numeric app id throws here outside any catch, so the report is not posted and
            // the client is not enabled.
            params.put("aid", Long.parseLong(Env.getAppID()));
            params.put("app_name", Env.getAppName());
            if (Env.getAppLogClient() != null) {
                String deviceId = Env.getAppLogClient().a();
                if (!TextUtils.isEmpty(deviceId)) {
                    params.put("device_id", deviceId);
                }
            }

            if (Env.getAppRegion() != null) {
                // Only the two exact strings checked here map to a region code; any other region
                // adds no region key.
                if (Env.getAppRegion().equals("china")) {
                    params.put("region", "cn-north-1");
                } else if (Env.getAppRegion().equals("amercia")) {
                    params.put("region", "us-east-1");
                }
            }

            ModuleVersions.ModuleInfo[] modules = ModuleVersions.modules;
            int count = modules.length;


            for(int i = 0; i < count; ++i) {
                ModuleVersions.ModuleInfo module = modules[i];

                try {
                    // A missing class, a missing public static VERSION_NAME field or a non-numeric
                    // version part throws and is skipped, leaving that module's key out of params.
                    Class<?> clazz = ZeusTransformUtils.forName(module.name + "." + module.className, "com.byted.dpsdksp");
                    Field versionName = clazz.getField("VERSION_NAME");
                    versionName.setAccessible(true);
                    String version = (String) ZeusTransformUtils.preCheckCast(versionName.get(null), String.class, "com.byted.dpsdksp");
                    if (!TextUtils.isEmpty(version)) {
                        int versionCode = parseVersionCode(version);
                        params.put(module.versionKey, versionCode);
                    }
                } catch (Exception exception) {
                    // 模块不存在或版本号无法解析时跳过
                }
            }

            instance.postParams(params);
        }
    }

    private void postParams(Map<String, Object> params) {
        params = (Map<String, Object>) ZeusTransformUtils.wrapperContextForParams(params, Map.class, "com.byted.dpsdksp");
        HashMap<String, Object> tmpParams = new HashMap();
        // The caller's map is nested under the client's single params key rather than merged at
        // the top level.
        tmpParams.put(com.bytedance.sdk.dp.proguard.settingscore.SettingsClient.PARAMS_KEY, params);
        this.client.updateParams(tmpParams);
    }

    /**
     * Packs dot-separated parts as base-100 digits, e.g. "1.2.30" gives 1, then 102, then 10230; a
     * part above 99 spills into the previous one ("1.100" gives 200), and long versions can
     * overflow int.
     */
    private static int parseVersionCode(String version) {
        if (version != null && !version.isEmpty()) {
            String[] arr = version.split("\\.");
            // A string made only of dots, such as "..", splits into an empty array and yields 0.
            if (arr.length <= 0) {
                return 0;
            } else {
                int versionCode = 0;

                int i;
                for(i = 0; i < arr.length; ++i) {
                    if (i == 0) {
                        versionCode = Integer.parseInt(arr[i]);
                    } else {
                        versionCode = versionCode * 100 + Integer.parseInt(arr[i]);
                    }
                }

                return versionCode;
            }
        } else {
            return 0;
        }
    }
}
