/*
 * Starts the host, then decrypts DPCaveImpl.getUserInfo under the secure key. It expects four
 * newline-ended lines: device id, token, the server's user id for that token, and user type. It
 * also checks that DPUpdateImpl returns the current token and reflects each setPersonalRec call.
 */
package com.bytedance.sdk.dp.sdk_init;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bytedance.sdk.dp.core.DevInfo;
import com.bytedance.sdk.dp.proguard.device.DeviceIds;
import com.bytedance.sdk.dp.proguard.token.TokenManager;
import com.bytedance.sdk.dp.testing.SdkTestEnv;
import com.bytedance.sdk.dp.utils.CryptoUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** DPCaveImpl and DPUpdateImpl give the host what the SDK's services hold after init. */
@RunWith(RobolectricTestRunner.class)
public class CaveAndUpdateTest {

    @Test
    public void caveAndUpdateReturnWhatTheServicesHold() throws Exception {
        SdkTestEnv.startHost(SdkTestEnv.config(null, null));
        String token = TokenManager.getInstance().getToken();
        // The user id comes from the server's record for the token, so the check spans both client
        // and server.
        String userId = SdkTestEnv.server().getData().validToken(token).userId;

        String info = CryptoUtils.decrypt(DPCaveImpl.getUserInfo(), DevInfo.sSecureKey);
        assertEquals("did:" + DeviceIds.getDeviceId() + "\ntoken:" + token + "\nuser_id:" + userId
                + "\nuser_type:" + TokenManager.getInstance().getUserType() + "\n", info);

        assertEquals(token, DPUpdateImpl.getToken());
        // Both values are set in turn, so a getter stuck at either default would fail.
        DPUpdateImpl.setPersonalRec(false);
        assertFalse(DPUpdateImpl.getPersonRec());
        DPUpdateImpl.setPersonalRec(true);
        assertTrue(DPUpdateImpl.getPersonRec());
    }
}
