/*
 * Exercises the news detail feature against the local server. It covers the text presenter's
 * related list and search words, undoing a like the server refuses, the enter callback of a pushed
 * news page, the text page with its related items and like/favourite bar, and the video page with
 * its end-of-play ad and its refetch of a missing video. detail() and awaitState() read back the
 * server's current view of an item through NewsDetailApi. openPage() and nextPage() turn the last
 * started intent into a running activity and wait until its related list shows.
 */
package com.bytedance.sdk.dp.host.core.bunewsdetail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bytedance.sdk.dp.DPWidgetNewsParams;
import com.bytedance.sdk.dp.IDPNewsListener;
import com.bytedance.sdk.dp.IDPWidgetFactory;
import com.bytedance.sdk.dp.host.act.DPNewsDetailActivity;
import com.bytedance.sdk.dp.host.vod.DPPlayerView;
import com.bytedance.sdk.dp.proguard.ad.AdConfig;
import com.bytedance.sdk.dp.proguard.api.Callback;
import com.bytedance.sdk.dp.proguard.detail.NewsDetailApi;
import com.bytedance.sdk.dp.proguard.helper.ActionCacheHelper;
import com.bytedance.sdk.dp.proguard.model.FeedItem;
import com.bytedance.sdk.dp.proguard.res.R;
import com.bytedance.sdk.dp.proguard.url.UrlProvider;
import com.bytedance.sdk.dp.stubs.server.NewsHandler;
import com.bytedance.sdk.dp.testing.SdkTestEnv;
import com.bytedance.sdk.dp.utils.service.ServiceManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/** The news detail pages against the local server. */
@RunWith(RobolectricTestRunner.class)
public class NewsDetailTest {

    @Before
    public void startHost() throws Exception {
        // Every test runs with the host already started from the default config.
        SdkTestEnv.startHost(SdkTestEnv.config(null, null));
    }

    /** The item of the group id as the server has it now for this user. */
    private static FeedItem detail(long groupId) {
        // A one-slot array carries the asynchronous answer out of the callback. onError throws
        // instead of filling it.
        final FeedItem[] out = new FeedItem[1];
        NewsDetailApi.getInstance().requestDetail(groupId, null, new Callback<FeedItem>() {
            @Override
            public void onSuccess(FeedItem item) {
                out[0] = item;
            }

            @Override
            public void onError(int code, String msg, FeedItem item) {
                throw new AssertionError(code + " " + msg);
            }
        });
        SdkTestEnv.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return out[0] != null;
            }
        });
        return out[0];
    }

    @Test
    public void presenterLoadsRelatedWithTheAdRowAndSearchWords() {
        final List<List> related = new ArrayList<>();
        final List<List> words = new ArrayList<>();
        DetailTextPresenter presenter = new DetailTextPresenter();
        // Detail params for item 8002 as the server returns it, filed under news_tech.
        presenter.setDetailParams(DetailParams.obtain().setCategory("news_tech").setFeed(detail(8002)));
        // With a related ad code id, the related list comes back with an AdConfig row among its
        // items.
        presenter.setRelatedAdRequest(AdConfig.create("").setCodeId("related_ad"));
        presenter.prepare();
        presenter.setView(new DetailTextContract.IView() {
            @Override
            public void onRelatedLoaded(List list) {
                related.add(list);
            }

            @Override
            public void onSearchWordsLoaded(List list) {
                words.add(list);
            }
        });
        presenter.start();
        SdkTestEnv.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !related.isEmpty() && !words.isEmpty();
            }
        });
        List list = related.get(0);
        // The 5 rows are 4 related items plus the ad at index 2. Indices 0, 1 and 3 are checked as
        // items, and index 4 is left unchecked.
        assertEquals(5, list.size());
        assertTrue(list.get(2) instanceof AdConfig);
        for (int i : new int[]{0, 1, 3}) {
            FeedItem item = (FeedItem) list.get(i);
            assertNotEquals(8002, item.getGroupId());
            assertFalse(item.isRootGroup());
            // the items of the same channel come first: the tech news
            assertTrue(item.getGroupId() == 8006 || item.getGroupId() == 8010 || item.getGroupId() == 8012
                    || item.getGroupId() == 8014);
        }
        // Three search words come back for the item, and only the first word's text is checked.
        assertEquals(3, words.get(0).size());
        assertEquals("手机芯片", ((SearchWord) words.get(0).get(0)).text);
    }

    /** Waits until the server's item of the group id has this like and favourite state. */
    private static void awaitState(final long groupId, final boolean liked, final boolean favored) {
        SdkTestEnv.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Each poll makes a fresh request, because like and favourite actions reach the
                // server asynchronously.
                FeedItem item = detail(groupId);
                return item.isLiked() == liked && item.isFavored() == favored;
            }
        });
    }

    @Test
    public void aLikeTheServerRefusesIsUndone() {
        // The like on group 9999 is one the server refuses. The test passes once the action cache
        // no longer holds it.
        ActionCacheHelper.getInstance().addLike(9999);
        SdkTestEnv.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !ActionCacheHelper.getInstance().isLiked(9999);
            }
        });
    }

    /** Opens the detail page of the item as a list does and returns it once its related list shows. */
    private static DPNewsDetailActivity openPage(DetailParams params) {
        DPNewsDetailActivity.start(params);
        return nextPage();
    }

    /** The detail page started last, once its related list shows. */
    private static DPNewsDetailActivity nextPage() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // setup() runs the page through create and resume. The wait accepts either the text or the
        // video related view, since a page has only one of these layouts.
        final DPNewsDetailActivity page = Robolectric.buildActivity(DPNewsDetailActivity.class, intent).setup().get();
        SdkTestEnv.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                View related = page.findViewById(R.id.ttdp_detail_text_related_view);
                View videoRelated = page.findViewById(R.id.ttdp_detail_video_related_view);
                return related != null && related.getVisibility() == View.VISIBLE
                        || videoRelated != null && videoRelated.getVisibility() == View.VISIBLE;
            }
        });
        return page;
    }

    private static void tap(View view) {
        // A down event and an up event 50 ms later at (1, 1) are dispatched straight to the view.
        // Unlike performClick, this reaches the view's touch handling.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    @Test
    public void aPushedNewsPageTellsTheHostItsEnterWithTheItemsCategory() {
        final List<Map<String, Object>> entered = new ArrayList<>();
        DPWidgetNewsParams params = DPWidgetNewsParams.obtain();
        // The pushed group id is given as a string, and the listener records each enter map the
        // page reports.
        params.mPushGroupId = "8012";
        params.mListener = new IDPNewsListener() {
            @Override
            public void onDPNewsDetailEnter(Map<String, Object> map) {
                entered.add(map);
            }
        };
        ServiceManager.getInstance().getService(IDPWidgetFactory.class).pushNews(params);
        // pushNews starts the detail page; nextPage builds it and waits for its related list.
        nextPage();
        assertEquals(1, entered.size());
        // The map's group_id is a Long, hence the 8012L.
        assertEquals(8012L, entered.get(0).get("group_id"));
        // the server files an item asked for without a category under its first channel
        assertEquals("__all__", entered.get(0).get("category_name"));
    }

    @Test
    public void textPageShowsItsArticleAndRelatedAndOpensARelatedItem() throws Exception {
        DPNewsDetailActivity page = openPage(DetailParams.obtain().setCategory("news_tech").setGroupId("8012"));
        assertEquals("家用路由器如何设置更安全", ((TextView) page.findViewById(R.id.ttdp_detail_text_title)).getText().toString());
        String article = UrlProvider.newsArticleUrl(8012);
        // The article's web view loads the URL that UrlProvider builds for group 8012.
        assertEquals(article, shadowOf((android.webkit.WebView) page.findViewById(R.id.ttdp_detail_text_web_news)).getLastLoadedUrl());
        final RecyclerView search = page.findViewById(R.id.ttdp_search_recycler_view);
        final RecyclerView related = page.findViewById(R.id.ttdp_detail_text_related_view);
        // related items and search words come in separate answers
        SdkTestEnv.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return search.getAdapter() != null && search.getAdapter().getItemCount() == 4
                        && related.getAdapter() != null && related.getAdapter().getItemCount() > 0;
            }
        });
        // Measured and laid out by hand at 1080 px wide, so the list has a bound first child to
        // read and click.
        related.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        related.layout(0, 0, 1080, related.getMeasuredHeight());
        String relatedTitle = ((TextView) related.getChildAt(0).findViewById(R.id.ttdp_news_related_title)).getText().toString();
        related.getChildAt(0).performClick();
        // Opening a related item finishes this page and starts a new one for that item.
        assertTrue(page.isFinishing());
        DPNewsDetailActivity next = nextPage();
        assertEquals(relatedTitle, ((TextView) next.findViewById(R.id.ttdp_detail_text_title)).getText().toString());

        // the article finishes loading: the bottom bar shows; like and favourite from it reach the server
        android.webkit.WebView web = next.findViewById(R.id.ttdp_detail_text_web_news);
        // The end of the article load is delivered by hand through the page's own web view client.
        // The looper is then idled so that the bottom bar shows.
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup bar = next.findViewById(R.id.ttdp_news_bottom_layout);
        assertEquals(View.VISIBLE, bar.getVisibility());
        long groupId = 0;
        // The related item's group id is found by matching its title against the server records
        // 8001 to 8014. It stays 0 if no title matches.
        for (long id = 8001; id <= 8014; id++) {
            if (relatedTitle.equals(NewsHandler.record(SdkTestEnv.server().getData(), id).optString("title"))) {
                groupId = id;
            }
        }
        // Child 1 of the bar is the like button and child 2 the favourite button, as the server
        // state checked after these taps shows.
        tap(bar.getChildAt(1));
        bar.getChildAt(2).performClick();
        // a second tap within the burst interval plays the like burst and keeps the like
        tap(bar.getChildAt(1));
        assertTrue(ActionCacheHelper.getInstance().isLiked(groupId));
        awaitState(groupId, true, true);
        // Sleeping past the burst interval makes the next tap a plain toggle, which removes the
        // like and leaves the favourite.
        Thread.sleep(600);
        tap(bar.getChildAt(1));
        awaitState(groupId, false, true);
    }

    @Test
    public void videoPagePlaysShowsTheAdAfterCompletionAndRefetchesOnAPlayError() throws Exception {
        DPWidgetNewsParams params = DPWidgetNewsParams.obtain();
        // With a first-ad code id, the video page shows its ad once playback ends.
        params.mVideoFirstAdCodeId = "news_video_first";
        DPNewsDetailActivity page = openPage(DetailParams.obtain().setCategory("news_food").setGroupId("8009")
                .setWidgetParams(params));
        final DPPlayerView player = page.findViewById(R.id.ttdp_detail_video_player);
        SdkTestEnv.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return player.isPlaying();
            }
        });
        View ad = page.findViewById(R.id.ttdp_detail_video_ad1);
        assertEquals(View.GONE, ad.getVisibility());
        // 33 seconds of looper time lets this item play to its end. After that the player stops,
        // the ad shows, and the close button stays hidden.
        shadowOf(Looper.getMainLooper()).idleFor(33, TimeUnit.SECONDS);
        assertFalse(player.isPlaying());
        assertEquals(View.VISIBLE, ad.getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.ttdp_detail_video_close).getVisibility());

        // an item that came without its video: the play fails, the page fetches the video and plays it
        FeedItem bare = FeedItem.parse(new JSONObject().put("group_id", 8014).put("content_type", "video")
                .put("title", "一分钟看懂快充原理"));
        assertNull(bare.getVideo());
        page = openPage(DetailParams.obtain().setCategory("news_tech").setFeed(bare));
        final DPPlayerView retried = page.findViewById(R.id.ttdp_detail_video_player);
        SdkTestEnv.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return retried.isPlaying();
            }
        });
        // The page's refetch filled in the video on the same item object it was given, with video
        // id nv8014.
        assertEquals("nv8014", bare.getVideo().getVideoId());
    }
}
