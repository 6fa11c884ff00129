/*
 * Drives each card and small component of the widget factory against the local server, then checks
 * what the host sees and what the listener hears. Every load goes through load, which hands a
 * fresh Result to a Load lambda and idles the main looper in 50 ms steps until the callback has
 * set an element or an error. loaded then asserts success, show puts the view in the host
 * container and waits for layout, and opened reads both the started intent and the request that
 * DPDrawPlayActivity keeps in a static field. startHost brings up a new host and clears earlier
 * started activities, so opened sees only this test's taps. restoreFeed puts the normal feed
 * handler back after a test swaps it out.
 */
package com.bytedance.sdk.dp.proguard.cards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.bytedance.sdk.dp.DPWidgetBannerParams;
import com.bytedance.sdk.dp.DPWidgetBubbleParams;
import com.bytedance.sdk.dp.DPWidgetInnerPushParams;
import com.bytedance.sdk.dp.DPWidgetNewsParams;
import com.bytedance.sdk.dp.DPWidgetTextChainParams;
import com.bytedance.sdk.dp.DPWidgetUniversalParams;
import com.bytedance.sdk.dp.DPWidgetVideoCardParams;
import com.bytedance.sdk.dp.DPWidgetVideoParams;
import com.bytedance.sdk.dp.DPWidgetVideoSingleCardParams;
import com.bytedance.sdk.dp.IDPElement;
import com.bytedance.sdk.dp.IDPNativeData;
import com.bytedance.sdk.dp.IDPVideoCardListener;
import com.bytedance.sdk.dp.IDPWidgetFactory;
import com.bytedance.sdk.dp.example.ExampleHostActivity;
import com.bytedance.sdk.dp.host.act.DPDrawPlayActivity;
import com.bytedance.sdk.dp.proguard.draw.BaseDrawHolder;
import com.bytedance.sdk.dp.proguard.draw.DrawRequestBuilder;
import com.bytedance.sdk.dp.proguard.res.R;
import com.bytedance.sdk.dp.stubs.server.ApiHandler;
import com.bytedance.sdk.dp.stubs.server.ApiRequest;
import com.bytedance.sdk.dp.stubs.server.FeedHandler;
import com.bytedance.sdk.dp.stubs.server.NewsHandler;
import com.bytedance.sdk.dp.stubs.server.ServerData;
import com.bytedance.sdk.dp.testing.SdkTestEnv;
import com.bytedance.sdk.dp.utils.service.ServiceManager;
import com.bytedance.sdk.dp.utils.ClipboardUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * The cards and small components, each loaded the way the widget factory calls its loader, against
 * the local server (its videos newest first, less those the user disliked or blocked in earlier
 * tests): the element shows the server's items, a tap opens the draw page at the item, the listener
 * hears start and one map per item, and an empty answer is error -3.
 */
@RunWith(RobolectricTestRunner.class)
public class CardLoadersTest {

    /**
     * Started anew before each test; show puts each element's view into its container, replacing
     * whatever was there.
     */
    private ExampleHostActivity host;

    /** The callback and the listener of one load. */
    static class Result extends IDPVideoCardListener implements IDPWidgetFactory.Callback {
        /**
         * Set by onSuccess. Together with error it decides done, so a load counts as finished at
         * the first of the two callbacks that arrives.
         */
        IDPElement element;
        /**
         * Boxed so that null means no error has come yet; the empty-answer test unboxes it and
         * expects -3.
         */
        Integer error;
        boolean started;
        List<Map<String, Object>> items;
        /**
         * Written by both onDPItemClick and onDPClick, so whichever of the two a component calls,
         * the map of the last tap lands here.
         */
        Map<String, Object> clicked;
        /**
         * Set when the pull past the strip's end is released, which pullPastTheEnd asserts.
         */
        boolean swiped;

        @Override
        public void onSuccess(IDPElement data) {
            element = data;
        }

        @Override
        public void onError(int code, String msg) {
            error = code;
        }

        @Override
        public void onDPRequestStart(Map<String, Object> params) {
            started = true;
        }

        @Override
        public void onDPRequestSuccess(List<Map<String, Object>> list) {
            items = list;
        }

        @Override
        public void onDPItemClick(Map<String, Object> params) {
            clicked = params;
        }

        @Override
        public void onDPLSwipeEnter() {
            swiped = true;
        }

        @Override
        public void onDPClick(Map<String, Object> params) {
            clicked = params;
        }

        /**
         * load polls this; a load that never calls back keeps waitFor polling.
         */
        boolean done() {
            return element != null || error != null;
        }

        /**
         * Reads group_id from the listener's item map at that index as a Long. The items keep the
         * order the server sent them in, so group(2) is the third video.
         */
        long group(int index) {
            return (Long) items.get(index).get("group_id");
        }

        String title(int index) {
            return (String) items.get(index).get("title");
        }
    }

    /**
     * One factory call to make, with the given Result serving as the callback and, where the
     * params take one, also as the listener.
     */
    interface Load {
        void start(Result result);
    }

    @Before
    public void startHost() throws Exception {
        host = SdkTestEnv.startHost(SdkTestEnv.config(null, null));
        // Drops activities started during host start-up, so the next getNextStartedActivity in
        // opened returns only what this test's tap starts.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
    }

    @After
    public void restoreFeed() {
        // The empty-answer test replaces the feed handler on the shared server; putting a
        // FeedHandler back lets later tests read real videos again.
        SdkTestEnv.server().registerContent("/data/feed/v1/", new FeedHandler());
    }

    /** Waits, moving the main looper's clock on (a card without ads waits out its first-ad time). */
    private static void await(final Condition condition) {
        SdkTestEnv.waitFor(() -> {
            // Each poll advances the paused main looper by 50 ms and runs whatever fell due, so
            // posted layout passes, callbacks and timers move forward while waitFor keeps polling.
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
            return condition.holds();
        });
    }

    interface Condition {
        boolean holds();
    }

    private static Result load(Load load) {
        final Result result = new Result();
        load.start(result);
        // Blocks until done; the caller decides whether an error is acceptable.
        await(result::done);
        return result;
    }

    /** Checks the load went well and the listener heard start and the server's videos. */
    private static IDPElement loaded(Result result) {
        // The message carries the code, so a failed load shows which error came back.
        assertNull("error " + result.error, result.error);
        assertTrue(result.started);
        // More than four, because tests later index items up to 4 and the strip test scrolls to
        // the fourth video.
        assertTrue(result.items.size() > 4);
        assertNotNull(result.element);
        return result.element;
    }

    private View show(IDPElement element) {
        View view = element.getView();
        // Clearing first keeps the views of earlier elements off the screen, so findViewById finds
        // only this element's ids.
        host.container.removeAllViews();
        host.container.addView(view);
        // Waits for a measured width, or for GONE in the case of the inner push, which starts
        // hidden and is never given a size.
        await(() -> view.getWidth() > 0 || view.getVisibility() == View.GONE);
        return view;
    }

    /** The draw page the tap opened: its kind and the items it was given. */
    private static DrawRequestBuilder opened() throws Exception {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("no page opened", intent);
        assertEquals(DPDrawPlayActivity.class.getName(), intent.getComponent().getClassName());
        // the entry points hand the request over in memory to the activity created next
        Field field = DPDrawPlayActivity.class.getDeclaredField("pendingRequest");
        field.setAccessible(true);
        // Passing null to get reads a static field; the cast expects the entry point to have set
        // it before starting the activity.
        return (DrawRequestBuilder) field.get(null);
    }

    private static long firstGroup(DrawRequestBuilder request) {
        // The draw page starts at the head of feedList, so comparing that item with a listener's
        // group_id checks that the page opens at the tapped video.
        return request.feedList.get(0).getGroupId();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void videoCardsInThreeStylesShowTheStripAndATapPlaysFromTheVideo() throws Exception {
        // Styles 1, 2 and 3 go to loadVideoCard, loadSmallVideoCard and loadCustomVideoCard
        // through the loadVideoCard helper at the end of the class.
        for (final int style : new int[]{1, 2, 3}) {
            final DPWidgetVideoCardParams params = DPWidgetVideoCardParams.obtain();
            params.mCardHeight = 160;
            // style 2 with an ad slot: the ad takes the 3rd place (DPSettings' first ad position)
            final int ads = style == 2 ? 1 : 0;
            // Only style 2 gets an ad code id; the other styles pass null and so have no ad slot.
            params.mVideoCardAdCodeId = ads == 1 ? "card_ad" : null;
            Result result = load(r -> {
                // The listener is set inside the lambda, so it is the same Result the callback
                // writes to.
                params.mListener = r;
                loadVideoCard(params, r, style);
            });
            View card = show(loaded(result));
            RecyclerView strip = card.findViewById(R.id.ttdp_video_card_rv);
            // header, the videos (and the ad), footer
            assertEquals(result.items.size() + 2 + ads, strip.getAdapter().getItemCount());
            // Without an ad, position 0 is the header and positions 1, 2 and 3 are the first three
            // videos. With the ad at position 3, the third video moves to 4, hence 3 + ads.
            strip.scrollToPosition(3 + ads);
            await(() -> strip.findViewHolderForAdapterPosition(3 + ads) != null);
            if (ads == 1) {
                // When ads is 1, position 3 holds the ad; one child in its frame means the ad view
                // was put in.
                ViewGroup adFrame = strip.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.ttdp_video_card_item_ad_frame);
                assertEquals(1, adFrame.getChildCount());
            }
            View third = strip.findViewHolderForAdapterPosition(3 + ads).itemView;
            assertEquals(result.title(2), text(third, R.id.ttdp_video_card_item_title));
            // Converts the item's pixel width to dp and rounds by adding 0.5 before truncating.
            // Style 1 items are expected at 144 dp, style 2 at 104 and style 3 at 120.
            assertEquals(style == 2 ? 104 : style == 3 ? 120 : 144, (int) (third.getWidth() / third.getResources().getDisplayMetrics().density + 0.5f));
            third.performClick();
            DrawRequestBuilder request = opened();
            // Cards tapped from the strip hand the draw page type 2; the tests below expect 13 for
            // single cards, 4 for banner data, 3 for universal data and 0 for the bubble.
            assertEquals(2, request.pageType);
            assertEquals(result.group(2), firstGroup(request));
            // The click map carries the same group as the page's first item.
            assertEquals(result.group(2), result.clicked.get("group_id"));
            // Only the plain card gets the pull-past-the-end check.
            if (style == 1) {
                pullPastTheEnd(card, strip, result);
            }
            // Destroyed before the next style, so each loop turn starts with a single live card.
            result.element.destroy();
        }
    }

    /** A drag past the strip's end turns the footer's text, and letting go opens the player. */
    private void pullPastTheEnd(View card, RecyclerView strip, Result result) throws Exception {
        // The last adapter position is the footer.
        int end = strip.getAdapter().getItemCount() - 1;
        strip.scrollToPosition(end);
        await(() -> strip.findViewHolderForAdapterPosition(end) != null);
        View footer = strip.findViewHolderForAdapterPosition(end).itemView;
        View pull = card.findViewById(R.id.ttdp_scroll_layout);
        // Touches run along the vertical middle of the pull layout, so only x changes.
        float y = pull.getHeight() / 2f;
        // Down at x 250, then a move to x 100 on the same row: a 150 px leftward drag past the end
        // of the already scrolled strip.
        pull.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 250, y, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 100, y, 0));
        assertEquals("松手查看更多", text(footer, R.id.ttdp_video_card_footer_text));
        // Letting go opens the player at the last video and fires onDPLSwipeEnter.
        pull.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 100, y, 0));
        DrawRequestBuilder request = opened();
        assertEquals(2, request.pageType);
        // The last listener item is the one the page opens at.
        assertEquals(result.group(result.items.size() - 1), firstGroup(request));
        assertTrue(result.swiped);
    }

    @Test
    public void aVerticalDragStartedOnTheCardStripScrollsTheHostsPage() {
        final DPWidgetVideoCardParams params = DPWidgetVideoCardParams.obtain();
        Result result = load(r -> {
            params.mListener = r;
            // A plain card with default params.
            factory().loadVideoCard(params, r);
        });
        // the host shows the card at the top of its own vertical page
        ScrollView page = new ScrollView(host);
        LinearLayout column = new LinearLayout(host);
        column.setOrientation(LinearLayout.VERTICAL);
        column.addView(loaded(result).getView());
        // A 3000 px spacer below the card gives the ScrollView room to scroll.
        column.addView(new View(host), ViewGroup.LayoutParams.MATCH_PARENT, 3000);
        page.addView(column);
        host.container.removeAllViews();
        host.container.addView(page);
        View strip = page.findViewById(R.id.ttdp_scroll_layout);
        await(() -> strip.getWidth() > 0);
        int[] stripAt = new int[2];
        int[] pageAt = new int[2];
        strip.getLocationInWindow(stripAt);
        page.getLocationInWindow(pageAt);
        // Touches are dispatched to the page, so subtracting the page's window position from the
        // strip's gives the strip's centre in page coordinates.
        float x = stripAt[0] - pageAt[0] + strip.getWidth() / 2f;
        float y = stripAt[1] - pageAt[1] + strip.getHeight() / 2f;
        // a finger going up, drifting a pixel to the right on the way (at the strip's start that
        // drift is the pull layout's to judge; a purely vertical move the list hands back itself)
        page.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        page.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, x, y - 2, 0));
        // Five moves, each 20 px further up (y - 4, y - 24, … y - 84), with x one pixel right of
        // the start.
        for (int i = 1; i <= 5; i++) {
            page.dispatchTouchEvent(MotionEvent.obtain(0, 10 + i * 10, MotionEvent.ACTION_MOVE, x + 1, y - 4 - (i - 1) * 20, 0));
        }
        page.dispatchTouchEvent(MotionEvent.obtain(0, 70, MotionEvent.ACTION_UP, x + 1, y - 84, 0));
        // A positive scrollY shows that the ScrollView, not the strip, ended up handling the drag.
        assertTrue("page scrolled " + page.getScrollY(), page.getScrollY() > 0);
        result.element.destroy();
    }

    @Test
    public void aTappedCardVideoIsTheOneThePlayPageShows() throws Exception {
        final DPWidgetVideoCardParams params = DPWidgetVideoCardParams.obtain();
        Result result = load(r -> {
            params.mListener = r;
            factory().loadVideoCard(params, r);
        });
        RecyclerView strip = show(loaded(result)).findViewById(R.id.ttdp_video_card_rv);
        // the 2nd video, after the header
        strip.findViewHolderForAdapterPosition(2).itemView.performClick();
        // The intent is turned into a real activity rather than only read, so the cell on screen
        // can be checked against the tapped title.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ViewPager pager = playPage(intent);
        // Adapter position 2 is item index 1, so the shown title must equal title(1).
        assertEquals(result.title(1), text(shown(pager), R.id.ttdp_draw_item_title));
        result.element.destroy();
    }

    @Test
    public void aCardTakenOffTheHostsPageLeavesTheOtherFollowingThePlayer() throws Exception {
        LinearLayout column = new LinearLayout(host);
        column.setOrientation(LinearLayout.VERTICAL);
        IDPElement[] elements = new IDPElement[2];
        View[] cards = new View[2];
        // Two cards are loaded one after the other and stacked in one column, so both are attached
        // to the host page.
        for (int i = 0; i < 2; i++) {
            final DPWidgetVideoCardParams params = DPWidgetVideoCardParams.obtain();
            elements[i] = loaded(load(r -> {
                params.mListener = r;
                factory().loadVideoCard(params, r);
            }));
            cards[i] = elements[i].getView();
            column.addView(cards[i]);
        }
        host.container.removeAllViews();
        host.container.addView(column);
        // Waits for the second card to lay out before it is removed, so it has been attached once.
        await(() -> cards[1].getWidth() > 0);
        column.removeView(cards[1]);
        // the remaining card's 2nd video (after the header) is played, and its strip brings it to the front
        RecyclerView strip = cards[0].findViewById(R.id.ttdp_video_card_rv);
        strip.findViewHolderForAdapterPosition(2).itemView.performClick();
        playPage(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // The await polls until the strip has scrolled the played video so that its left edge
        // equals this offset dimension.
        int offset = (int) strip.getResources().getDimension(R.dimen.ttdp_video_card_item_offset);
        await(() -> strip.findViewHolderForAdapterPosition(2) != null
                && strip.findViewHolderForAdapterPosition(2).itemView.getLeft() == offset);
        // Both are destroyed, including the one already removed from the column.
        elements[0].destroy();
        elements[1].destroy();
    }

    /** The play page the intent starts, once its first cell is on screen. */
    private static ViewPager playPage(Intent intent) {
        // Robolectric creates and sets up DPDrawPlayActivity with the intent; the decor view gives
        // access to the pager.
        View page = Robolectric.buildActivity(DPDrawPlayActivity.class, intent).setup().get().getWindow().getDecorView();
        ViewPager pager = page.findViewById(R.id.ttdp_draw_pager);
        // Idles until the adapter exists, has items, and a child cell has been bound for the
        // current item.
        await(() -> pager.getAdapter() != null && pager.getAdapter().getCount() > 0 && shown(pager) != null);
        return pager;
    }

    /** The play page's cell on screen. */
    private static View shown(ViewPager pager) {
        // Each cell carries its BaseDrawHolder as its view tag; the child whose holder position
        // equals the current item is the one on screen. Returns null while no child matches, which
        // playPage's await relies on.
        for (int i = 0; i < pager.getChildCount(); i++) {
            Object tag = pager.getChildAt(i).getTag();
            if (tag instanceof BaseDrawHolder && ((BaseDrawHolder<?>) tag).getPosition() == pager.getCurrentItem()) {
                return pager.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void singleCardsShowTheFirstVideoAndATapPlaysIt() throws Exception {
        // Mode 0 calls loadVideoSingleCard. Mode 1 calls loadVideoSingleCard4News, which shows the
        // title in another view and adds a duration.
        for (final int mode : new int[]{0, 1}) {
            final DPWidgetVideoSingleCardParams params = DPWidgetVideoSingleCardParams.obtain();
            Result result = load(r -> {
                params.mListener = r;
                if (mode == 0) {
                    factory().loadVideoSingleCard(params, r);
                } else {
                    factory().loadVideoSingleCard4News(params, r);
                }
            });
            View card = show(loaded(result));
            assertEquals(result.title(0), text(card, mode == 0 ? R.id.ttdp_video_single_card_tv
                    : R.id.ttdp_video_single_card_news_title));
            if (mode == 1) {
                // The duration text must equal ClipboardUtils.formatDuration applied to the item's
                // video_duration, read as a Double.
                assertEquals(ClipboardUtils.formatDuration((Double) result.items.get(0).get("video_duration")),
                        text(card, R.id.ttdp_video_single_card_news_duration));
            }
            card.performClick();
            DrawRequestBuilder request = opened();
            // Both single-card modes open the draw page with type 13 at the first video.
            assertEquals(13, request.pageType);
            assertEquals(result.group(0), firstGroup(request));
            assertEquals(result.group(0), result.clicked.get("group_id"));
        }
    }

    @Test
    public void textChainFlipsTheTitlesAndBubbleOpensTheFeed() throws Exception {
        final DPWidgetTextChainParams chainParams = DPWidgetTextChainParams.obtain();
        Result chain = load(r -> {
            chainParams.mListener = r;
            factory().loadTextChain(chainParams, r);
        });
        View view = show(loaded(chain));
        ViewFlipper flipper = view.findViewById(R.id.ttdp_view_flipper);
        // One flipper child per item.
        assertEquals(chain.items.size(), flipper.getChildCount());
        assertEquals(chain.title(0), text(flipper.getCurrentView(), R.id.ttdp_text_chain_item_text));
        // The count line must start with a nonzero digit, optionally followed by digits, dots or
        // 万, and end with the fixed suffix.
        assertTrue(text(flipper.getCurrentView(), R.id.ttdp_text_chain_item_count).matches("[1-9][0-9.万]*观看"));
        assertTrue(flipper.isFlipping());
        // Tapping the chain opens the page at the title that is showing, here the first one.
        view.performClick();
        assertEquals(chain.group(0), firstGroup(opened()));
        List<IDPNativeData> data = chain.element.getApiDatas();
        assertEquals(chain.items.size(), data.size());
        // enterDetail on the second data item opens the page at that item, whichever title the
        // flipper shows.
        data.get(1).enterDetail();
        assertEquals(chain.group(1), firstGroup(opened()));

        // The bubble gets no listener, so it skips loaded and its element is used directly.
        Result bubble = load(r -> factory().loadBubble(DPWidgetBubbleParams.obtain(), r));
        View bubbleView = show(bubble.element);
        assertEquals("今日热点", text(bubbleView, R.id.ttdp_bubble_text));
        bubbleView.performClick();
        DrawRequestBuilder request = opened();
        // The bubble opens the draw page with type 0 and an empty feed list, unlike the item-based
        // components.
        assertEquals(0, request.pageType);
        assertTrue(request.feedList.isEmpty());
    }

    @Test
    public void bannerAndInnerPushShowTheFirstVideoAndThePushHidesAfterItsDuration() throws Exception {
        final DPWidgetBannerParams bannerParams = DPWidgetBannerParams.obtain();
        Result banner = load(r -> {
            bannerParams.mListener = r;
            factory().loadBanner(bannerParams, r);
        });
        View bannerView = show(loaded(banner));
        assertEquals(banner.title(0), text(bannerView, R.id.ttdp_banner_title));
        // The like line must be digits, dots or 万 followed by the fixed suffix.
        assertTrue(text(bannerView, R.id.ttdp_banner_up_text).matches("[0-9.万]+人点赞"));
        bannerView.performClick();
        assertEquals(banner.group(0), firstGroup(opened()));
        // Entering from the banner's first data item opens the page with type 4.
        banner.element.getApiDatas().get(0).enterDetail();
        assertEquals(4, opened().pageType);

        final DPWidgetInnerPushParams pushParams = DPWidgetInnerPushParams.obtain();
        // Hides 3000 ms after showInnerPush.
        pushParams.mShowDuration = 3000;
        Result push = load(r -> {
            pushParams.mListener = r;
            factory().loadInnerPush(pushParams, r);
        });
        View pushView = show(loaded(push));
        // A loaded inner push stays GONE until showInnerPush is called.
        assertEquals(View.GONE, pushView.getVisibility());
        push.element.showInnerPush();
        assertEquals(View.VISIBLE, pushView.getVisibility());
        assertTrue(text(pushView, R.id.ttdp_push_watch_text).matches("[1-9][0-9.万]*人看过"));
        // At 2900 ms it is still up; 200 ms more passes the 3000 ms mark, so it must be GONE.
        shadowOf(Looper.getMainLooper()).idleFor(2900, TimeUnit.MILLISECONDS);
        assertEquals(View.VISIBLE, pushView.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(200, TimeUnit.MILLISECONDS);
        assertEquals(View.GONE, pushView.getVisibility());
        // Shown again, then tapped: the tap opens the first video and hides the push without
        // waiting for the timer.
        push.element.showInnerPush();
        pushView.performClick();
        assertEquals(push.group(0), firstGroup(opened()));
        assertEquals(View.GONE, pushView.getVisibility());
    }

    @Test
    public void aBannerUsedOnlyThroughItsDataOutlivesItsVideoDislikedInThePlayPage() throws Exception {
        final DPWidgetBannerParams params = DPWidgetBannerParams.obtain();
        Result banner = load(r -> {
            params.mListener = r;
            factory().loadBanner(params, r);
        });
        // the host draws its own banner from the data and never asks for the view
        loaded(banner).getApiDatas().get(0).enterDetail();
        ViewPager pager = playPage(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        await(() -> pager.getAdapter().getCount() > 1); // the feed after the banner's video is in
        int count = pager.getAdapter().getCount();
        // not interested in the banner's video: the page swaps it out and tells the banner
        shown(pager).findViewById(R.id.ttdp_draw_item_share_icon).performClick();
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewWithTag("dislike").performClick();
        // Idling runs the posted removal before the count is read.
        shadowOf(Looper.getMainLooper()).idle();
        // One cell fewer means the banner's video left the pager while the banner, never shown,
        // was still alive.
        assertEquals(count - 1, pager.getAdapter().getCount());
        banner.element.destroy();
    }

    @Test
    public void universalVideoAndNativeVideoGiveDataThatOpensThePlayerAtTheItem() throws Exception {
        final DPWidgetUniversalParams params = DPWidgetUniversalParams.obtain();
        Result universal = load(r -> {
            params.mListener = r;
            factory().loadUniversalVideo(params, r);
        });
        // Universal video hands back data only; its element has no view.
        assertNull(loaded(universal).getView());
        List<IDPNativeData> data = universal.element.getApiDatas();
        assertEquals(universal.items.size(), data.size());
        data.get(2).enterDetail();
        DrawRequestBuilder request = opened();
        // Entering from universal data opens type 3 at the chosen item.
        assertEquals(3, request.pageType);
        assertEquals(universal.group(2), firstGroup(request));

        // A one-element array lets the anonymous listener store its result. An error stores an
        // empty list, so the await ends and the size check fails.
        final List<?>[] videos = new List<?>[1];
        factory().loadNativeVideo(DPWidgetVideoParams.obtain(), new IDPNativeData.DPNativeDataListener() {
            @Override
            public void onDPNativeDataLoad(List<IDPNativeData> list) {
                videos[0] = list;
            }

            @Override
            public void onDPNativeDataError(int code, String msg) {
                videos[0] = java.util.Collections.emptyList();
            }
        });
        await(() -> videos[0] != null);
        // The native video list matches the universal one in size and order, so index 4 opens
        // universal's group 4.
        assertEquals(universal.items.size(), videos[0].size());
        ((IDPNativeData) videos[0].get(4)).enterDetail();
        assertEquals(universal.group(4), firstGroup(opened()));
        // enterVideoDetail takes a group id directly, with an empty JSON object string as its
        // extra argument.
        factory().enterVideoDetail(DPWidgetVideoParams.obtain(), universal.group(1), "{}");
        assertEquals(universal.group(1), firstGroup(opened()));
    }

    @Test
    public void nativeNewsItemsGiveTheHostTheirTitleAndSource() {
        final List<?>[] news = new List<?>[1];
        factory().loadNativeNews(DPWidgetNewsParams.obtain(), new IDPNativeData.DPNativeDataListener() {
            @Override
            public void onDPNativeDataLoad(List<IDPNativeData> list) {
                news[0] = list;
            }

            @Override
            public void onDPNativeDataError(int code, String msg) {
                news[0] = java.util.Collections.emptyList();
            }
        });
        await(() -> news[0] != null);
        // At least two items, so the loop checks more than one record.
        assertTrue(news[0].size() > 1);
        for (Object data : news[0]) {
            IDPNativeData item = (IDPNativeData) data;
            // NewsHandler.record finds the server record by the item's group id, so title and
            // source are compared with what the server holds.
            JSONObject record = NewsHandler.record(SdkTestEnv.server().getData(), item.getGroupId());
            assertEquals(record.optString("title"), item.getTitle());
            assertEquals(record.optString("source"), item.getSource());
        }
    }

    @Test
    public void anEmptyAnswerIsErrorMinus3ForEveryLoader() {
        // Every feed request now answers with has_more false and an empty data array; @After
        // restores the normal handler.
        SdkTestEnv.server().registerContent("/data/feed/v1/", new ApiHandler() {
            @Override
            public JSONObject handle(ApiRequest request, ServerData data) throws JSONException {
                return new JSONObject().put("has_more", false).put("data", new JSONArray());
            }
        });
        Load[] loads = {
            r -> factory().loadVideoCard(DPWidgetVideoCardParams.obtain(), r),
            r -> factory().loadVideoSingleCard(DPWidgetVideoSingleCardParams.obtain(), r),
            r -> factory().loadTextChain(DPWidgetTextChainParams.obtain(), r),
            r -> factory().loadBanner(DPWidgetBannerParams.obtain(), r),
            r -> factory().loadInnerPush(DPWidgetInnerPushParams.obtain(), r),
            r -> factory().loadUniversalVideo(DPWidgetUniversalParams.obtain(), r),
        };
        // For each of the six loaders, the callback must be onError with -3 and no element.
        for (Load load : loads) {
            Result result = load(load);
            assertNull(result.element);
            assertEquals(-3, (int) result.error);
        }
    }

    /** The factory ServiceManager hands the host after init. */
    private static IDPWidgetFactory factory() {
        // Looked up on each call rather than cached, so each test uses the factory of the host
        // started by startHost.
        return ServiceManager.getInstance().getService(IDPWidgetFactory.class);
    }

    /** The factory's video card call for the style: 1 the card, 2 the small card, 3 the custom card. */
    private static void loadVideoCard(DPWidgetVideoCardParams params, IDPWidgetFactory.Callback callback, int style) {
        if (style == 1) {
            factory().loadVideoCard(params, callback);
        } else if (style == 2) {
            factory().loadSmallVideoCard(params, callback);
        } else {
            factory().loadCustomVideoCard(params, callback);
        }
    }
}
