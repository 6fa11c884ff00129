package com.bytedance.sdk.dp.proguard.liveitem;

import com.bytedance.sdk.dp.host.core.bulivecard.LiveCardRecyclerView;
import com.bytedance.sdk.dp.proguard.model.FeedItem;
import com.bytedance.sdk.dp.proguard.recycler.BaseItem;
import com.bytedance.sdk.dp.proguard.recycler.ItemViewFinder;
import com.bytedance.sdk.dp.proguard.res.R;
import com.bytedance.sdk.dp.utils.ClipboardUtils;

/**
 * A live room card of the live card list: the room's preview (cover, live badge, viewers) in the
 * card frame that the list plays, then the title and the anchor. Binding tags the row with its
 * item and stamps the item's first show time. The first card bound after a refresh asks the list,
 * once laid out, to play the first card that is mostly on screen.
 */
public class LiveRoomItemView extends BaseItem<FeedItem> {

    private final LiveCardRecyclerView recyclerView;

    public LiveRoomItemView(FeedItem data, LiveCardRecyclerView recyclerView) {
        super(data);
        this.recyclerView = recyclerView;
    }

    @Override
    public int getItemType() {
        return R.layout.ttdp_item_live_room;
    }

    @Override
    public void onBind(ItemViewFinder h) {
        h.itemView.setTag(data);
        if (data.getShowTime() == 0) {
            data.setShowTime(System.currentTimeMillis());
        }
        h.setText(R.id.ttdp_live_card_item_title, data.getTitle());
        h.setText(R.id.ttdp_live_card_item_viewers, formatViewers(h, data.getWatchCount()));
        if (data.getCoverImage() != null) {
            h.loadImage(R.id.ttdp_live_card_item_cover, data.getCoverImage().getUrl(), 0, 0);
        }
        boolean hasAnchor = data.getAuthor() != null;
        h.setVisible(R.id.ttdp_live_card_item_anchor_avatar, hasAnchor);
        h.setText(R.id.ttdp_live_card_item_anchor_name, hasAnchor ? data.getAuthor().getName() : "");
        if (hasAnchor) {
            h.loadImage(R.id.ttdp_live_card_item_anchor_avatar, data.getAuthor().getAvatarUrl(), 0, 0);
        }
        if (recyclerView != null && recyclerView.isInit()) {
            recyclerView.setInit(false);
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    recyclerView.selectVisibleCard();
                }
            });
        }
    }

    /**
     * "1234人观看", or with 10000 and more "1.2万人观看".
     */
    private static String formatViewers(ItemViewFinder h, int viewers) {
        return h.itemView.getContext().getString(R.string.ttdp_live_card_viewers, ClipboardUtils.formatCount(viewers, 1));
    }
}
