package com.bytedance.sdk.dp.proguard.account;

import android.app.Activity;
import android.text.TextUtils;

import com.bytedance.sdk.dp.proguard.api.ThrottledLoader;
import com.bytedance.sdk.dp.proguard.token.TokenManager;
import com.bytedance.sdk.dp.utils.ActivityLifecycleHelper;
import com.bytedance.sdk.dp.utils.LG;

/**
 * Registers the SDK's token recovery: when the app comes back to the foreground after init has
 * asked for a token and the SDK holds none (the request failed), a new token is requested through
 * {@link ThrottledLoader}, which allows one request at a time and ten per process. Registering
 * again does nothing.
 */
public class TokenCallbackRegistry {

    private boolean registered;

    private static final class Holder {
        private static final TokenCallbackRegistry INSTANCE = new TokenCallbackRegistry();
    }

    public static TokenCallbackRegistry getInstance() {
        return Holder.INSTANCE;
    }

    public synchronized void register() {
        if (registered) {
            return;
        }
        registered = true;
        final ActivityLifecycleHelper lifecycle = ActivityLifecycleHelper.getInstance();
        lifecycle.registerCallback(new ActivityLifecycleHelper.LifecycleCallback() {
            private boolean wasForeground = lifecycle.isForeground();

            @Override
            public void onActivityStarted(Activity activity) {
                boolean comesBack = !wasForeground;
                wasForeground = true;
                TokenManager tokens = TokenManager.getInstance();
                // Only once init has registered the token's provider.
                if (comesBack && tokens.getCallback() != null && TextUtils.isEmpty(tokens.getToken())) {
                    LG.d("TokenCallbackRegistry", "no token on return to foreground, requesting one");
                    ThrottledLoader.load(1);
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
                wasForeground = lifecycle.isForeground();
            }
        });
    }
}
