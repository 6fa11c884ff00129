package com.bytedance.sdk.adtnc.provider;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.UriMatcher;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.bytedance.pangle.provider.PluginContentProvider;
import com.bytedance.pangle.transform.ZeusProviderTransform;
import com.bytedance.pangle.transform.ZeusTransformUtils;
import com.bytedance.sdk.dp.proguard.util.NetworkUtils2;
import com.bytedance.sdk.dp.proguard.util.TncLog;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * @Description: 跨进程ContentProvider，使用方式同sp 类似。
 */
public class MultiProcessSharedProvider extends PluginContentProvider {

    /**
     * The code uriMatcher returns for any two-segment path. The URI checks in delete, insert and
     * query reject everything else.
     */
    private static final int MATCH_ALL = 0x10000;

    /**
     * Cached after the first successful lookup. It stays unset when no matching provider is
     * declared, so the lookup runs again on the next call.
     */
    private static String authority;

    /**
     * Static and built once by initUris. onCreate skips initialisation when it is already set.
     */
    private static UriMatcher uriMatcher;

    /**
     * A single Reader per process, bound to whichever context the first getReader call passed.
     */
    private static Reader reader;

    /**
     * The base content URI. Being non-null also tells buildUri that initUris has already run.
     */
    public static Uri uri;

    private SharedPreferences preferences;

    /**
     * Maps each key to its boxed value. ConcurrentHashMap rejects null keys and values, which is
     * why insert removes keys on null instead of storing them.
     */
    private Map<String, Object> cache = new ConcurrentHashMap<>();

    /**
     * Synchronized so that concurrent first calls open the file only once. On API 11 and above,
     * MODE_MULTI_PROCESS is requested so that changes made by other processes are reloaded.
     */
    private synchronized SharedPreferences getPreferences() {
        if (preferences == null) {
            int sdk = Build.VERSION.SDK_INT;
            preferences = ZeusTransformUtils.getContext(this, "com.byted.dpsdksp").getApplicationContext().getSharedPreferences("ad_tnc_multi_process_config", sdk >= Build.VERSION_CODES.HONEYCOMB ? Context.MODE_MULTI_PROCESS : Context.MODE_PRIVATE);
        }
        return preferences;
    }

    public static final synchronized Uri buildUri(Context context,String key, String type) {
        context = (Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class, "com.byted.dpsdksp");
        if (uri == null) {
            try {
                initUris(context);
            } catch (Exception exception) {
                exception.printStackTrace();
                return null;
            }
        }
        return uri.buildUpon().appendPath(key).appendPath(type).build();
    }

    /**
     * Each call returns a fresh Editor with its own empty ContentValues; nothing is shared between
     * editors.
     */
    public static Editor getEditor(Context context) {
        Context wrappedContext = (Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class, "com.byted.dpsdksp");
        return new Editor(wrappedContext);
    }

    private void notifyChange(Uri uri) {
        ZeusTransformUtils.getContext(this, "com.byted.dpsdksp").getContentResolver().notifyChange(uri, null);
    }

    /**
     * Later calls ignore their context and return the Reader created by the first call.
     */
    public static synchronized Reader getReader(Context context) {
        context = (Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class, "com.byted.dpsdksp");
        if (reader == null) {
            reader = new Reader(context);
        }
        return reader;
    }

    /**
     * Returns the first column of the first row, or def when the cursor is null, has no rows, or
     * reading throws. The cursor is closed in every case. For example, a stored Boolean true comes
     * back from query as the cell 1, so getString here yields "1".
     */
    private static String readString(Cursor cursor, String def) {
        Cursor wrappedCursor = (Cursor) ZeusTransformUtils.wrapperContextForParams(cursor, Cursor.class, "com.byted.dpsdksp");

        if (wrappedCursor == null) {
            return def;
        }
        String string = def;
        try {
            if (wrappedCursor.moveToFirst()) {
                string = wrappedCursor.getString(0);
            }
        } catch (Throwable th) {
        }

        try {
            wrappedCursor.close();
        } catch (Exception e) {
        }
        return string;
    }

    /**
     * Copies every entry in the file into the cache. It is called once from onCreate; after that,
     * insert and delete keep the cache in step with the file.
     */
    private void loadCache() {
        SharedPreferences preferences = getPreferences();
        if (preferences == null) {
            return;
        }
        Map<String, ?> map = preferences.getAll();

        Set<? extends Map.Entry<String, ?>> entrySet = map.entrySet();

        Iterator<? extends Map.Entry<String, ?>> iterator = entrySet.iterator();
        while (iterator.hasNext()) {
            Object next = ZeusTransformUtils.preCheckCast(iterator.next(), Map.Entry.class, "com.byted.dpsdksp");
            String key = (String) ZeusTransformUtils.preCheckCast(((Map.Entry) next).getKey(), String.class, "com.byted.dpsdksp");
            Object value = ((Map.Entry) next).getValue();
            cache.put(key, value);
        }
    }

    /**
     * Searches the provider list from NetworkUtils2.getProviders for the entry whose class name
     * equals the literal below, and takes its authority. If there is no list or no match, it
     * returns whatever authority already holds.
     */
    private static String getAuthority(Context context) {
        context = (Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class, "com.byted.dpsdksp");
        if (TextUtils.isEmpty(authority)) {
            ProviderInfo[] providerInfos = NetworkUtils2.getProviders(context);
            if (providerInfos == null || providerInfos.length <= 0) {
                return authority;
            } else {
                for (ProviderInfo providerInfo : providerInfos) {
                    if ("com.bytedance.sdk.adtnc.sdk.provider.AdTNCSharedProvider".equals(providerInfo.name)) {
                        authority = providerInfo.authority;
                        return authority;
                    }
                }
                return authority;
            }
        }
        return authority;
    }

    private static void initUris(Context context) {
        String authority = getAuthority((Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class, "com.byted.dpsdksp"));
        // NO_MATCH is the code for the root.
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI(authority, "*/*", MATCH_ALL);
        uri = Uri.parse("content://" + authority);
    }

    /**
     * The selection and the key in the uri are ignored: every key in the file and the cache is
     * cleared, and the return value is 0 whatever was removed. Observers are notified on the same
     * key/type URI that Editor.commit writes to.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        if (uriMatcher.match(uri) != MATCH_ALL) {
            throw new IllegalArgumentException("Unsupported uri " + uri);
        }
        try {
            getPreferences().edit().clear().commit();
            cache.clear();
            notifyChange(buildUri(ZeusTransformUtils.getContext(this, "com.byted.dpsdksp"), "key", "type"));
        } catch (Exception e) {

        }
        return 0;
    }

    /**
     * Returns the same MIME type for every URI. For example, authority "x.y" gives
     * "vnd.android.cursor.item/vnd.x.y.item".
     */
    @Override
    public String getType(Uri uri) {
        StringBuilder sb = new StringBuilder();
        sb.append("vnd.android.cursor.item/vnd.");
        sb.append(getAuthority(ZeusTransformUtils.getContext(this, "com.byted.dpsdksp")));
        sb.append(".item");
        return sb.toString();
    }

    /**
     * Once the uri matches, its path is not used; keys and values come only from contentValues.
     * The method returns null in every case. The preferences editor is created only when some
     * entry actually changes, so a batch with no changes never touches the file.
     */
    @Override
    public Uri insert(Uri uri, ContentValues contentValues) {
        TncLog.logError("MultiProcessAdTNCSharedProvider","insert","start");

        if (uriMatcher.match(uri) != MATCH_ALL) {
            throw new IllegalArgumentException("Unsupported uri " + uri);
        }
        try {
            Iterator<Map.Entry<String, Object>> iterator = contentValues.valueSet().iterator();
            SharedPreferences.Editor editor = null;
            while (iterator.hasNext()) {

                Object next = ZeusTransformUtils.preCheckCast(iterator.next(), Map.Entry.class, "com.byted.dpsdksp");
                Object value = ((Map.Entry) next).getValue();
                String key = (String) ZeusTransformUtils.preCheckCast(((Map.Entry) next).getKey(), String.class, "com.byted.dpsdksp");

                TncLog.logError("MultiProcessAdTNCSharedProvider","insert","key =",key,"value =",value);

                // only touch the preferences when the cached value actually changes
                boolean edit = false;
                if (value == null) {
                    cache.remove(key);
                    edit=true;
                } else {
                    Object cached = cache.get(key);
                    // Comparison uses equals, so a cached Integer 5 followed by Integer 5 is
                    // skipped with no notification. Integer 5 followed by Long 5L differs, so the
                    // key is rewritten as a long.
                    if (cached == null || !cached.equals(value)) {
                        cache.put(key, value);
                        edit = true;
                    }
                }
                if (edit) {
                    if (editor == null) {
                        editor = getPreferences().edit();
                    }
                    Uri changedUri;

                    // continue skips notifyChange, so removed keys send no change notification.
                    if (value == null) {
                        editor.remove(key);
                        continue;
                    } else {

                        if (ZeusTransformUtils.instanceOf(value, String.class)) {
                            editor.putString(key, (String) ZeusTransformUtils.preCheckCast(value, String.class, "com.byted.dpsdksp"));
                            changedUri = buildUri(ZeusTransformUtils.getContext(this, "com.byted.dpsdksp"), key, "string");
                        } else if (ZeusTransformUtils.instanceOf(value, Boolean.class)) {
                            editor.putBoolean(key, ((Boolean) ZeusTransformUtils.preCheckCast(value, Boolean.class, "com.byted.dpsdksp")).booleanValue());
                            changedUri = buildUri(ZeusTransformUtils.getContext(this, "com.byted.dpsdksp"), key, "boolean");
                        } else if (ZeusTransformUtils.instanceOf(value, Long.class)) {
                            editor.putLong(key, ((Long) ZeusTransformUtils.preCheckCast(value, Long.class, "com.byted.dpsdksp")).longValue());
                            changedUri = buildUri(ZeusTransformUtils.getContext(this, "com.byted.dpsdksp"), key, "long");
                        } else if (ZeusTransformUtils.instanceOf(value, Integer.class)) {
                            editor.putInt(key, ((Integer) ZeusTransformUtils.preCheckCast(value, Integer.class, "com.byted.dpsdksp")).intValue());
                            changedUri = buildUri(ZeusTransformUtils.getContext(this, "com.byted.dpsdksp"), key, "integer");
                        } else if (ZeusTransformUtils.instanceOf(value, Float.class)) {
                            editor.putFloat(key, ((Float) ZeusTransformUtils.preCheckCast(value, Float.class, "com.byted.dpsdksp")).floatValue());
                            changedUri = buildUri(ZeusTransformUtils.getContext(this, "com.byted.dpsdksp"), key, "float");
                        } else {
                            // This throw is caught below, so editor.apply is skipped for the whole
                            // batch.
                            throw new IllegalArgumentException("Unsupported type " + uri);
                        }


                    }
                    notifyChange(changedUri);
                }
            }

            if (editor == null) {
                return null;
            }
            // apply writes to disk asynchronously. Queries still see the new values at once
            // because the cache was updated first.
            editor.apply();
        } catch (Exception e) {
            TncLog.logError("MultiProcessAdTNCSharedProvider", "insert","insert error",e);
        }
        return null;
    }

    /**
     * Initialisation runs only while uriMatcher is null, that is, on the first creation in this
     * process. The method returns false if building the URIs or loading the cache throws.
     */
    @Override
    public boolean onCreate() {

        TncLog.logError("MultiProcessAdTNCSharedProvider","onCreate","init start");

        if (uriMatcher == null) {
            try {
                initUris(ZeusTransformUtils.getContext(this, "com.byted.dpsdksp"));
                loadCache();
                TncLog.logError("MultiProcessAdTNCSharedProvider","onCreate","init success");

            } catch (Exception e) {
                TncLog.logError("MultiProcessAdTNCSharedProvider","onCreate","init error",e);

                return false;
            }
        }else {
            TncLog.logError("MultiProcessAdTNCSharedProvider","onCreate","sMatcher is null");
        }
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {

        TncLog.logError("MultiProcessAdTNCSharedProvider","query","start");

        // A second path segment of "all" dumps the whole file, read from disk, as rows of key,
        // value and type. Any other second segment reads only the key in the first segment, from
        // the cache.
        if (uriMatcher.match(uri) != MATCH_ALL) {
            throw new IllegalArgumentException("Unsupported uri " + uri);
        }
        MatrixCursor matrixCursor = null;
        try {
            List<String> list = uri.getPathSegments();

            if ("all".equals((String) ZeusTransformUtils.preCheckCast(list.get(1), String.class, "com.byted.dpsdksp"))) {
                Map<String, ?> map = getPreferences().getAll();
                matrixCursor = new MatrixCursor(new String[]{"key_column", "value_column", "type_column"});

                Set<? extends Map.Entry<String, ?>> entrySet = map.entrySet();

                Iterator<? extends Map.Entry<String, ?>> iterator = entrySet.iterator();
                while (iterator.hasNext()) {
                    Object next = ZeusTransformUtils.preCheckCast(iterator.next(), Map.Entry.class, "com.byted.dpsdksp");
                    String key = (String) ZeusTransformUtils.preCheckCast(((Map.Entry) next).getKey(), String.class, "com.byted.dpsdksp");
                    Object value = ((Map.Entry) next).getValue();
                    MatrixCursor.RowBuilder newRow = matrixCursor.newRow();
                    String type = "string";
                    // The label defaults to "string", so any stored type not listed below keeps
                    // that label alongside its raw value.
                    if (!ZeusTransformUtils.instanceOf(value, String.class)) {
                        if (ZeusTransformUtils.instanceOf(value, Boolean.class)) {
                            type = "boolean";
                            // booleans are exposed as 1 / 0
                            value = ((Boolean) ZeusTransformUtils.preCheckCast(value, Boolean.class, "com.byted.dpsdksp")).booleanValue() ? 1 : 0;
                        } else if (ZeusTransformUtils.instanceOf(value, Integer.class)) {
                            type = "integer";
                        } else if (ZeusTransformUtils.instanceOf(value, Long.class)) {
                            type = "long";
                        } else if (ZeusTransformUtils.instanceOf(value, Float.class)) {
                            type = "float";
                        }
                    }
                    newRow.add(key);
                    newRow.add(value);
                    newRow.add(type);
                }
            } else {
                String key = (String) ZeusTransformUtils.preCheckCast(uri.getPathSegments().get(0), String.class, "com.byted.dpsdksp");
                // An absent key yields a null cursor, which readString turns into the caller's
                // default.
                if (!cache.containsKey(key)) {
                    return null;
                }
                // A single column named after the key, holding one row with one cell.
                matrixCursor = new MatrixCursor(new String[]{key});
                Object value = cache.get(key);

                Object cellValue = value;
                if (ZeusTransformUtils.instanceOf(value, Boolean.class)) {
                    cellValue = ((Boolean) ZeusTransformUtils.preCheckCast(value, Boolean.class, "com.byted.dpsdksp")).booleanValue() ? 1 : 0;
                }
                matrixCursor.newRow().add(cellValue);
            }
        } catch (Exception e) {
            // On error, the method returns the cursor built so far, or null if none was created
            // yet.
            TncLog.logError("MultiProcessAdTNCSharedProvider","query","query error",e);
        }
        return matrixCursor;
    }

    @Override
    public int update(Uri uri, ContentValues contentValues, String selection, String[] selectionArgs) {
        // Writes from clients go through insert, so update always throws.
        throw new UnsupportedOperationException();
    }

    /**
     * Kept statically by getReader, so it holds the application context rather than the caller's
     * context.
     */
    public static class Reader {
        private Context context;

        private Reader(Context context) {
            context = (Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class, "com.byted.dpsdksp");
            this.context = ZeusTransformUtils.wrapperContext(context.getApplicationContext(), "com.byted.dpsdksp");
        }

        /**
         * Always asks for type "string", but query ignores the type segment for single keys.
         * Values of other types therefore come back as text; for example, Long 7 becomes "7".
         */
        public String getString(String key, String defValue) {
            try {
                return readString(ZeusProviderTransform.query(context.getContentResolver(), buildUri(context, key, "string"), null, null, null, null, "com.byted.dpsdksp"), defValue);
            } catch (Throwable th) {
                return defValue;
            }
        }
    }

    /**
     * Collects values in memory; nothing reaches the provider until commit or save. values is
     * never cleared, so reusing an Editor resends every key it has already sent.
     */
    public static class Editor {
        private ContentValues values;
        Context context;

        private Editor(Context context) {
            context = (Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class, "com.byted.dpsdksp");
            this.values = new ContentValues();
            this.context = ZeusTransformUtils.wrapperContext(context.getApplicationContext(), "com.byted.dpsdksp");
        }

        public Editor putFloat(String key, float value) {
            values.put(key, Float.valueOf(value));
            return this;
        }

        public Editor putInt(String key, int value) {
            values.put(key, Integer.valueOf(value));
            return this;
        }

        public Editor putLong(String key, long value) {
            values.put(key, Long.valueOf(value));
            return this;
        }

        public Editor putString(String key, String value) {
            values.put(key, value);
            return this;
        }

        public Editor putBoolean(String key, boolean value) {
            values.put(key, Boolean.valueOf(value));
            return this;
        }

        public synchronized void commit() {
            try {
                ZeusProviderTransform.insert(context.getContentResolver(), buildUri(context, "key", "type"), values, "com.byted.dpsdksp");
            } catch (Throwable th) {
            }
        }

        /**
         * Same as commit.
         */
        public synchronized void save() {
            commit();
        }
    }
}
