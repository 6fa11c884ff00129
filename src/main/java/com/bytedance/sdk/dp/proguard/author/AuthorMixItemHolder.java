/*
 * List item that shows a mix summary's name. Its item type is the resource id of the author mix
 * layout it binds to.
 */
package com.bytedance.sdk.dp.proguard.author;

import android.text.TextUtils;
import android.widget.TextView;

import com.bytedance.pangle.transform.ZeusTransformUtils;
import com.bytedance.sdk.dp.proguard.model.MixSummary;
import com.bytedance.sdk.dp.proguard.recycler.BaseItem;
import com.bytedance.sdk.dp.proguard.recycler.ItemViewFinder;
import com.bytedance.sdk.dp.proguard.res.R;

public class AuthorMixItemHolder extends BaseItem<MixSummary> {

    public AuthorMixItemHolder(MixSummary item) {
        super(item);
    }

    @Override
    public int getItemType() {
        return ZeusTransformUtils.mapRes(R.layout.ttdp_author_mix_item_view,"layout", "ttdp_author_mix_item_view");
    }

    @Override
    public void onBind(ItemViewFinder finder) {
        TextView draw_mix_title = (TextView) ZeusTransformUtils.preCheckCast(finder.findView(ZeusTransformUtils.mapRes(R.id.ttdp_draw_mix_title,"id", "ttdp_draw_mix_title")), TextView.class, "com.byted.dpsdksp");
        String mixTitle = ((MixSummary) ZeusTransformUtils.preCheckCast(data, MixSummary.class, "com.byted.dpsdksp")).getMixName();
        // Names longer than 7 characters are cut to their first 7 and given "..." so "Summer
        // Travel Diary" shows as "Summer ...". Shorter, empty or null names are set unchanged.
        if (!TextUtils.isEmpty(mixTitle) && mixTitle.length() > 7) {
            draw_mix_title.setText(mixTitle.substring(0, 7) + "...");
        } else {
            draw_mix_title.setText(mixTitle);
        }
    }
}
