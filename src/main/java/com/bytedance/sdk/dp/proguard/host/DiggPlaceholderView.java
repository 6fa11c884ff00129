package com.bytedance.sdk.dp.proguard.host;

import com.bytedance.sdk.dp.utils.LG;

/**
 * Holds the host's {@link HostInfoProvider} (login state, extra params, partner) set at init, which
 * is read on every call so it always answers with the current state. Once the token is ready it
 * logs that host info.
 */
public class DiggPlaceholderView {

    private static final String TAG = "DiggPlaceholderView";

    private volatile HostInfoProvider hostInfoProvider;

    private static final class Holder {
        private static final DiggPlaceholderView INSTANCE = new DiggPlaceholderView();
    }

    public static DiggPlaceholderView getInstance() {
        return Holder.INSTANCE;
    }

    public void setHostInfoProvider(HostInfoProvider provider) {
        this.hostInfoProvider = provider;
    }

    public void onTokenReady() {
        HostInfoProvider provider = hostInfoProvider;
        if (provider == null) {
            LG.d(TAG, "token ready, no host info provider");
            return;
        }
        LG.d(TAG, "token ready, partner = " + provider.getPartner() + ", logged in = "
                + provider.isLoggedIn() + ", extra = " + provider.getExtraParams());
    }
}
