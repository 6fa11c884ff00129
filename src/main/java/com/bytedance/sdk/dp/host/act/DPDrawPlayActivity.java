package com.bytedance.sdk.dp.host.act;

import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.bytedance.pangle.transform.ZeusTransformUtils;
import com.bytedance.sdk.dp.DPWidgetDrawParams;
import com.bytedance.sdk.dp.IDPAdListener;
import com.bytedance.sdk.dp.IDPDrawListener;
import com.bytedance.sdk.dp.proguard.draw.DrawFragment;
import com.bytedance.sdk.dp.proguard.draw.DrawRequestBuilder;
import com.bytedance.sdk.dp.proguard.model.FeedItem;
import com.bytedance.sdk.dp.utils.InnerManager;
import com.bytedance.sdk.dp.utils.LG;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The full-screen draw player other pages open: one {@link DrawFragment} for the page they ask
 * for. The entry points say where the user came from, which decides the page: a video the feed
 * goes on from (grid 3, double feed 12, single card 13), the main feed (0), a card's video with
 * the feed inserting it (4), a list played as given from an index (2, an author's list 16), or a
 * mix from its first episode (20). The widget params and the request are handed over in memory and taken
 * by the next activity created.
 */
public class DPDrawPlayActivity extends BaseActivity {

    private static final String TAG = "DPDrawPlayActivity";
    private static final int CONTAINER_ID = 0x7f0d0001;

    private static DPWidgetDrawParams pendingParams;
    private static DrawRequestBuilder pendingRequest;

    private DrawFragment fragment;

    /**
     * Plays on from the video (the main feed when there is none).
     */
    public static void launch(FeedItem feed, String adCodeId, String nativeAdCodeId, String scene,
                              IDPDrawListener listener, IDPAdListener adListener, boolean disableLuckView) {
        open(feed == null ? 0 : 3, single(feed), 0, adCodeId, nativeAdCodeId, scene, listener, adListener, 0, disableLuckView);
    }

    /**
     * A card's video: the feed plays it first and tells the card which video it shows.
     */
    public static void start(FeedItem feed, String adCodeId, String nativeAdCodeId, String scene,
                             IDPDrawListener listener, IDPAdListener adListener) {
        open(4, single(feed), 0, adCodeId, nativeAdCodeId, scene, listener, adListener, 0, false);
    }

    /**
     * Plays the list as given: a card's list (style 1, 2 or 3) starts at the tapped video, its
     * {@code position} being the card's; the liked-videos grid's (style 0) from the video at
     * {@code position}.
     */
    public static void start(List<FeedItem> feeds, String adCodeId, String nativeAdCodeId, int position, String scene,
                             IDPDrawListener listener, IDPAdListener adListener, float reportTopPadding, int cardStyle,
                             boolean disableLuckView) {
        LG.d(TAG, "card style " + cardStyle + ", from " + position);
        open(2, feeds, cardStyle == 0 ? position : 0, adCodeId, nativeAdCodeId, scene, listener, adListener, reportTopPadding, disableLuckView);
    }

    /**
     * The grid's video; the feed goes on after it.
     */
    public static void startFromGrid(FeedItem feed, String adCodeId, String nativeAdCodeId, String scene,
                                     IDPDrawListener listener, IDPAdListener adListener, float reportTopPadding,
                                     boolean disableLuckView) {
        open(3, single(feed), 0, adCodeId, nativeAdCodeId, scene, listener, adListener, reportTopPadding, disableLuckView);
    }

    /**
     * The double feed's video; the feed goes on after it.
     */
    public static void startFromDoubleFeed(FeedItem feed, String adCodeId, String nativeAdCodeId, String scene,
                                           IDPDrawListener listener, IDPAdListener adListener, float reportTopPadding,
                                           boolean disableLuckView) {
        open(12, single(feed), 0, adCodeId, nativeAdCodeId, scene, listener, adListener, reportTopPadding, disableLuckView);
    }

    /**
     * A single card's video; the feed goes on after it.
     */
    public static void startForSingleCard(FeedItem feed, String adCodeId, String nativeAdCodeId, String scene,
                                          IDPDrawListener listener, IDPAdListener adListener, float reportTopPadding,
                                          boolean disableLuckView) {
        open(13, single(feed), 0, adCodeId, nativeAdCodeId, scene, listener, adListener, reportTopPadding, disableLuckView);
    }

    /**
     * An author's videos as listed, from the one at {@code index}.
     */
    public static void startFromAuthor(List<FeedItem> feeds, String authorId, DPWidgetDrawParams drawParams, int index,
                                       FeedItem feed, Map<String, Object> commonParams) {
        DrawRequestBuilder request = DrawRequestBuilder.newBuilder().setItems(feeds).setExtras(commonParams);
        request.pageType = 16;
        request.tabPosition = index;
        request.enterSource = "author:" + authorId;
        request.scene = drawParams == null ? null : drawParams.mScene;
        show(drawParams, request);
    }

    /**
     * A mix of {@code total} episodes from its first episode.
     */
    public static void startFromMix(long mixId, String title, int total, DPWidgetDrawParams drawParams) {
        DrawRequestBuilder request = DrawRequestBuilder.newBuilder();
        request.pageType = 20;
        request.mixId = mixId;
        request.mixTitle = title;
        request.mixTotal = total;
        request.scene = drawParams == null ? null : drawParams.mScene;
        show(drawParams, request);
    }

    private static List<FeedItem> single(FeedItem feed) {
        List<FeedItem> list = new ArrayList<>();
        if (feed != null) {
            list.add(feed);
        }
        return list;
    }

    private static void open(int pageType, List<FeedItem> feeds, int position, String adCodeId, String nativeAdCodeId,
                             String scene, IDPDrawListener listener, IDPAdListener adListener, float reportTopPadding,
                             boolean disableLuckView) {
        DPWidgetDrawParams params = DPWidgetDrawParams.obtain();
        params.mAdCodeId = adCodeId;
        params.mNativeAdCodeId = nativeAdCodeId;
        params.mScene = scene == null ? "" : scene;
        params.mListener = listener;
        params.mAdListener = adListener;
        params.mReportTopPadding = reportTopPadding;
        params.mDisableLuckView = disableLuckView;
        DrawRequestBuilder request = DrawRequestBuilder.newBuilder().setItems(feeds);
        request.pageType = pageType;
        request.playPosition = position;
        request.scene = params.mScene;
        request.adCodeId = adCodeId;
        request.nativeAdCodeId = nativeAdCodeId;
        show(params, request);
    }

    private static void show(DPWidgetDrawParams params, DrawRequestBuilder request) {
        synchronized (DPDrawPlayActivity.class) {
            pendingParams = params != null ? params : DPWidgetDrawParams.obtain();
            pendingRequest = request;
        }
        Intent intent = new Intent(InnerManager.getContext(), DPDrawPlayActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ZeusTransformUtils.startActivity(InnerManager.getContext(), intent, "com.byted.dpsdksp");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DPWidgetDrawParams params;
        DrawRequestBuilder request;
        synchronized (DPDrawPlayActivity.class) {
            params = pendingParams;
            request = pendingRequest;
            pendingParams = null;
            pendingRequest = null;
        }
        if (params == null || request == null) {
            LG.d(TAG, "nothing to play, finish");
            finish();
            return;
        }
        fragment = new DrawFragment();
        fragment.setWidgetParams(params);
        fragment.setRequestParams(request);
        replaceFragment(CONTAINER_ID, fragment.getFragment());
    }

    @Override
    public void setupWindow(Window window) {
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    public Object getContentLayout() {
        FrameLayout container = new FrameLayout(this);
        container.setId(CONTAINER_ID);
        return container;
    }

    @Override
    public void onBackPressed() {
        if (fragment == null || fragment.canBackPress()) {
            super.onBackPressed();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (fragment != null) {
            fragment.destroy();
        }
    }
}
