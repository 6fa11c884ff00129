package com.bytedance.sdk.dp.utils;

import java.io.Closeable;

/**
 * Closes streams without failing.
 */
public final class IOUtil {

    private IOUtil() {
    }

    /**
     * Closes each non-null one; errors are ignored.
     */
    public static void closeIOQuietly(Closeable... closeables) {
        if (closeables == null) {
            return;
        }
        for (Closeable closeable : closeables) {
            if (closeable != null) {
                try {
                    closeable.close();
                } catch (Throwable ignored) {
                }
            }
        }
    }
}
