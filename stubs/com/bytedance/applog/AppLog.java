// Stand-in for outside code: the analytics SDK (com.bytedance.applog.AppLog), a plain stand-in that lets
// the project's code run. It sends nothing anywhere.
package com.bytedance.applog;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts once per process with an {@link InitConfig} and gives the device id. The id is a 19-digit
 * number made on the first start on a device and kept in the app's preferences, so it stays the same
 * across starts. Before init the id is empty; observers added then are told when init makes it known.
 */
public final class AppLog {
    private static final String TAG = "AppLog";
    private static final String SP_NAME = "applog_stats";
    private static final String KEY_DID = "device_id";

    private static InitConfig sConfig;
    private static String sDid = "";
    private static final List<IDataObserver> sObservers = new ArrayList<>();

    private AppLog() {
    }

    /**
     * Later calls are ignored, as the SDK starts once per process.
     */
    public static void init(Context context, InitConfig config) {
        List<IDataObserver> toNotify;
        String did;
        synchronized (AppLog.class) {
            if (sConfig != null) {
                Log.w(TAG, "init again ignored");
                return;
            }
            sConfig = config;
            SharedPreferences sp = context.getApplicationContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
            did = sp.getString(KEY_DID, null);
            if (did == null || did.isEmpty()) {
                did = newDeviceId();
                sp.edit().putString(KEY_DID, did).commit();
            }
            sDid = did;
            toNotify = new ArrayList<>(sObservers);
        }
        Log.i(TAG, "init " + config + ", did=" + did);
        for (IDataObserver observer : toNotify) {
            observer.onIdLoaded(did, "", "");
        }
    }

    public static synchronized String getDid() {
        return sDid;
    }

    /**
     * An observer added after init is told the id at once.
     */
    public static void addDataObserver(IDataObserver observer) {
        String did;
        synchronized (AppLog.class) {
            sObservers.add(observer);
            did = sDid;
        }
        if (!did.isEmpty()) {
            observer.onIdLoaded(did, "", "");
        }
    }

    private static String newDeviceId() {
        // 1 followed by 18 random digits.
        SecureRandom random = new SecureRandom();
        StringBuilder sb = new StringBuilder("1");
        for (int i = 0; i < 18; i++) {
            sb.append(random.nextInt(10));
        }
        return sb.toString();
    }
}
