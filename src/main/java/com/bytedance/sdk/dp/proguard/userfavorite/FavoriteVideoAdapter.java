/*
 * Shows a user's favorite videos as a grid of cover cells, each bound from one AdCardItem with its
 * first cover image and like count. The constructor computes the cell size once, and both the
 * inflated cell layout and the image resize use it so decoded bitmaps match the cells. Tapping a
 * cell rebuilds the feed list from every current item and opens DPDrawPlayActivity at that cell's
 * position.
 */
package com.bytedance.sdk.dp.proguard.userfavorite;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bytedance.pangle.transform.ZeusTransformUtils;
import com.bytedance.sdk.dp.DPWidgetUserProfileParam;
import com.bytedance.sdk.dp.host.act.DPDrawPlayActivity;
import com.bytedance.sdk.dp.host.core.buhomepage.viewmodel.DPHomePageViewModel;
import com.bytedance.sdk.dp.proguard.res.R;
import com.bytedance.sdk.dp.proguard.model.AdCardItem;
import com.bytedance.sdk.dp.proguard.model.FeedItem;
import com.bytedance.sdk.dp.proguard.model.ImageInfo;
import com.bytedance.sdk.dp.proguard.image.ImageLoader;
import com.bytedance.sdk.dp.utils.InnerManager;
import com.bytedance.sdk.dp.utils.ClipboardUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FavoriteVideoAdapter extends BaseListAdapter<AdCardItem> {

    private final DPWidgetUserProfileParam userProfileParam;
    private Map<String, Object> params;
    /**
     * Cell size in pixels, set by initItemSize; a value of 0 tells onCreateItemViewHolder to keep
     * the layout's own size.
     */
    private int itemWidth = 0;
    private int itemHeight = 0;

    public FavoriteVideoAdapter(DPHomePageViewModel viewModel, DPWidgetUserProfileParam userProfileParam, Map<String, Object> params) {
        super(viewModel, DPWidgetUserProfileParam.PageType.USER_FAVORITE_VIDEO_PAGE);
        this.userProfileParam = userProfileParam;
        this.params = (Map<String, Object>) ZeusTransformUtils.wrapperContextForParams(params, Map.class, "com.byted.dpsdksp");
        // Must run after userProfileParam is assigned, because initItemSize reads its width and
        // height.
        initItemSize();
    }

    @Override
    public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        View itemView = ZeusTransformUtils.inflate(LayoutInflater.from(ZeusTransformUtils.getContext(parent, "com.byted.dpsdksp")), ZeusTransformUtils.mapRes(R.layout.ttdp_item_favaorite_video, "layout", "ttdp_item_favaorite_video"), parent, false, "com.byted.dpsdksp");
        // Sizing is skipped unless both dimensions are positive, so a cell never gets a zero-sized
        // layout.
        if (itemWidth > 0 && itemHeight > 0) {
            ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
            if (layoutParams != null) {
                layoutParams.width = itemWidth;
                layoutParams.height = itemHeight;
            } else {
                // An inflated view with no layout params gets new ones carrying the computed size.
                layoutParams = new ViewGroup.LayoutParams(itemWidth, itemHeight);
            }
            itemView.setLayoutParams(layoutParams);
        }
        return new CoverViewHolder(itemView);
    }

    @Override
    public void onBindItemViewHolder(final RecyclerView.ViewHolder holder, int position) {
        CoverViewHolder coverViewHolder = (CoverViewHolder) ZeusTransformUtils.preCheckCast(holder, CoverViewHolder.class, "com.byted.dpsdksp");
        // Items come from the base adapter's shared list, which the click handler below also
        // reads.
        final AdCardItem adCardItem = (AdCardItem) ZeusTransformUtils.preCheckCast(items.get(position), AdCardItem.class, "com.byted.dpsdksp");
        bindCover(coverViewHolder, adCardItem);
        coverViewHolder.coverView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The list is built at click time, so it reflects the items present then; one feed
                // per item keeps feed indexes aligned with adapter positions.
                List<FeedItem> feeds = new ArrayList<>();
                for (AdCardItem item : items) {
                    feeds.add(item.getFeed());
                }
                // getAdapterPosition gives the holder's current position rather than the one
                // captured at bind time, which can be stale after items are inserted or removed.
                DPDrawPlayActivity.start(feeds, null, null, holder.getAdapterPosition(), userProfileParam.mScene,
                        userProfileParam.mIDPDrawListener, null, 0, 0, userProfileParam.mDisableLuckView);
            }
        });
        coverViewHolder.likeCountView.setText(ClipboardUtils.formatCount(adCardItem.getLikeCount(), 2));
    }

    private void bindCover(CoverViewHolder holder, AdCardItem adCardItem) {
        Context context = ZeusTransformUtils.getContext(holder.itemView, "com.byted.dpsdksp");
        List<ImageInfo> coverImages = adCardItem.getCoverImages();
        // Only the first cover image is used; a null or empty list or an empty URL leaves the
        // ImageView as it was.
        if (coverImages != null) {
            if (!coverImages.isEmpty()) {
                String url = ((ImageInfo) ZeusTransformUtils.preCheckCast(coverImages.get(0), ImageInfo.class, "com.byted.dpsdksp")).getUrl();
                if (!TextUtils.isEmpty(url)) {
                    // RGB_565 drops alpha and uses half the memory of ARGB_8888, and resizing to
                    // the cell size keeps bitmaps no larger than displayed.
                    ImageLoader.with(context).load(url).tag("home_page").config(Bitmap.Config.RGB_565).resize(itemWidth, itemHeight).centerCrop().into(holder.coverView);
                    return;
                }
                return;
            }
            return;
        }
        return;
    }

    // Three columns separated by 2dp, each cell with a 124:165 aspect ratio.
    private void initItemSize() {
        float itemWidth;
        int width = userProfileParam.mWidth;
        int height = userProfileParam.mHeight;
        // A width or height of 0 in the profile params means no explicit size, so the screen width
        // is used instead.
        if (width != 0 && height != 0) {
            // Example: width 360dp at density 3 gives (1080 − 6) / 3 = 358px wide and 165 × 358 /
            // 124 ≈ 476.4, truncated to 476px high.
            itemWidth = (((float) com.bytedance.sdk.dp.utils.ScreenUtils.dp2px(width)) - ((float) com.bytedance.sdk.dp.utils.ScreenUtils.dp2px(2.0f))) * 1.0f / 3.0f;
            this.itemWidth = (int) itemWidth;
            this.itemHeight = (int) ((165.0f * itemWidth) / 124.0f);
            return;
        }
        // The fallback uses the screen width, already in pixels, so only the gap is converted from
        // dp.
        itemWidth = (((float) com.bytedance.sdk.dp.utils.ScreenUtils.getScreenWidth(InnerManager.getContext())) - ((float) com.bytedance.sdk.dp.utils.ScreenUtils.dp2px(2.0f))) * 1.0f / 3.0f;
        this.itemWidth = (int) itemWidth;
        this.itemHeight = (int) ((165.0f * itemWidth) / 124.0f);
        return;
    }

    private static class CoverViewHolder extends RecyclerView.ViewHolder {
        private final ImageView coverView;
        private final TextView likeCountView;

        /**
         * Resolves the cover and like-count views once per holder so binding does not repeat the
         * lookups.
         */
        public CoverViewHolder(View itemView) {
            super(itemView);
            this.coverView = (ImageView) ZeusTransformUtils.preCheckCast(itemView.findViewById(ZeusTransformUtils.mapRes(R.id.ttdp_grid_item_cover, "id", "ttdp_grid_item_cover")), ImageView.class, "com.byted.dpsdksp");
            this.likeCountView = (TextView) ZeusTransformUtils.preCheckCast(itemView.findViewById(ZeusTransformUtils.mapRes(R.id.ttdp_like_count, "id", "ttdp_like_count")), TextView.class, "com.byted.dpsdksp");
        }
    }
}
