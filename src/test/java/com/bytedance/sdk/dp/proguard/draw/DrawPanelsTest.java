package com.bytedance.sdk.dp.proguard.draw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bytedance.sdk.dp.host.core.guide.DPFollowGuideView;
import com.bytedance.sdk.dp.host.core.guide.DPLikeGuideView;
import com.bytedance.sdk.dp.host.core.guide.GuideBuilder;
import com.bytedance.sdk.dp.host.core.view.DPDrawGuideView;
import com.bytedance.sdk.dp.proguard.api.Callback;
import com.bytedance.sdk.dp.proguard.api.DislikeApi;
import com.bytedance.sdk.dp.proguard.api.LinkCopier;
import com.bytedance.sdk.dp.proguard.api.MixApi;
import com.bytedance.sdk.dp.proguard.helper.GuideStore;
import com.bytedance.sdk.dp.proguard.live.LiveView;
import com.bytedance.sdk.dp.proguard.live.LiveViewFactory;
import com.bytedance.sdk.dp.proguard.model.AdCardItem;
import com.bytedance.sdk.dp.proguard.model.ChannelData;
import com.bytedance.sdk.dp.proguard.model.FeedItem;
import com.bytedance.sdk.dp.proguard.res.R;
import com.bytedance.sdk.dp.proguard.response.MixListResponse;
import com.bytedance.sdk.dp.proguard.result.ApiResult;
import com.bytedance.sdk.dp.proguard.result.ResponseCallback;
import com.bytedance.sdk.dp.stubs.server.ApiException;
import com.bytedance.sdk.dp.testing.SdkTestEnv;
import com.bytedance.sdk.dp.utils.service.ServiceManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** The feed's panels and extras: dislike and copy link, the mix dialog, the guides, the live cell's player. */
@RunWith(RobolectricTestRunner.class)
public class DrawPanelsTest {

    private Activity activity;

    @Before
    public void setUp() throws Exception {
        SdkTestEnv.startHost(SdkTestEnv.config(null, null));
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Waits for the list to reach the size; its last entry. */
    private static Object await(List<Object> got, int size) {
        SdkTestEnv.waitFor(() -> got.size() == size);
        return got.get(size - 1);
    }

    @Test
    public void dislikedVideoLeavesLaterPages() {
        final List<Object> got = new ArrayList<>();
        DislikeApi.postDislike("hotsoon_video_detail_draw", "t", "7009", null, new ResponseCallback<ApiResult<Object>>() {
            @Override
            public void onSuccess(ApiResult<Object> response) {
                got.add(0);
            }

            @Override
            public void onError(int code, String errorMsg, ApiResult<Object> response) {
                got.add(code);
            }
        });
        assertEquals(0, await(got, 1));
        DrawFeedTest.FeedView view = new DrawFeedTest.FeedView();
        DrawController controller = new DrawController();
        controller.setCategory("hotsoon_video_detail_draw");
        controller.setView(view);
        controller.refresh(false);
        SdkTestEnv.waitFor(() -> view.lastCode != null);
        assertEquals(7008, ((FeedItem) view.items.get(0)).getGroupId());
        for (Object item : view.items) {
            assertTrue(((FeedItem) item).getGroupId() != 7009);
        }
    }

    @Test
    public void copyLinkGetsTheCopyChannelFirst() {
        final List<Object> got = new ArrayList<>();
        Callback<ChannelData> callback = new Callback<ChannelData>() {
            @Override
            public void onSuccess(ChannelData data) {
                got.add(data.getItems().get(0));
            }

            @Override
            public void onError(int code, String errorMsg, ChannelData data) {
                got.add(code);
            }
        };
        String shareUrl = SdkTestEnv.server().getBaseUrl() + "/share/7003";
        LinkCopier.request(shareUrl, callback);
        ChannelData.ChannelItem first = (ChannelData.ChannelItem) await(got, 1);
        assertEquals("copy_link", first.getChannel());
        assertTrue(first.getUrl().startsWith(shareUrl + "?share_channel=copy_link"));
        LinkCopier.request(SdkTestEnv.server().getBaseUrl() + "/share/1", callback);
        assertEquals(ApiException.NOT_FOUND, await(got, 2));
    }

    private List<Object> mixPage(int cursor, final boolean[] hasMore) {
        final List<Object> got = new ArrayList<>();
        MixApi.requestMixList(3001, cursor, 2, 0, new ResponseCallback<MixListResponse>() {
            @Override
            public void onSuccess(MixListResponse response) {
                List<Object> feeds = new ArrayList<>();
                for (AdCardItem item : response.getData()) {
                    feeds.add(item.getFeed());
                }
                hasMore[0] = response.isHasMore();
                got.add(feeds);
            }

            @Override
            public void onError(int code, String msg, MixListResponse response) {
                got.add(code);
            }
        });
        return (List<Object>) await(got, 1);
    }

    @Test
    public void mixDialogPagesAndMovesTheFeedToThePickedEpisode() {
        final boolean[] hasMore = new boolean[1];
        final List<Integer> picked = new ArrayList<>();
        List<Object> episodes = new ArrayList<>(mixPage(0, hasMore));
        assertTrue(hasMore[0]);
        final DrawMixDialog dialog = new DrawMixDialog(activity);
        dialog.setItems(episodes);
        dialog.setSelectedPosition(1);
        dialog.setEpisodeCount(4);
        dialog.setTitle("川西自驾七日");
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
        assertEquals("川西自驾七日·更新至4集", ((TextView) dialog.findViewById(R.id.ttdp_draw_mix_dialog_title)).getText().toString());
        // the next page, as the fragment hands it on from the controller
        List<Object> next = mixPage(2, hasMore);
        assertFalse(hasMore[0]);
        dialog.appendItems(next);
        dialog.setLoadEnabled(false);
        RecyclerView list = dialog.findViewById(R.id.ttdp_recycler_view);
        assertEquals(5, list.getAdapter().getItemCount()); // four episodes and the no-more footer
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        TextView row = list.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.ttdp_video_title);
        assertTrue(row.getText().toString().startsWith("第4集"));
        list.findViewHolderForAdapterPosition(3).itemView.performClick();
        assertEquals(3, (int) picked.get(0));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void guidesShowOnceAndEndWhenDone() {
        FrameLayout root = new FrameLayout(activity);
        activity.setContentView(root);
        final List<String> ended = new ArrayList<>();
        assertFalse(GuideStore.getInstance().isDrawGuideShown());
        DPDrawGuideView swipe = new DPDrawGuideView(activity);
        swipe.setListener(() -> ended.add("swipe"));
        swipe.show(true, root);
        assertTrue(GuideStore.getInstance().isDrawGuideShown());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(DPDrawGuideView.AUTO_HIDE_MS));
        assertEquals("swipe", ended.get(0));
        assertNull(swipe.getParent());

        DPLikeGuideView like = new DPLikeGuideView(activity);
        like.setDuration(2500L);
        like.setParentView(root);
        like.show();
        assertEquals(View.VISIBLE, like.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        assertEquals(View.GONE, like.getVisibility());

        HashMap<String, GuideBuilder.GuideHighlight> steps = new HashMap<>();
        steps.put("step1", GuideBuilder.GuideHighlight.create().setPosition(new int[]{900, 1200}).setSize(new int[]{90, 90}));
        steps.put("step3", GuideBuilder.GuideHighlight.create().setPosition(new int[]{300, 1800}).setSize(new int[]{120, 60}));
        DPFollowGuideView follow = new DPFollowGuideView(activity, steps);
        follow.setEndListener(() -> ended.add("follow"));
        root.addView(follow);
        follow.start();
        // step 1 of 2, then the last step (the follow button had no place)
        assertEquals(activity.getString(R.string.ttdp_dynamic_skip, 1, 2),
                ((TextView) follow.findViewById(R.id.ttdp_step_skip)).getText().toString());
        follow.findViewById(R.id.ttdp_next_step).performClick();
        follow.findViewById(R.id.ttdp_got_it).performClick();
        assertEquals("follow", ended.get(1));
        assertEquals(2, ended.size());
    }

    @Test
    public void liveCellPlaysOnThePlayerOfTheLiveService() throws Exception {
        LiveViewFactory factory = ServiceManager.getInstance().getService(LiveViewFactory.class);
        FeedItem live = FeedItem.parse(new JSONObject().put("group_id", 6101).put("content_type", "live")
                .put("live_data", new JSONObject().put("room_id", 6101).put("viewer_count", 5230)));
        DrawLiveHelper helper = DrawLiveHelper.create(activity, live);
        View view = helper.getView("HOMEPAGE_HOT", "LIVE_CELL");
        assertTrue(factory != null && view != null);
        helper.play();
        String shown = texts(view);
        assertTrue(shown, shown.contains("6101") && shown.contains("5230") && shown.contains("直播中"));
        helper.pause();
        assertTrue(texts(view).contains("已暂停"));
    }

    private static String texts(View view) {
        StringBuilder text = new StringBuilder();
        if (view instanceof TextView) {
            text.append(((TextView) view).getText()).append('|');
        } else if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                text.append(texts(((android.view.ViewGroup) view).getChildAt(i)));
            }
        }
        return text.toString();
    }
}
