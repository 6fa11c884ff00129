/*
 * Abstract handler for one item type: it supplies a layout, either a View or a layout resource id,
 * decides whether it handles an item, and binds that item; both click hooks do nothing by default.
 */
package com.bytedance.sdk.dp.proguard.viewholder;

public abstract class ItemViewDelegate {

    public abstract Object getItemLayout();

    public abstract boolean isForItem(Object data, int position);

    public abstract void convert(CommonViewHolder holder, Object data, int position);

    public void onClick2(final CommonViewHolder holder, Object data, int position) {
    }

    public boolean onLongClick2(final CommonViewHolder holder, Object data, int position) {
        return false;
    }
}
