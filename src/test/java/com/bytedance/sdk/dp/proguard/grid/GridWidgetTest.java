/*
 * Tests the grid and double-feed widgets by placing their fragments in ExampleHostActivity and
 * driving the RecyclerView against the local server. place builds the params, picks the double
 * feed for card style 2 and the grid for anything else, and swaps the fragment into the host's
 * container. waitForCount polls until the adapter holds enough items and the list has laid out
 * cells, and show chains both and returns the adapter. place reads the listener field, so a test
 * must set it before show. restoreServer runs after every test because the failure test points the
 * base URL at an offline path.
 */
package com.bytedance.sdk.dp.proguard.grid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.widget.TextView;

import com.bytedance.sdk.dp.DPWidgetGridParams;
import com.bytedance.sdk.dp.IDPGridListener;
import com.bytedance.sdk.dp.IDPWidget;
import com.bytedance.sdk.dp.IDPWidgetFactory;
import com.bytedance.sdk.dp.example.ExampleHostActivity;
import com.bytedance.sdk.dp.host.act.DPDrawPlayActivity;
import com.bytedance.sdk.dp.host.core.view.dislike.DislikeDialog;
import com.bytedance.sdk.dp.proguard.model.AdItem;
import com.bytedance.sdk.dp.proguard.model.FeedItem;
import com.bytedance.sdk.dp.proguard.res.R;
import com.bytedance.sdk.dp.proguard.url.UrlProvider;
import com.bytedance.sdk.dp.testing.SdkTestEnv;
import com.bytedance.sdk.dp.utils.service.ServiceManager;

import androidx.test.platform.app.InstrumentationRegistry;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/** The grid and double-feed widgets in the example host against the local server. */
@RunWith(RobolectricTestRunner.class)
public class GridWidgetTest {

    private ExampleHostActivity host;
    /**
     * Null unless a test assigns it before place; it is passed to the widget as the host's request
     * listener.
     */
    private IDPGridListener listener;

    @Before
    public void startHost() throws Exception {
        host = SdkTestEnv.startHost(SdkTestEnv.config(null, null));
    }

    @After
    public void restoreServer() {
        UrlProvider.setBaseUrl(SdkTestEnv.server().getBaseUrl());
    }

    private GridAdAdapter show(int cardStyle, String adCodeId) {
        place(cardStyle, adCodeId);
        waitForCount(1);
        // The adapter is cast to GridAdAdapter, which the tests use to read and observe items.
        return (GridAdAdapter) list().getAdapter();
    }

    private void place(int cardStyle, String adCodeId) {
        DPWidgetGridParams params = DPWidgetGridParams.obtain().cardStyle(cardStyle);
        params.mGridAdCodeId = adCodeId;
        params.mListener = listener;
        IDPWidgetFactory factory = ServiceManager.getInstance().getService(IDPWidgetFactory.class);
        IDPWidget widget = cardStyle == 2 ? factory.createDoubleFeed(params) : factory.createGrid(params);
        // commitNow attaches the fragment synchronously, so its views can be found by id as soon
        // as place returns.
        host.getSupportFragmentManager().beginTransaction().replace(host.container.getId(), widget.getFragment()).commitNow();
    }

    private RecyclerView list() {
        // Looked up on every call, so it returns null until the fragment's view is attached.
        return host.findViewById(R.id.ttdp_grid_recycler_view);
    }

    private void waitForCount(final int count) {
        SdkTestEnv.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Requiring laid-out children as well as items makes sure getChildAt(0) and the
                // cell views exist when the wait ends.
                return list() != null && list().getAdapter() != null && list().getAdapter().getItemCount() >= count
                        && list().getChildCount() > 0;
            }
        });
    }

    @Test
    public void gridShowsTheFeedInSmallCellsAndLoadMoreAppends() {
        GridAdAdapter adapter = show(1, null);
        assertTrue(list().getLayoutManager() instanceof GridLayoutManager);
        // the first page: the newest videos of the server's feed, bound to small cells with a close button
        assertEquals(GridPresenter.PAGE_SIZE, adapter.getItemCount());
        FeedItem first = (FeedItem) adapter.getItem(0);
        // The first item is the newest: its behot time is at least the publish time of every video
        // on the server.
        for (JSONObject video : SdkTestEnv.server().getData().videos()) {
            assertTrue(first.getBehotTime() >= video.optLong("publish_time"));
        }
        assertEquals(first.getTitle(), ((TextView) list().getChildAt(0).findViewById(R.id.ttdp_grid_item_desc)).getText().toString());
        assertNotNull(list().getChildAt(0).findViewById(R.id.ttdp_grid_item_close));

        // scrolling to the end appends the rest of the feed after the first page, told to the list as inserted rows
        final List<String> told = new ArrayList<>();
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                told.add("changed " + positionStart + "+" + itemCount);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                told.add("inserted " + positionStart + "+" + itemCount);
            }
        });
        int total = SdkTestEnv.server().getData().videos().size();
        // The large scroll reaches the end of the list, which triggers loading the next page.
        list().scrollBy(0, 100000);
        waitForCount(total);
        assertEquals(total, adapter.getItemCount());
        // Exactly one insert notice starting at PAGE_SIZE and covering the rest, with no change
        // notices; for a total of 30 and a page size of 20 the string is "[inserted 20+10]".
        assertEquals("[inserted " + GridPresenter.PAGE_SIZE + "+" + (total - GridPresenter.PAGE_SIZE) + "]", told.toString());
        // The first page is kept by identity, not rebuilt.
        assertSame(first, adapter.getItem(0));
        // Appended items are older than the last item of the first page.
        assertTrue(((FeedItem) adapter.getItem(total - 1)).getBehotTime() < ((FeedItem) adapter.getItem(GridPresenter.PAGE_SIZE - 1)).getBehotTime());
    }

    @Test
    public void pauseAndResumeKeepTheLoadedPages() {
        // the host's listener tells when no feed request is open
        final int[] requests = new int[2];
        listener = new IDPGridListener() {
            @Override
            public void onDPRequestStart(Map<String, Object> params) {
                requests[0]++;
            }

            @Override
            public void onDPRequestSuccess(List<Map<String, Object>> list) {
                requests[1]++;
            }

            @Override
            public void onDPRequestFail(int code, String msg, Map<String, Object> params) {
                requests[1]++;
            }
        };
        GridAdAdapter adapter = show(1, null);
        final int total = SdkTestEnv.server().getData().videos().size();
        list().scrollBy(0, 100000);
        waitForCount(total);
        FeedItem last = (FeedItem) adapter.getItem(total - 1);

        // the host goes to the background and comes back
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        instrumentation.callActivityOnPause(host);
        instrumentation.callActivityOnResume(host);
        // The fragment is fetched from the container after the resume so the wait can check that
        // it is resumed.
        final android.support.v4.app.Fragment page = host.getSupportFragmentManager().findFragmentById(host.container.getId());
        SdkTestEnv.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return page.isResumed() && requests[0] == requests[1];
            }
        });
        assertEquals(total, adapter.getItemCount());
        // Same item object after the resume, so the loaded pages were neither reloaded nor
        // replaced.
        assertSame(last, adapter.getItem(total - 1));
    }

    @Test
    public void doubleFeedUsesLargeCellsAndPlacesTheAd() {
        // Card style 2 with an ad code selects the double feed with an ad slot.
        GridAdAdapter adapter = show(2, "grid_ad_code");
        assertTrue(list().getLayoutManager() instanceof StaggeredGridLayoutManager);
        // Only the large double-feed cell carries this anchor view.
        assertNotNull(list().getChildAt(0).findViewById(R.id.ttdp_grid_item_anchor_view));
        // the ad slot's first ad sits after the first four videos
        assertTrue(adapter.getItem(GridPresenter.FIRST_AD_POS) instanceof AdItem);
        // One ad is added to the first page, so the count is one more than the page size.
        assertEquals(GridPresenter.PAGE_SIZE + 1, adapter.getItemCount());
    }

    @Test
    public void clickOpensThePlayPageAndDislikeRemovesTheCell() {
        GridAdAdapter adapter = show(1, null);
        FeedItem clicked = (FeedItem) adapter.getItem(0);
        list().getChildAt(0).performClick();
        // Robolectric's shadow of the host records the intent that the cell click started.
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(DPDrawPlayActivity.class.getName(), intent.getComponent().getClassName());

        // the close button opens the dislike popup; its reason removes the cell
        FeedItem disliked = (FeedItem) adapter.getItem(1);
        // The second cell is used so the clicked first item is still present when the removal is
        // checked.
        list().getChildAt(1).findViewById(R.id.ttdp_grid_item_close).performClick();
        DislikeDialog popup = (DislikeDialog) ShadowDialog.getLatestDialog();
        popup.findViewById(R.id.ttdp_dislike_no_dislike_item).performClick();
        // Picking the reason removes only the disliked cell and shrinks the first page by one.
        assertEquals(GridPresenter.PAGE_SIZE - 1, adapter.getItemCount());
        assertTrue(adapter.getItems().contains(clicked));
        assertFalse(adapter.getItems().contains(disliked));
    }

    @Test
    public void failedLoadShowsTheErrorViewAndRetryLoads() {
        // Requests to this path fail, so the grid shows its error view instead of items.
        UrlProvider.setBaseUrl(SdkTestEnv.server().getBaseUrl() + "/offline");
        place(1, null);
        final View error = host.findViewById(R.id.ttdp_grid_error_view);
        SdkTestEnv.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return error.getVisibility() == View.VISIBLE;
            }
        });
        // The server is restored before retry, so the retried load succeeds.
        restoreServer();
        error.findViewById(R.id.ttdp_error_retry).performClick();
        waitForCount(1);
        // A successful load hides the error view again.
        assertEquals(View.GONE, error.getVisibility());
    }
}
