package com.bytedance.sdk.dp.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.nativekv.NativeKV;

/**
 * The SDK's global NativeKV store, and the state of the one-time move of the "dpsdk_guide"
 * SharedPreferences into NativeKV. The SharedPreferences file carries its own "copied" mark, so
 * its data is moved at most once even if the NativeKV store is later wiped.
 */
public class StoreHelper {

    private static final String GLOBAL_STORE = "dpsdk_global";
    private static final String SP_NAME = "dpsdk_guide";
    private static final String KEY_SP_COPIED = "dpsdk_sp_data_copied";

    private static final class Holder {
        private static final StoreHelper INSTANCE = new StoreHelper();
    }

    public static StoreHelper getInstance() {
        return Holder.INSTANCE;
    }

    /** The global NativeKV store; NativeKV must be initialised. */
    public NativeKV getGlobalStore() {
        return NativeKV.mmkvWithID(GLOBAL_STORE);
    }

    /**
     * True when the "dpsdk_guide" SharedPreferences holds entries that were not copied yet. Without
     * an SDK context the file cannot be read, and this answers false.
     */
    public static boolean hasSpData() {
        SharedPreferences sp = guidePreferences();
        if (sp == null) {
            LG.d("StoreHelper", "no context yet, sp data not checked");
            return false;
        }
        return !sp.getAll().isEmpty() && !sp.getBoolean(KEY_SP_COPIED, false);
    }

    /** Marks the "dpsdk_guide" SharedPreferences as copied into NativeKV. */
    public static void markSpDataCopied() {
        SharedPreferences sp = guidePreferences();
        if (sp != null) {
            sp.edit().putBoolean(KEY_SP_COPIED, true).apply();
        }
    }

    private static SharedPreferences guidePreferences() {
        Context context = InnerManager.getContext();
        return context == null ? null : context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }
}
