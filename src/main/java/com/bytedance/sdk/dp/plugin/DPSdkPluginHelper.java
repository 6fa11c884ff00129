package com.bytedance.sdk.dp.plugin;

/**
 * Names the SDK's plug-in package, under which the plug-in framework loads this code.
 */
public class DPSdkPluginHelper {

    private static final String PLUGIN_PACKAGE = "com.byted.dpsdksp";

    public static String getPackageName() {
        return PLUGIN_PACKAGE;
    }
}
