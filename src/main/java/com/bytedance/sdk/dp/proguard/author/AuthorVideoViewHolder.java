/*
 * A grid cell for one feed video on an author page. Each cell is a third of the list width, with a
 * 125:165 width-to-height ratio. It shows the formatted like count and loads the cover image at
 * half the cell size. onViewAttached and onBind use the same size formula, so the layout height
 * and the requested image size stay in step.
 */
package com.bytedance.sdk.dp.proguard.author;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.pangle.transform.ZeusTransformUtils;
import com.bytedance.sdk.dp.proguard.res.R;
import com.bytedance.sdk.dp.proguard.recycler.BaseItem;
import com.bytedance.sdk.dp.proguard.recycler.ItemViewFinder;
import com.bytedance.sdk.dp.proguard.model.FeedItem;
import com.bytedance.sdk.dp.proguard.model.ImageInfo;
import com.bytedance.sdk.dp.utils.ClipboardUtils;

class AuthorVideoViewHolder extends BaseItem<FeedItem> {
    private RecyclerView recyclerView;
    public AuthorVideoViewHolder(FeedItem data, RecyclerView recyclerView) {
        super(data);
        this.recyclerView = recyclerView;
    }

    @Override
    public int getItemType() {
        return ZeusTransformUtils.mapRes(R.layout.ttdp_item_author2_video, "layout", "ttdp_item_author2_video");
    }

    @Override
    public void onViewAttached(View itemView) {
        ViewGroup.LayoutParams lp = itemView.getLayoutParams();
        if (lp != null) {
            // Integer math on the list's current width: a 1080 px list gives 360 px cells and a
            // height of 360*165/125 = 475 px, with 475.2 truncated.
            lp.height = (recyclerView.getWidth() / 3) * 165 / 125;
            itemView.setLayoutParams(lp);
        }
    }

    @Override
    public void onBind(ItemViewFinder finder) {
        finder.setText(ZeusTransformUtils.mapRes(R.id.ttdp_item_author2_like, "id", "ttdp_item_author2_like"), ClipboardUtils.formatCount(((FeedItem) ZeusTransformUtils.preCheckCast(data, FeedItem.class, "com.byted.dpsdksp")).getLikeCount(), 2));

        String url = null;
        // Prefers the single cover image. It falls back to the first cover-list entry only when
        // that gave no URL, and url stays null when neither source exists.
        if (((FeedItem) ZeusTransformUtils.preCheckCast(data, FeedItem.class, "com.byted.dpsdksp")).getCoverImage() != null) {
            url = ((FeedItem) ZeusTransformUtils.preCheckCast(data, FeedItem.class, "com.byted.dpsdksp")).getCoverImage().getUrl();
        }
        if (url == null && ((FeedItem) ZeusTransformUtils.preCheckCast(data, FeedItem.class, "com.byted.dpsdksp")).getCoverList() != null && !((FeedItem) ZeusTransformUtils.preCheckCast(data, FeedItem.class, "com.byted.dpsdksp")).getCoverList().isEmpty()) {
            url = ((ImageInfo) ZeusTransformUtils.preCheckCast(((FeedItem) ZeusTransformUtils.preCheckCast(data, FeedItem.class, "com.byted.dpsdksp")).getCoverList().get(0), ImageInfo.class, "com.byted.dpsdksp")).getUrl();
        }
        int width = recyclerView.getWidth() / 3;
        int height = width * 165 / 125;
        // Requests the image at half the cell size, so a 360x475 cell asks for 180x237.
        finder.loadImage(ZeusTransformUtils.mapRes(R.id.ttdp_item_author2_cover, "id", "ttdp_item_author2_cover"), url, width / 2, height / 2);
    }
}
