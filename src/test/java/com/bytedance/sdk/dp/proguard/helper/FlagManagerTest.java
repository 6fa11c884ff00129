package com.bytedance.sdk.dp.proguard.helper;

import static org.junit.Assert.assertFalse;

import com.bytedance.sdk.dp.testing.SdkTestEnv;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

/** FlagManager takes the partner's flag from the server. */
@RunWith(RobolectricTestRunner.class)
public class FlagManagerTest {

    @Test
    public void registerReadsThePartnersFlag() throws Exception {
        SdkTestEnv.startHost(SdkTestEnv.config(null, null));
        assertFalse(FlagManager.getInstance().isEnabled());
        FlagManager.getInstance().register();
        SdkTestEnv.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return FlagManager.getInstance().isEnabled();
            }
        });
    }
}
