// Stand-in for outside code: the video engine's data loader (com.ss.ttvideoengine.DataLoaderHelper),
// a plain stand-in that lets the project's code run. It caches bytes; it decodes nothing.
package com.ss.ttvideoengine;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.ss.ttvideoengine.utils.Error;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * The engine's media cache. Once started with a cache directory, each preload task fetches the first
 * bytes of a media URL (an HTTP range request, one task at a time on a background thread) into
 * {@code <cacheDir>/<key>.mdl}; a key already cached to the asked size is not fetched again. When the
 * cache grows past its maximum, the oldest files go. The task's listener is told the outcome on the
 * main thread.
 */
public class DataLoaderHelper {
    private static final String TAG = "DataLoaderHelper";
    /** {@code setStringValue} key of the cache directory. */
    static final int STRING_CACHE_DIR = 0;
    /** {@code setIntValue} key of the maximum cache size in bytes. */
    static final int INT_MAX_CACHE_SIZE = 1;
    private static final int TIMEOUT_MS = 10000;

    /**
     * What a finished preload left in the cache.
     */
    public static class DataLoaderTaskProgressInfo {
        public String mKey;
        public String mVideoId;
        public String mLocalFilePath;
        /** The whole media's size in bytes, or -1 if the server did not say. */
        public long mMediaSize;
        /** Bytes cached from the start of the media. */
        public long mCacheSizeFromZero;
    }

    /**
     * Load progress of one task, as kept by preload strategies.
     */
    public static class DataLoaderTaskLoadProgress {
    }

    static final DataLoaderHelper INSTANCE = new DataLoaderHelper();

    private final Map<Integer, Integer> intValues = new HashMap<>();
    private final Map<String, Long> mediaSizes = new HashMap<>();
    private String cacheDir;
    private boolean started;
    private ExecutorService executor;

    private DataLoaderHelper() {
    }

    synchronized void setStringValue(int key, String value) {
        if (key == STRING_CACHE_DIR) {
            cacheDir = value;
        }
    }

    synchronized void setIntValue(int key, int value) {
        intValues.put(key, value);
    }

    /**
     * @throws IllegalStateException if no cache directory was set or it cannot be made
     */
    synchronized void start(Context context) {
        if (started) {
            return;
        }
        if (cacheDir == null || cacheDir.isEmpty()) {
            throw new IllegalStateException("data loader: cache dir not set");
        }
        File dir = new File(cacheDir);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IllegalStateException("data loader: cannot create " + cacheDir);
        }
        executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "ttvideo-dataloader");
                t.setDaemon(true);
                return t;
            }
        });
        started = true;
    }

    /**
     * Bytes of {@code key} in the cache, 0 if none.
     */
    synchronized long cachedSize(String key) {
        if (cacheDir == null || key == null || key.isEmpty()) {
            return 0;
        }
        return cacheFile(key).length();
    }

    /**
     * Queues a fetch of the first {@code size} bytes of {@code url} under {@code key}. Without a
     * started loader, or with a bad argument, the listener is told the task failed.
     */
    void addTask(final String key, final String videoId, final String url, final long size,
                 final IPreLoaderItemCallBackListener listener) {
        ExecutorService exec;
        synchronized (this) {
            exec = started ? executor : null;
        }
        if (exec == null) {
            fail(listener, -1, "data loader not started");
            return;
        }
        if (key == null || key.isEmpty() || url == null || !url.contains("://") || size <= 0) {
            fail(listener, -2, "bad task: key=" + key + ", url=" + url + ", size=" + size);
            return;
        }
        exec.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    DataLoaderTaskProgressInfo info = fetch(key, videoId, url, size);
                    final PreLoaderItemCallBackInfo result = new PreLoaderItemCallBackInfo(PreLoaderItemCallBackInfo.KEY_IS_PRELOAD_END_SUCCEED);
                    result.preloadDataInfo = info;
                    post(listener, result);
                } catch (IOException e) {
                    fail(listener, -3, "fetch " + url + " failed: " + e);
                }
            }
        });
    }

    private DataLoaderTaskProgressInfo fetch(String key, String videoId, String url, long size) throws IOException {
        File file;
        synchronized (this) {
            file = cacheFile(key);
        }
        if (file.length() < size) {
            download(key, url, size, file);
            evict(file);
        }
        DataLoaderTaskProgressInfo info = new DataLoaderTaskProgressInfo();
        info.mKey = key;
        info.mVideoId = videoId;
        info.mLocalFilePath = file.getAbsolutePath();
        info.mCacheSizeFromZero = file.length();
        synchronized (this) {
            Long mediaSize = mediaSizes.get(key);
            info.mMediaSize = mediaSize == null ? -1 : mediaSize;
        }
        return info;
    }

    private void download(String key, String url, long size, File file) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(TIMEOUT_MS);
        conn.setReadTimeout(TIMEOUT_MS);
        conn.setRequestProperty("Range", "bytes=0-" + (size - 1));
        File tmp = new File(file.getPath() + ".tmp");
        InputStream in = null;
        OutputStream out = null;
        try {
            int code = conn.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
                throw new IOException("HTTP " + code);
            }
            long mediaSize = mediaSizeOf(conn, code);
            in = conn.getInputStream();
            out = new FileOutputStream(tmp);
            byte[] buf = new byte[16 * 1024];
            long total = 0;
            int n;
            while (total < size && (n = in.read(buf, 0, (int) Math.min(buf.length, size - total))) > 0) {
                out.write(buf, 0, n);
                total += n;
            }
            out.close();
            out = null;
            if (!tmp.renameTo(file)) {
                throw new IOException("cannot write " + file);
            }
            synchronized (this) {
                mediaSizes.put(key, mediaSize);
            }
        } finally {
            if (in != null) {
                in.close();
            }
            if (out != null) {
                out.close();
            }
            tmp.delete();
            conn.disconnect();
        }
    }

    private static long mediaSizeOf(HttpURLConnection conn, int code) {
        if (code == HttpURLConnection.HTTP_PARTIAL) {
            // Content-Range: bytes 0-99/12345
            String range = conn.getHeaderField("Content-Range");
            int slash = range == null ? -1 : range.lastIndexOf('/');
            if (slash >= 0) {
                try {
                    return Long.parseLong(range.substring(slash + 1).trim());
                } catch (NumberFormatException ignored) {
                    return -1;
                }
            }
            return -1;
        }
        return conn.getContentLength();
    }

    /**
     * Deletes the oldest cache files, never {@code keep}, until the cache fits its maximum size.
     */
    private void evict(File keep) {
        Integer max;
        File dir;
        synchronized (this) {
            max = intValues.get(INT_MAX_CACHE_SIZE);
            dir = new File(cacheDir);
        }
        File[] files = dir.listFiles();
        if (max == null || max <= 0 || files == null) {
            return;
        }
        long total = 0;
        List<File> cached = new ArrayList<>();
        for (File f : files) {
            if (f.getName().endsWith(".mdl")) {
                total += f.length();
                cached.add(f);
            }
        }
        File[] byAge = cached.toArray(new File[0]);
        Arrays.sort(byAge, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(a.lastModified(), b.lastModified());
            }
        });
        for (File f : byAge) {
            if (total <= max) {
                break;
            }
            if (!f.equals(keep)) {
                long len = f.length();
                if (f.delete()) {
                    total -= len;
                }
            }
        }
    }

    private File cacheFile(String key) {
        return new File(cacheDir, key.replaceAll("[^A-Za-z0-9._-]", "_") + ".mdl");
    }

    private void fail(IPreLoaderItemCallBackListener listener, int code, String description) {
        Log.w(TAG, description);
        PreLoaderItemCallBackInfo result = new PreLoaderItemCallBackInfo(PreLoaderItemCallBackInfo.KEY_IS_PRELOAD_END_FAIL);
        result.preloadError = new Error(Error.DOMAIN_DATA_LOADER, code, description);
        post(listener, result);
    }

    private void post(final IPreLoaderItemCallBackListener listener, final PreLoaderItemCallBackInfo info) {
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.preloadItemInfo(info);
            }
        });
    }
}
