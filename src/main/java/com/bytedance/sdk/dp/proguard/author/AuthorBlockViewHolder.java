/*
 * A data-free list item that shows the author block layout and forces each attached row to a fixed
 * height of 300 dp, converted to pixels with the screen density.
 */
package com.bytedance.sdk.dp.proguard.author;

import android.view.View;
import android.view.ViewGroup;

import com.bytedance.pangle.transform.ZeusTransformUtils;
import com.bytedance.sdk.dp.proguard.res.R;
import com.bytedance.sdk.dp.proguard.recycler.BaseItem;
import com.bytedance.sdk.dp.proguard.recycler.ItemViewFinder;

public class AuthorBlockViewHolder extends BaseItem<Object> {
    public AuthorBlockViewHolder(Object data) {
        super(data);
    }

    @Override
    public int getItemType() {
        return ZeusTransformUtils.mapRes(R.layout.ttdp_item_author_block_view, "layout", "ttdp_item_author_block_view");
    }

    @Override
    public void onViewAttached(View itemView) {
        ViewGroup.LayoutParams lp = itemView.getLayoutParams();
        if (lp != null) {
            // Converts 300 dp to pixels using the density from the resources for this package
            // context, so at density 3.0 the row is 900 px tall. Rows without layout params keep
            // the height they already have.
            lp.height = (int) (300 * ZeusTransformUtils.getResources(ZeusTransformUtils.getContext(itemView, "com.byted.dpsdksp"), "com.byted.dpsdksp").getDisplayMetrics().density);
            itemView.setLayoutParams(lp);
        }
    }

    @Override
    public void onBind(ItemViewFinder finder) {

    }
}
