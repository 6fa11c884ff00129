// Stand-in for outside code: the plug-in framework's provider-call rewriter (com.bytedance.pangle.transform.ZeusProviderTransform),
// a plain stand-in that lets the project's code run.
package com.bytedance.pangle.transform;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

/**
 * Provider calls the plug-in makes through a resolver. With the plug-in inside the app, each goes
 * straight to the given resolver; the plug-in package name is not needed.
 */
public final class ZeusProviderTransform {

    private ZeusProviderTransform() {
    }

    public static Cursor query(ContentResolver resolver, Uri uri, String[] projection, String selection,
                               String[] selectionArgs, String sortOrder, String pluginPkg) {
        return resolver.query(uri, projection, selection, selectionArgs, sortOrder);
    }

    public static Uri insert(ContentResolver resolver, Uri uri, ContentValues values, String pluginPkg) {
        return resolver.insert(uri, values);
    }
}
