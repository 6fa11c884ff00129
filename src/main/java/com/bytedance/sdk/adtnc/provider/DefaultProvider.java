/*
 * Implements TncProvider on top of MultiProcessSharedProvider, so values live in one preference
 * file served by a content provider and can be read from any process. Reads go through the shared
 * Reader, which queries the provider for one key. Writes copy each supported map entry into an
 * Editor, and save sends them all as a single insert. Every argument is first passed through
 * ZeusTransformUtils before use.
 */
package com.bytedance.sdk.adtnc.provider;

import android.content.Context;

import com.bytedance.pangle.transform.ZeusTransformUtils;
import com.bytedance.sdk.dp.proguard.tnc.TncProvider;
import com.bytedance.sdk.dp.proguard.util.TncLog;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * @Description: 跨进程默认实现
 */
public class DefaultProvider implements TncProvider {

    @Override
    public String getProviderString(Context context, String key, String defValue) {
        // The result is defValue both when the key is absent and when the provider query fails,
        // because Reader.getString falls back to it in either case.
        Context wrapperContext = (Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class, "com.byted.dpsdksp");
        String string = MultiProcessSharedProvider.getReader(wrapperContext).getString(key, defValue);
        TncLog.logError("AdTNCDefaultProvider", "getProviderString", "result :",string);
        return string;
    }

    @Override
    public void saveMapToProvider(Context context, Map<String, ?> map) {
        Context wrapperContext = (Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class, "com.byted.dpsdksp");
        Map wrapperMap = (Map) ZeusTransformUtils.wrapperContextForParams(map, Map.class, "com.byted.dpsdksp");

        // Any Throwable, including a failed cast on a key that is not a String, abandons the whole
        // call, so entries gathered before it are never sent.
        try {
            MultiProcessSharedProvider.Editor editor = MultiProcessSharedProvider.getEditor(wrapperContext);
            // A null map sends nothing. An empty map still reaches save, which sends an insert
            // with no values; the provider then changes nothing.
            if (wrapperMap != null) {

                Set<? extends Map.Entry<String, ?>> entrySet = wrapperMap.entrySet();
                Iterator<? extends Map.Entry<String, ?>> iterator = entrySet.iterator();
                while (iterator.hasNext()) {
                    Object next = ZeusTransformUtils.preCheckCast(iterator.next(), Map.Entry.class, "com.byted.dpsdksp");
                    Map.Entry entry = (Map.Entry) next;
                    Object value = entry.getValue();
                    // Only Integer, Long, Float, Boolean and String values are copied. Any other
                    // type, such as a Double, is skipped silently but is still logged below.
                    if (ZeusTransformUtils.instanceOf(value, Integer.class)) {
                        editor.putInt((String) ZeusTransformUtils.preCheckCast(((Map.Entry) next).getKey(), String.class, "com.byted.dpsdksp"), ((Integer) ZeusTransformUtils.preCheckCast(value, Integer.class, "com.byted.dpsdksp")).intValue());
                    } else if (ZeusTransformUtils.instanceOf(value, Long.class)) {
                        editor.putLong((String) ZeusTransformUtils.preCheckCast(((Map.Entry) next).getKey(), String.class, "com.byted.dpsdksp"), ((Long) ZeusTransformUtils.preCheckCast(value, Long.class, "com.byted.dpsdksp")).longValue());
                    } else if (ZeusTransformUtils.instanceOf(value, Float.class)) {
                        editor.putFloat((String) ZeusTransformUtils.preCheckCast(((Map.Entry) next).getKey(), String.class, "com.byted.dpsdksp"), ((Float) ZeusTransformUtils.preCheckCast(value, Float.class, "com.byted.dpsdksp")).floatValue());
                    } else if (ZeusTransformUtils.instanceOf(value, Boolean.class)) {
                        editor.putBoolean((String) ZeusTransformUtils.preCheckCast(((Map.Entry) next).getKey(), String.class, "com.byted.dpsdksp"), ((Boolean) ZeusTransformUtils.preCheckCast(value, Boolean.class, "com.byted.dpsdksp")).booleanValue());
                    } else if (ZeusTransformUtils.instanceOf(value, String.class)) {
                        editor.putString((String) ZeusTransformUtils.preCheckCast(((Map.Entry) next).getKey(), String.class, "com.byted.dpsdksp"), (String) ZeusTransformUtils.preCheckCast(value, String.class, "com.byted.dpsdksp"));
                    }
                    TncLog.logError("AdTNCDefaultProvider", "saveMapToProvider", "key :",entry.getKey(),"value :"+value);
                }
                // One save per call, so the whole map arrives at the provider as one ContentValues
                // batch.
                editor.save();
            }
        } catch (Throwable t) {

        }
    }


}
