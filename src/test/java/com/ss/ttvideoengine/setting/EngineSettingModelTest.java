/*
 * Checks that engine settings served by the local server reach EngineSettingModel's static fields.
 * It then checks that switching the region and scheduling a new settings fetch replaces them with
 * that region's values. The region comes from the environment's getAppRegion, which reads the
 * region field at each call.
 */
package com.ss.ttvideoengine.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.bytedance.sdk.dp.proguard.videosettings.SettingsManager;
import com.bytedance.sdk.dp.testing.SdkTestEnv;
import com.pandora.common.env.Env;
import com.ss.ttvideoengine.TTVideoEngine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.HashMap;
import java.util.concurrent.Callable;

/** The engine's settings come from the local server for the app's region and are applied to the engine. */
@RunWith(RobolectricTestRunner.class)
public class EngineSettingModelTest {

    /**
     * Volatile, so a read on another thread sees the test's later change of region.
     */
    private volatile String region = "china";

    @Test
    public void settingsOfTheRegionAreFetchedAndApplied() throws Exception {
        SdkTestEnv.startHost(SdkTestEnv.config(null, null));
        // the environment the video service sets up before it gives the engine the app info
        Env.setupSDKEnv(new Env.SdkContextEnv() {
            public Context getApplicationContext() {
                return RuntimeEnvironment.getApplication();
            }

            public Thread.UncaughtExceptionHandler getUncaughtExceptionHandler() {
                return null;
            }

            public String getAppID() {
                return "100001";
            }

            public String getAppName() {
                return "example";
            }

            public String getAppRegion() {
                return region;
            }

            public String getLicenseDir() {
                return "";
            }

            public String getLicenseFileName() {
                return "";
            }
        });
        TTVideoEngine.setAppInfo(RuntimeEnvironment.getApplication(), new HashMap<String, Object>());
        // Idling the main looper for three seconds runs the tasks posted or delayed on it within
        // that span, before the test polls for the result.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // The first region's settings have arrived once the buffer timeout is 25 and HTTP DNS
        // first is 1; the other fields are then checked against that same answer.
        waitFor(25, 1);
        assertEquals(8, EngineSettingModel.mMaxRetryTimeOut);
        assertEquals(1, EngineSettingModel.mHttpRetryWhenFail);
        assertEquals(1, EngineSettingModel.mHardwareEnable);
        assertEquals(0, EngineSettingModel.mByteVC1Enable);
        assertTrue(EngineSettingModel.mUseHostSelect);

        region = "amercia";
        SettingsManager.scheduleInit();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // After the region change the fetch repeats, and the test waits for 40 and 0 instead.
        waitFor(40, 0);
    }

    /**
     * Polls until both fields equal the given values; comparing the two fields together tells one
     * region's answer from the other's.
     */
    private static void waitFor(final int bufferTimeOut, final int httpDnsFirst) {
        SdkTestEnv.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return EngineSettingModel.mBufferTimeOut == bufferTimeOut && EngineSettingModel.mHttpDnsFirst == httpDnsFirst;
            }
        });
    }
}
