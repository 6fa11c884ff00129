/*
 * Reads a command/version pair from the tnc-cmd response header. It persists the newest pair in
 * SharedPreferences named by TncKeys.tncConfigKey, so only versions above the stored one are acted
 * on, across restarts too. The constructor loads the stored pair; a newer header carrying command
 * 10000 requests a refresh with focus true.
 */
package com.bytedance.sdk.dp.proguard.strategy;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.bytedance.pangle.transform.ZeusTransformUtils;
import com.bytedance.sdk.adtnc.sdk.bean.TNCResponse;
import com.bytedance.sdk.dp.proguard.model.HostConfig;
import com.bytedance.sdk.dp.proguard.provider.AppConfigProvider;
import com.bytedance.sdk.dp.proguard.util.TncKeys;
import com.bytedance.sdk.dp.proguard.util.TncLog;

public class NetHeaderStrategy extends BaseStrategy {

    /**
     * These are the defaults used when nothing is stored; an accepted header must carry a version
     * above probeVersion.
     */
    private int probeCmd = 0;
    private long probeVersion = 19700101000L;

    public NetHeaderStrategy(AppConfigProvider appInfo) {
        super(appInfo);
        loadProbeState();
    }

    private void loadProbeState() {
        SharedPreferences sharedPreferences = ZeusTransformUtils.getContext(appInfo, "com.byted.dpsdksp")
                .getSharedPreferences(TncKeys.tncConfigKey(appInfo.getAppId()), Context.MODE_PRIVATE);
        probeCmd = sharedPreferences.getInt("tnc_probe_cmd", probeCmd);
        probeVersion = sharedPreferences.getLong("tnc_probe_version", probeVersion);
    }


    public void handleTncProbe(TNCResponse response, HostConfig config) {
        String tag = "handleTncProbe";
        String errMsg = response == null ? "response null" : config == null ? "config null" : "";
        if (!TextUtils.isEmpty(errMsg)) {
            TncLog.logError("NetHeaderStrategy", tag, errMsg);
            return;
        }

        String probeHead = response.header("tnc-cmd", null);
        TncLog.logError("NetHeaderStrategy", tag, "probe header", probeHead);

        if (TextUtils.isEmpty(probeHead)) {
            TncLog.logError("NetHeaderStrategy", tag, "probe header is empty");
            return;
        }

        // header format: <cmd>@<version>
        String[] proto = probeHead.split("@");
        // Splitting on '@' must give exactly two parts, so "5", "5@6@7" and "5@" (the trailing
        // empty part is dropped) are rejected.
        if (proto == null || proto.length != 2) {
            TncLog.logError("NetHeaderStrategy", tag, "probeProto length error");
            return;
        }

        int reqCmd = 0;
        long reqVersion = 0L;
        // A parse failure leaves reqVersion at 0, which does not exceed the default or any larger
        // stored version, so the method returns below.
        try {
            reqCmd = Integer.parseInt(proto[0]);
            reqVersion = Long.parseLong(proto[1]);
        } catch (Throwable e) {
            TncLog.logError("NetHeaderStrategy", tag, "probeProto except", e);
        }

        // Starting from the defaults, "5@20000000000" exceeds 19700101000, so it is stored, but
        // cmd 5 is not 10000 and no refresh follows.
        if (reqVersion <= probeVersion) {
            return;
        }
        probeCmd = reqCmd;
        probeVersion = reqVersion;
        SharedPreferences pref = ZeusTransformUtils.getContext(appInfo, "com.byted.dpsdksp")
                .getSharedPreferences(TncKeys.tncConfigKey(appInfo.getAppId()), Context.MODE_PRIVATE);
        // apply() writes asynchronously, but the fields are already updated, so later headers
        // compare against the new version at once.
        pref.edit().putInt("tnc_probe_cmd", probeCmd).putLong("tnc_probe_version", probeVersion).apply();

        if (10000 == reqCmd) {
            TncLog.logError("NetHeaderStrategy", tag, "strategy trigger");
            setFocus(true);
        }

    }

}
