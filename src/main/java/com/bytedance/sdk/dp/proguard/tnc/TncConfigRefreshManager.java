/*
 * Fetches a domain configuration JSON from a list of config servers and passes it to a listener,
 * with a throttle and retries around the refresh. Requests enter through refreshConfig, which
 * posts message 1 or 2 to a main-looper Handler. refreshInternal then checks the refreshing flag,
 * the network, the server list and a three-minute throttle, and submits tryConfigServer to a
 * single background thread. tryConfigServer walks the servers in order and posts message 3 with
 * the first JSON whose "message" is "success", or message 4 once every server has failed. The
 * Handler callbacks update lastRefreshTime, failureCount and refreshing on the main thread, and a
 * failure schedules a delayed retry.
 */
package com.bytedance.sdk.dp.proguard.tnc;

import android.location.Address;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.text.TextUtils;

import com.bytedance.pangle.transform.ZeusTransformUtils;
import com.bytedance.sdk.dp.proguard.http2.HttpFetcher;
import com.bytedance.sdk.dp.proguard.listener.ConfigListener;
import com.bytedance.sdk.dp.proguard.netclient.HttpClient;
import com.bytedance.sdk.dp.proguard.provider.AppConfigProvider;
import com.bytedance.sdk.dp.proguard.util.NetworkUtils2;
import com.bytedance.sdk.dp.proguard.util.TncLog;
import com.bytedance.sdk.dp.proguard.util.UrlParams;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import org.json.JSONObject;

public class TncConfigRefreshManager {
    /**
     * Created lazily by getExecutor with a single thread, so submitted refreshes run one at a
     * time.
     */
    private ExecutorService executor;
    private ConfigListener listener;
    private AppConfigProvider appConfig;
    /**
     * Wall-clock milliseconds of the last successful refresh; it stays 0 until the first success,
     * so the throttle check in refreshInternal passes on the first call.
     */
    private long lastRefreshTime;
    /**
     * True from the moment a fetch is submitted until message 3 or 4 is handled; while true,
     * further refresh messages are dropped with a log line rather than queued.
     */
    private boolean refreshing;
    private HttpClient defaultClient;
    /**
     * Used in preference to defaultClient in tryConfigServer whenever it is non-null.
     */
    private HttpClient customClient;
    // 1: refresh, 2: forced refresh, 3: refresh succeeded, 4: all config servers failed
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    refreshInternal(false);
                    break;
                case 2:
                    refreshInternal(true);
                    break;
                case 3: {
                    onRefreshSuccess((JSONObject) ZeusTransformUtils.preCheckCast(msg.obj, JSONObject.class, "com.byted.dpsdksp"));
                    break;
                }
                case 4:
                    onRefreshFailure();
                    break;
            }
        }
    };
    /**
     * Consecutive failed refreshes; it caps automatic retries in onRefreshFailure and is cleared
     * on success.
     */
    private int failureCount = 0;

    public TncConfigRefreshManager(AppConfigProvider appConfig) {
        this.appConfig = appConfig;
        defaultClient = new HttpFetcher();
        refreshing = false;
    }

    public TncConfigRefreshManager setListener(ConfigListener listener) {
        this.listener = (ConfigListener) ZeusTransformUtils.wrapperContextForParams(listener, ConfigListener.class, "com.byted.dpsdksp");
        return this;
    }

    public void refreshConfig(boolean immediately) {
        TncLog.logError("TNCConfigRefreshManager", "refreshConfig", "start refreshConfig isFocus =", immediately);
        // Removing pending 1 and 2 messages first collapses repeated calls into one refresh, and
        // it also cancels a retry that onRefreshFailure scheduled with a delay.
        cancelPendingRefresh();
        handler.sendEmptyMessage(immediately ? 2 : 1);
    }

    private void cancelPendingRefresh() {
        handler.removeMessages(1);
        handler.removeMessages(2);
    }

    private void refreshInternal(boolean right_now) {
        String reason;
        // The checks run in order (busy, network, servers, throttle), and the first one that fails
        // supplies the reason logged at the end.
        if (refreshing) {
            reason = "config refreshing";
        } else if (!NetworkUtils2.isNetworkAvailable(ZeusTransformUtils.getContext(appConfig, "com.byted.dpsdksp"))) {
            reason = " network bad";
        } else {
            String[] configServers = appConfig.getConfigServers();
            if (configServers == null || configServers.length == 0) {
                reason = "configServices is empty";
            } else if (right_now || System.currentTimeMillis() - lastRefreshTime > 180 * 1000) {
                // Set before submitting, so a second message handled before the background job
                // finishes is rejected.
                refreshing = true;
                getExecutor().submit(new Runnable() {
                    @Override
                    public void run() {
                        // The list is read again here on the background thread, so the walk uses
                        // whatever getConfigServers returns at that moment.
                        tryConfigServer(appConfig.getConfigServers(), 0);
                    }
                });
                return;
            } else {
                reason = "Less than 3 minutes since last update";
            }
        }
        TncLog.logError("TNCConfigRefreshManager", "innerRefreshConfig", reason);
    }

    private void tryConfigServer(String[] configServers, int index) {
        // An index past the end means every server was empty, unbuildable or failed, so the
        // failure path runs once via message 4.
        if (configServers == null || configServers.length <= index) {
            handler.sendEmptyMessage(4);
            TncLog.logError("TNCConfigRefreshManager", "getDomainInternalNext", "configServers array out of bounds");
            return;
        }

        try {
            String configServer = configServers[index];

            if (TextUtils.isEmpty(configServer)) {
                TncLog.logError("TNCConfigRefreshManager", "getDomainInternalNext", "configServer is empty");
                tryConfigServer(configServers, index + 1);
                return;
            }

            String url = buildUrl(configServer);
            if (TextUtils.isEmpty(url)) {
                TncLog.logError("TNCConfigRefreshManager", "getDomainInternalNext", "url is empty");
                tryConfigServer(configServers, index + 1);
                return;
            }

            // Runs on the background thread; any exception from the fetch, from JSON parsing or
            // from a missing "message" key lands in the catch below and moves on to the next
            // server.
            String response = (customClient != null ? customClient : defaultClient).fetch(appConfig, url, null);

            JSONObject json = new JSONObject(response);
            String message = json.getString("message");

            if ("success".equals(message)) {
                Message msg = Message.obtain();
                msg.what = 3;
                msg.obj = json;
                // The parsed JSON is handed to the main thread, where onRefreshSuccess delivers it
                // to the listener.
                handler.sendMessage(msg);
            } else {
                throw new Exception("response json is failure");
            }

        } catch (Throwable tr) {
            TncLog.logError("TNCConfigRefreshManager", "getDomainInternalNext", "try app config exception:", tr);
            // Recursion depth grows by one per server tried, bounded by the array length.
            tryConfigServer(configServers, index + 1);
        }
    }

    private String buildUrl(String configDomain) {
        // Location fields are added only when the address has both latitude and longitude; the
        // city is URL-encoded and left out when empty.
        Address address = appConfig.getLocationAddress(ZeusTransformUtils.getContext(appConfig, "com.byted.dpsdksp"));
        UrlParams params = new UrlParams("https://" + configDomain + "/get_domains/v4/");
        if (address != null) {
            if (address.hasLatitude() && address.hasLongitude()) {
                params.addParam("latitude", address.getLatitude());
                params.addParam("longitude", address.getLongitude());
                String city = address.getLocality();
                if (!TextUtils.isEmpty(city)) {
                    params.addParam("city", Uri.encode(city));
                }
            }
        }
        try {
            // SUPPORTED_ABIS exists only from API 21, so older devices report CPU_ABI; any error
            // here just leaves the abi parameter out without aborting the URL.
            params.addParam("abi", Build.VERSION.SDK_INT < 21 ? Build.CPU_ABI : Build.SUPPORTED_ABIS[0]);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // SDK mode switches both the id and version keys, giving sdk_app_id and sdk_version
        // instead of aid and version_code.
        params.addParam(appConfig.isSdkMode() ? "sdk_app_id" : "aid", appConfig.getAppId());
        params.addParam(appConfig.isSdkMode() ? "sdk_version" : "version_code", appConfig.getVersion());
        params.addParam("device_platform", "android");
        params.addParam("channel", appConfig.getChannel());
        params.addParam("custom_info_1", appConfig.getCustomInfo());
        params.addParam("ad_tnc_version_code", 1);

        TncLog.logError("TNCConfigRefreshManager", "buildUrl", "result url:", params);
        return params.toString();
    }

    private void onRefreshSuccess(JSONObject json) {
        TncLog.logError("TNCConfigRefreshManager", "innerRefreshConfigSuccess", "success");
        if (listener != null) {
            listener.onConfigUpdate(json);
        }
        // Stamping the time here starts the three-minute throttle window used by refreshInternal.
        lastRefreshTime = System.currentTimeMillis();
        failureCount = 0;
        refreshing = false;
    }

    private void onRefreshFailure() {
        TncLog.logError("TNCConfigRefreshManager", "innerRefreshConfigFailure", "failure");
        // With failureCount starting at 0, failures one to three each schedule a retry and raise
        // it to 1, 2 and 3; the fourth consecutive failure finds 3 and stops retrying until a
        // success resets the count.
        if (failureCount < 3) {
            failureCount++;
            TncLog.logError("TNCConfigRefreshManager", "innerRefreshConfigFailure", "schedule refresh again after 3 minutes");
            // The retry is a plain message 1, so it still goes through every check in
            // refreshInternal.
            handler.sendEmptyMessageDelayed(1, 180 * 1000);

        } else {
            TncLog.logError("TNCConfigRefreshManager", "innerRefreshConfigFailure", "retry refresh over times");
        }

        // Cleared on both branches so a later refreshConfig call can start a new fetch.
        refreshing = false;
    }

    private ExecutorService getExecutor() {
        if (executor == null) {
            // Not synchronized; it is reached only from refreshInternal, which runs on the
            // main-looper Handler.
            executor = Executors.newSingleThreadExecutor(new RefreshThreadFactory());
        }

        return executor;
    }

    static class RefreshThreadFactory implements ThreadFactory {
        private RefreshThreadFactory() {
        }

        @Override
        public Thread newThread(Runnable r) {
            Runnable wrappedRunnable = (Runnable) ZeusTransformUtils.wrapperContextForParams(r, Runnable.class, "com.byted.dpsdksp");
            return new RefreshThread(wrappedRunnable, "AppConfigRefreshThread");
        }

        class RefreshThread extends Thread {

            RefreshThread(Runnable runnable, String threadName) {
                super((Runnable) ZeusTransformUtils.wrapperContextForParams(runnable, Runnable.class, "com.byted.dpsdksp"), threadName);
            }

            @Override
            public void run() {
                // Lowers the thread to background priority before running the submitted job, so
                // the network walk does not compete with UI work.
                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                super.run();
            }
        }
    }
}
