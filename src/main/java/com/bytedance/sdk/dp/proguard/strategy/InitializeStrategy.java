/*
 * Requests a single config refresh, with focus false, from a task posted to the main thread after
 * construction.
 */
package com.bytedance.sdk.dp.proguard.strategy;

import android.os.Handler;
import android.os.Looper;

import com.bytedance.sdk.dp.proguard.provider.AppConfigProvider;
import com.bytedance.sdk.dp.proguard.util.TncLog;

public class InitializeStrategy extends BaseStrategy {

    public InitializeStrategy(AppConfigProvider appInfo) {
        super(appInfo);
        // Posting lets a setClient chained onto the constructor run first when the object is built
        // on the main thread; with no client, setFocus skips the refresh.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                TncLog.logError("InitializeStrategy", "InitializeHandler", "strategy trigger ");
                setFocus(false);
            }
        });
    }
}
