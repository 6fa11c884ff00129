/*
 * Starts the example host against the local server and waits until FlagManager reports its flag
 * enabled.
 */
package com.bytedance.sdk.dp.proguard.helper;

import com.bytedance.sdk.dp.testing.SdkTestEnv;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

/** FlagManager takes the partner's flag from the server once init has a token. */
@RunWith(RobolectricTestRunner.class)
public class FlagManagerTest {

    @Test
    public void initReadsThePartnersFlag() throws Exception {
        SdkTestEnv.startHost(SdkTestEnv.config(null, null));
        // If the flag never turns on, waitFor throws AssertionError after ten seconds and the test
        // fails.
        SdkTestEnv.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return FlagManager.getInstance().isEnabled();
            }
        });
    }
}
