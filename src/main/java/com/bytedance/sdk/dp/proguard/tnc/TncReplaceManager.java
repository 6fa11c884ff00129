/*
 * Rewrites request URLs onto replacement hosts taken from a HostConfig, and stops rewriting a host
 * whose replacement keeps failing. filterUrl swaps the scheme-and-host prefix when the URL's host
 * is a key of hostReplaceMap, unless isOverErrorLimit finds three or more recorded errors for its
 * replacement. onNetError and onNetSuccess feed that check by counting errors per replacement
 * host, and reset clears all counts.
 */
package com.bytedance.sdk.dp.proguard.tnc;

import android.text.TextUtils;

import com.bytedance.pangle.transform.ZeusTransformUtils;
import com.bytedance.sdk.dp.proguard.model.HostConfig;
import com.bytedance.sdk.dp.proguard.util.TncLog;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * 内容描述： 域名替换
 */
public class TncReplaceManager {

    /**
     * 统计域名替换域名错误次数
     */
    private Map<String, Integer> hostErrorCounts = new HashMap<>();

    /**
     * 内容描述： 判断应用替换的域名的失败次数，一次请求失败记一次，失败达到3次，不再替换
     */

    private boolean isOverErrorLimit(String host, HostConfig hostConfig) {
        // Counts are keyed by the replacement host, not the original, so the original is first
        // mapped through hostReplaceMap; a null replacement simply finds no count.
        String replaceHost = (String) ZeusTransformUtils.preCheckCast(hostConfig.hostReplaceMap.get(host), String.class, "com.byted.dpsdksp");

        if (hostErrorCounts.get(replaceHost) == null) {
            return false;
        } else {
            // E.g. with a.com mapped to b.com and three onNetError calls for b.com, the count here
            // is 3, so a.com URLs are left as they are.
            return (int) ZeusTransformUtils.preCheckCast(hostErrorCounts.get(replaceHost), Integer.class, "com.byted.dpsdksp") >= 3;
        }

    }

    /**
     * Returns this so the call can be chained.
     */
    public TncReplaceManager reset() {
        hostErrorCounts.clear();
        return this;
    }

    public String filterUrl(String url, HostConfig hostConfig) {
        TncLog.logError("TNCReplaceManager", "filterUrl", "TNC host: ", url);

        //get_domains接口不需要做替换
        if (hostConfig == null || TextUtils.isEmpty(url) || url.contains("/get_domains/v4")) {
            // URLs containing /get_domains/v4 pass through unchanged, as does every URL when no
            // config is present.
            TncLog.logError("TNCReplaceManager", "filterUrl", "TNC host ignore");
            return url;
        }

        String protocol = null;
        String host = null;

        try {
            URL oldUrl = new URL(url);
            protocol = oldUrl.getProtocol();
            host = oldUrl.getHost();
        } catch (Throwable e) {
            // A malformed URL leaves protocol and host null, which the next check turns into
            // returning the URL unchanged.
            e.printStackTrace();
        }

        if (TextUtils.isEmpty(protocol) || (!"http".equals(protocol) && !"https".equals(protocol)) || TextUtils.isEmpty(host)) {
            TncLog.logError("TNCReplaceManager", "filterUrl", "TNC host is bad");
            return url;
        }

        Map<String, String> hostReplaceMap = hostConfig.hostReplaceMap;
        if (hostReplaceMap == null || !hostReplaceMap.containsKey(host)) {
            TncLog.logError("TNCReplaceManager", "filterUrl", "TNC host not match 1");
            return url;
        }
        String replaceHost = (String) ZeusTransformUtils.preCheckCast(hostReplaceMap.get(host), String.class, "com.byted.dpsdksp");
        if (TextUtils.isEmpty(replaceHost)) {
            TncLog.logError("TNCReplaceManager", "filterUrl", "TNC host not match 2");
            return url;
        }
        //域名失败三次以上不再进行替换
        if (isOverErrorLimit(host, hostConfig)) {
            TncLog.logError("TNCReplaceManager", "filterUrl", "TNC host number of failures over limit");
            return url;
        }

        TncLog.logError("TNCReplaceManager", "filterUrl", "match, origin:", url);

        String originHost = protocol + "://" + host;
        String targetHost = protocol + "://" + replaceHost;

        if (url.startsWith(originHost)) {
            url = url.replaceFirst(originHost, targetHost);
        }

        TncLog.logError("TNCReplaceManager", "filterUrl", "match, target:", url);
        return url;
    }

    /**
     * 替换域名请求成功后需要重置失败次数
     */
    public void onNetSuccess(String host) {
        TncLog.logError("TNCReplaceManager", "onNetSuccess", "host:", host);
        if (TextUtils.isEmpty(host)) {
            return;
        }

        String reason;
        // Only hosts that already have an error entry are reset; success on any other host adds
        // nothing.
        if (!hostErrorCounts.containsKey(host)) {
            reason = "host not in hostReplaceMap";
        } else {
            hostErrorCounts.put(host, 0);
            reason = "host error count reset";
        }

        TncLog.logError("TNCReplaceManager", "onNetSuccess", reason);
    }

    /**
     * 统计在替换域名情况下，域名请求失败的次数，下次请求的时候不再进行替换
     */
    public void onNetError(String host, HostConfig hostConfig) {
        TncLog.logError("TNCReplaceManager", "onNetError", "host:", host);
        if (hostConfig == null || TextUtils.isEmpty(host)) {
            return;
        }

        Map<String, String> hostReplaceMap = hostConfig.hostReplaceMap;
        // Only replacement hosts, the values of hostReplaceMap, are counted; errors on original or
        // unrelated hosts are ignored.
        if (hostReplaceMap != null && hostReplaceMap.containsValue(host)) {
            // A missing entry starts at 1; otherwise the stored count is incremented with no upper
            // bound.
            if (hostErrorCounts.get(host) == null) {
                hostErrorCounts.put(host, 1);
            } else {
                int count = (int) ZeusTransformUtils.preCheckCast(hostErrorCounts.get(host), Integer.class, "com.byted.dpsdksp");
                hostErrorCounts.put(host, count + 1);
            }
            TncLog.logError("TNCReplaceManager", "onNetError", "host error count", hostErrorCounts.get(host));
        } else {
            TncLog.logError("TNCReplaceManager", "onNetError", "host not in hostReplaceMap");
        }
    }
}
