// Stand-in for outside code: the plug-in framework's ContentProvider base (com.bytedance.pangle.provider.PluginContentProvider),
// a plain stand-in that lets the project's code run.
package com.bytedance.pangle.provider;

import android.content.ContentProvider;

/**
 * Base of the plug-in's content providers. The provider is declared in the app's manifest and runs as
 * a plain ContentProvider; subclasses implement query, insert, update, delete, getType and onCreate.
 */
public abstract class PluginContentProvider extends ContentProvider {
}
