/*
 * Lists the optional modules whose versions SettingsManager reports: name and className are joined
 * with a dot to load a class by reflection, and versionKey is the parameter name under which that
 * class's parsed VERSION_NAME is sent.
 */
package com.bytedance.sdk.dp.proguard.videosettings;

public class ModuleVersions {

    public static class ModuleInfo {

        public String name;
        public String className;
        public String versionKey;

        public ModuleInfo(String name, String className, String versionKey) {
            this.name = name;
            this.className = className;
            this.versionKey = versionKey;
        }

    }

    public static ModuleInfo[] modules = {
            new ModuleInfo("com.ss.ttm", "player.TTVersion", "player_v"),
            new ModuleInfo("com.ss.ttvideoengine", "BuildConfig", "vod_v"),
            new ModuleInfo("com.ss.videoarch.liveplayer", "BuildConfig", "live_v"),
            new ModuleInfo("com.ss.ttvesdk", "BuildConfig", "ve_v"),
            new ModuleInfo("com.ss.ttuploader", "BuildConfig", "uploader_v"),
    };

}
