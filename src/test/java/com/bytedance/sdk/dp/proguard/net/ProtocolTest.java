/*
 * Checks the request protocol end to end against the local server, after start() has brought up a
 * host whose init has finished. The first test posts a hand-built, signed form with a fresh Salt
 * header and reads the decrypted answer. It then swaps DevInfo.sSecureKey so that a real API call
 * is refused with code 2. The second test expires every server token and sees code 1, then shows
 * that a stored expiry under seven days makes the next init fetch a new token. signed and post
 * build and send the raw request, while Answer waits for the API callbacks.
 */
package com.bytedance.sdk.dp.proguard.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.bytedance.sdk.dp.core.DevInfo;
import com.bytedance.sdk.dp.proguard.api.CommentCountApi;
import com.bytedance.sdk.dp.proguard.request.BaseRequest;
import com.bytedance.sdk.dp.proguard.request.RequestBuilder;
import com.bytedance.sdk.dp.proguard.response.CommentCountResponse;
import com.bytedance.sdk.dp.proguard.token.TokenManager;
import com.bytedance.sdk.dp.proguard.url.UrlProvider;
import com.bytedance.sdk.dp.stubs.server.ServerData;
import com.bytedance.sdk.dp.testing.Answer;
import com.bytedance.sdk.dp.testing.SdkTestEnv;
import com.bytedance.sdk.dp.utils.PreferenceHelper;
import com.bytedance.sdk.dp.utils.SignUtils;
import com.bytedance.sdk.dp.utils.TimeProvider;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

/** The request protocol through the client's interceptors: signature, Salt body encryption, token expiry. */
@RunWith(RobolectricTestRunner.class)
public class ProtocolTest {

    /**
     * Each test needs a token the server accepts, so the host's init runs before every test.
     */
    @Before
    public void start() throws Exception {
        SdkTestEnv.startHost(SdkTestEnv.config(null, null));
    }

    @Test
    public void signedSaltRequestRoundTripsAndTamperingIsRefused() throws Exception {
        // Signing with the real key lets the server's check pass. The answer is read as a raw
        // string rather than through an API class.
        Map<String, String> params = signed(DevInfo.sSecureKey);
        // the server decrypts the body under the request's Salt and answers encrypted under its own
        RequestBuilder<String> answer = post(params);
        // The response carries its own Salt header, and its payload parses as JSON, so the body
        // was decrypted on the way in. Code 0 is the server's success.
        assertNotNull(answer.headers.get("Salt"));
        JSONObject json = new JSONObject(answer.payload);
        assertEquals(json.toString(), 0, json.getInt("code"));

        String key = DevInfo.sSecureKey;
        // The key is a static field, so every API call now signs with a wrong key. The finally
        // block restores it so that later tests in the same JVM still sign correctly.
        DevInfo.sSecureKey = "not_the_partners_key";
        try {
            Answer<CommentCountResponse> refused = new Answer<>();
            CommentCountApi.requestCount(refused);
            // Code 2 with this message is the refusal for a bad signature. The other test gets
            // code 1 for a bad token.
            assertEquals(2, refused.await().code);
            assertEquals("signature invalid", refused.msg);
        } finally {
            DevInfo.sSecureKey = key;
        }
    }

    @Test
    public void expiredTokenIsRefusedAndRenewedByTheNextInit() throws Exception {
        ServerData data = SdkTestEnv.server().getData();
        String token = TokenManager.getInstance().getToken();
        // a token with more than 7 days left is kept by the next init
        SdkTestEnv.startHost(SdkTestEnv.config(null, null));
        // A second start gives the same token, so init kept the stored one instead of asking for
        // another.
        assertEquals(token, TokenManager.getInstance().getToken());

        // Only the server forgets the tokens. The client still sends its token, so the call fails
        // with code 1, and the response object carries code 1 as well.
        data.expireAllTokens();
        Answer<CommentCountResponse> refused = new Answer<>();
        CommentCountApi.requestCount(refused);
        assertEquals(1, refused.await().code);
        assertEquals("access_token invalid or expired", refused.msg);
        assertEquals(1, refused.data.getCode());

        // with under 7 days left the next init asks for a new one
        PreferenceHelper.getTokenStore().put("ti", System.currentTimeMillis() + 24 * 3600 * 1000L);
        SdkTestEnv.startHost(SdkTestEnv.config(null, null));
        String renewed = TokenManager.getInstance().getToken();
        assertNotEquals(token, renewed);
        // validToken returns a record only for tokens the server knows, so a non-null result shows
        // the renewal reached the server.
        assertNotNull(data.validToken(renewed));
        Answer<CommentCountResponse> accepted = new Answer<>();
        CommentCountApi.requestCount(accepted);
        assertEquals(accepted.await().msg, 0, accepted.code);
    }

    /**
     * Builds the common parameters by hand: a fresh nonce and the time in whole seconds (12,345 ms
     * gives "12"). It adds a signature over the nonce, the given key and that timestamp, then the
     * partner and the current token.
     */
    private static Map<String, String> signed(String secureKey) {
        Map<String, String> params = new HashMap<>();
        String nonce = SignUtils.createNonce();
        String ts = String.valueOf(TimeProvider.getInstance().currentTimeMillis() / 1000);
        params.put("nonce", nonce);
        params.put("timestamp", ts);
        params.put("signature", SignUtils.sign(nonce, secureKey, ts));
        params.put("partner", DevInfo.sPartner);
        params.put("access_token", TokenManager.getInstance().getToken());
        return params;
    }

    private static RequestBuilder<String> post(Map<String, String> params) {
        // A one-element array lets the anonymous listener hand the response back, and waitFor
        // polls it. Only onSuccess is overridden, so a request that fails leaves out[0] null and
        // the wait times out.
        final RequestBuilder<String>[] out = new RequestBuilder[1];
        HttpClient.getInstance().url(UrlProvider.commentCountUrl())
                .addHeader("Content-Type", "application/x-www-form-urlencoded")
                .addHeader("Salt", SignUtils.generateSalt())
                .addParams(params)
                .enqueue(new BaseListener<String>() {
                    @Override
                    public void onSuccess(BaseRequest request, RequestBuilder<String> response) {
                        out[0] = response;
                    }
                });
        SdkTestEnv.waitFor(() -> out[0] != null);
        return out[0];
    }
}
