package com.bytedance.sdk.dp.proguard.tnc;

import static org.junit.Assert.assertEquals;

import com.bytedance.sdk.adtnc.AdTNCSdk;
import com.bytedance.sdk.dp.proguard.api.MixApi;
import com.bytedance.sdk.dp.proguard.net.HttpClient;
import com.bytedance.sdk.dp.proguard.response.MixListResponse;
import com.bytedance.sdk.dp.proguard.url.UrlProvider;
import com.bytedance.sdk.dp.testing.Answer;
import com.bytedance.sdk.dp.testing.SdkTestEnv;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * TNC fetches its domain config from the server's get_domains at start and rewrites the hosts it maps.
 * TNC registers once per process and fetches at its start; Robolectric keeps statics across test
 * classes but drops main-looper messages at each test's end, so a fetch begun in an earlier test can be
 * lost mid-way. The config below gives this class a sandbox of its own: a fresh process, as at start.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.bytedance.sdk.dp.proguard.tnc.freshprocess")
public class TncTest {

    @Test
    public void mappedHostIsRewrittenToTheServerAndAnswered() throws Exception {
        HttpClient.getInstance(); // made before init: TNC registers with the first request after it
        SdkTestEnv.startHost(SdkTestEnv.config(null, null));
        final String url = "http://content.dpsdk.invalid/data/mix/list/v1/";
        SdkTestEnv.waitFor(() -> !url.equals(AdTNCSdk.getInstance().filterUrl(DPTncDepend.ID, url)));
        assertEquals(SdkTestEnv.server().getBaseUrl() + "/data/mix/list/v1/",
                AdTNCSdk.getInstance().filterUrl(DPTncDepend.ID, url));
        String base = UrlProvider.getBaseUrl();
        UrlProvider.setBaseUrl("http://content.dpsdk.invalid");
        try {
            Answer<MixListResponse> answer = new Answer<>();
            MixApi.requestMixList(3001, 0, 10, 0, answer);
            assertEquals(answer.await().msg, 0, answer.code);
            assertEquals(4, answer.data.getTotal());
        } finally {
            UrlProvider.setBaseUrl(base);
        }
    }
}
