package com.bytedance.sdk.dp.utils;

import android.content.Context;

/**
 * Holds the context the SDK was initialised with, for code that has no context of its own. It is
 * null until InitHelperBase.init2 sets it.
 */
public class InnerManager {

    private static volatile Context sContext;

    public static Context getContext() {
        return sContext;
    }

    public static void setContext(Context context) {
        sContext = context;
    }
}
