// Stand-in for outside code: the plug-in framework's plug-in Application base (com.bytedance.pangle.ZeusApplication),
// a plain stand-in that lets the project's code run.
package com.bytedance.pangle;

import android.app.Application;
import android.content.Context;

/**
 * Application base for a plug-in. The plug-in runs inside the app here, so attaching the base context
 * is the platform's own; the attached plug-in application is the plug-in's context.
 */
public class ZeusApplication extends Application {

    private static volatile Application sPlugin;

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        sPlugin = this;
    }

    /** The plug-in's application once attached, else null. */
    public static Application getPlugin() {
        return sPlugin;
    }
}
