/*
 * Holds one process-wide boolean flag fetched through CallbackDispatcher.requestFlag; isEnabled
 * reads false until register() runs and its request succeeds, and an error leaves the current
 * value.
 */
package com.bytedance.sdk.dp.proguard.helper;

import com.bytedance.sdk.dp.proguard.api.Callback;
import com.bytedance.sdk.dp.proguard.request.CallbackDispatcher;

public class FlagManager {

    private boolean enabled = false;

    /**
     * Holder idiom: class loading creates the instance thread-safely on the first getInstance
     * call.
     */
    private static class Holder {

        private static final FlagManager instance = new FlagManager();
    }

    public static FlagManager getInstance() {
        return Holder.instance;
    }

    public void register() {
        CallbackDispatcher.requestFlag(new Callback<Boolean>() {

            @Override
            public void onSuccess(Boolean obj) {
                FlagManager.this.enabled = obj;
            }

            @Override
            public void onError(int code, String message, Boolean data) {

            }
        });
    }

    public boolean isEnabled() {
        return enabled;
    }
}
