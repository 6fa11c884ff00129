/*
 * Builds the adapter for a video card's horizontal strip. Each row is matched by item class to one
 * registered delegate, which inflates its layout and binds it. While the adapter is attached to a
 * list, it follows pull progress from the event bus: each event stores the fraction and rebinds
 * every footer holder seen so far directly. Ad rows take an ad from the AdManager once per
 * placeholder and cache it. When no ad view is available, they ask the select listener to drop the
 * row after the bind pass.
 */
package com.bytedance.sdk.dp.proguard.videocard;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bytedance.sdk.dp.DPWidgetVideoCardParams;
import com.bytedance.sdk.dp.proguard.ad.AdConfig;
import com.bytedance.sdk.dp.proguard.ad.AdManager;
import com.bytedance.sdk.dp.proguard.ad.AdModel;
import com.bytedance.sdk.dp.proguard.adapter.BaseItemAdapter;
import com.bytedance.sdk.dp.proguard.bus.Event;
import com.bytedance.sdk.dp.proguard.bus.EventBus;
import com.bytedance.sdk.dp.proguard.bus.EventListener;
import com.bytedance.sdk.dp.proguard.event.ProgressEvent;
import com.bytedance.sdk.dp.proguard.image.ImageLoader;
import com.bytedance.sdk.dp.proguard.model.AdPlaceholder;
import com.bytedance.sdk.dp.proguard.model.CardEmptyItem;
import com.bytedance.sdk.dp.proguard.model.CardFooterItem;
import com.bytedance.sdk.dp.proguard.model.CardHeaderItem;
import com.bytedance.sdk.dp.proguard.model.FeedItem;
import com.bytedance.sdk.dp.proguard.res.R;
import com.bytedance.sdk.dp.proguard.viewholder.CommonViewHolder;
import com.bytedance.sdk.dp.proguard.viewholder.ItemViewDelegate;
import com.bytedance.sdk.dp.utils.ClipboardUtils;
import com.bytedance.sdk.dp.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * The rows of a video card's strip: the header space, a video (cover, title, like count; its size
 * set by the card style: 1 large, 2 small, 3 as tall as the params' card height), an ad (the next
 * ad of the card's ad slot, taken when the row is first shown; a slot with no ad left asks the
 * listener to drop the row), the empty placeholder and the footer, whose arrow and text follow
 * the pull past the end ({@link ProgressEvent} fractions: from 0.5 on, letting go opens the
 * player).
 */
class VideoCardAdapter extends BaseItemAdapter {

    /** Asked to drop the row at the position; the adapter passes no view when it asks itself. */
    interface ItemSelectListener {
        void onItemSelected(View view, int pos);
    }

    private final DPWidgetVideoCardParams params;
    private final AdConfig adConfig;
    private final ItemSelectListener selectListener;
    private final RecyclerView recyclerView;
    private final int cardStyle;
    /**
     * Weak keys let an ad go once its placeholder is no longer referenced elsewhere. While the
     * placeholder lives, later binds reuse the cached ad instead of taking a new one from the
     * AdManager.
     */
    private final Map<AdPlaceholder, AdModel> ads = new WeakHashMap<>();
    /**
     * Every footer holder bound so far, kept so progress events can redraw footers without a
     * rebind from the adapter.
     */
    private final List<CommonViewHolder> footers = new ArrayList<>();
    /**
     * Last fraction from a ProgressEvent, 0 until the first event; bindFooter clamps it before
     * use.
     */
    private float pullFraction;

    private final EventListener progressListener = new EventListener() {
        @Override
        public void onEvent(Event event) {
            if (event instanceof ProgressEvent) {
                // Only progress events are handled, and only footers depend on the fraction, so no
                // other row is redrawn.
                pullFraction = ((ProgressEvent) event).getFraction();
                for (CommonViewHolder footer : footers) {
                    bindFooter(footer);
                }
            }
        }
    };

    VideoCardAdapter(Context context, DPWidgetVideoCardParams params, AdConfig adConfig,
                     ItemSelectListener selectListener, RecyclerView recyclerView, int cardStyle, String scene) {
        super();
        this.context = context;
        this.params = params;
        this.adConfig = adConfig;
        this.selectListener = selectListener;
        this.recyclerView = recyclerView;
        this.cardStyle = cardStyle;
        registerDelegates(getItemDelegates());
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Registering on attach and unregistering on detach means progress is only followed while
        // the adapter is attached to a list.
        EventBus.getInstance().register(progressListener);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        EventBus.getInstance().unregister(progressListener);
    }

    /** Headers, footers and ads take no taps; videos and the empty placeholder do. */
    @Override
    public boolean isItemClickable(int viewType) {
        return viewType == 1 || viewType == 4;
    }

    @Override
    public List<ItemViewDelegate> getItemDelegates() {
        List<ItemViewDelegate> delegates = new ArrayList<>();
        delegates.add(new VideoDelegate());
        delegates.add(new TypeDelegate(CardHeaderItem.class, R.layout.ttdp_item_video_card_header));
        delegates.add(new TypeDelegate(CardFooterItem.class, R.layout.ttdp_item_video_card_footer) {
            @Override
            public void convert(CommonViewHolder holder, Object data, int position) {
                // convert runs again each time a recycled footer holder is rebound, so the
                // contains check stops one holder from being listed twice.
                if (!footers.contains(holder)) {
                    footers.add(holder);
                }
                bindFooter(holder);
            }
        });
        delegates.add(new TypeDelegate(CardEmptyItem.class, R.layout.ttdp_item_video_card_empty));
        delegates.add(new TypeDelegate(AdPlaceholder.class, R.layout.ttdp_item_video_card_ad) {
            @Override
            public void convert(CommonViewHolder holder, Object data, int position) {
                bindAd(holder, (AdPlaceholder) data);
            }
        });
        return delegates;
    }

    private void bindFooter(CommonViewHolder holder) {
        ImageView arrow = holder.findView(R.id.ttdp_video_card_footer_arrow);
        TextView text = holder.findView(R.id.ttdp_video_card_footer_text);
        // The fraction is clamped to 0..1. For example, 0.7 gives an arrow rotated 126 degrees and
        // the release text, 0.3 gives 54 degrees and the pull text, and 1.3 clamps to 1, giving
        // 180 degrees.
        float fraction = Math.max(0, Math.min(1, pullFraction));
        arrow.setRotation(fraction * 180);
        text.setText(fraction >= 0.5f ? R.string.ttdp_video_card_release_more : R.string.ttdp_video_card_pull_more);
    }

    private void bindAd(CommonViewHolder holder, final AdPlaceholder placeholder) {
        FrameLayout frame = holder.findView(R.id.ttdp_video_card_item_ad_frame);
        // A recycled holder may still show another placeholder's ad, so the frame is emptied
        // before anything is added.
        frame.removeAllViews();
        AdModel ad = ads.get(placeholder);
        // A null ad from the manager is not cached, so the next bind of this placeholder asks the
        // manager again.
        if (ad == null) {
            ad = AdManager.getInstance().getAd(adConfig);
            if (ad != null) {
                ads.put(placeholder, ad);
            }
        }
        View adView = ad == null ? null : ad.getAdView();
        if (adView == null) {
            // No ad left for the slot: the row goes rather than stay an empty gap.
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    int pos = getItems().indexOf(placeholder);
                    if (pos >= 0 && selectListener != null) {
                        selectListener.onItemSelected(null, pos);
                    }
                }
            });
            return;
        }
        // A view can have only one parent, so a cached ad still held by another frame is detached
        // first; otherwise addView would throw.
        if (adView.getParent() instanceof ViewGroup) {
            ((ViewGroup) adView.getParent()).removeView(adView);
        }
        frame.addView(adView);
    }

    /**
     * Returns {width, height} in pixels. Style 2 gives 104 x 148 dp. Style 3 with a positive card
     * height of 200 dp at density 2 gives a height of 400 px and a width of 300 px (3/4 of the
     * height). Any other case, including style 3 without a positive height, gives 144 x 192 dp.
     */
    private int[] videoSize() {
        if (cardStyle == 2) {
            return new int[]{ScreenUtils.dp2px(104), ScreenUtils.dp2px(148)};
        }
        if (cardStyle == 3 && params != null && params.mCardHeight > 0) {
            int height = ScreenUtils.dp2px(params.mCardHeight);
            return new int[]{height * 3 / 4, height};
        }
        return new int[]{ScreenUtils.dp2px(144), ScreenUtils.dp2px(192)};
    }

    /** The row of one video. */
    private class VideoDelegate extends ItemViewDelegate {

        @Override
        public Object getItemLayout() {
            return R.layout.ttdp_item_video_card;
        }

        @Override
        public boolean isForItem(Object data, int position) {
            return data instanceof FeedItem;
        }

        @Override
        public void convert(CommonViewHolder holder, Object data, int position) {
            FeedItem item = (FeedItem) data;
            int[] size = videoSize();
            View root = holder.getRootView();
            // The size is set on every bind, so a recycled row takes the current style's size; the
            // root is expected to already have layout params.
            ViewGroup.LayoutParams lp = root.getLayoutParams();
            lp.width = size[0];
            lp.height = size[1];
            root.setLayoutParams(lp);
            // The cover image is preferred, with the first entry of the image list as the
            // fallback; the URL stays null when both are missing.
            String cover = null;
            if (item.getCoverImage() != null) {
                cover = item.getCoverImage().getUrl();
            } else if (item.getImageList() != null && !item.getImageList().isEmpty()) {
                cover = item.getImageList().get(0).getUrl();
            }
            ImageView coverView = holder.findView(R.id.ttdp_video_card_item_cover);
            // The image is loaded at the row's own pixel size and center-cropped to fill it.
            ImageLoader.with(context).load(cover).tag("draw_video").resize(size[0], size[1]).centerCrop()
                    .into(coverView);
            holder.setText2(R.id.ttdp_video_card_item_title, item.getTitle());
            holder.setText2(R.id.ttdp_video_card_item_like, ClipboardUtils.formatCount(item.getLikeCount(), 2) + "赞");
        }
    }

    /** A row that shows one kind of marker item with its layout. */
    private static class TypeDelegate extends ItemViewDelegate {

        private final Class<?> type;
        private final int layout;

        TypeDelegate(Class<?> type, int layout) {
            this.type = type;
            this.layout = layout;
        }

        @Override
        public Object getItemLayout() {
            return layout;
        }

        @Override
        public boolean isForItem(Object data, int position) {
            // isInstance also matches subclasses of the marker class.
            return type.isInstance(data);
        }

        @Override
        public void convert(CommonViewHolder holder, Object data, int position) {
        }
    }
}
