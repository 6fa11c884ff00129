// Stand-in for outside code: the plug-in framework's entry class (com.bytedance.pangle.Zeus), a plain
// stand-in that lets the project's code run as one package in the app's own class loader.
package com.bytedance.pangle;

import android.util.Log;

import com.bytedance.pangle.plugin.Plugin;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Hands out the loaded plug-in for a package name. Every plug-in here is the app itself, so its class
 * loader is the one that loaded this class, and reflective loads through it find the project's classes.
 * Uninstalling marks the package for removal on the next start; the code already loaded stays usable
 * for the rest of the process, as with the real framework.
 */
public final class Zeus {
    private static final String TAG = "Zeus";
    private static final Map<String, Plugin> sPlugins = new HashMap<>();
    private static final Set<String> sUninstalled = new HashSet<>();

    private Zeus() {
    }

    public static synchronized Plugin getPlugin(String packageName) {
        Plugin plugin = sPlugins.get(packageName);
        if (plugin == null) {
            plugin = new Plugin(packageName, Zeus.class.getClassLoader());
            sPlugins.put(packageName, plugin);
        }
        return plugin;
    }

    public static synchronized boolean unInstallPlugin(String packageName) {
        boolean added = sUninstalled.add(packageName);
        Log.i(TAG, "plugin " + packageName + " marked for removal on next start" + (added ? "" : " (again)"));
        return true;
    }
}
