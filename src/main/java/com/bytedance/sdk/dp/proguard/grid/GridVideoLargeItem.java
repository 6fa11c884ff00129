/*
 * Renders one feed entry as a larger video card whose cover keeps a fixed ratio to half the list
 * width. The owner wires it with setRecyclerView, setClickListener and setData. getItemLayout
 * inflates the card, fixes its width to half the list and records that width in cardWidth. convert
 * later uses cardWidth to size the cover before filling text and images from a FeedItem, and a
 * long press on the card goes to the shared listener.
 */
package com.bytedance.sdk.dp.proguard.grid;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bytedance.pangle.transform.ZeusTransformUtils;
import com.bytedance.sdk.dp.DPWidgetGridParams;
import com.bytedance.sdk.dp.proguard.res.R;
import com.bytedance.sdk.dp.proguard.model.FeedItem;
import com.bytedance.sdk.dp.proguard.model.ImageInfo;
import com.bytedance.sdk.dp.proguard.viewholder.CommonViewHolder;
import com.bytedance.sdk.dp.proguard.viewholder.ItemViewDelegate;
import com.bytedance.sdk.dp.utils.ClipboardUtils;
import com.bytedance.sdk.dp.utils.InnerManager;
import com.bytedance.sdk.dp.utils.ScreenUtils;

class GridVideoLargeItem extends ItemViewDelegate {

    /**
     * Called on long press without a null check, so it must be set before the list takes touches.
     */
    private GridAdAdapter.GridItemListener clickListener;
    private RecyclerView recyclerView;
    private DPWidgetGridParams gridParams;
    private String tabName;
    /**
     * Holds the card width from the latest inflation with a measured list and is shared by every
     * holder that convert binds. It stays 0 until such an inflation happens.
     */
    private int cardWidth;

    public void setClickListener(GridAdAdapter.GridItemListener clickListener) {
        this.clickListener = (GridAdAdapter.GridItemListener) ZeusTransformUtils.wrapperContextForParams(clickListener, GridAdAdapter.GridItemListener.class, "");
    }

    public void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    public void setData(DPWidgetGridParams mGridParams, String tabName) {
        this.gridParams = mGridParams;
        this.tabName = tabName;
    }

    @Override
    public Object getItemLayout() {
        View itemView = ZeusTransformUtils.inflate(LayoutInflater.from(InnerManager.getContext()), ZeusTransformUtils.mapRes(R.layout.ttdp_item_grid_video_card, "layout", "ttdp_item_grid_video_card"), recyclerView, false, "");
        ViewGroup.LayoutParams params = itemView.getLayoutParams();
        if (params != null) {
            // Width 0 means the list has not been laid out. cardWidth then stays unchanged, and
            // convert skips cover sizing while it is 0.
            int width = recyclerView.getWidth();
            if (width > 0) {
                params.width = getItemWidth(width);
                // Only the width is fixed here; the height wraps its content, which includes the
                // cover that convert sizes.
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                cardWidth = params.width;
            }
            itemView.setLayoutParams(params);
        }
        return itemView;
    }

    @Override
    public boolean isForItem(Object item, int position) {
        return ZeusTransformUtils.instanceOf(item, FeedItem.class);
    }

    @Override
    public void convert(final CommonViewHolder holder, Object item, final int position) {
        if (holder == null || !ZeusTransformUtils.instanceOf(item, FeedItem.class)) {
            return;
        }
        final FeedItem feedItem = (FeedItem) ZeusTransformUtils.preCheckCast(item, FeedItem.class, "");
        String videoCover = feedItem.getVideo() != null ? feedItem.getVideo().getCoverUrl() : null;
        if (videoCover == null && feedItem.getImageList() != null && !feedItem.getImageList().isEmpty()) {
            videoCover = ((ImageInfo) ZeusTransformUtils.preCheckCast(feedItem.getImageList().get(0), ImageInfo.class, "")).getUrl();
        }
        String authorName = null;
        String avatar = null;
        if (feedItem.getAuthor() != null) {
            authorName = feedItem.getAuthor().getName();
            avatar = feedItem.getAuthor().getAvatarUrl();
        }
        ImageView coverImg = (ImageView) ZeusTransformUtils.preCheckCast(holder.findView(ZeusTransformUtils.mapRes(R.id.ttdp_grid_item_cover, "", "ttdp_grid_item_cover")), ImageView.class, "");
        // The cover is resized on every bind, so holders inflated before the list had a width
        // still get the right size once cardWidth is known. For example, a cardWidth of 540 gives
        // a 540 × 653 cover.
        if (cardWidth > 0) {
            // The cast requires the cover's parent in the layout to be a RelativeLayout.
            RelativeLayout.LayoutParams coverParams = (RelativeLayout.LayoutParams) ZeusTransformUtils.preCheckCast(coverImg.getLayoutParams(), RelativeLayout.LayoutParams.class, "");
            coverParams.width = cardWidth;
            coverParams.height = getItemHeight(cardWidth);
            coverImg.setLayoutParams(coverParams);
        }
        holder.setTag2(ZeusTransformUtils.mapRes(R.id.ttdp_grid_item_layout, "", "ttdp_grid_item_layout"), feedItem);
        holder.loadImage(ZeusTransformUtils.mapRes(R.id.ttdp_grid_item_cover, "", "ttdp_grid_item_cover"), videoCover,
                ScreenUtils.getScreenWidth(InnerManager.getContext()) / 2,
                ScreenUtils.getScreenHeight(InnerManager.getContext()) / 2);
        holder.setText2(ZeusTransformUtils.mapRes(R.id.ttdp_grid_item_desc, "", "ttdp_grid_item_desc"), feedItem.getTitle());
        // Unlike the smaller grid card, the author name is shown at full length here with no size
        // override.
        holder.setText2(ZeusTransformUtils.mapRes(R.id.ttdp_grid_item_author, "", "ttdp_grid_item_author"), authorName);
        holder.setText2(ZeusTransformUtils.mapRes(R.id.ttdp_grid_item_like, "", "ttdp_grid_item_like"),
                ClipboardUtils.formatCount(feedItem.getLikeCount(), 2));
        holder.loadImage(ZeusTransformUtils.mapRes(R.id.ttdp_grid_item_avatar, "", "ttdp_grid_item_avatar"), avatar,
                ScreenUtils.dp2px(16.0f), ScreenUtils.dp2px(16.0f));
        // Returning true consumes the long press, so no ordinary click fires on release. The
        // anchor view, not the pressed card, is handed to the listener.
        holder.setOnLongClickListener2(ZeusTransformUtils.mapRes(R.id.ttdp_grid_item_layout, "", "ttdp_grid_item_layout"), new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                View anchor = holder.findView(ZeusTransformUtils.mapRes(R.id.ttdp_grid_item_anchor_view, "", "ttdp_grid_item_anchor_view"));
                clickListener.onItemClick(anchor, position, feedItem);
                return true;
            }
        });
    }

    /**
     * A 1080px list gives a 540px card. Integer division drops the remainder, so 1081 also gives
     * 540.
     */
    public static int getItemWidth(int totalWidth) {
        return totalWidth / 2;
    }

    // Cover height follows a fixed aspect ratio of the given width.
    public static int getItemHeight(int totalWidth) {
        // Although the parameter is named totalWidth, convert passes the card width: 540 ×
        // 1.2108433 ≈ 653.86, truncated to 653.
        return (int) (totalWidth * 1.2108433f);
    }

}
