package com.bytedance.sdk.dp.utils;

import android.content.Context;

import java.io.File;

/**
 * The SDK's cache directory for video data under the app's cache directory, made when first asked for.
 */
public class CacheDirUtils {

    /** Where the video engine keeps its cached video data. */
    public static File getVideoCacheDir(Context context) {
        return dir(context, "dpsdk_video");
    }

    private static File dir(Context context, String name) {
        File dir = new File(context.getCacheDir(), name);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            LG.e("CacheDirUtils", "cannot create " + dir);
        }
        return dir;
    }
}
