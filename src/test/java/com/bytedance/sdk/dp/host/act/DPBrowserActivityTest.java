/*
 * Runs DPBrowserActivity under Robolectric against a page of the local test server. One test feeds
 * the web view client a failed load, then checks that retry reloads the page and that close steps
 * back through history before finishing. The other takes the network away before launch and checks
 * that nothing loads until retry runs with a connection again. Each launch goes through the static
 * launch(url), and the intent it starts is then built into a real activity.
 */
package com.bytedance.sdk.dp.host.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.webkit.WebViewClient;

import com.bytedance.sdk.dp.host.core.web.DPWebView;
import com.bytedance.sdk.dp.proguard.res.R;
import com.bytedance.sdk.dp.testing.SdkTestEnv;
import com.bytedance.sdk.dp.utils.InnerManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/** The in-app browser opened by launch(url) on a page of the local server. */
@RunWith(RobolectricTestRunner.class)
public class DPBrowserActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private String url;
    private DPBrowserActivity activity;
    private ShadowWebView web;
    private View errorView;

    @Before
    public void setUp() {
        // The SDK's context is set to the test application before any launch in either test.
        InnerManager.setContext(app);
        url = SdkTestEnv.server().getBaseUrl() + "/page/about.html";
    }

    private void launch() {
        DPBrowserActivity.launch(url);
        // launch(url) only records a started intent on the application's shadow. buildActivity
        // with that intent and setup() then create, start and resume the activity, so its views
        // can be looked up.
        activity = Robolectric.buildActivity(DPBrowserActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        web = shadowOf((DPWebView) activity.findViewById(R.id.ttdp_browser_web));
        errorView = activity.findViewById(R.id.ttdp_browser_error_view);
    }

    @Test
    public void loadsItsPageAndShowsTheErrorViewWhenTheLoadFails() throws Exception {
        launch();
        assertEquals(url, web.getLastLoadedUrl());

        WebViewClient client = web.getWebViewClient();
        DPWebView view = activity.findViewById(R.id.ttdp_browser_web);
        // The client callbacks are called by hand in the order a real load delivers them. The
        // error reported between start and finish is what leaves the error view visible.
        client.onPageStarted(view, url, null);
        client.onReceivedError(view, WebViewClient.ERROR_HOST_LOOKUP, "host lookup", url);
        client.onPageFinished(view, url);
        assertEquals(View.VISIBLE, errorView.getVisibility());

        // retry loads the page again; this time it loads and the error view goes
        web.performSuccessfulPageLoadClientCallbacks();
        activity.findViewById(R.id.ttdp_error_retry).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, errorView.getVisibility());

        // close steps back through the page history first, then closes
        web.setCanGoBack(true);
        activity.findViewById(R.id.ttdp_browser_close).performClick();
        assertEquals(1, web.getGoBackInvocations());
        assertFalse(activity.isFinishing());
        web.setCanGoBack(false);
        activity.findViewById(R.id.ttdp_browser_close).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void offlineShowsTheErrorViewAndRetryLoadsOnceOnline() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network info is kept so that it can be restored later in the test. A null
        // active network is what makes the activity see the device as offline.
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        launch();
        // Offline, the activity loads nothing and shows the error view straight away.
        assertNull(web.getLastLoadedUrl());
        assertEquals(View.VISIBLE, errorView.getVisibility());

        // A retry while still offline loads nothing and shows the no-network toast instead.
        activity.findViewById(R.id.ttdp_error_retry).performClick();
        assertNull(web.getLastLoadedUrl());
        assertEquals(app.getString(R.string.ttdp_report_no_network_tip), ShadowToast.getTextOfLatestToast());

        shadowOf(cm).setActiveNetworkInfo(online);
        activity.findViewById(R.id.ttdp_error_retry).performClick();
        assertEquals(url, web.getLastLoadedUrl());
    }
}
