/*
 * Wraps one loaded video card for the host. The constructor only stores its inputs, getView builds
 * the card view from them on first use, and the text, count and time getters all read the first
 * video row, falling back to "" or 0. reportShow sends a show event for that video, and destroy
 * frees the ads kept under the params' hash code.
 */
package com.bytedance.sdk.dp.proguard.videocard;

import android.view.View;

import com.bytedance.sdk.dp.DPWidgetVideoCardParams;
import com.bytedance.sdk.dp.host.core.base.BaseElement;
import com.bytedance.sdk.dp.proguard.ad.AdConfig;
import com.bytedance.sdk.dp.proguard.ad.AdManager;
import com.bytedance.sdk.dp.proguard.model.FeedItem;
import com.bytedance.sdk.dp.proguard.report.CardEventReporter;
import com.bytedance.sdk.dp.utils.InnerManager;

import java.util.List;

/**
 * A loaded video card as the host gets it: the page's items as the server sent them, the card's
 * rows (videos with the ad slots placed between them), and the strip made from them on the first
 * getView. Its title, author, counts and time are those of the first video.
 */
class VideoCardElement extends BaseElement {

    private final List<Object> sourceItems;
    private final List<Object> cardItems;
    private final DPWidgetVideoCardParams params;
    private final int cardStyle;
    private final AdConfig adConfig;
    private final String scene;
    /**
     * Null until the first getView; after that it holds the one view the host gets.
     */
    private View cardView;

    VideoCardElement(List<Object> sourceItems, List<Object> cardItems, DPWidgetVideoCardParams params,
                     int cardStyle, AdConfig adConfig, String scene) {
        this.sourceItems = sourceItems;
        this.cardItems = cardItems;
        this.params = params;
        this.cardStyle = cardStyle;
        this.adConfig = adConfig;
        this.scene = scene;
    }

    @Override
    public View getView() {
        // Builds the view only once, so repeated getView calls return the same view.
        if (cardView == null) {
            cardView = VideoCardView.create(InnerManager.getContext(), params, sourceItems, cardItems, cardStyle,
                    adConfig, scene);
        }
        return cardView;
    }

    /**
     * Skips non-FeedItem rows such as ad slots; returns null when the card has no video, which
     * each getter turns into "" or 0.
     */
    private FeedItem firstVideo() {
        for (Object item : cardItems) {
            if (item instanceof FeedItem) {
                return (FeedItem) item;
            }
        }
        return null;
    }

    @Override
    public String getTitle() {
        FeedItem item = firstVideo();
        return item == null ? "" : item.getTitle();
    }

    @Override
    public String getUserName() {
        FeedItem item = firstVideo();
        // The author can be null even when a video exists, so it is checked separately.
        return item == null || item.getAuthor() == null ? "" : item.getAuthor().getName();
    }

    @Override
    public int getCommentCount() {
        FeedItem item = firstVideo();
        return item == null ? 0 : item.getCommentCount();
    }

    @Override
    public long getPublishTime() {
        FeedItem item = firstVideo();
        // Scales the item's time by 1000, so 1000 becomes 1000000.
        return item == null ? 0 : item.getPublishTime() * 1000L;
    }

    @Override
    public void reportShow() {
        CardEventReporter.reportShow("video_short_card", params.mComponentPosition, params.mScene, firstVideo(), null);
    }

    @Override
    public void destroy() {
        if (params != null) {
            // The loader registered this card's ads with setWidgetHash(params.hashCode()), so the
            // same key frees them.
            AdManager.getInstance().release(params.hashCode());
        }
    }
}
