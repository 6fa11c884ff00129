/*
 * Renders one feed entry as a half-width video cover card in a two-column grid list. The owner
 * wires it with setRecyclerView, setClickListener and setData before the list uses it.
 * getItemLayout inflates the card and sizes it from the list's current width through the static
 * cover helpers. convert then fills each recycled holder from a FeedItem and routes taps on the
 * close view to the shared click listener.
 */
package com.bytedance.sdk.dp.proguard.grid;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.pangle.transform.ZeusTransformUtils;
import com.bytedance.sdk.dp.DPWidgetGridParams;
import com.bytedance.sdk.dp.proguard.res.R;
import com.bytedance.sdk.dp.proguard.settings.DPSettings;
import com.bytedance.sdk.dp.proguard.model.FeedItem;
import com.bytedance.sdk.dp.proguard.model.ImageInfo;
import com.bytedance.sdk.dp.proguard.viewholder.CommonViewHolder;
import com.bytedance.sdk.dp.proguard.viewholder.ItemViewDelegate;
import com.bytedance.sdk.dp.utils.ClipboardUtils;
import com.bytedance.sdk.dp.utils.InnerManager;
import com.bytedance.sdk.dp.utils.ScreenUtils;

class GridVideoItem extends ItemViewDelegate {

    /**
     * Receives taps on the close view and is called without a null check, so it must be set before
     * any such tap.
     */
    private GridAdAdapter.GridItemListener clickListener;
    /**
     * Serves both as the inflation parent and as the width source for sizing, so it must be set
     * before getItemLayout runs.
     */
    private RecyclerView recyclerView;
    private DPWidgetGridParams gridParams;
    private String tabName;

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
        // Inflating against the list with attachToRoot false gives the view layout params built by
        // the list, without adding the view to it.
        View itemView = ZeusTransformUtils.inflate(LayoutInflater.from(InnerManager.getContext()), ZeusTransformUtils.mapRes(R.layout.ttdp_item_grid_video, "layout", "ttdp_item_grid_video"), recyclerView, false, "");
        ViewGroup.LayoutParams params = itemView.getLayoutParams();
        if (params != null) {
            int width = recyclerView.getWidth();
            // A list not yet laid out reports width 0, and the card then keeps the size from its
            // layout file rather than getting a zero-sized cover.
            if (width > 0) {
                params.width = getCoverWidth(width);
                params.height = getCoverHeight(width);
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
        // A missing holder or an item of another type is left untouched rather than failing the
        // cast below.
        if (holder == null || !ZeusTransformUtils.instanceOf(item, FeedItem.class)) {
            return;
        }
        final FeedItem feedItem = (FeedItem) ZeusTransformUtils.preCheckCast(item, FeedItem.class, "");
        // The cover falls back from the video's cover URL to the first image in the list. With
        // neither, videoCover stays null and is still passed to loadImage.
        String videoCover = feedItem.getVideo() != null ? feedItem.getVideo().getCoverUrl() : null;
        if (videoCover == null && feedItem.getImageList() != null && !feedItem.getImageList().isEmpty()) {
            videoCover = ((ImageInfo) ZeusTransformUtils.preCheckCast(feedItem.getImageList().get(0), ImageInfo.class, "")).getUrl();
        }
        String authorName = null;
        String avatar = null;
        // Without an author, both name and avatar stay null and are passed on as such.
        if (feedItem.getAuthor() != null) {
            authorName = feedItem.getAuthor().getName();
            avatar = feedItem.getAuthor().getAvatarUrl();
        }
        holder.setTag2(ZeusTransformUtils.mapRes(R.id.ttdp_grid_item_layout, "", "ttdp_grid_item_layout"), feedItem);
        holder.setVisible(ZeusTransformUtils.mapRes(R.id.ttdp_grid_item_cover, "", "ttdp_grid_item_cover"), true);
        // The cover is requested at half the screen width and half the screen height, whatever
        // size getItemLayout gave the card.
        holder.loadImage(ZeusTransformUtils.mapRes(R.id.ttdp_grid_item_cover, "", "ttdp_grid_item_cover"), videoCover,
                ScreenUtils.getScreenWidth(InnerManager.getContext()) / 2,
                ScreenUtils.getScreenHeight(InnerManager.getContext()) / 2);
        holder.setText2(ZeusTransformUtils.mapRes(R.id.ttdp_grid_item_desc, "", "ttdp_grid_item_desc"), feedItem.getTitle());
        holder.setTextSize2(ZeusTransformUtils.mapRes(R.id.ttdp_grid_item_desc, "", "ttdp_grid_item_desc"), (float) DPSettings.getInstance().getGridTitleTextSize());
        // The author name is capped at 12 through limitLength before display.
        holder.setText2(ZeusTransformUtils.mapRes(R.id.ttdp_grid_item_author, "", "ttdp_grid_item_author"),
                ClipboardUtils.limitLength(authorName, 12));
        holder.setTextSize2(ZeusTransformUtils.mapRes(R.id.ttdp_grid_item_author, "", "ttdp_grid_item_author"), (float) DPSettings.getInstance().getGridAuthorTextSize());
        // Concatenating with an empty string hands setText2 a String, whatever formatCount
        // returns.
        holder.setText2(ZeusTransformUtils.mapRes(R.id.ttdp_grid_item_like, "", "ttdp_grid_item_like"),
                ClipboardUtils.formatCount(feedItem.getLikeCount(), 2) + "");
        holder.loadImage(ZeusTransformUtils.mapRes(R.id.ttdp_grid_item_avatar, "", "ttdp_grid_item_avatar"), avatar,
                ScreenUtils.dp2px(10.0f), ScreenUtils.dp2px(10.0f));
        View closEv = holder.findView(ZeusTransformUtils.mapRes(R.id.ttdp_grid_item_close, "", "ttdp_grid_item_close"));
        // The close view's touch area is widened by 20dp, so taps just beside the small icon still
        // reach it.
        ScreenUtils.expandTouchArea(closEv, ScreenUtils.dp2px(20.0f));
        // The handler captures this bind's position and item and passes the close view, not the
        // card, as the anchor to clickListener.
        holder.setOnClickListener2(ZeusTransformUtils.mapRes(R.id.ttdp_grid_item_close, "", "ttdp_grid_item_close"), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View anchor = holder.findView(ZeusTransformUtils.mapRes(R.id.ttdp_grid_item_close, "", "ttdp_grid_item_close"));
                clickListener.onItemClick(anchor, position, feedItem);
            }
        });
    }

    /**
     * Each column is half the list width less 1dp. With a 1080px list and 1dp equal to 3px, that
     * gives 540 - 3 = 537.
     */
    public static int getCoverWidth(int totalWidth) {
        return totalWidth / 2 - ScreenUtils.dp2px(1.0f);
    }

    // Cover height follows a fixed aspect ratio of the cover width.
    public static int getCoverHeight(int totalWidth) {
        // The cast truncates, so a 537px cover gives 537 × 1.6149733 ≈ 867.24, stored as 867.
        return (int) (getCoverWidth(totalWidth) * 1.6149733f);
    }

}
