// Stand-in for outside code: the plug-in framework's loaded-plug-in record (com.bytedance.pangle.plugin.Plugin),
// a plain stand-in that lets the project's code run.
package com.bytedance.pangle.plugin;

/**
 * One loaded plug-in: its package name and the class loader its classes come from.
 */
public class Plugin {
    public final String mPkgName;
    public final ClassLoader mClassLoader;

    public Plugin(String pkgName, ClassLoader classLoader) {
        this.mPkgName = pkgName;
        this.mClassLoader = classLoader;
    }
}
