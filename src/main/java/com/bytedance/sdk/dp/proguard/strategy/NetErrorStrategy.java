/*
 * Counts failed requests and error HTTP responses, and asks for a config refresh once enough
 * failures spread over enough distinct hosts and paths. onError and onResponse keep separate
 * counters and host/path sets, each compared with its own HostConfig thresholds, and a 2xx or 3xx
 * response clears both. The focused flag decides the refresh argument: true for the first trigger
 * after a success, false for later ones.
 */
package com.bytedance.sdk.dp.proguard.strategy;

import com.bytedance.sdk.dp.proguard.model.HostConfig;
import com.bytedance.sdk.dp.proguard.provider.AppConfigProvider;
import com.bytedance.sdk.dp.proguard.util.TncLog;

import java.util.HashMap;

public class NetErrorStrategy extends BaseStrategy {

    /**
     * The maps serve as sets of distinct hosts and paths; their values are never read.
     */
    private int errorCount = 0;
    private HashMap<String, Integer> errorHosts = new HashMap<>();
    private HashMap<String, Integer> errorPaths = new HashMap<>();

    private int netErrorCount = 0;
    private HashMap<String, Integer> netErrorHosts = new HashMap<>();
    private HashMap<String, Integer> netErrorPaths = new HashMap<>();

    private boolean focused = true;

    public NetErrorStrategy(AppConfigProvider appInfo) {
        super(appInfo);
    }

    public void onResponse(int code, String host, String path, HostConfig config) {

        // Non-positive codes are ignored entirely, leaving counters and focus unchanged.
        if (code <= 0) {
            return;
        }

        if (code >= 200 && code < 400) {
            TncLog.logError("NetErrorStrategy", "onResponse", "success");
            resetTncState();
            focused = true;
            return;
        }

        netErrorCount++;
        netErrorHosts.put(host, 0);
        netErrorPaths.put(path, 0);
        TncLog.logError("NetErrorStrategy", "onResponse", "net error mReqToCnt:", errorCount);

        // All three thresholds must be met. For example, thresholds 3/2/2 fire on the third error
        // if hosts h1, h1, h2 and paths p1, p2, p2 were seen. config must be non-null here.
        if (netErrorCount >= config.responseErrorCountThreshold
                && netErrorHosts.size() >= config.responseErrorHostThreshold
                && netErrorPaths.size() >= config.responseErrorPathThreshold) {
            triggerTnc();
            return;
        }

    }

    public void onError(String host, String path, HostConfig config) {
        errorCount++;
        errorHosts.put(host, 0);
        errorPaths.put(path, 0);
        TncLog.logError("NetErrorStrategy", "onError", "net error  mReqToCnt:", errorCount);
        if (errorCount >= config.errorCountThreshold && errorHosts.size() >= config.errorHostThreshold
                && errorPaths.size() >= config.errorPathThreshold) {
            triggerTnc();
            return;
        }
    }

    /**
     * Refreshes with the current focus, then resets the counters and drops focus to false until
     * the next 2xx or 3xx response.
     */
    private void triggerTnc() {

        TncLog.logError("NetErrorStrategy", "triggerTNC", "strategy trigger focus: ", focused);
        setFocus(focused);
        resetTncState();
        focused = false;

    }

    private void resetTncState() {
        TncLog.logError("NetErrorStrategy", "resetTNCControlState", "reset data");
        if (errorCount > 0 || netErrorCount > 0) {
            errorCount = 0;
            errorHosts.clear();
            errorPaths.clear();

            netErrorCount = 0;
            netErrorHosts.clear();
            netErrorPaths.clear();
        }
    }
}
