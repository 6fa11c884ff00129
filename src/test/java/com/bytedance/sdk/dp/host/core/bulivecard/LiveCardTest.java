/*
 * Shows the live card widget inside ExampleHostActivity with the local server's rooms. It checks
 * the list rows, the header's follow row, preview play state following the activity's pause and
 * resume, load-more and refresh, an ad row that appears only with an ad code id, and the live
 * entrance callback. show() is the shared setup: it resets the server's user state, starts the
 * host from a config file, waits for init, creates the card through the factory, and waits until
 * the list holds more than its header.
 */
package com.bytedance.sdk.dp.host.core.bulivecard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bytedance.sdk.dp.DPWidgetLiveCardParams;
import com.bytedance.sdk.dp.IDPWidget;
import com.bytedance.sdk.dp.IDPWidgetFactory;
import com.bytedance.sdk.dp.example.ExampleHostActivity;
import com.bytedance.sdk.dp.proguard.adapter2.MultiTypeAdapter;
import com.bytedance.sdk.dp.proguard.follow.FollowManager;
import com.bytedance.sdk.dp.proguard.model.FeedItem;
import com.bytedance.sdk.dp.proguard.res.R;
import com.bytedance.sdk.dp.testing.SdkTestEnv;
import com.bytedance.sdk.dp.utils.service.ServiceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The live card as the host shows it: rooms from the local server, the follow row, play, refresh, ads. */
@RunWith(RobolectricTestRunner.class)
public class LiveCardTest {

    private ActivityController<ExampleHostActivity> controller;
    private IDPWidget card;
    private RecyclerView list;

    private MultiTypeAdapter show(String adCodeId) throws Exception {
        // Each test starts from the server's initial user state, so that state left by another
        // test, such as the unfollows in the entrance test, does not carry over.
        SdkTestEnv.server().getData().clearUserState();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExampleHostActivity.class)
                .putExtra(ExampleHostActivity.EXTRA_CONFIG_PATH, SdkTestEnv.config(null, null).getAbsolutePath());
        controller = Robolectric.buildActivity(ExampleHostActivity.class, intent).setup();
        final ExampleHostActivity host = controller.get();
        // The host's init answers asynchronously; the card is created only after initResult is
        // set.
        SdkTestEnv.waitFor(() -> host.initResult != null);
        DPWidgetLiveCardParams params = DPWidgetLiveCardParams.obtain();
        params.mLiveCardCodeId = adCodeId;
        card = ServiceManager.getInstance().getService(IDPWidgetFactory.class).createLiveCard(params);
        // commitNow runs the transaction at once, so the card's RecyclerView exists for the
        // findViewById below.
        host.getSupportFragmentManager().beginTransaction().replace(android.R.id.custom, card.getFragment()).commitNow();
        list = host.findViewById(R.id.ttdp_live_card_rv);
        // A count above 1 means at least one room has joined the header at position 0.
        SdkTestEnv.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 1);
        idle();
        return (MultiTypeAdapter) list.getAdapter();
    }

    private static void idle() {
        // Advances the main looper's clock by 300 ms, running the layout and play work posted for
        // that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    /**
     * Depth-first walk that collects the text of each visible TextView into out. Only the
     * TextView's own visibility is checked, so text under a hidden parent is still collected.
     */
    private static List<String> texts(View view, List<String> out) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
        return out;
    }

    private View firstCardPreview() {
        // Position 1 is the first room, because position 0 is the header. The preview is the first
        // child of the room's frame.
        View row = list.getLayoutManager().findViewByPosition(1);
        return ((FrameLayout) row.findViewById(R.id.ttdp_live_card_item_frame)).getChildAt(0);
    }

    @Test
    public void cardShowsHeaderThenRoomsAndTheFollowRow() throws Exception {
        MultiTypeAdapter adapter = show(null);
        assertTrue(adapter.getItem(0) instanceof LiveCardHeaderData);
        // one page of the server's rooms, no ad slot without an ad code id
        assertEquals(5, adapter.getItemCount());
        assertEquals("川西雪山日出直播", ((FeedItem) adapter.getItem(1)).getTitle());
        // Positions 1 to 4 are the four rooms of the first page, so item 4 is the last room.
        assertEquals(6104, ((FeedItem) adapter.getItem(4)).getGroupId());
        final View header = list.getLayoutManager().findViewByPosition(0);
        // The header fills its follow row asynchronously, so the test waits for an anchor's name
        // before reading texts.
        SdkTestEnv.waitFor(() -> texts(header, new ArrayList<>()).contains("猫咪日常"));
        List<String> shown = texts(list, new ArrayList<>());
        assertTrue(shown.toString(), shown.contains("5230人观看"));
        assertTrue(shown.contains("川西雪山日出直播"));
        // followed anchor 1001 is live in rooms 6101 and 6105: one cell
        assertEquals(1, java.util.Collections.frequency(texts(header, new ArrayList<>()), "山野旅人"));
    }

    @Test
    public void firstVisibleCardPlaysAndStopsOnPause() throws Exception {
        show(null);
        // The activated state marks the playing preview. Pausing the activity clears it, and
        // resuming sets it again.
        assertTrue(firstCardPreview().isActivated());
        controller.pause();
        assertFalse(firstCardPreview().isActivated());
        controller.resume();
        assertTrue(firstCardPreview().isActivated());
    }

    @Test
    public void loadMoreAppendsAndRefreshReloadsTheFirstPage() throws Exception {
        final MultiTypeAdapter adapter = show(null);
        // Scrolling to the last room triggers load-more. Each poll idles the looper, because the
        // scroll and the appended page are both driven by it. The 7 rows are the first 5 plus 2
        // more rooms.
        list.smoothScrollToPosition(4);
        SdkTestEnv.waitFor(() -> {
            idle();
            return adapter.getItemCount() == 7;
        });
        assertEquals(6106, ((FeedItem) adapter.getItem(6)).getGroupId());
        // refresh replaces the list with the first page again, so it goes back to 5 rows, and the
        // card's error-toast view shows its text.
        card.refresh();
        SdkTestEnv.waitFor(() -> adapter.getItemCount() == 5);
        TextView toast = controller.get().findViewById(R.id.ttdp_live_error_toast_text);
        assertEquals("为你推荐了4条新内容", toast.getText().toString());
    }

    @Test
    public void adSlotBindsTheStandInAd() throws Exception {
        MultiTypeAdapter adapter = show("live_card_code");
        // With an ad code id, the first page gains one ad row at position 4: 1 header, 4 rooms and
        // the ad make 6 rows.
        assertEquals(6, adapter.getItemCount());
        assertTrue(((FeedItem) adapter.getItem(4)).isAd());
        list.scrollToPosition(4);
        idle();
        // The ad view is added to the slot only after the row is bound, so the test waits for a
        // child. The ad view's texts include the code id that was passed in.
        final ViewGroup slot = list.getLayoutManager().findViewByPosition(4).findViewById(R.id.ttdp_live_card_item_ad_card);
        SdkTestEnv.waitFor(() -> slot.getChildCount() > 0);
        assertTrue(texts(slot, new ArrayList<>()).toString().contains("live_card_code"));
    }

    @Test
    public void liveEntranceShowsTheFollowedLiveAnchorsAndErrsWhenNoneIs() throws Exception {
        // The entrance needs the started host activity, which startHost returns.
        ExampleHostActivity host = SdkTestEnv.startHost(SdkTestEnv.config(null, null));
        // A one-slot array lets the anonymous callback record either the entrance view or the
        // error code.
        final Object[] answer = new Object[1];
        IDPWidgetFactory.ILiveEntranceCallback callback = new IDPWidgetFactory.ILiveEntranceCallback() {
            @Override
            public void onSuccess(View entrance) {
                answer[0] = entrance;
            }

            @Override
            public void onError(int errorCode, String msg) {
                answer[0] = errorCode;
            }
        };
        ServiceManager.getInstance().getService(IDPWidgetFactory.class).createLiveEntrance(host, callback);
        SdkTestEnv.waitFor(() -> answer[0] != null);
        List<String> shown = texts((View) answer[0], new ArrayList<>());
        assertTrue(shown.toString(), shown.contains("山野旅人") && shown.contains("猫咪日常"));
        // Unfollowing all three anchors, and waiting for each request to end, leaves no followed
        // anchor. The second request then answers onError with -1.
        for (String anchor : new String[]{"1001", "1002", "1003"}) {
            FollowManager.getInstance().unfollow(0, anchor, 1, "live_entrance");
            SdkTestEnv.waitFor(() -> !FollowManager.getInstance().isRequesting(anchor));
        }
        // Cleared so that the wait below sees only the second answer.
        answer[0] = null;
        ServiceManager.getInstance().getService(IDPWidgetFactory.class).createLiveEntrance(host, callback);
        SdkTestEnv.waitFor(() -> answer[0] != null);
        assertEquals(-1, answer[0]);
    }
}
