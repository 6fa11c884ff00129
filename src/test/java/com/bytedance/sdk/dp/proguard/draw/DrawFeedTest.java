/*
 * Tests DrawController against the local server through FeedView, a recording implementation of
 * the draw view. setUp sets draw_load_count to 4, so a first page holds four items. Each call to
 * refresh or loadMore is followed by await, which clears the last code and waits for a new one.
 * Refreshes replace the recorded list and load-mores append to it, which is how the paging
 * assertions count items.
 */
package com.bytedance.sdk.dp.proguard.draw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bytedance.sdk.dp.proguard.model.FeedItem;
import com.bytedance.sdk.dp.proguard.settings.DPSettings;
import com.bytedance.sdk.dp.stubs.server.ApiException;
import com.bytedance.sdk.dp.stubs.server.ApiHandler;
import com.bytedance.sdk.dp.stubs.server.ApiRequest;
import com.bytedance.sdk.dp.stubs.server.FeedHandler;
import com.bytedance.sdk.dp.stubs.server.ServerData;
import com.bytedance.sdk.dp.testing.SdkTestEnv;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The draw feed's presenter against the local server: first page, paging by behot_time, refresh, errors. */
@RunWith(RobolectricTestRunner.class)
public class DrawFeedTest {

    /** The view side as the controller sees it: the list it was given and the last result. */
    static class FeedView implements DrawContract.DrawView {
        /**
         * Every item passed to the view, in order.
         */
        final List<Object> items = new ArrayList<>();
        /**
         * Null until a result arrives; await resets it before each wait.
         */
        Integer lastCode;
        boolean loadMoreEnabled = true;

        @Override
        public void onLoadResult(int code, boolean isRefresh, boolean silent, List feedList) {
            // The code is kept even when no list comes. A refresh that brings a list replaces the
            // recorded items, and one that brings none leaves them as they were.
            lastCode = code;
            if (feedList != null) {
                if (isRefresh) {
                    items.clear();
                }
                items.addAll(feedList);
            }
        }

        @Override
        public void onMixLoadResult(int code, boolean clearAll, boolean hasMore, List feedList) {
        }

        @Override
        public void setLoading(boolean loading) {
        }

        @Override
        public void setRefreshing(boolean refreshing) {
        }

        @Override
        public void setLoadMoreEnable(boolean enable) {
            loadMoreEnabled = enable;
        }

        @Override
        public void setRefreshEnable(boolean enable) {
        }

        @Override
        public long getLastBehotTime() {
            // The next page's cursor is the last item's behot time, or 0 for an empty list. For
            // example, after the four-item first page it is the fourth item's time.
            return items.isEmpty() ? 0 : ((FeedItem) items.get(items.size() - 1)).getBehotTime();
        }

        @Override
        public int getVideoCount() {
            return items.size();
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public int getMixProgress() {
            return 0;
        }
    }

    private FeedView view;
    private DrawController controller;

    @Before
    public void setUp() throws Exception {
        SdkTestEnv.startHost(SdkTestEnv.config(null, null));
        // Four items per page keeps the paging counts small: 4, then 10.
        DPSettings.getInstance().update(new JSONObject().put("draw_load_count", 4));
        view = new FeedView();
        controller = new DrawController();
        controller.setCategory("hotsoon_video_detail_draw");
        controller.setView(view);
    }

    private void await() {
        view.lastCode = null;
        SdkTestEnv.waitFor(() -> view.lastCode != null);
    }

    @Test
    public void pagesThroughTheFeedNewestFirst() {
        controller.refresh(false);
        await();
        assertEquals(0, (int) view.lastCode);
        assertEquals(4, view.items.size());
        assertEquals(7009, ((FeedItem) view.items.get(0)).getGroupId());
        controller.loadMore(false);
        await();
        assertEquals(10, view.items.size()); // nine videos, a live room after the fifth
        // The live room sits at index 5, after the fifth video.
        assertTrue(((FeedItem) view.items.get(5)).isLive());
        assertEquals(7001, ((FeedItem) view.items.get(9)).getGroupId());
        // After the second page the server has no more, and the controller turns load-more off on
        // the view.
        assertFalse(controller.hasMore());
        assertFalse(view.loadMoreEnabled);

        controller.refresh(false);
        await();
        // A refresh starts over from the first page, with more available again.
        assertEquals(4, view.items.size());
        assertTrue(controller.hasMore());
    }

    @Test
    public void serverErrorReachesTheViewAndRetryRecovers() {
        // Replaces the feed endpoint with one that always fails.
        SdkTestEnv.server().registerContent("/data/feed/v1/", new ApiHandler() {
            @Override
            public JSONObject handle(ApiRequest request, ServerData data) throws ApiException {
                throw new ApiException(ApiException.SERVER_ERROR, "feed down");
            }
        });
        try {
            controller.refresh(false);
            await();
            assertEquals(ApiException.SERVER_ERROR, (int) view.lastCode);
            // The failed refresh passes no list, so nothing is recorded.
            assertTrue(view.items.isEmpty());
        } finally {
            // The normal handler is restored even if an assertion fails, so the retry below and
            // later tests get data.
            SdkTestEnv.server().registerContent("/data/feed/v1/", new FeedHandler());
        }
        controller.refresh(false);
        await();
        assertEquals(4, view.items.size());
    }

    @Test
    public void groupIdStartsTheFirstPage() {
        // The given group id opens the first page, followed by its author data.
        controller.refreshByGroupId(7005);
        await();
        assertEquals(7005, ((FeedItem) view.items.get(0)).getGroupId());
        assertEquals("1002", ((FeedItem) view.items.get(0)).getAuthor().getUserId());
    }
}
