/*
 * Tests the draw widget that the factory service creates, placed as a fragment in the example
 * host's container. A page is found through the holder tag of its view, and playback is checked
 * with DPPlayerView.isPlaying. setUp waits until the first cell plays. showTabs swaps in a widget
 * with recommend and follow tabs, after which shownFeed returns the pager of the tab shown. Author
 * page tests build DPAuthor2Activity from the intent that a click on a cell's avatar starts.
 */
package com.bytedance.sdk.dp.proguard.draw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.bytedance.sdk.dp.DPWidgetDrawParams;
import com.bytedance.sdk.dp.IDPWidget;
import com.bytedance.sdk.dp.IDPWidgetFactory;
import com.bytedance.sdk.dp.example.ExampleHostActivity;
import com.bytedance.sdk.dp.host.core.view.tab.TabFragmentPagerAdapter;
import com.bytedance.sdk.dp.host.act.DPAuthor2Activity;
import com.bytedance.sdk.dp.host.act.DPDrawPlayActivity;
import com.bytedance.sdk.dp.host.vod.DPPlayerView;
import com.bytedance.sdk.dp.proguard.author.AuthorAdapter;
import com.bytedance.sdk.dp.proguard.media.MediaService;
import com.bytedance.sdk.dp.proguard.model.FeedItem;
import com.bytedance.sdk.dp.proguard.net.HttpClient;
import com.bytedance.sdk.dp.proguard.res.R;
import com.bytedance.sdk.dp.proguard.token.TokenManager;
import com.bytedance.sdk.dp.stubs.server.ServerData;
import com.bytedance.sdk.dp.testing.SdkTestEnv;
import com.bytedance.sdk.dp.utils.service.ServiceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

/**
 * The draw feed as a host shows it: the factory's createDraw fragment in the example host's container; its cells'
 * author page, comment count and mix bar, and its live cell.
 */
@RunWith(RobolectricTestRunner.class)
public class DrawFragmentTest {
    private ExampleHostActivity host;
    /**
     * Replaced by showTabs and by tests that create a new widget; pause and resume act on the
     * current one.
     */
    private IDPWidget draw;
    /**
     * Reassigned when a test moves to another tab or activity; page and player read whatever it
     * holds.
     */
    private ViewPager pager;

    @Before
    public void setUp() throws Exception {
        host = SdkTestEnv.startHost(SdkTestEnv.config(null, null));
        draw = ServiceManager.getInstance().getService(IDPWidgetFactory.class)
                .createDraw(DPWidgetDrawParams.obtain());
        host.getSupportFragmentManager().beginTransaction()
                .replace(host.container.getId(), draw.getFragment()).commitNow();
        SdkTestEnv.waitFor(() -> (pager = host.findViewById(R.id.ttdp_draw_pager)) != null);
        SdkTestEnv.waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() > 1);
        // setUp returns only once the first cell plays.
        SdkTestEnv.waitFor(() -> player(0) != null && player(0).isPlaying());
    }

    /** The page showing a position (the draw holders tag their page views), or null if not attached. */
    private View page(int position) {
        // Only attached children are searched, so a position far from the current one gives null.
        for (int i = 0; i < pager.getChildCount(); i++) {
            Object tag = pager.getChildAt(i).getTag();
            if (tag instanceof BaseDrawHolder && ((BaseDrawHolder<?>) tag).getPosition() == position) {
                return pager.getChildAt(i);
            }
        }
        return null;
    }

    private DPPlayerView player(int position) {
        View page = page(position);
        // Null while the page is not attached, which is why the tests wait on it.
        return page == null ? null : (DPPlayerView) page.findViewById(R.id.ttdp_draw_item_player);
    }

    private String text(int position, int id) {
        return ((TextView) page(position).findViewById(id)).getText().toString();
    }

    /** A widget with the recommend and follow tabs (channel type 2) in the host's container, the draw pager of tab 0 in pager. */
    private ViewGroup showTabs() {
        DPWidgetDrawParams params = DPWidgetDrawParams.obtain();
        // Channel type 2 gives the title bar its recommend and follow tabs.
        params.mDrawChannelType = 2;
        draw = ServiceManager.getInstance().getService(IDPWidgetFactory.class).createDraw(params);
        host.getSupportFragmentManager().beginTransaction()
                .replace(host.container.getId(), draw.getFragment()).commitNow();
        SdkTestEnv.waitFor(() -> (pager = host.findViewById(R.id.ttdp_draw_pager)) != null);
        SdkTestEnv.waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() > 1);
        // The first child of the tab bar holds the tab views: 0 is recommend and 1 is follow.
        return (ViewGroup) ((ViewGroup) host.findViewById(R.id.ttdp_draw_title_bar_tabs)).getChildAt(0);
    }

    /** The draw pager of the tab shown. */
    private ViewPager shownFeed() {
        ViewPager tabs = host.findViewById(R.id.ttdp_draw_tabs_pager);
        // Looks up the fragment of the selected tab through the tab adapter and returns the draw
        // pager in its view.
        View feed = ((TabFragmentPagerAdapter) tabs.getAdapter()).getPage(tabs.getCurrentItem()).getFragment().getView();
        return feed.findViewById(R.id.ttdp_draw_pager);
    }

    @Test
    public void showsTheFirstPageAndPlaysTheSelectedCell() {
        assertEquals(0, pager.getCurrentItem());
        assertEquals("雪山下的小村子", text(0, R.id.ttdp_draw_item_title));
        assertEquals("@山野旅人", text(0, R.id.ttdp_draw_item_author));

        // Selecting page 1 starts its player and stops the one on page 0.
        pager.setCurrentItem(1);
        SdkTestEnv.waitFor(() -> player(1) != null && player(1).isPlaying());
        assertFalse(player(0).isPlaying());
        assertEquals("雨夜十公里", text(1, R.id.ttdp_draw_item_title));
    }

    @Test
    public void pausingTheHostPausesThePlayingCell() {
        // The host's pause lifecycle is run directly through reflection.
        ReflectionHelpers.callInstanceMethod(host, "performPause");
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(player(0).isPlaying());
    }

    @Test
    public void hidingTheWidgetPausesTheCellAndShowingItPlaysIt() {
        // Hiding the fragment stops the player at once; showing it again restarts it.
        host.getSupportFragmentManager().beginTransaction().hide(draw.getFragment()).commitNow();
        assertFalse(player(0).isPlaying());
        host.getSupportFragmentManager().beginTransaction().show(draw.getFragment()).commitNow();
        SdkTestEnv.waitFor(() -> player(0).isPlaying());
    }

    @Test
    public void thePreloadedVideoShowsOnceAheadOfTheCachedFeed() {
        draw.refresh(); // caches the first page, whose top init preloads again
        SdkTestEnv.waitFor(() -> !DrawCacheManager.getInstance().getCacheList().isEmpty());
        // Starts another preload and waits for DrawPreloader's private loading flag to clear.
        ServiceManager.getInstance().getService(MediaService.class).drawPreload();
        SdkTestEnv.waitFor(() -> !ReflectionHelpers.<Boolean>getField(DrawPreloader.getInstance(), "loading"));
        draw = ServiceManager.getInstance().getService(IDPWidgetFactory.class).createDraw(DPWidgetDrawParams.obtain());
        host.getSupportFragmentManager().beginTransaction().replace(host.container.getId(), draw.getFragment()).commitNow();
        SdkTestEnv.waitFor(() -> (pager = host.findViewById(R.id.ttdp_draw_pager)) != null && pager.getAdapter().getCount() > 1);
        DrawAdapter adapter = (DrawAdapter) pager.getAdapter();
        // The new widget starts with the preloaded video.
        assertTrue(((FeedItem) adapter.getItemData(0)).isFromPreload());
        Set<Long> shown = new HashSet<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Set.add returns false on a repeat, so each group id may appear only once in the
            // adapter.
            assertTrue(shown.add(((FeedItem) adapter.getItemData(i)).getGroupId()));
        }
    }

    @Test
    public void pausedWidgetKeepsANewlySelectedCellStill() {
        // While paused, a newly selected cell must not start even after a second of main looper
        // time; resume starts it.
        draw.pause();
        pager.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(player(1).isPlaying());
        draw.resume();
        SdkTestEnv.waitFor(() -> player(1).isPlaying());
    }

    @Test
    public void tabsSwitchBetweenTheRecommendAndFollowFeeds() throws Exception {
        String userId = SdkTestEnv.server().getData().validToken(TokenManager.getInstance().getToken()).userId;
        // The token's user follows 1004, so the follow feed has one video.
        SdkTestEnv.server().getData().follow(userId, "1004");
        ViewGroup tabs = showTabs();
        assertEquals("推荐", ((TextView) tabs.getChildAt(0)).getText().toString());
        assertEquals("关注", ((TextView) tabs.getChildAt(1)).getText().toString());
        SdkTestEnv.waitFor(() -> player(0) != null && player(0).isPlaying());

        tabs.getChildAt(1).performClick();
        // Waits for the follow tab's own pager, with its single item bound.
        SdkTestEnv.waitFor(() -> shownFeed() != pager && shownFeed().getAdapter().getCount() == 1);
        pager = shownFeed();
        SdkTestEnv.waitFor(() -> player(0) != null && player(0).isPlaying());
        assertEquals("雨夜十公里", text(0, R.id.ttdp_draw_item_title));

        tabs.getChildAt(0).performClick();
        SdkTestEnv.waitFor(() -> shownFeed() != pager);
        // The follow cell stops as soon as the recommend tab is shown.
        assertFalse(player(0).isPlaying());
        pager = shownFeed();
        SdkTestEnv.waitFor(() -> player(0).isPlaying());
        assertEquals("雪山下的小村子", text(0, R.id.ttdp_draw_item_title));
    }

    @Test
    public void pausedWidgetKeepsTheTabSwitchedToStill() throws Exception {
        String userId = SdkTestEnv.server().getData().validToken(TokenManager.getInstance().getToken()).userId;
        SdkTestEnv.server().getData().follow(userId, "1004");
        ViewGroup tabs = showTabs();
        SdkTestEnv.waitFor(() -> player(0) != null && player(0).isPlaying());
        // Paused before the switch, so the follow tab's cell must stay still until resume.
        draw.pause();
        tabs.getChildAt(1).performClick();
        SdkTestEnv.waitFor(() -> shownFeed() != pager && shownFeed().getAdapter().getCount() == 1);
        pager = shownFeed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(player(0).isPlaying());
        draw.resume();
        SdkTestEnv.waitFor(() -> player(0).isPlaying());
    }

    @Test
    public void goToRecommendOnAnEmptyFollowFeedShowsTheRecommendFeed() {
        // No follows are added, so the follow tab shows its empty state with a go button.
        ViewGroup tabs = showTabs();
        ViewPager recommend = pager;
        tabs.getChildAt(1).performClick();
        SdkTestEnv.waitFor(() -> host.findViewById(R.id.ttdp_follow_no_data_go) != null);
        host.findViewById(R.id.ttdp_follow_no_data_go).performClick();
        // The recommend tab's pager is the same instance as before the switch.
        SdkTestEnv.waitFor(() -> shownFeed() == recommend);
        SdkTestEnv.waitFor(() -> player(0).isPlaying());
        assertEquals("雪山下的小村子", text(0, R.id.ttdp_draw_item_title));
    }

    @Test
    public void closeButtonClosesTheHostUnlessHidden() {
        View close = host.findViewById(R.id.ttdp_draw_title_bar_close);
        // The close button is visible by default; mIsHideClose makes it INVISIBLE.
        assertEquals(View.VISIBLE, close.getVisibility());
        DPWidgetDrawParams params = DPWidgetDrawParams.obtain();
        params.mIsHideClose = true;
        IDPWidget hidden = ServiceManager.getInstance().getService(IDPWidgetFactory.class).createDraw(params);
        host.getSupportFragmentManager().beginTransaction().add(host.container.getId(), hidden.getFragment()).commitNow();
        assertEquals(View.INVISIBLE, hidden.getFragment().getView().findViewById(R.id.ttdp_draw_title_bar_close).getVisibility());

        // The close button of the first widget finishes the host.
        close.performClick();
        assertTrue(host.isFinishing());
    }

    @Test
    public void completionMovesToTheNextItem() {
        // Seventy-one seconds of main looper time let the first cell's playback finish, which
        // moves the pager to item 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(71));
        assertEquals(1, pager.getCurrentItem());
        SdkTestEnv.waitFor(() -> player(1) != null && player(1).isPlaying());
        assertTrue(player(1).isPlaying());
    }

    @Test
    public void theAvatarOpensTheAuthorsPageWhereABlockTakesThemOutOfTheFeed() {
        // The avatar click starts the author activity; it is built here from that intent.
        page(0).findViewById(R.id.ttdp_draw_item_avatar).performClick();
        ActivityController<DPAuthor2Activity> author = Robolectric.buildActivity(DPAuthor2Activity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        View authorPage = author.get().getWindow().getDecorView();
        assertEquals("山野旅人", ((TextView) authorPage.findViewById(R.id.ttdp_author2_header_name)).getText().toString());
        View likes = authorPage.findViewById(R.id.ttdp_author2_header_tip_like);
        assertEquals("1368", ((TextView) likes.findViewById(R.id.ttdp_view_author_follow_value)).getText().toString());

        authorPage.findViewById(R.id.ttdp_author2_title_menu).performClick();
        ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).findViewWithTag("block").performClick();
        // Confirms in the dialog that then shows by clicking its ttdp_author_follow_no view.
        ShadowDialog.getLatestDialog().findViewById(R.id.ttdp_author_follow_no).performClick();
        RecyclerView works = authorPage.findViewById(R.id.ttdp_author2_recycler);
        SdkTestEnv.waitFor(() -> works.getAdapter() instanceof AuthorAdapter); // a blocked author shows no works
        // The author page is paused before the draw feed is checked.
        author.pause();
        DrawAdapter adapter = (DrawAdapter) pager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            FeedItem item = (FeedItem) adapter.getItemData(i);
            // No item by author 1001 remains, and that author's first video is gone from page 0.
            assertFalse(item.getAuthor() != null && "1001".equals(item.getAuthor().getUserId()));
        }
        assertEquals("雨夜十公里", text(0, R.id.ttdp_draw_item_title));
    }

    /** The author page the first cell's avatar opens (山野旅人, 1001). */
    private ActivityController<DPAuthor2Activity> authorPage() {
        // Returns the controller without setup, so each test picks its own lifecycle steps.
        page(0).findViewById(R.id.ttdp_draw_item_avatar).performClick();
        return Robolectric.buildActivity(DPAuthor2Activity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void anAuthorPageClosedBeforeItsFeedArrivesIgnoresTheAnswer() {
        ActivityController<DPAuthor2Activity> author = authorPage();
        // the server's data lock holds the feed's answer back until the page is gone
        synchronized (SdkTestEnv.server().getData()) {
            // The page runs its whole lifecycle while the answer is held back.
            author.setup().pause().stop().destroy();
        }
        // Once the call is done, idling the main looper runs any callback it posted against the
        // destroyed page; the test passes if nothing throws.
        SdkTestEnv.waitFor(() -> HttpClient.getInstance().getOkHttpClient().dispatcher().runningCallsCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aRetryOfTheAuthorsFeedThatFailsAgainShowsTheErrorAgain() {
        ServerData data = SdkTestEnv.server().getData();
        // With every token expired, the author feed request fails and the page shows its error
        // view.
        data.expireAllTokens();
        try {
            View page = authorPage().setup().get().getWindow().getDecorView();
            View error = page.findViewById(R.id.ttdp_author2_error);
            SdkTestEnv.waitFor(() -> error.getVisibility() == View.VISIBLE);
            error.performClick();
            // A click on the error view retries at once, showing the loading view.
            assertEquals(View.VISIBLE, page.findViewById(R.id.ttdp_author2_loading).getVisibility());
            SdkTestEnv.waitFor(() -> error.getVisibility() == View.VISIBLE);
            // The retry fails too, so the error view returns and loading is hidden again.
            assertEquals(View.GONE, page.findViewById(R.id.ttdp_author2_loading).getVisibility());
        } finally { // a new token for the tests after this one, and the preload it starts answered
            TokenManager.getInstance().update();
            SdkTestEnv.waitFor(() -> data.validToken(TokenManager.getInstance().getToken()) != null
                    && !ReflectionHelpers.<Boolean>getField(DrawPreloader.getInstance(), "loading"));
        }
    }

    @Test
    public void aWorkOnTheAuthorsPageOpensThePlayerAtThatWork() {
        DPAuthor2Activity author = authorPage().setup().get();
        RecyclerView works = author.findViewById(R.id.ttdp_author2_recycler);
        // The author has four works.
        SdkTestEnv.waitFor(() -> works.getAdapter() != null && works.getAdapter().getItemCount() == 4);
        works.measure(1080, 1920);
        works.layout(0, 0, 1080, 1920);
        // Opening work 2 starts the play activity positioned at that work.
        works.findViewHolderForAdapterPosition(2).itemView.performClick();
        pager = Robolectric.buildActivity(DPDrawPlayActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get()
                .findViewById(R.id.ttdp_draw_pager);
        SdkTestEnv.waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() > 2);
        assertEquals(2, pager.getCurrentItem());
        SdkTestEnv.waitFor(() -> player(2) != null && player(2).isPlaying());
        assertEquals("第三天：新都桥的早晨", text(2, R.id.ttdp_draw_item_title));
    }

    @Test
    public void aCommentPostedFromTheCellShowsInItsCount() {
        // The count before posting, read from the cell.
        int start = Integer.parseInt(text(0, R.id.ttdp_draw_item_comment_count));
        page(0).findViewById(R.id.ttdp_draw_item_comment_icon).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The comment bar opens the input dialog; 100 ms of main looper time lets it appear.
        host.findViewById(R.id.fl_comment).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_input)).setText("好美");
        ShadowDialog.getLatestDialog().findViewById(R.id.iv_submit).performClick();
        // The cell's count goes up by exactly one after the post.
        SdkTestEnv.waitFor(() -> text(0, R.id.ttdp_draw_item_comment_count).equals(String.valueOf(start + 1)));
    }

    /** The position of the first item the test accepts. */
    private int find(java.util.function.Predicate<FeedItem> test) {
        // Scans from position 0 until the predicate accepts an item.
        int at = 0;
        while (!test.test((FeedItem) ((DrawAdapter) pager.getAdapter()).getItemData(at))) {
            at++;
        }
        return at;
    }

    @Test
    public void theMixBarOpensAPageOfThatMixOnlyAndAnUnknownMixShowsTheError() {
        int at = find(item -> item.isMix() && item.getMixInfo().getId() == 3001);
        pager.setCurrentItem(at, false);
        SdkTestEnv.waitFor(() -> page(at) != null);
        // The mix bar starts a play activity for that mix, which opens the episode dialog by
        // itself.
        page(at).findViewById(R.id.ttdp_draw_item_mix).performClick();
        DPDrawPlayActivity mix = Robolectric.buildActivity(DPDrawPlayActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        ViewPager episodes = mix.findViewById(R.id.ttdp_draw_pager);
        SdkTestEnv.waitFor(() -> ShadowDialog.getLatestDialog() instanceof DrawMixDialog && ShadowDialog.getLatestDialog().isShowing());
        RecyclerView list = ShadowDialog.getLatestDialog().findViewById(R.id.ttdp_recycler_view);
        list.measure(1080, 1920);
        list.layout(0, 0, 1080, 1920);
        // Picking row 3 moves the episode pager to item 3.
        list.findViewHolderForAdapterPosition(3).itemView.performClick();
        DrawAdapter adapter = (DrawAdapter) episodes.getAdapter();
        assertEquals(3, episodes.getCurrentItem());
        assertEquals("第四天：塔公草原", ((FeedItem) adapter.getItemData(3)).getTitle());
        // The page holds only the four episodes of mix 3001.
        assertEquals(4, adapter.getCount());

        // Mix 9999 is unknown to the server.
        DPDrawPlayActivity.startFromMix(9999, "无", 0, DPWidgetDrawParams.obtain());
        DPDrawPlayActivity unknown = Robolectric.buildActivity(DPDrawPlayActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        SdkTestEnv.waitFor(() -> unknown.findViewById(R.id.ttdp_draw_error_view).getVisibility() == View.VISIBLE);
        // The error view shows, and the pager stays empty.
        assertEquals(0, ((ViewPager) unknown.findViewById(R.id.ttdp_draw_pager)).getAdapter().getCount());
    }

    @Test
    public void theFeedShowsALiveRoomFromTheServer() {
        int at = find(FeedItem::isLive);
        pager.setCurrentItem(at, false);
        // Waits for the live holder to bind at that position.
        SdkTestEnv.waitFor(() -> page(at) != null && page(at).getTag() instanceof DrawLiveHolder);
        ViewGroup live = (ViewGroup) ((ViewGroup) page(at).findViewById(R.id.ttdp_draw_item_live_frame)).getChildAt(0);
        // The live frame's first child shows the room id and its viewer count.
        assertEquals("直播间 6101 · 5230人在看", ((TextView) live.getChildAt(0)).getText());
    }
}
