package com.bytedance.sdk.dp.proguard.params;

import com.bytedance.sdk.dp.DPWidgetParam;
import com.bytedance.sdk.dp.utils.LG;

/**
 * Readies a host's widget params in place before a widget or loader keeps them: a scene the host left null
 * becomes empty, as the params' own default is, so the scene lookups and logs downstream read a value.
 */
public class ParamsPreprocessor {

    public static void process(DPWidgetParam params) {
        if (params == null) {
            return;
        }
        if (params.mScene == null) {
            params.mScene = "";
        }
        LG.d("ParamsPreprocessor", params.getClass().getSimpleName() + " scene: " + params.mScene);
    }
}
