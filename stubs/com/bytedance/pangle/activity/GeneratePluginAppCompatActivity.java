// Stand-in for outside code: the plug-in framework's activity base (com.bytedance.pangle.activity.GeneratePluginAppCompatActivity),
// a plain stand-in that lets the project's code run.
package com.bytedance.pangle.activity;

import android.support.v4.app.FragmentActivity;

/**
 * Base of the plug-in's activities: a support FragmentActivity, so subclasses have the support
 * fragment manager. The activity runs in the app's own process and resources.
 */
public class GeneratePluginAppCompatActivity extends FragmentActivity {
}
