/*
 * Holds the ordered items behind a recycler list, with index-based get, insert, add and remove
 * that follow ArrayList rules, so an out-of-range position throws.
 */
package com.bytedance.sdk.dp.proguard.recycler;

import com.bytedance.pangle.transform.ZeusTransformUtils;

import java.util.ArrayList;
import java.util.List;

public class ItemList {

    private final List<BaseItem> items;

    /**
     * The input is copied, so later changes to the caller's list don't show here; null gives an
     * empty list.
     */
    public ItemList(List<? extends BaseItem> items) {
        items = (List<? extends BaseItem>) ZeusTransformUtils.wrapperContextForParams(items, List.class, "com.byted.dpsdksp");
        if (items == null) {
            this.items = new ArrayList<>();
        } else {
            this.items = new ArrayList<>(items);
        }
    }

    public BaseItem getItem(int position) {
        return (BaseItem) ZeusTransformUtils.preCheckCast(items.get(position), BaseItem.class, "com.byted.dpsdksp");
    }

    public int size() {
        return items.size();
    }

    /**
     * Returns the live internal list, so changes made through it alter this ItemList.
     */
    public List<? extends BaseItem> getItems() {
        return items;
    }

    public void insertItem(int position, BaseItem item) {
        items.add(position, item);
    }

    /**
     * The argument must not be null; its items go after the current last one.
     */
    public void addItems(List<? extends BaseItem> items) {
        items = (List<? extends BaseItem>) ZeusTransformUtils.wrapperContextForParams(items, List.class, "com.byted.dpsdksp");
        this.items.addAll(items);
    }

    public void insertItems(int positionStart, List<? extends BaseItem> items) {
        items = (List<? extends BaseItem>) ZeusTransformUtils.wrapperContextForParams(items, List.class, "com.byted.dpsdksp");
        this.items.addAll(positionStart, items);
    }

    public void removeItem(int position) {
        items.remove(position);
    }

    public void clear() {
        items.clear();
    }
}
