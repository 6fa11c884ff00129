package com.bytedance.sdk.dp.proguard.tnc;

import android.content.Context;
import android.location.Address;
import android.text.TextUtils;

import com.bytedance.sdk.adtnc.AdTNCSdk;
import com.bytedance.sdk.adtnc.provider.DefaultProvider;
import com.bytedance.sdk.dp.core.DevInfo;
import com.bytedance.sdk.dp.proguard.depend.TncDepend;
import com.bytedance.sdk.dp.proguard.provider.AppConfigProvider;
import com.bytedance.sdk.dp.proguard.url.UrlProvider;
import com.bytedance.sdk.dp.utils.InnerManager;
import com.bytedance.sdk.dp.utils.LG;

/**
 * The SDK's own registration with TNC, under the id its HTTP client's TNC interceptor filters
 * with. The domain config is fetched from the given config server, or, when none is given, from
 * the host and port of the base URL.
 */
public class DPTncDepend implements TncDepend {

    public static final String ID = "dpsdk";

    private final Context context;
    private final AppConfigProvider config;

    public DPTncDepend(Context context, final String configServer) {
        this.context = context.getApplicationContext() == null ? context : context.getApplicationContext();
        this.config = new AppConfigProvider() {
            private final TncProvider storage = new DefaultProvider();

            @Override
            public Context getContext() {
                return DPTncDepend.this.context;
            }

            @Override
            public String[] getConfigServers() {
                String server = configServer != null ? configServer : UrlProvider.getTncConfigServer();
                return TextUtils.isEmpty(server) ? new String[0] : new String[]{server};
            }

            @Override
            public Address getLocationAddress(Context context) {
                // The SDK asks for no location permission.
                return null;
            }

            @Override
            public boolean isSdkMode() {
                return true;
            }

            @Override
            public String getAppId() {
                return DevInfo.sAppId;
            }

            @Override
            public String getVersion() {
                return "3.5.0.0";
            }

            @Override
            public String getChannel() {
                return "dpsdk";
            }

            @Override
            public String getCustomInfo() {
                return DevInfo.sPartner;
            }

            @Override
            public TncProvider getConfigStorage() {
                return storage;
            }
        };
    }

    /**
     * Registers the SDK with TNC once; without a context (before init) nothing is registered and
     * URLs pass unchanged. True when the SDK is registered.
     */
    public static boolean register() {
        Context context = InnerManager.getContext();
        if (context == null) {
            LG.d("DPTncDepend", "no context, TNC not registered");
            return false;
        }
        try {
            AdTNCSdk.getInstance().init(new DPTncDepend(context, null));
            return true;
        } catch (Throwable e) {
            LG.e("DPTncDepend", "TNC registration failed", e);
            return false;
        }
    }

    @Override
    public String getId() {
        return ID;
    }

    @Override
    public Context getContext() {
        return context;
    }

    @Override
    public AppConfigProvider getConfig() {
        return config;
    }
}
