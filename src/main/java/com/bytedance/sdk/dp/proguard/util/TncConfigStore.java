package com.bytedance.sdk.dp.proguard.util;

import com.bytedance.pangle.transform.ZeusTransformUtils;
import com.bytedance.sdk.dp.proguard.provider.AppConfigProvider;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Both methods lock the class, so a read and a write here never interleave.
 */
public class TncConfigStore {

    /**
     * get tnc config
     *
     * @param appInfo app info provider
     * @param type    config type, 1 for tnc config
     * @return config result
     */
    public static synchronized String getConfig(AppConfigProvider appInfo, int type) {
        // Only type 1 reads storage; other types, exceptions and non-String values all return "".
        Object config = "";
        try {
            if (type == 1) {
                config = appInfo.getConfigStorage().getProviderString(ZeusTransformUtils.getContext(appInfo, "com.byted.dpsdksp"),
                        "tnc_config_" + appInfo.getAppId(), "");
            }

        } catch (Exception e) {

        }
        if (!ZeusTransformUtils.instanceOf(config, String.class)) {
            config = "";
        }
        return String.valueOf(config);
    }

    /**
     * save tnc config
     *
     * @param appInfo app info provider
     * @param type    config type, 1 for tnc config
     * @param value   config value
     */
    public static synchronized void saveConfig(AppConfigProvider appInfo, int type, String value) {
        try {
            // For types other than 1 an empty map is written; a null storage or any exception
            // skips the write silently.
            Map<String, String> config = new LinkedHashMap<>();

            if (type == 1) {
                config.put("tnc_config_" + appInfo.getAppId(), value);
            }

            if (appInfo.getConfigStorage() != null) {
                appInfo.getConfigStorage().saveMapToProvider(ZeusTransformUtils.getContext(appInfo, "com.byted.dpsdksp"), config);
            }

        } catch (Exception e) {

        }

    }


}
