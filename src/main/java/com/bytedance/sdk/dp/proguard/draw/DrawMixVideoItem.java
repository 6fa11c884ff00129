/*
 * A recycler item that binds a feed item belonging to a series (mix) into a dialog row. It sets an
 * episode title with a dimmed separator, the duration, the like count, a cover image, and a
 * background chosen by mixStyle. Items that are not in a mix are left unbound. getItemType returns
 * the layout resource id, so the layout also serves as the view type.
 */
package com.bytedance.sdk.dp.proguard.draw;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.ImageView;
import android.widget.TextView;

import com.bytedance.pangle.transform.ZeusTransformUtils;
import com.bytedance.sdk.dp.host.core.view.DPRoundImageView;
import com.bytedance.sdk.dp.proguard.recycler.BaseItem;
import com.bytedance.sdk.dp.proguard.recycler.ItemViewFinder;
import com.bytedance.sdk.dp.proguard.image.ImageLoader;
import com.bytedance.sdk.dp.proguard.model.FeedItem;
import com.bytedance.sdk.dp.proguard.res.R;
import com.bytedance.sdk.dp.utils.ClipboardUtils;
import com.bytedance.sdk.dp.utils.InnerManager;

public class DrawMixVideoItem extends BaseItem<FeedItem> {

    /**
     * Set by the caller before binding. true selects a faint translucent white background; false
     * selects an opaque dark one.
     */
    private boolean mixStyle;

    public DrawMixVideoItem(FeedItem data) {
        super(data);
    }

    @Override
    public int getItemType() {
        return (int) ZeusTransformUtils.mapRes(R.layout.ttdp_draw_mix_dialog_item_view, "layout", "ttdp_draw_mix_dialog_item_view");
    }

    public void setMixStyle(boolean mixStyle) {
        this.mixStyle = mixStyle;
    }

    @Override
    public void onBind(ItemViewFinder vf) {
        // Only series items are bound; any other item returns before touching the views.
        if (!data.isMix()) {
            return;
        }
        // Builds text of the form "第N集 | title". For example, index 3 with the title "Foo" gives
        // "第3集 | Foo".
        String seriesTitle = "第" + data.getMixInfo().getIndex() + "集"  + " | "+ (
            data.getTitle());
        SpannableString spannableString = new SpannableString(seriesTitle);

        // The prefix holds no '|', so the first match is the separator. The span colours just that
        // one character white at alpha 127 (255/2 in integer division).
        int pindex = seriesTitle.indexOf("|");
        spannableString.setSpan(new ForegroundColorSpan(Color.argb(255/2, 255, 255, 255)), pindex, pindex +1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE); // 设置指定位置文字的颜色
        ((TextView) ZeusTransformUtils.preCheckCast(vf.findView((int) ZeusTransformUtils.mapRes(R.id.ttdp_video_title, "id", "ttdp_video_title")), TextView.class, "com.byted.dpsdksp")).setText(spannableString);

        // 时长
        vf.setText((int) ZeusTransformUtils.mapRes(R.id.ttdp_video_duration, "id", "ttdp_video_duration"), ClipboardUtils.formatDuration(data.getVideoDuration()));

        // 点赞
        if (data.getAuthor() != null) {
            // The like count is filled in only when the item has an author.
            vf.setText((int) ZeusTransformUtils.mapRes(R.id.ttdp_video_like_count, "id", "ttdp_video_like_count"), ClipboardUtils.formatCount(data.getLikeCount(), 2));
        }
        String coverUrl = null;
        if (data.getCoverImage() != null) {
            coverUrl = data.getCoverImage().getUrl();
        }
        // When there is no cover URL, the first image in the list is used instead. If both are
        // missing, coverUrl stays null and is still passed to the loader.
        if (coverUrl == null && data.getImageList() != null && !data.getImageList().isEmpty()) {
            coverUrl = data.getImageList().get(0).getUrl();
        }
        DPRoundImageView coverView = (DPRoundImageView) vf.findView((int) ZeusTransformUtils.mapRes(R.id.ttdp_video_cover, "id", "ttdp_video_cover"));
        coverView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        coverView.setCornerRadius(2);
        // RGB_565 stores 2 bytes per pixel and has no alpha, which halves memory compared with
        // ARGB_8888 for opaque covers.
        ImageLoader.with(InnerManager.getContext())
                .load(coverUrl)
                .tag("draw_video")
                .config(Bitmap.Config.RGB_565)
                .fit().centerCrop()
                .into(coverView);
        // The background here is white at alpha 15; the other branch uses the opaque colour
        // #1A1B20.
        if (mixStyle) {
            vf.findView((int) ZeusTransformUtils.mapRes(R.id.ttdp_draw_mix_item_layout, "id", "ttdp_draw_mix_item_layout"))
                    .setBackgroundColor(Color.argb(15, 255, 255, 255));
        } else {
            vf.findView((int) ZeusTransformUtils.mapRes(R.id.ttdp_draw_mix_item_layout, "id", "ttdp_draw_mix_item_layout"))
                    .setBackgroundColor(Color.parseColor("#1A1B20"));
        }
    }
}
