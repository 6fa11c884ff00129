/*
 * Checks that ApiParamsCodec.buildParams yields a string that parseApiData turns back into the
 * common query parameters. Those include the host user id set through DevInfo.sLuckUser and
 * UserInfoService, and a signature equal to Protocol.sign over the nonce, the secure key and the
 * timestamp. A scene argument adds awake_type only when one is given. After more than a second the
 * same string no longer decodes, and a malformed string gives null too.
 */
package com.bytedance.sdk.dp.proguard.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.bytedance.sdk.dp.DPApiScene;
import com.bytedance.sdk.dp.DPUser;
import com.bytedance.sdk.dp.core.DevInfo;
import com.bytedance.sdk.dp.proguard.token.TokenManager;
import com.bytedance.sdk.dp.proguard.user.UserInfoService;
import com.bytedance.sdk.dp.stubs.server.Protocol;
import com.bytedance.sdk.dp.testing.SdkTestEnv;
import com.bytedance.sdk.dp.utils.service.ServiceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

/** getApiParams' output (ApiParamsCodec.buildParams): the signed common params, decoded back until it expires. */
@RunWith(RobolectricTestRunner.class)
public class ApiParamsCodecTest {

    @Test
    public void paramsDecodeBackWithTheNotifiedUserAndExpire() throws Exception {
        SdkTestEnv.startHost(SdkTestEnv.config(null, null));
        // what notifyUserInfo does
        DevInfo.sLuckUser = new DPUser(77);
        ServiceManager.getInstance().getService(UserInfoService.class).updateUserInfo();
        ApiParamsCodec codec = ApiParamsCodec.getInstance();
        // the encoded time is the second the params are made in; start early in a second
        while (System.currentTimeMillis() % 1000 > 300) {
            Thread.sleep(20);
        }
        String window = codec.buildParams(null);
        String stream = codec.buildParams(DPApiScene.API_STREAM);
        Map<String, String> params = query(codec.parseApiData(window));
        Map<String, String> streamParams = query(codec.parseApiData(stream));

        assertEquals("dpsdk_demo", params.get("partner"));
        assertEquals(TokenManager.getInstance().getToken(), params.get("access_token"));
        // The user id given to DPUser comes back as its decimal text.
        assertEquals("77", params.get("host_user_id"));
        assertEquals(Protocol.sign(params.get("nonce"), DevInfo.sSecureKey, params.get("timestamp")),
                params.get("signature"));
        assertFalse(params.containsKey("awake_type"));
        assertEquals("api_stream", streamParams.get("awake_type"));

        // 1100 ms always crosses at least one second boundary, so the window string's timestamp is
        // older than the current second.
        Thread.sleep(1100);
        assertNull("expired", codec.parseApiData(window));
        assertNull(codec.parseApiData("0000abc"));
    }

    /**
     * Splits on every '&' and on the first '=' of each pair, so a value keeps any later '=' and
     * nothing is URL-decoded; every pair must contain an '='.
     */
    private static Map<String, String> query(String text) {
        Map<String, String> out = new HashMap<>();
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            out.put(pair.substring(0, eq), pair.substring(eq + 1));
        }
        return out;
    }
}
