package com.bytedance.sdk.dp.plugin;

/**
 * The plug-in side of the host shell's plug-in reporting. The shell records plug-in registration
 * events in the NativeKV store "dpsdk_plugin_reporter", which the SDK sends once it has a token,
 * so both sides must open NativeKV in the same directory. A shell that keeps NativeKV outside the
 * default directory names it in the system property {@value #PROP_NATIVE_KV_DIR} of the process
 * both run in.
 */
public class DPSdkPluginReporter {

    static final String PROP_NATIVE_KV_DIR = "dpsdk.nativekv.dir";

    private static final class Holder {
        private static final DPSdkPluginReporter INSTANCE = new DPSdkPluginReporter();
    }

    public static DPSdkPluginReporter getInstance() {
        return Holder.INSTANCE;
    }

    /** The NativeKV directory shared with the host shell, or null for NativeKV's default. */
    public String getNativeKVDir() {
        String dir = System.getProperty(PROP_NATIVE_KV_DIR);
        return dir == null || dir.isEmpty() ? null : dir;
    }
}
