/*
 * Maps integer view types to ItemViewDelegate instances in a SparseArray ordered by key, and finds
 * the delegate for an item by calling each delegate's isForItem.
 */
package com.bytedance.sdk.dp.proguard.viewholder;

import android.util.SparseArray;

import com.bytedance.pangle.transform.ZeusTransformUtils;

import java.util.List;

/**
 * Item 布局管理器
 */
public class ItemViewDelegateManager {

    private SparseArray<ItemViewDelegate> delegates;

    public ItemViewDelegateManager() {
        delegates = new SparseArray<>();
    }

    /**
     * A view type that is already taken is refused: the call returns null instead of this and
     * keeps the earlier delegate.
     */
    public ItemViewDelegateManager addDelegate(int viewType, ItemViewDelegate delegate) {
        ItemViewDelegate existing = delegates.get(viewType);
        if (existing != null) {
            return null;
        }
        delegates.put(viewType, delegate);
        return this;
    }

    @SuppressWarnings("unchecked")
    public ItemViewDelegateManager addDelegates(List<ItemViewDelegate> list) {
        list = (List<ItemViewDelegate>) ZeusTransformUtils.wrapperContextForParams(list, List.class,
                "com.byted.dpsdksp");
        if (list != null) {
            // Types are numbered from 1 in list order, so a second call starts again at 1: after
            // registering [A, B], a later [C] asks for type 1, which A already holds, and C is
            // dropped.
            int viewType = 1;
            for (ItemViewDelegate item : list) {
                addDelegate(viewType++, item);
            }
        }
        return this;
    }

    /**
     * Scans from the highest key down, so when several delegates match, the one with the largest
     * view type wins; -1 means none matched.
     */
    public int getViewType(Object data, int position) {
        int delegateSize = delegates.size();
        for (int i = delegateSize - 1; i >= 0; i--) {
            ItemViewDelegate delegate = delegates.valueAt(i);
            if (delegate.isForItem(data, position)) {
                return delegates.keyAt(i);
            }
        }
        return -1;
    }

    /**
     * Scans from the lowest key up and binds with the first delegate that matches; if none
     * matches, nothing is bound.
     */
    public void convert(CommonViewHolder holder, Object data, int position) {
        int delegateSize = delegates.size();
        for (int i = 0; i < delegateSize; i++) {
            ItemViewDelegate delegate = delegates.valueAt(i);
            if (delegate.isForItem(data, position)) {
                delegate.convert(holder, data, position);
                return;
            }
        }
    }

    public ItemViewDelegate getDelegate(int viewType) {
        return delegates.get(viewType);
    }

}
