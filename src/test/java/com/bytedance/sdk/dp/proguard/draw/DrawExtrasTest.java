/*
 * Robolectric tests that mount the draw widget, the mix play page or the report page in the
 * example host, drive them with clicks on views found by id or tag, and check what listeners
 * record. The draw tests call open first, which empties the draw cache and waits until the
 * server's page is bound. They reach menu entries through tap, which opens the sheet from the
 * share icon. The report tests call openReport before pick, which selects a reason row, fills one
 * text field and submits. Results collect in shared lists that the assertions read by index, so
 * the order in which events arrive matters.
 */
package com.bytedance.sdk.dp.proguard.draw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.EditText;

import com.bytedance.sdk.dp.DPWidgetDrawParams;
import com.bytedance.sdk.dp.IDPAdListener;
import com.bytedance.sdk.dp.IDPDrawListener;
import com.bytedance.sdk.dp.example.ExampleHostActivity;
import com.bytedance.sdk.dp.host.act.DPDrawPlayActivity;
import com.bytedance.sdk.dp.host.act.DPHomePageActivity;
import com.bytedance.sdk.dp.host.act.DPReportActivity;
import com.bytedance.sdk.dp.host.core.guide.DPFollowGuideView;
import com.bytedance.sdk.dp.host.core.guide.GuideBuilder;
import com.bytedance.sdk.dp.host.core.privacy.DPPrivacySettingActivity;
import com.bytedance.sdk.dp.host.core.view.DPDrawGuideView;
import com.bytedance.sdk.dp.host.core.view.VerticalViewPager;
import com.bytedance.sdk.dp.proguard.api.MixApi;
import com.bytedance.sdk.dp.proguard.helper.GuideStore;
import com.bytedance.sdk.dp.proguard.model.AdCardItem;
import com.bytedance.sdk.dp.proguard.model.FeedItem;
import com.bytedance.sdk.dp.proguard.net.HttpClient;
import com.bytedance.sdk.dp.proguard.res.R;
import com.bytedance.sdk.dp.proguard.response.MixListResponse;
import com.bytedance.sdk.dp.proguard.result.ResponseCallback;
import com.bytedance.sdk.dp.testing.SdkTestEnv;
import com.bytedance.sdk.dp.host.core.base.BaseFragment;
import com.bytedance.sdk.dp.proguard.dislike.ReportBuilder;
import com.bytedance.sdk.dp.stubs.server.ApiException;
import com.bytedance.sdk.dp.stubs.server.ReportHandler;

import okhttp3.Dispatcher;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The draw page's more menu and each item's result, the report page (sent; refused), an ad cell on the ad SDK
 * stand-in, the mix dialog, the guides.
 */
@RunWith(RobolectricTestRunner.class)
public class DrawExtrasTest {

    /**
     * Listener calls recorded as text in arrival order, such as "share 7009", "ad show" and "ad
     * click". eachMenuItemDoesItsJob also appends started activity class names here, so its
     * assertions read fixed indices.
     */
    private final List<String> events = new ArrayList<>();
    /**
     * Filled by mixPage's callback: on success two feed items and then the has_more flag at index
     * 2; on error only the code.
     */
    private final List<Object> got = new ArrayList<>();
    private ExampleHostActivity host;
    /**
     * Report listener calls in order: "open" when the page opens, then the result map.
     */
    private final List<Object> results = new ArrayList<>();
    /**
     * Registered on the local server by openReport; reports() lists each received report as a JSON
     * object.
     */
    private ReportHandler reports;
    private DPReportActivity page;
    /**
     * Kept so a test can recreate the report activity and then read the new instance.
     */
    private ActivityController<DPReportActivity> controller;
    /**
     * Set by open, or directly by a test; current and item read it, so it must be assigned before
     * they run.
     */
    private VerticalViewPager pager;

    @Before
    public void setUp() throws Exception {
        // Every test starts a fresh host with the default config.
        host = SdkTestEnv.startHost(SdkTestEnv.config(null, null));
    }

    private void open(String nativeCode) {
        DrawPreloadManager.getInstance().getPreloadFeed(); // earlier tests
        // Removes each cached feed item so the new widget does not begin with what earlier tests
        // cached.
        for (FeedItem cached : DrawCacheManager.getInstance().getCacheList()) {
            DrawCacheManager.getInstance().remove(cached);
        }
        DrawWidget widget = new DrawWidget();
        widget.setParams(params(nativeCode));
        // commitNow makes the fragment's views exist before the polling below.
        host.getSupportFragmentManager().beginTransaction().add(host.container.getId(), widget.getFragment()).commitNow();
        // The assignment inside the condition keeps the pager once its view appears.
        SdkTestEnv.waitFor(() -> (pager = host.findViewById(R.id.ttdp_draw_pager)) != null);
        // more than the preloaded video alone: the server's page is in
        SdkTestEnv.waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() > 1 && current() != null);
    }

    /**
     * Both listeners write into events. A null nativeCode leaves the widget without a native ad
     * code.
     */
    private DPWidgetDrawParams params(String nativeCode) {
        DPWidgetDrawParams params = DPWidgetDrawParams.obtain();
        params.mNativeAdCodeId = nativeCode;
        params.mListener = new IDPDrawListener() {
            @Override
            public void onDPClickShare(Map<String, Object> map) {
                // The group id is read from the map the widget passes, giving for example "share
                // 7009".
                events.add("share " + map.get("group_id"));
            }
        };
        params.mAdListener = new IDPAdListener() {
            @Override
            public void onDPAdShow(Map<String, Object> map) {
                events.add("ad show");
            }

            @Override
            public void onDPAdClicked(Map<String, Object> map) {
                events.add("ad click");
            }
        };
        return params;
    }

    /**
     * Only a few pages are attached to the pager, so this matches each child's holder position
     * against the current item. It returns null until that page is bound, which is why callers
     * poll it.
     */
    private View current() {
        for (int i = 0; i < pager.getChildCount(); i++) {
            Object holder = pager.getChildAt(i).getTag();
            if (holder instanceof BaseDrawHolder && ((BaseDrawHolder) holder).getPosition() == pager.getCurrentItem()) {
                return pager.getChildAt(i);
            }
        }
        return null;
    }

    /**
     * The adapter's data at a position; callers cast it to FeedItem.
     */
    private Object item(int position) {
        return ((DrawAdapter) pager.getAdapter()).getItemData(position);
    }

    /** Taps the item in the menu of the page on screen. */
    private void tap(String type) {
        // The share icon opens the menu sheet as the latest dialog, whose entries carry their type
        // as the view tag. Idling the main looper afterwards runs whatever the click posted.
        current().findViewById(R.id.ttdp_draw_item_share_icon).performClick();
        View sheet = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        sheet.findViewWithTag(type).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void eachMenuItemDoesItsJob() {
        open(null);
        FeedItem first = (FeedItem) item(0);
        // Without an ad code, the server's first item is group 7009.
        assertEquals(7009, first.getGroupId());
        tap("share");
        assertEquals("share 7009", events.get(0));

        tap("copy_link");
        ClipboardManager clipboard = (ClipboardManager) host.getSystemService(Context.CLIPBOARD_SERVICE);
        SdkTestEnv.waitFor(() -> clipboard.getPrimaryClip() != null);
        // Only the prefix is checked: the share URL followed by share_channel=copy_link as its
        // first query parameter.
        assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().startsWith(first.getShareUrl() + "?share_channel=copy_link"));

        for (String type : new String[]{"privacy_setting", "report", "me"}) {
            tap(type);
            // Each entry's started activity is recorded after the share event, at indices 1, 2 and
            // 3.
            events.add(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        }
        assertEquals(DPPrivacySettingActivity.class.getName(), events.get(1));
        assertEquals(DPReportActivity.class.getName(), events.get(2));
        assertEquals(DPHomePageActivity.class.getName(), events.get(3));

        // not interested: the video leaves the list and later pages
        int count = pager.getAdapter().getCount();
        tap("dislike");
        // Exactly one item fewer, and the disliked video is no longer first.
        assertEquals(count - 1, pager.getAdapter().getCount());
        assertTrue(((FeedItem) item(0)).getGroupId() != 7009);
        Dispatcher calls = HttpClient.getInstance().getOkHttpClient().dispatcher();
        SdkTestEnv.waitFor(() -> calls.runningCallsCount() + calls.queuedCallsCount() == 0); // the dislike is in
        // A fresh controller, with DrawFeedTest's recording view, loads the server's first page
        // again. That page now begins at 7008 instead of the disliked 7009.
        DrawFeedTest.FeedView view = new DrawFeedTest.FeedView();
        DrawController controller = new DrawController();
        controller.setCategory("hotsoon_video_detail_draw");
        controller.setView(view);
        controller.refresh(false);
        SdkTestEnv.waitFor(() -> view.lastCode != null);
        assertEquals(7008, ((FeedItem) view.items.get(0)).getGroupId());
    }

    @Test
    public void shareOfAVideoWithoutAuthorReachesTheListener() throws Exception {
        // The server's own JSON for video 7009; the change below alters what the server answers.
        JSONObject video = SdkTestEnv.server().getData().video(7009);
        Object author = video.remove("author_id"); // its item comes without user_info
        // The finally block puts author_id back so later tests see the unchanged server data.
        try {
            DPWidgetDrawParams params = params(null);
            params.mIsShowGuide = false; // guidesShowOnceAndEnd wants the swipe guide unseen
            // the mix page (7009 alone), not the feed: the feed may start with the video preloaded at init
            DPDrawPlayActivity.startFromMix(3003, "雪山脚下", 1, params);
            // startFromMix only starts the activity; it is built here from the intent it started.
            DPDrawPlayActivity mix = Robolectric.buildActivity(DPDrawPlayActivity.class,
                    shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
            pager = mix.findViewById(R.id.ttdp_draw_pager);
            SdkTestEnv.waitFor(() -> pager.getAdapter().getCount() > 0 && current() != null);
            // The item was parsed without user_info, so it has no author.
            assertEquals(null, ((FeedItem) item(0)).getAuthor());
            tap("share");
        } finally {
            video.put("author_id", author);
        }
        // The share is the only event, so no error path added anything.
        assertEquals("[share 7009]", events.toString());
    }

    @Test
    public void adCellShowsTheStandInsAdAndReportsShowAndClick() {
        // With this ad code, the adapter holds an ad item among the videos.
        open("draw_native_9100");
        int adAt = 0;
        // Counts positions until the first item whose isAd is true.
        while (adAt < pager.getAdapter().getCount() && !((FeedItem) item(adAt)).isAd()) {
            adAt++;
        }
        assertEquals(4, adAt); // after the fourth video
        // false switches pages without smooth scrolling, so one idle binds the new page.
        pager.setCurrentItem(adAt, false);
        shadowOf(Looper.getMainLooper()).idle();
        // Waits until the ad holder is bound and its show has reached the ad listener.
        SdkTestEnv.waitFor(() -> current() != null && current().getTag() instanceof DrawAdHolder2 && events.contains("ad show"));
        current().findViewById(R.id.ttdp_draw_item_video_ad_btn).performClick();
        // The events list is the failure message, so a failed run shows what was recorded.
        assertTrue(events.toString(), events.contains("ad click"));
    }

    /** Two episodes of mix 3001 from the cursor, as the controller loads them; then has_more. */
    private List<Object> mixPage(int cursor) {
        // Cleared so that a successful answer brings the size to exactly three: two episodes and
        // has_more.
        got.clear();
        // Asks for mix 3001 starting at the cursor, two episodes per page.
        MixApi.requestMixList(3001, cursor, 2, 0, new ResponseCallback<MixListResponse>() {
            @Override
            public void onSuccess(MixListResponse response) {
                for (AdCardItem item : response.getData()) {
                    got.add(item.getFeed());
                }
                got.add(response.isHasMore());
            }

            @Override
            public void onError(int code, String msg, MixListResponse response) {
                got.add(code);
            }
        });
        SdkTestEnv.waitFor(() -> got.size() == 3);
        // Returns a copy of the two episodes; got keeps has_more at index 2 for the caller.
        return new ArrayList<>(got.subList(0, 2));
    }

    @Test
    public void mixDialogPagesAndPicksTheEpisode() {
        final List<Integer> picked = new ArrayList<>();
        DrawMixDialog dialog = new DrawMixDialog(host);
        // Cursor 0 gives episodes 1 and 2, and the server reports more.
        dialog.setItems(mixPage(0));
        assertEquals(true, got.get(2));
        // The episode count shows in the title as "·更新至4集" after the title text.
        dialog.setEpisodeCount(4);
        dialog.setTitle("川西");
        dialog.setListener(new DrawMixDialog.Listener() {
            @Override
            public void onItemSelected(int position) {
                picked.add(position);
            }

            @Override
            public void onLoadMore() {
            }

            @Override
            public void onRefresh() {
            }
        });
        dialog.show();
        assertEquals("川西·更新至4集", ((TextView) dialog.findViewById(R.id.ttdp_draw_mix_dialog_title)).getText().toString());
        // Cursor 2 gives episodes 3 and 4, and has_more is now false.
        dialog.appendItems(mixPage(2)); // the next page, as the page hands it on
        assertEquals(false, got.get(2));
        dialog.setLoadEnabled(false);
        RecyclerView list = dialog.findViewById(R.id.ttdp_recycler_view);
        assertEquals(5, list.getAdapter().getItemCount()); // four episodes and the no-more footer
        // Measuring and laying out the list creates the view holders that
        // findViewHolderForAdapterPosition looks up.
        list.measure(1080, 1920);
        list.layout(0, 0, 1080, 1920);
        // Adapter position 3 holds the fourth episode.
        View row = list.findViewHolderForAdapterPosition(3).itemView;
        assertTrue(((TextView) row.findViewById(R.id.ttdp_video_title)).getText().toString().startsWith("第4集"));
        row.performClick();
        // The listener receives the adapter position, and a pick dismisses the dialog.
        assertEquals(3, (int) picked.get(0));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void guidesShowOnceAndEnd() {
        // The guides attach to this root, which replaces the host's content.
        FrameLayout root = new FrameLayout(host);
        host.setContentView(root);
        final List<String> ended = new ArrayList<>();
        // Precondition: no earlier test in this run has marked the swipe guide as shown.
        assertFalse(GuideStore.getInstance().isDrawGuideShown());
        DPDrawGuideView swipe = new DPDrawGuideView(host);
        swipe.setListener(() -> ended.add("swipe"));
        swipe.show(true, root);
        // The shown flag is set as soon as show runs, not when the guide ends.
        assertTrue(GuideStore.getInstance().isDrawGuideShown());
        // Advancing the main looper by the auto-hide delay ends the guide and calls its listener.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(DPDrawGuideView.AUTO_HIDE_MS));
        assertEquals("swipe", ended.get(0));

        HashMap<String, GuideBuilder.GuideHighlight> steps = new HashMap<>();
        // Only step1 and step3 get a highlight; no step2 entry is added.
        steps.put("step1", GuideBuilder.GuideHighlight.create().setPosition(new int[]{900, 1200}).setSize(new int[]{90, 90}));
        steps.put("step3", GuideBuilder.GuideHighlight.create().setPosition(new int[]{300, 1800}).setSize(new int[]{120, 60}));
        DPFollowGuideView follow = new DPFollowGuideView(host, steps);
        follow.setEndListener(() -> ended.add("follow"));
        root.addView(follow);
        follow.start();
        // the follow button had no place: step 1 of 2, then the last
        assertEquals(host.getString(R.string.ttdp_dynamic_skip, 1, 2),
                ((TextView) follow.findViewById(R.id.ttdp_step_skip)).getText().toString());
        // Next moves to the last step; got it ends the guide and calls the end listener.
        follow.findViewById(R.id.ttdp_next_step).performClick();
        follow.findViewById(R.id.ttdp_got_it).performClick();
        // Both guides ended, in that order.
        assertEquals("[swipe, follow]", ended.toString());
    }

    /**
     * Opens the report page for video 7003, at position 2 of the draw category. The report
     * listener records into results.
     */
    private void openReport() throws Exception {
        reports = ReportHandler.register(SdkTestEnv.server());
        DPReportActivity.start(ReportBuilder.create().setCategory("hotsoon_video_detail_draw").setPosition(2)
                .setFeed(FeedItem.parse(new JSONObject().put("group_id", 7003)))
                .setListener(new ReportBuilder.ReportListener() {
                    @Override
                    public void onReportResult(boolean success, Map<String, Object> map) {
                        results.add(map);
                    }

                    @Override
                    public void onOpen(BaseFragment fragment) {
                        results.add("open");
                    }

                    @Override
                    public void onClose(BaseFragment fragment) {
                    }
                }));
        // visible() attaches the window so clicks inside the page reach their views.
        controller = Robolectric.buildActivity(DPReportActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().visible();
        page = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * row is the reason's position in the list and field the id of the text field to fill. The
     * list is laid out first so the row's view holder exists.
     */
    private void pick(int row, String text, int field) {
        RecyclerView list = page.findViewById(R.id.ttdp_report_list);
        list.measure(1080, 1920);
        list.layout(0, 0, 1080, 1920);
        list.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.ttdp_item_radio_btn).performClick();
        ((EditText) page.findViewById(field)).setText(text);
        page.findViewById(R.id.ttdp_report_submit).performClick();
    }

    @Test
    public void reportPageSendsTheReasonAndCloses() throws Exception {
        openReport();
        assertEquals("open", results.get(0));
        // Submit stays disabled until a reason is chosen.
        assertFalse(page.findViewById(R.id.ttdp_report_submit).isEnabled());
        pick(6, "", R.id.ttdp_report_desc); // "other" needs a description first
        shadowOf(Looper.getMainLooper()).idle();
        // The page's own tip view shows the empty-description message, and nothing has been sent.
        assertEquals(page.getString(R.string.ttdp_report_desc_empty),
                ((TextView) page.findViewById(R.id.ttdp_toast_tip)).getText().toString());
        pick(6, "标题党", R.id.ttdp_report_desc);
        SdkTestEnv.waitFor(() -> results.size() == 2);
        // Reason row 6 reaches the listener as report_type 321.
        assertEquals(321, ((Map<?, ?>) results.get(1)).get("report_type"));
        // The server received the typed description.
        assertEquals("标题党", reports.reports().get(0).getString("report_desc"));
        // A successful report finishes the page.
        assertTrue(page.isFinishing());
    }

    @Test
    public void aReportPageRecreatedStillReportsItsVideo() throws Exception {
        openReport();
        // Recreating the activity must keep the video it reports.
        controller.recreate();
        page = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        pick(6, "标题党", R.id.ttdp_report_desc);
        SdkTestEnv.waitFor(() -> reports.reports().size() == 1);
        // The report sent after recreation still carries group 7003.
        assertEquals(7003, reports.reports().get(0).getLong("group_id"));
    }

    @Test
    public void copyrightShowsTheLinkGuideAndABadLinkIsRefused() throws Exception {
        openReport();
        // Row 5 takes a link in its own field, and this text is not one.
        pick(5, "not a link", R.id.ttdp_report_link);
        // The link guide dialog opens for this reason.
        assertEquals("ReportLinkGuideDialog", ShadowDialog.getLatestDialog().getClass().getSimpleName());
        SdkTestEnv.waitFor(() -> results.size() == 2);
        // The server refuses the report with BAD_PARAM, and that code reaches the listener.
        assertEquals(ApiException.BAD_PARAM, ((Map<?, ?>) results.get(1)).get("code"));
        assertTrue(reports.reports().isEmpty());
        // After the refusal the page stays open and submit is enabled again for another try.
        assertFalse(page.isFinishing());
        assertTrue(page.findViewById(R.id.ttdp_report_submit).isEnabled());
    }
}
