/*
 * Drives the news widgets inside the example host against the local server. It covers tabbed and
 * single-tab lists, paging, the offline cache, ad insertion and dislike, plus detail pages opened
 * from push, native data and API data. startHost runs a fresh host before each test, and
 * restoreServer puts the base URL back because one test points it at a path with no endpoints.
 * show places a widget's fragment in the host's container and waits through await until the list
 * has rows. indexOf and groupId then locate rows by group id.
 */
package com.bytedance.sdk.dp.proguard.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bytedance.sdk.dp.DPWidgetNewsParams;
import com.bytedance.sdk.dp.IDPNativeData;
import com.bytedance.sdk.dp.IDPWidget;
import com.bytedance.sdk.dp.IDPWidgetFactory;
import com.bytedance.sdk.dp.example.ExampleHostActivity;
import com.bytedance.sdk.dp.host.act.DPNewsDetailActivity;
import com.bytedance.sdk.dp.host.core.view.tab.TabFragmentPagerAdapter;
import com.bytedance.sdk.dp.proguard.feed.FeedAdItem;
import com.bytedance.sdk.dp.proguard.helper.PushHelper;
import com.bytedance.sdk.dp.proguard.model.FeedItem;
import com.bytedance.sdk.dp.proguard.model.FeedTipItem;
import com.bytedance.sdk.dp.proguard.nativedata.NativeDataManager;
import com.bytedance.sdk.dp.proguard.res.R;
import com.bytedance.sdk.dp.proguard.settings.DPSettings;
import com.bytedance.sdk.dp.proguard.url.UrlProvider;
import com.bytedance.sdk.dp.stubs.server.NewsHandler;
import com.bytedance.sdk.dp.testing.SdkTestEnv;
import com.bytedance.sdk.dp.utils.service.ServiceManager;
import com.bytedance.sdk.dp.utils.CryptoUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/** The news widgets in the example host against the local server, and the news data calls. */
@RunWith(RobolectricTestRunner.class)
public class NewsWidgetTest {

    /**
     * The host started for the current test; show and list work on its views.
     */
    private ExampleHostActivity host;

    @Before
    public void startHost() throws Exception {
        host = SdkTestEnv.startHost(SdkTestEnv.config(null, null));
    }

    @After
    public void restoreServer() {
        // UrlProvider's base URL is static and outlives the test, so without this the offline test
        // would leave later tests with no working server.
        UrlProvider.setBaseUrl(SdkTestEnv.server().getBaseUrl());
    }

    /**
     * Waits as SdkTestEnv.waitFor does, also moving the main looper's clock on, so the timeout a
     * list without ads waits for its first ad runs out.
     */
    private static void await(final Callable<Boolean> condition) {
        SdkTestEnv.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // Each poll moves the main looper's virtual clock 50 ms, then the outer waitFor
                // idles and sleeps 10 ms. Delayed main-thread tasks therefore fire without real
                // time being spent on them.
                shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
                return condition.call();
            }
        });
    }

    private NewsFeedAdapter show(IDPWidget widget) {
        // commitNow attaches the fragment synchronously, so list() finds the RecyclerView right
        // after. replace drops any earlier widget, which lets one test call show twice.
        host.getSupportFragmentManager().beginTransaction().replace(host.container.getId(), widget.getFragment()).commitNow();
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // While the first page loads, the list, its adapter and its first row may each
                // still be missing, hence the three checks in order.
                return list() != null && list().getAdapter() != null && list().getAdapter().getItemCount() > 0;
            }
        });
        return (NewsFeedAdapter) list().getAdapter();
    }

    private RecyclerView list() {
        return host.findViewById(R.id.ttdp_news_rv);
    }

    private static long groupId(Object item) {
        // Rows that are not FeedItems, such as ads and tips, give -1.
        return item instanceof FeedItem ? ((FeedItem) item).getGroupId() : -1;
    }

    private static int indexOf(NewsFeedAdapter adapter, long groupId) {
        // Linear scan that returns the first position whose group id matches, or -1 if none does.
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (groupId(adapter.getItem(i)) == groupId) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void tabsShowTheChannelsAndTheFirstChannelHasEveryKindOfRow() {
        NewsFeedAdapter adapter = show(factory().createNewsTabs(DPWidgetNewsParams.obtain()));

        // The tab strip is the first child of the tabs view, and each of its children is a
        // TextView holding one channel name.
        ViewGroup strip = (ViewGroup) ((ViewGroup) host.findViewById(R.id.ttdp_news_tabs)).getChildAt(0);
        List<String> tabs = new ArrayList<>();
        for (int i = 0; i < strip.getChildCount(); i++) {
            tabs.add(((TextView) strip.getChildAt(i)).getText().toString());
        }
        // Order matters: the strip's children must appear in exactly this sequence.
        assertEquals("[推荐, 科技, 美食, 旅行]", tabs.toString());

        // the first page of "__all__": the stick item first, then newest first
        assertEquals(10, adapter.getItemCount());
        assertEquals(8001, groupId(adapter.getItem(0)));
        assertTrue(((FeedItem) adapter.getItem(0)).isStick());
        // Pairs of a group id and the layout its row must use. The adapter's view type is compared
        // straight to the layout resource id. 8004 and 8010 both expect the video layout.
        int[][] kinds = {
                {8001, R.layout.ttdp_item_news_text}, {8002, R.layout.ttdp_item_news_small_image},
                {8003, R.layout.ttdp_item_news_three_image}, {8004, R.layout.ttdp_item_news_video},
                {8005, R.layout.ttdp_item_news_large_image}, {8007, R.layout.ttdp_item_news_small_video},
                {8010, R.layout.ttdp_item_news_video}};
        for (int[] kind : kinds) {
            assertEquals("row of " + kind[0], kind[1], adapter.getItemViewType(indexOf(adapter, kind[0])));
        }
        FeedItem videoArticle = (FeedItem) adapter.getItem(indexOf(adapter, 8010));
        // The video row for 8010 goes with these flags: an article that has video, with image mode
        // 3.
        assertTrue(videoArticle.isArticle() && videoArticle.hasVideo() && videoArticle.getImageMode() == 3);
        // rows are bound: the first row shows its title
        TextView title = list().getChildAt(0).findViewById(R.id.ttdp_news_item_title);
        // getChildAt(0) is the first laid-out row, which is position 0 because the list has not
        // scrolled.
        assertEquals("本地新闻客户端开放测试", title.getText().toString());
    }

    @Test
    public void aTabLeftAndTappedAgainShowsItsList() {
        show(factory().createNewsTabs(DPWidgetNewsParams.obtain()));
        ViewGroup strip = (ViewGroup) ((ViewGroup) host.findViewById(R.id.ttdp_news_tabs)).getChildAt(0);
        ViewPager pager = host.findViewById(R.id.ttdp_news_pager);
        // the screen's frames (the pager's parent drawn) run the pager's scroll to the tab
        Canvas frame = new Canvas(Bitmap.createBitmap(pager.getWidth(), pager.getHeight(), Bitmap.Config.ARGB_8888));
        // 推荐 → 美食 → 推荐
        for (int tab : new int[]{2, 0}) {
            // A click starts the pager's scroll. Each step moves the clock 16 ms, about one frame,
            // and draws the parent so the scroll advances. The loop stops when the pager rests at
            // tab × width, so tab 2 on a 480-wide pager ends at 2160.
            strip.getChildAt(tab).performClick();
            while (pager.getScrollX() != tab * pager.getWidth()) {
                shadowOf(Looper.getMainLooper()).idleFor(16, TimeUnit.MILLISECONDS);
                ((View) pager.getParent()).draw(frame);
            }
            // Runs whatever the page change posted before the next click or the checks below.
            shadowOf(Looper.getMainLooper()).idle();
        }
        // After leaving tab 0 and returning, page 0's fragment must again have a view attached
        // directly to the pager. Its list must refill with 8001 first.
        View page = ((TabFragmentPagerAdapter) pager.getAdapter()).getPage(0).getFragment().getView();
        assertNotNull(page);
        assertEquals(pager, page.getParent());
        final RecyclerView list = page.findViewById(R.id.ttdp_news_rv);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getItemCount() > 0;
            }
        });
        assertEquals(8001, groupId(((NewsFeedAdapter) list.getAdapter()).getItem(0)));
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPageThenTellsNoMoreFollow() {
        // A single-channel widget, whose first page holds 10 rows as in the tabs test.
        final NewsFeedAdapter adapter = show(factory().createNewsOneTab(DPWidgetNewsParams.obtain()));
        assertEquals(10, adapter.getItemCount());
        // A scroll far past the end reaches the last row, and the next page loads.
        list().scrollBy(0, 100000);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return adapter.getItemCount() > 10;
            }
        });
        // the rest of the channel (less what an earlier test disliked) follows, the oldest last
        final int count = adapter.getItemCount();
        // The last loaded row is the oldest item, 8014.
        assertEquals(8014, groupId(adapter.getItem(count - 1)));
        // Scrolling again asks for more. Exactly one row must follow, a FeedTipItem, and no
        // further items.
        list().scrollBy(0, 100000);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return adapter.getItemCount() == count + 1;
            }
        });
        assertTrue(adapter.getItem(count) instanceof FeedTipItem);
    }

    @Test
    public void theCacheRestoresTheLastListOffline() {
        NewsFeedAdapter online = show(factory().createNewsOneTab(DPWidgetNewsParams.obtain()));
        // The group ids of the online list, in order, for comparison with the offline one.
        List<Long> ids = new ArrayList<>();
        for (Object item : online.getItems()) {
            ids.add(groupId(item));
        }
        // the server has no endpoint under this base: every request fails
        UrlProvider.setBaseUrl(SdkTestEnv.server().getBaseUrl() + "/offline");
        // With every request failing, the new widget must show the same ids in the same order,
        // each flagged isFromCache. The error view must stay hidden.
        NewsFeedAdapter offline = show(factory().createNewsOneTab(DPWidgetNewsParams.obtain()));
        List<Long> cached = new ArrayList<>();
        for (Object item : offline.getItems()) {
            assertTrue(((FeedItem) item).isFromCache());
            cached.add(groupId(item));
        }
        assertEquals(ids, cached);
        assertEquals(View.GONE, host.findViewById(R.id.ttdp_news_error_view).getVisibility());
    }

    @Test
    public void anAdIsInsertedAtItsPosition() {
        DPWidgetNewsParams params = DPWidgetNewsParams.obtain();
        // Setting an ad code id turns on ad insertion for this list.
        params.mNewsListAdCodeId = "news_list_ad";
        NewsFeedAdapter adapter = show(factory().createNewsOneTab(params));
        // one stick item leads, so the first ad goes no higher than the third row
        int position = Math.max(DPSettings.getInstance().getNewsFirstAdPos(), 2) - 1;
        assertTrue(adapter.getItem(position) instanceof FeedAdItem);
        assertEquals(R.layout.ttdp_item_news_ad, adapter.getItemViewType(position));
        // The row just before the ad must not itself be an ad.
        assertFalse(adapter.getItem(position - 1) instanceof FeedAdItem);
    }

    @Test
    public void aDislikeLabelRemovesTheItemForGood() throws Exception {
        final NewsFeedAdapter adapter = show(factory().createNewsOneTab(DPWidgetNewsParams.obtain()));
        // 8006 may be off screen, so the list scrolls to it and the looper runs the layout before
        // its view holder is looked up.
        int index = indexOf(adapter, 8006);
        list().scrollToPosition(index);
        shadowOf(Looper.getMainLooper()).idle();
        list().findViewHolderForAdapterPosition(index).itemView.findViewById(R.id.ttdp_news_item_dislike).performClick();
        // The dislike button must open a DislikeDialog that is showing. Its label list is laid out
        // only after another idle.
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet instanceof DislikeDialog && sheet.isShowing());
        RecyclerView labels = sheet.findViewById(R.id.ttdp_dislike_label_recyclerview);
        shadowOf(Looper.getMainLooper()).idle();
        // Each label row is a ViewGroup whose first child is the label's TextView; the first label
        // is the one clicked.
        TextView first = (TextView) ((ViewGroup) labels.getChildAt(0)).getChildAt(0);
        assertEquals("不感兴趣", first.getText().toString());
        first.performClick();
        // Picking a label closes the sheet and removes 8006 at once, so the count drops from 10 to
        // 9.
        assertFalse(sheet.isShowing());
        assertEquals(-1, indexOf(adapter, 8006));
        assertEquals(9, adapter.getItemCount());
        // the server leaves it out of later pages
        final JSONObject record = NewsHandler.record(SdkTestEnv.server().getData(), 8006);
        // The server's record may change only after its request arrives, so the test waits until
        // the record is hidden from this token's user.
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !SdkTestEnv.server().getData().isVisible(tokenUser(), record);
            }
        });
    }

    /**
     * Maps the client's current token to the user id the server keeps for it.
     */
    private static String tokenUser() {
        return SdkTestEnv.server().getData()
                .validToken(com.bytedance.sdk.dp.proguard.token.TokenManager.getInstance().getToken()).userId;
    }

    private Intent nextDetail() {
        // Robolectric records started activities rather than launching them. Each call takes the
        // next one, so calls must follow the order of starts.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(DPNewsDetailActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private String detailTitle(Intent intent) {
        // setup takes the activity through create, start and resume. The title view may appear
        // only after the detail loads, hence the wait.
        final DPNewsDetailActivity page = Robolectric.buildActivity(DPNewsDetailActivity.class, intent).setup().get();
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return page.findViewById(R.id.ttdp_detail_text_title) != null;
            }
        });
        return ((TextView) page.findViewById(R.id.ttdp_detail_text_title)).getText().toString();
    }

    @Test
    public void pushNewsNativeNewsAndApiEntryOpenTheDetailOfTheirItem() throws Exception {
        DPWidgetNewsParams params = DPWidgetNewsParams.obtain();
        // Given as a string, the group id must arrive as the long extra 8003.
        params.mPushGroupId = "8003";
        PushHelper.jumpToNewsDetail(params);
        assertEquals(8003, nextDetail().getLongExtra(DPNewsDetailActivity.EXTRA_GROUP_ID, 0));

        final List<IDPNativeData> loaded = new ArrayList<>();
        // Native data is loaded before entering a detail. onDPNativeDataError throws so that an
        // error fails the test instead of timing out.
        NativeDataManager.getInstance().load(DPWidgetNewsParams.obtain(), new IDPNativeData.DPNativeDataListener() {
            @Override
            public void onDPNativeDataLoad(List<IDPNativeData> list) {
                loaded.addAll(list);
            }

            @Override
            public void onDPNativeDataError(int code, String msg) {
                throw new AssertionError(code + " " + msg);
            }
        });
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !loaded.isEmpty();
            }
        });
        NativeDataManager.getInstance().enterDetail(DPWidgetNewsParams.obtain(), 8005, "host-extra");
        Intent intent = nextDetail();
        assertEquals(8005, intent.getLongExtra(DPNewsDetailActivity.EXTRA_GROUP_ID, 0));
        assertEquals("秋天去哪儿：五条小众徒步路线", detailTitle(intent));

        // the content API's data: header (length, version 00, 6-char key, partner, expiry) and the encrypted page
        JSONObject item = new JSONObject().put("group_id", 8012).put("content_type", "article").put("title", "家用路由器如何设置更安全");
        // The header is "00", the six-character key, the partner and an expiry ten minutes ahead
        // in seconds. Its length is prefixed as decimal text: a 10-digit expiry gives 2 + 6 + 10 +
        // 10 = 28, so the data starts with "28".
        String header = "00" + "k3y9ab" + "dpsdk_demo" + (System.currentTimeMillis() / 1000 + 600);
        // The page is the JSON {code, data:[item]}, encrypted with the key's bytes and
        // Base64-encoded without line breaks.
        String data = header.length() + header + Base64.encodeToString(CryptoUtils.encrypt(
                new JSONObject().put("code", 0).put("data", new JSONArray().put(item)).toString(),
                CryptoUtils.keyBytes("k3y9ab")), Base64.NO_WRAP);
        // Both slots start at 1, so an unchanged slot shows its callback never ran. The asserts
        // read them right after enter() without waiting, so enter must report synchronously.
        final int[] result = {1, 1};
        ApiEnterManager.getInstance().enter(params, data, new IDPWidgetFactory.IEnterListener() {
            @Override
            public void onEnterResult(int code, String msg) {
                result[0] = code;
            }
        });
        assertEquals(0, result[0]);
        assertEquals("家用路由器如何设置更安全", detailTitle(nextDetail()));
        // Text not in this format must be refused with -1.
        ApiEnterManager.getInstance().enter(params, "not api data", new IDPWidgetFactory.IEnterListener() {
            @Override
            public void onEnterResult(int code, String msg) {
                result[1] = code;
            }
        });
        assertEquals(-1, result[1]);
    }

    private static IDPWidgetFactory factory() {
        // The widget factory as ServiceManager holds it after init.
        return ServiceManager.getInstance().getService(IDPWidgetFactory.class);
    }
}
