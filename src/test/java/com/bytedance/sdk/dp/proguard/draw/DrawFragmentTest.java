package com.bytedance.sdk.dp.proguard.draw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bytedance.sdk.dp.DPWidgetDrawParams;
import com.bytedance.sdk.dp.IDPWidget;
import com.bytedance.sdk.dp.IDPWidgetFactory;
import com.bytedance.sdk.dp.example.ExampleHostActivity;
import com.bytedance.sdk.dp.host.core.view.tab.TabFragmentPagerAdapter;
import com.bytedance.sdk.dp.host.vod.DPPlayerView;
import com.bytedance.sdk.dp.proguard.res.R;
import com.bytedance.sdk.dp.proguard.token.TokenManager;
import com.bytedance.sdk.dp.testing.SdkTestEnv;
import com.bytedance.sdk.dp.utils.service.ServiceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/** The draw feed as a host shows it: the factory's createDraw fragment in the example host's container. */
@RunWith(RobolectricTestRunner.class)
public class DrawFragmentTest {
    private ExampleHostActivity host;
    private IDPWidget draw;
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
        SdkTestEnv.waitFor(() -> player(0) != null && player(0).isPlaying());
    }

    /** The page showing a position (the draw holders tag their page views), or null if not attached. */
    private View page(int position) {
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
        return page == null ? null : (DPPlayerView) page.findViewById(R.id.ttdp_draw_item_player);
    }

    private String text(int position, int id) {
        return ((TextView) page(position).findViewById(id)).getText().toString();
    }

    /** A widget with the recommend and follow tabs (channel type 2) in the host's container, the draw pager of tab 0 in pager. */
    private ViewGroup showTabs() {
        DPWidgetDrawParams params = DPWidgetDrawParams.obtain();
        params.mDrawChannelType = 2;
        draw = ServiceManager.getInstance().getService(IDPWidgetFactory.class).createDraw(params);
        host.getSupportFragmentManager().beginTransaction()
                .replace(host.container.getId(), draw.getFragment()).commitNow();
        SdkTestEnv.waitFor(() -> (pager = host.findViewById(R.id.ttdp_draw_pager)) != null);
        SdkTestEnv.waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() > 1);
        return (ViewGroup) ((ViewGroup) host.findViewById(R.id.ttdp_draw_title_bar_tabs)).getChildAt(0);
    }

    /** The draw pager of the tab shown. */
    private ViewPager shownFeed() {
        ViewPager tabs = host.findViewById(R.id.ttdp_draw_tabs_pager);
        View feed = ((TabFragmentPagerAdapter) tabs.getAdapter()).getPage(tabs.getCurrentItem()).getFragment().getView();
        return feed.findViewById(R.id.ttdp_draw_pager);
    }

    @Test
    public void showsTheFirstPageAndPlaysTheSelectedCell() {
        assertEquals(0, pager.getCurrentItem());
        assertEquals("雪山下的小村子", text(0, R.id.ttdp_draw_item_title));
        assertEquals("@山野旅人", text(0, R.id.ttdp_draw_item_author));

        pager.setCurrentItem(1);
        SdkTestEnv.waitFor(() -> player(1) != null && player(1).isPlaying());
        assertFalse(player(0).isPlaying());
        assertEquals("雨夜十公里", text(1, R.id.ttdp_draw_item_title));
    }

    @Test
    public void pausingTheHostPausesThePlayingCell() {
        ReflectionHelpers.callInstanceMethod(host, "performPause");
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(player(0).isPlaying());
    }

    @Test
    public void pausedWidgetKeepsANewlySelectedCellStill() {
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
        SdkTestEnv.server().getData().follow(userId, "1004");
        ViewGroup tabs = showTabs();
        assertEquals("推荐", ((TextView) tabs.getChildAt(0)).getText().toString());
        assertEquals("关注", ((TextView) tabs.getChildAt(1)).getText().toString());
        SdkTestEnv.waitFor(() -> player(0) != null && player(0).isPlaying());

        tabs.getChildAt(1).performClick();
        SdkTestEnv.waitFor(() -> shownFeed() != pager && shownFeed().getAdapter().getCount() == 1);
        pager = shownFeed();
        SdkTestEnv.waitFor(() -> player(0) != null && player(0).isPlaying());
        assertEquals("雨夜十公里", text(0, R.id.ttdp_draw_item_title));

        tabs.getChildAt(0).performClick();
        SdkTestEnv.waitFor(() -> shownFeed() != pager);
        assertFalse(player(0).isPlaying());
        pager = shownFeed();
        SdkTestEnv.waitFor(() -> player(0).isPlaying());
        assertEquals("雪山下的小村子", text(0, R.id.ttdp_draw_item_title));
    }

    @Test
    public void goToRecommendOnAnEmptyFollowFeedShowsTheRecommendFeed() {
        ViewGroup tabs = showTabs();
        ViewPager recommend = pager;
        tabs.getChildAt(1).performClick();
        SdkTestEnv.waitFor(() -> host.findViewById(R.id.ttdp_follow_no_data_go) != null);
        host.findViewById(R.id.ttdp_follow_no_data_go).performClick();
        SdkTestEnv.waitFor(() -> shownFeed() == recommend);
        SdkTestEnv.waitFor(() -> player(0).isPlaying());
        assertEquals("雪山下的小村子", text(0, R.id.ttdp_draw_item_title));
    }

    @Test
    public void closeButtonClosesTheHostUnlessHidden() {
        View close = host.findViewById(R.id.ttdp_draw_title_bar_close);
        assertEquals(View.VISIBLE, close.getVisibility());
        DPWidgetDrawParams params = DPWidgetDrawParams.obtain();
        params.mIsHideClose = true;
        IDPWidget hidden = ServiceManager.getInstance().getService(IDPWidgetFactory.class).createDraw(params);
        host.getSupportFragmentManager().beginTransaction().add(host.container.getId(), hidden.getFragment()).commitNow();
        assertEquals(View.INVISIBLE, hidden.getFragment().getView().findViewById(R.id.ttdp_draw_title_bar_close).getVisibility());

        close.performClick();
        assertTrue(host.isFinishing());
    }

    @Test
    public void completionMovesToTheNextItem() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(71));
        assertEquals(1, pager.getCurrentItem());
        SdkTestEnv.waitFor(() -> player(1) != null && player(1).isPlaying());
        assertTrue(player(1).isPlaying());
    }
}
