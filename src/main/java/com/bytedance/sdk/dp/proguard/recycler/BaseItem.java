package com.bytedance.sdk.dp.proguard.recycler;

import android.view.View;

import com.bytedance.pangle.transform.ZeusTransformUtils;

import java.util.List;

/**
 * Wraps one data value for a recycler row; subclasses draw it in onBind and give a view type, and
 * two checks decide whether an old item matches this one.
 */
public abstract class BaseItem<T> {

    protected T data;

    public BaseItem(T data) {
        this.data = data;
    }

    /**
     * Payloads are not used here; this always falls through to a full onBind.
     */
    public void bind(ItemViewFinder h, List<Object> payloads) {
        payloads = (List<Object>) ZeusTransformUtils.wrapperContextForParams(payloads, List.class, "com.byted.dpsdksp");
        onBind(h);
    }

    public abstract void onBind(ItemViewFinder h);

    public void onUnbind(ItemViewFinder h) {
    }

    public void onViewAttached(View view) {
    }

    public void onItemClick(ItemViewFinder h, int position) {
    }

    public boolean onItemLongClick(ItemViewFinder h, int position) {
        return false;
    }

    public abstract int getItemType();

    public boolean isSameItem(BaseItem<T> oldItem) {
        return getClass() == oldItem.getClass() && getItemType() == oldItem.getItemType();
    }

    /**
     * Compares data by reference, so an equal but separate data object counts as different
     * content.
     */
    public boolean isSameContent(BaseItem<T> oldItem) {
        return getClass() == oldItem.getClass() && data == oldItem.data;
    }
}
