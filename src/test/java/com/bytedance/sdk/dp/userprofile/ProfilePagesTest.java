/*
 * Drives the user-profile home page and the author page through their views against the local
 * server, checking both what the pages show and what the server records after each action. Before
 * each test, showHomePage resets the device user's likes and follows to the sample lists, attaches
 * the profile fragment to the example host, and waits until both lists hold rows. After each test,
 * closeHomePage removes the fragment and resets the lists again. The private helpers search the
 * window's view tree depth-first: list finds a RecyclerView by adapter type, and find and hasText
 * match a shown TextView by its whole text.
 */
package com.bytedance.sdk.dp.userprofile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bytedance.sdk.dp.DPWidgetUserProfileParam;
import com.bytedance.sdk.dp.IDPWidgetFactory;
import com.bytedance.sdk.dp.example.ExampleHostActivity;
import com.bytedance.sdk.dp.host.act.DPAuthor2Activity;
import com.bytedance.sdk.dp.host.core.view.scroll.DPScrollerLayout;
import com.bytedance.sdk.dp.proguard.author.AuthorAdapter;
import com.bytedance.sdk.dp.proguard.follow.FollowManager;
import com.bytedance.sdk.dp.proguard.res.R;
import com.bytedance.sdk.dp.proguard.token.TokenManager;
import com.bytedance.sdk.dp.proguard.userfavorite.BaseListAdapter;
import com.bytedance.sdk.dp.proguard.userfavorite.FavoriteVideoAdapter;
import com.bytedance.sdk.dp.proguard.userfavorite.UserFocusAdapter;
import com.bytedance.sdk.dp.stubs.server.ServerData;
import com.bytedance.sdk.dp.testing.SdkTestEnv;
import com.bytedance.sdk.dp.utils.service.ServiceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** The home page, its two tabs and the author page, as the user uses them against the local server. */
@RunWith(RobolectricTestRunner.class)
public class ProfilePagesTest {

    /**
     * These fields are set again before every test, and the helpers use them to reach the window,
     * the fragment and the server's records for the token's user.
     */
    private ExampleHostActivity host;
    private Fragment home;
    private ServerData data;
    private String userId;

    @Before
    public void showHomePage() throws Exception {
        host = SdkTestEnv.startHost(SdkTestEnv.config(null, null));
        data = SdkTestEnv.server().getData();
        // The token's user id is looked up on the server, so the assertions read and reset that
        // user's own likes, follows and blocks.
        userId = data.validToken(TokenManager.getInstance().getToken()).userId;
        // the test device's user starts from the sample lists
        data.forgetLikesAndFollows(userId);
        home = ServiceManager.getInstance().getService(IDPWidgetFactory.class).create(DPWidgetUserProfileParam.get()).getFragment();
        // commitNow attaches the fragment synchronously, so its views are in the host's window
        // before the wait below starts polling.
        host.getSupportFragmentManager().beginTransaction().add(host.container.getId(), home).commitNow();
        // both lists hold the server's rows (not the empty state shown while they load)
        waitFor(() -> loaded(FavoriteVideoAdapter.class) && loaded(UserFocusAdapter.class));
    }

    @After
    public void closeHomePage() {
        // the pages stop listening to the event bus
        host.getSupportFragmentManager().beginTransaction().remove(home).commitNow();
        // Resetting again after the test leaves the sample lists for the next test, even when this
        // one unfollowed, blocked or cleared likes.
        data.forgetLikesAndFollows(userId);
    }

    @Test
    public void countsBothTabsAndClearingInvalidLikes() {
        assertTrue(hasText(root(), "喜欢 7"));
        assertTrue(hasText(root(), "关注 3"));
        // the two deleted likes are left out of the grid and counted in its footer
        RecyclerView likes = list(FavoriteVideoAdapter.class);
        // The tab counts seven likes, two of them deleted, so the grid shows five videos plus one
        // footer row: 5 + 1 = 6 items.
        assertEquals(5 + 1, likes.getAdapter().getItemCount());
        TextView footer = find(likes, "有2个视频已失效，点击清理");
        // Only the span whose class is InvalidClearSpan is clicked; any other clickable span in
        // the footer is left alone. The click opens the confirm dialog that the next lines take
        // from ShadowDialog.
        for (ClickableSpan span : ((Spanned) footer.getText()).getSpans(0, footer.length(), ClickableSpan.class)) {
            if (span.getClass().getSimpleName().equals("InvalidClearSpan")) {
                span.onClick(footer);
            }
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.ttdp_fav_invalid_layout_yes).performClick();
        // Once the clear is confirmed, the tab count drops from 7 to 5, the server keeps 5 likes,
        // and the footer shows the end-of-list text.
        waitFor(() -> hasText(root(), "喜欢 5"));
        assertEquals(5, data.likes(userId).size());
        assertTrue(hasText(likes, "没有更多了"));

        RecyclerView follows = list(UserFocusAdapter.class);
        // Three followed authors plus one footer row give 3 + 1 = 4 items.
        assertEquals(3 + 1, follows.getAdapter().getItemCount());
        assertTrue(hasText(follows, "猫咪日常"));
        assertTrue(hasText(follows, "山野旅人"));
    }

    @Test
    public void unfollowFromTheList() {
        RecyclerView follows = list(UserFocusAdapter.class);
        View first = follows.getChildAt(0);
        assertTrue(hasText(first, "猫咪日常"));
        first.findViewById(R.id.ttdp_user_follow_text).performClick();
        // The follow request is asynchronous, so the test waits until FollowManager no longer
        // marks author 1003 as requesting before it reads the list and the server.
        waitFor(() -> !FollowManager.getInstance().isRequesting("1003"));
        // The unfollowed row leaves the list, giving 2 + 1 items, and the tab count reads 2.
        assertEquals(2 + 1, follows.getAdapter().getItemCount());
        assertFalse(data.isFollowing(userId, "1003"));
        assertFalse(hasText(follows, "猫咪日常"));
        assertTrue(hasText(root(), "关注 2"));
    }

    @Test
    public void authorPageHeaderWorksBlockAndFollow() {
        // a row opens the author page of 山野旅人 (1001): five videos, four a page
        list(UserFocusAdapter.class).getChildAt(1).performClick();
        // The row click only records an intent; Robolectric does not launch it, so the test takes
        // the intent and builds DPAuthor2Activity from it.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ActivityController<DPAuthor2Activity> controller = Robolectric.buildActivity(DPAuthor2Activity.class, intent);
        DPAuthor2Activity author = controller.setup().get();
        View page = author.getWindow().getDecorView();
        RecyclerView works = page.findViewById(R.id.ttdp_author2_recycler);
        // The first page holds four of the five works, so the wait ends once the adapter has four
        // items.
        waitFor(() -> works.getAdapter() != null && works.getAdapter().getItemCount() == 4);
        assertTrue(hasText(page, "山野旅人"));
        assertTrue(hasText(page, "记录路上的风景"));
        assertTrue(hasText(page, "作品 5"));
        assertTrue(hasText(page, "1281"));
        assertTrue(hasText(page, "已关注"));
        DPScrollerLayout scroller = page.findViewById(R.id.ttdp_author2_scroller_layout);
        // Scrolling the outer scroller far past its end reaches the bottom of the list and loads
        // the next page, which brings the count to 5.
        scroller.scrollTo(0, 100000);
        waitFor(() -> works.getAdapter().getItemCount() == 5);

        // unfollow asks first; follow does not
        TextView follow = page.findViewById(R.id.ttdp_author2_header_btn_follow);
        follow.performClick();
        // Unfollowing opens a confirm dialog, and its ttdp_author_follow_no button carries the
        // unfollow out; following again below opens no dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.ttdp_author_follow_no).performClick();
        waitFor(() -> !FollowManager.getInstance().isRequesting("1001"));
        assertFalse(data.isFollowing(userId, "1001"));
        assertEquals("+关注", follow.getText().toString());
        follow.performClick();
        waitFor(() -> !FollowManager.getInstance().isRequesting("1001"));
        assertTrue(data.isFollowing(userId, "1001"));
        assertEquals("已关注", follow.getText().toString());

        // block from the menu (a blocked author shows no works), then unblock
        menu(page, "block");
        // The block shows up as the works list's adapter turning into an AuthorAdapter, the state
        // with no works; unblocking swaps it for another adapter.
        waitFor(() -> works.getAdapter() instanceof AuthorAdapter);
        assertTrue(data.isBlocked(userId, "1001"));
        menu(page, "unblock");
        waitFor(() -> !(works.getAdapter() instanceof AuthorAdapter));
        assertFalse(data.isBlocked(userId, "1001"));
        // Driving the controller through pause, stop and destroy ends the author activity before
        // closeHomePage removes the home page.
        controller.pause().stop().destroy();
    }

    /** Picks the action in the page's menu and confirms it. */
    private static void menu(View page, String type) {
        // The menu opens a sheet dialog whose action views carry tags such as block or unblock.
        // The chosen action then opens a second dialog, confirmed through ttdp_author_follow_no,
        // so each getLatestDialog call returns a different dialog.
        page.findViewById(R.id.ttdp_author2_title_menu).performClick();
        ViewGroup sheet = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
        sheet.findViewWithTag(type).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ttdp_author_follow_no).performClick();
    }

    private View root() {
        return host.getWindow().getDecorView();
    }

    /**
     * Walks the whole window in depth-first order and returns the first RecyclerView whose adapter
     * is an instance of adapterType. It returns null when no list has such an adapter yet, as
     * while the page is still loading.
     */
    private RecyclerView list(Class<?> adapterType) {
        List<View> found = new ArrayList<>();
        collect(root(), found);
        for (View view : found) {
            if (view instanceof RecyclerView && adapterType.isInstance(((RecyclerView) view).getAdapter())) {
                return (RecyclerView) view;
            }
        }
        return null;
    }

    private boolean loaded(Class<?> adapterType) {
        RecyclerView list = list(adapterType);
        // A list counts as loaded only when its adapter has data and more than two child views are
        // laid out.
        return list != null && !((BaseListAdapter<?>) list.getAdapter()).isDataEmpty() && list.getChildCount() > 2;
    }

    private static void collect(View view, List<View> out) {
        // Pre-order traversal: the view itself goes first, then each child's subtree in child
        // order.
        out.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    private static boolean hasText(View view, String text) {
        try {
            // hasText turns find's AssertionError into false, so it can be polled in waitFor and
            // negated in assertFalse.
            find(view, text);
            return true;
        } catch (AssertionError e) {
            return false;
        }
    }

    private static TextView find(View view, String text) {
        List<View> all = new ArrayList<>();
        collect(view, all);
        for (View v : all) {
            // Only views that are shown count, and the whole text must match exactly, so a hidden
            // TextView or a partial match is passed over.
            if (v instanceof TextView && v.isShown() && text.equals(((TextView) v).getText().toString())) {
                return (TextView) v;
            }
        }
        throw new AssertionError("no text " + text);
    }

    private static void waitFor(Callable<Boolean> condition) {
        SdkTestEnv.waitFor(condition);
    }
}
