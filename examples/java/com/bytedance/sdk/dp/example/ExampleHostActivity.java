package com.bytedance.sdk.dp.example;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.FrameLayout;

import com.bytedance.sdk.dp.DPSdkConfig;
import com.bytedance.sdk.dp.IDPSdk;

import java.lang.reflect.Method;

/**
 * The host's part: starts the SDK the way the host shell does (DPSdkImpl reached by reflection through IDPSdk),
 * with the example's config file, and keeps the init result for the launcher.
 */
public class ExampleHostActivity extends FragmentActivity {
    public static final String EXTRA_CONFIG_PATH = "config_path";

    public volatile Boolean initResult;
    public FrameLayout container;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        container = new FrameLayout(this);
        container.setId(android.R.id.custom);
        setContentView(container);
        String configPath = getIntent().getStringExtra(EXTRA_CONFIG_PATH);
        DPSdkConfig config = new DPSdkConfig.Builder()
                .debug(true)
                .needInitAppLog(true)
                .initListener(new DPSdkConfig.InitListener() {
                    @Override
                    public void onInitComplete(boolean isSuccess) {
                        initResult = isSuccess;
                    }
                })
                .build();
        sdk().initDp(getApplicationContext(), configPath, config);
    }

    /** The host shell reaches the package-private DPSdkImpl by name, as the plug-in's entry. */
    public static IDPSdk sdk() {
        try {
            Class<?> impl = Class.forName("com.bytedance.sdk.dp.sdk_init.DPSdkImpl");
            Method getInstance = impl.getDeclaredMethod("getInstance");
            getInstance.setAccessible(true);
            return (IDPSdk) getInstance.invoke(null);
        } catch (Exception e) {
            throw new IllegalStateException("plug-in entry not found", e);
        }
    }
}
