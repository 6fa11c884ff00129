package com.bytedance.sdk.dp.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * File helpers: the SDK's own cache folder and reading a stream as text.
 */
public final class FileUtil {

    private FileUtil() {
    }

    /**
     * The folder {@code dpsdk} under the app's cache folder, made when missing.
     */
    public static File getCacheDir(Context context) {
        File dir = new File(context.getCacheDir(), "dpsdk");
        if (!dir.exists() && !dir.mkdirs()) {
            LG.d("FileUtil", "cache dir not made: " + dir);
        }
        return dir;
    }

    /**
     * The rest of the stream as UTF-8 text; the stream is left open.
     */
    public static String readString(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }
}
