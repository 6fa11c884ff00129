// Stand-in for outside code: the plug-in framework's plug-in Application base (com.bytedance.pangle.ZeusApplication),
// a plain stand-in that lets the project's code run.
package com.bytedance.pangle;

import android.app.Application;
import android.content.Context;

/**
 * Application base for a plug-in. The plug-in runs inside the app here, so attaching the base context
 * is the platform's own.
 */
public class ZeusApplication extends Application {

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }
}
