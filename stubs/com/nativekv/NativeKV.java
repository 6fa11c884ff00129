// Stand-in for outside code: the native key-value store (com.nativekv.NativeKV), a small working
// replacement kept in the app's files.
package com.nativekv;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * A key-value store per id, each kept as one JSON file ({@code <id>.kv}) under a root directory chosen
 * by {@link #initialize}. Every write is saved to the file before it returns (written to a temporary
 * file, then renamed over the old one). Putting a null string removes the key. A typed get of a key
 * holding another type gives the default.
 */
public class NativeKV {
    private static final String TAG = "NativeKV";
    private static final Charset UTF8 = Charset.forName("UTF-8");

    private static String sRootDir;
    private static final Map<String, NativeKV> sInstances = new HashMap<>();

    private final File file;
    private final JSONObject data;

    private NativeKV(File file, JSONObject data) {
        this.file = file;
        this.data = data;
    }

    /**
     * The root directory, or null before {@link #initialize}.
     */
    public static synchronized String getRootDir() {
        return sRootDir;
    }

    /**
     * Uses {@code files/nativekv} in the app's private files.
     */
    public static String initialize(Context context) {
        return initialize(context, new File(context.getFilesDir(), "nativekv").getAbsolutePath());
    }

    public static synchronized String initialize(Context context, String rootDir) {
        File dir = new File(rootDir);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            Log.e(TAG, "cannot create " + rootDir);
        }
        sRootDir = dir.getAbsolutePath();
        sInstances.clear();
        return sRootDir;
    }

    /**
     * The store for {@code id}, read from its file the first time.
     *
     * @throws IllegalStateException before {@link #initialize}
     */
    public static synchronized NativeKV mmkvWithID(String id) {
        if (sRootDir == null) {
            throw new IllegalStateException("NativeKV.initialize() must be called first");
        }
        NativeKV kv = sInstances.get(id);
        if (kv == null) {
            File file = new File(sRootDir, id + ".kv");
            kv = new NativeKV(file, load(file));
            sInstances.put(id, kv);
        }
        return kv;
    }

    public synchronized String getString(String key, String defValue) {
        Object value = data.opt(key);
        return value instanceof String ? (String) value : defValue;
    }

    public synchronized boolean putString(String key, String value) {
        return set(key, value);
    }

    public synchronized boolean getBoolean(String key, boolean defValue) {
        Object value = data.opt(key);
        return value instanceof Boolean ? (Boolean) value : defValue;
    }

    public synchronized boolean putBoolean(String key, boolean value) {
        return set(key, value);
    }

    public synchronized int getInt(String key, int defValue) {
        Object value = data.opt(key);
        return value instanceof Number ? ((Number) value).intValue() : defValue;
    }

    public synchronized boolean putInt(String key, int value) {
        return set(key, value);
    }

    public synchronized long getLong(String key, long defValue) {
        Object value = data.opt(key);
        return value instanceof Number ? ((Number) value).longValue() : defValue;
    }

    public synchronized boolean putLong(String key, long value) {
        return set(key, value);
    }

    /**
     * Copies every entry of {@code sp} into this store (string sets as JSON arrays) and saves once.
     * Returns the number of entries copied.
     */
    public synchronized int importFromSharedPreferences(SharedPreferences sp) {
        int count = 0;
        try {
            for (Map.Entry<String, ?> entry : sp.getAll().entrySet()) {
                Object value = entry.getValue();
                if (value == null) {
                    continue;
                }
                if (value instanceof Set) {
                    value = new JSONArray((Set<?>) value);
                } else if (value instanceof Float) {
                    value = ((Float) value).doubleValue();
                }
                data.put(entry.getKey(), value);
                count++;
            }
        } catch (JSONException e) {
            Log.e(TAG, "import failed", e);
        }
        save();
        return count;
    }

    private boolean set(String key, Object value) {
        try {
            if (value == null) {
                data.remove(key);
            } else {
                data.put(key, value);
            }
        } catch (JSONException e) {
            Log.e(TAG, "put " + key + " failed", e);
            return false;
        }
        return save();
    }

    private boolean save() {
        File tmp = new File(file.getPath() + ".tmp");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(tmp);
            out.write(data.toString().getBytes(UTF8));
            out.getFD().sync();
            out.close();
            out = null;
            if (!tmp.renameTo(file)) {
                Log.e(TAG, "cannot replace " + file);
                return false;
            }
            return true;
        } catch (IOException e) {
            Log.e(TAG, "save " + file + " failed", e);
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    private static JSONObject load(File file) {
        if (!file.isFile()) {
            return new JSONObject();
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) {
                bytes.write(buf, 0, n);
            }
            return new JSONObject(new String(bytes.toByteArray(), UTF8));
        } catch (IOException | JSONException e) {
            Log.e(TAG, "load " + file + " failed, starting empty", e);
            return new JSONObject();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
