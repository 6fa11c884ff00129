/*
 * Checks init as the example host runs it. A normal start must register the expected service
 * implementations and end with a token the local server accepts. An unknown partner with no stored
 * token must make init report failure. A config without secure_key must throw
 * IllegalArgumentException out of startHost.
 */
package com.bytedance.sdk.dp.sdk_init;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.bytedance.sdk.dp.IDPLiveService;
import com.bytedance.sdk.dp.example.ExampleHostActivity;
import com.bytedance.sdk.dp.host.DPMediaServiceImpl;
import com.bytedance.sdk.dp.host.vod.DPVodManagerServiceImpl;
import com.bytedance.sdk.dp.proguard.init.InitService;
import com.bytedance.sdk.dp.proguard.live.LiveEntranceService;
import com.bytedance.sdk.dp.proguard.live.LiveEntranceServiceImpl;
import com.bytedance.sdk.dp.proguard.media.MediaService;
import com.bytedance.sdk.dp.proguard.token.TokenManager;
import com.bytedance.sdk.dp.proguard.user.UserInfoService;
import com.bytedance.sdk.dp.proguard.video.VideoService;
import com.bytedance.sdk.dp.proguard.red.UserInfoServiceImpl;
import com.bytedance.sdk.dp.testing.SdkTestEnv;
import com.bytedance.sdk.dp.utils.PreferenceHelper;
import com.bytedance.sdk.dp.utils.service.ServiceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Init as the host starts it: DPSdkImpl through IDPSdk with the example's config file. */
@RunWith(RobolectricTestRunner.class)
public class InitTest {

    @Test
    public void initEndsWithServicesAndTokenFromTheServer() throws Exception {
        ExampleHostActivity host = SdkTestEnv.startHost(SdkTestEnv.config(null, null));
        // initResult is set by the SDK's init listener; startHost has already waited for it to be
        // non-null.
        assertTrue(host.initResult);
        ServiceManager services = ServiceManager.getInstance();
        // assertSame: the registered InitService must be that very singleton, not another
        // instance.
        assertSame(InitHelperBase.getInstance(), services.getService(InitService.class));
        assertTrue(services.getService(LiveEntranceService.class) instanceof LiveEntranceServiceImpl);
        // The same implementation must serve both the internal and the public live interface.
        assertTrue(services.getService(IDPLiveService.class) instanceof LiveEntranceServiceImpl);
        assertTrue(services.getService(UserInfoService.class) instanceof UserInfoServiceImpl);
        // the plug-in's media and video services are found by name and replace the defaults
        assertTrue(services.getService(MediaService.class) instanceof DPMediaServiceImpl);
        assertTrue(services.getService(VideoService.class) instanceof DPVodManagerServiceImpl);
        // The token read through DPUpdateImpl must equal TokenManager's, and the server must still
        // count it valid.
        String token = DPUpdateImpl.getToken();
        assertNotNull(token);
        assertEquals(TokenManager.getInstance().getToken(), token);
        assertNotNull(SdkTestEnv.server().getData().validToken(token));
    }

    @Test
    public void unknownPartnerGetsNoTokenAndInitReportsFailure() throws Exception {
        // a new install: no token kept from an earlier start
        PreferenceHelper.getTokenStore().put("tk", (String) null);
        // A token kept from an earlier test would let init succeed without asking the server, so
        // the store was cleared first. Only partner changes, to a value the server does not know.
        ExampleHostActivity host = SdkTestEnv.startHost(SdkTestEnv.config("partner", "no_such_partner"));
        assertFalse(host.initResult);
    }

    @Test
    public void missingSecureKeyStopsInit() throws Exception {
        try {
            // A null value removes secure_key from the config entirely. The exception comes out of
            // the host's setup inside startHost, and its message must name the key.
            SdkTestEnv.startHost(SdkTestEnv.config("secure_key", null));
            fail("init went on without secure_key");
        } catch (IllegalArgumentException e) {
            assertTrue(e.getMessage().contains("secure_key"));
        }
    }
}
