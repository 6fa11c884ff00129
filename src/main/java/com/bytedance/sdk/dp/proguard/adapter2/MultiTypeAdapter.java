/*
 * Drives a RecyclerView from a list of arbitrary data objects, pairing each object with a BaseItem
 * built by ItemFactory that supplies its view type, its binding and its click handling. Two
 * parallel lists are kept in lockstep: items holds the raw data and itemTypeList holds the
 * matching BaseItem at the same index, and every mutator updates both before firing the matching
 * notify call. Objects for which the factory returns null are dropped on the way in, so neither
 * list holds an entry without a partner. Binding attaches click handlers that call the external
 * listener, then the overridable hooks, then the BaseItem. setItems replaces non-empty content
 * through a DiffUtil pass so only changed rows are notified.
 */
package com.bytedance.sdk.dp.proguard.adapter2;

import android.content.Context;
import android.support.v7.util.DiffUtil;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.pangle.transform.ZeusTransformUtils;
import com.bytedance.sdk.dp.proguard.recycler.BaseItem;
import com.bytedance.sdk.dp.proguard.recycler.ItemFactory;
import com.bytedance.sdk.dp.proguard.recycler.ItemList;
import com.bytedance.sdk.dp.proguard.recycler.ItemViewFinder;
import com.bytedance.sdk.dp.proguard.listener.BaseClickListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class MultiTypeAdapter extends RecyclerView.Adapter<ItemViewFinder> {

    private final List<Object> items;//总的item
    private final ItemFactory typeResolver;//构建几种不同type的item
    private final ItemList itemTypeList;//每个item对应的type
    /**
     * May stay null; both click handlers check it before calling.
     */
    private OnItemEventListener itemEventListener;

    @Override
    public void onBindViewHolder(ItemViewFinder holder, int position) {
        bindItemViewHolder(holder, position);
    }

    @Override
    public void onBindViewHolder(ItemViewFinder holder, int position, List<Object> payloads) {
        // Payloads reach the BaseItem unchanged; the two-argument bind path supplies an empty list
        // instead.
        List wrappedPayloads = (List) ZeusTransformUtils.wrapperContextForParams(payloads, List.class, "com.byted.dpsdksp");
        bindItemViewHolder(holder, position, wrappedPayloads);
    }

    @Override
    public ItemViewFinder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    @Override
    public void onViewRecycled(ItemViewFinder holder) {
        releaseViewHolder(holder);
    }

    /**
     * A null items list goes through partitionItems and yields two empty lists, so the adapter
     * starts empty rather than failing.
     */
    public MultiTypeAdapter(ItemFactory typeResolver, List<Object> items) {
        ItemFactory wrappedResolver = (ItemFactory) ZeusTransformUtils.wrapperContextForParams(typeResolver, ItemFactory.class, "com.byted.dpsdksp");
        List wrappedItems = (List) ZeusTransformUtils.wrapperContextForParams(items, List.class, "com.byted.dpsdksp");
        this.items = new ArrayList<>();
        this.typeResolver = wrappedResolver;
        ListPair pair = this.partitionItems(wrappedItems);
        this.items.addAll(pair.items);
        this.itemTypeList = new ItemList(pair.types);
    }

    public MultiTypeAdapter(ItemFactory typeResolver) {
        // Passes a null list, which the main constructor turns into an empty adapter.
        this((ItemFactory) ZeusTransformUtils.wrapperContextForParams(typeResolver, ItemFactory.class, "com.byted.dpsdksp"), (List) null);
    }

    public void setItemEventListener(OnItemEventListener listener) {
        this.itemEventListener = (OnItemEventListener) ZeusTransformUtils.wrapperContextForParams(listener, OnItemEventListener.class, "com.byted.dpsdksp");
    }

    /**
     * The view type is passed to the inflater as the layout id, so each BaseItem's getItemType
     * must be an inflatable layout.
     */
    public ItemViewFinder createItemViewHolder(ViewGroup parent, int viewType) {
        Context context = ZeusTransformUtils.getContext(parent, "com.byted.dpsdksp");
        LayoutInflater inflater = LayoutInflater.from(context);
        View itemView = ZeusTransformUtils.inflate(inflater, viewType, parent, false, "com.byted.dpsdksp");
        // Scans every BaseItem in order and gives the new view to the first one whose type
        // matches; later items of the same type are not told, and the scan costs time in
        // proportion to the item count.
        Iterator iterator = this.itemTypeList.getItems().iterator();

        while (iterator.hasNext()) {
            Object next = iterator.next();
            BaseItem type = (BaseItem) ZeusTransformUtils.preCheckCast(next, BaseItem.class, "com.byted.dpsdksp");
            if (type.getItemType() == viewType) {
                type.onViewAttached(itemView);
                break;
            }
        }
        return new ItemViewFinder(itemView);
    }

    public void bindItemViewHolder(ItemViewFinder holder, int position) {
        // An empty payload list marks a full bind rather than a partial update.
        bindItemViewHolder(holder, position, Collections.emptyList());
    }

    public void bindItemViewHolder(ItemViewFinder holder, int position, List<Object> payloads) {
        List wrappedPayloads = (List) ZeusTransformUtils.wrapperContextForParams(payloads, List.class, "com.byted.dpsdksp");
        BaseItem item = itemTypeList.getItem(position);

        // A position with no BaseItem is skipped entirely: no listeners are set and the holder is
        // not bound.
        if (item == null) {
            return;
        }

        // Listeners are reattached on every bind, replacing whatever a recycled holder carried, so
        // they always close over the current BaseItem.
        bindClickListeners(holder, item, position);

        holder.bind(item, position, wrappedPayloads);
    }

    public void bindClickListeners(final ItemViewFinder holder, final BaseItem<?> item, final int position) {
        if (holder == null) {
            return;
        }

        ((holder.itemView)).setOnClickListener((View.OnClickListener) (new BaseClickListener() {

            @Override
            public void onViewClick(View view) {
                // Reads the position at click time rather than using the bound position, because
                // rows may have moved since binding; RecyclerView.NO_POSITION is -1 and fails the
                // range check below.
                int adapterPosition = holder.getAdapterPosition();

                if (adapterPosition < items.size() && adapterPosition >= 0) {
                    Object data = items.get(adapterPosition);
                    if (itemEventListener != null)
                        itemEventListener.onItemClick(view, data, holder, adapterPosition);

                    // All three receivers run for a click in this order, and none can stop the
                    // others.
                    MultiTypeAdapter.this.onItemClick(view, data, holder, adapterPosition);
					item.onItemClick(holder, adapterPosition);
                }
            }
        }));

        ((holder.itemView)).setOnLongClickListener((View.OnLongClickListener) (new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View view) {
                int adapterPosition = holder.getAdapterPosition();
                boolean handled;
                if (adapterPosition < items.size() && adapterPosition >= 0) {
                    Object data = items.get(adapterPosition);

                    boolean result;
                    if (itemEventListener != null)
                        result = itemEventListener.onItemLongClick(view, data, holder, adapterPosition);
                    else
                        result = false;

                    // Short-circuit order matters: if the external listener returns true, the
                    // onItemLongClick hook is never called.
                    if (result || onItemLongClick(view, data, holder, adapterPosition))
                        result = true;
                    else
                        result = false;

                    // The BaseItem is asked only when both earlier receivers return false; for
                    // example listener false and hook true gives true and skips the item.
                    handled = result || item.onItemLongClick(holder, adapterPosition);
                } else {
                    handled = false;
                }

                return handled;
            }
        }));
    }

    @Override
    public int getItemViewType(int position) {
        // Unlike getItem, there is no range or null check here, so the position must already be
        // valid.
        BaseItem item = itemTypeList.getItem(position);
        return item.getItemType();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void releaseViewHolder(ItemViewFinder holder) {
        super.onViewRecycled(holder);
        holder.unbind();
    }

    /**
     * Returns the live list; changing it directly leaves itemTypeList and the RecyclerView out of
     * step.
     */
    public List<Object> getItems() {
        return items;
    }

    public Object getItem(int position) {
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }

    /**
     * Matches by equals and returns -1 when absent, which removeItem relies on.
     */
    public int indexOf(Object item) {
        return items.indexOf(item);
    }

    public void addItem(Object item) {
        insertItem(items.size(), item);
    }

    public void insertItem(int position, Object item) {
        // Valid positions run from 0 to size inclusive, where size appends; anything outside is
        // ignored without notifying.
        if (position >= 0 && position <= items.size()) {
            if (item == null) {
                return;
            }
            // An object the factory cannot map is silently dropped, so callers cannot tell from
            // this method whether it was added.
            BaseItem type = typeResolver.create(item);
            if (type == null) {
                return;
            }
            items.add(position, item);
            itemTypeList.insertItem(position, type);
            notifyItemInserted(position);
        }
    }

    public int addItems(List<Object> items) {
        List wrappedItems = (List) ZeusTransformUtils.wrapperContextForParams(items, List.class, "com.byted.dpsdksp");
        // Appends at the current end, so the return value follows insertItems.
        return insertItems(this.items.size(), wrappedItems);
    }

    public int insertItems(int position, List<Object> items) {
        List wrappedItems = (List) ZeusTransformUtils.wrapperContextForParams(items, List.class, "com.byted.dpsdksp");
        // Returns -1 for an out-of-range position, 0 for a null or empty list, otherwise the
        // number actually kept; 5 objects of which 2 have no type give 3, with a 3-row insert
        // notified.
        if (position >= 0 && position <= this.items.size()) {
            if (wrappedItems == null || wrappedItems.isEmpty()) {
                return 0;
            }
            ListPair pair = this.partitionItems(wrappedItems);
            this.items.addAll(position, pair.items);
            itemTypeList.insertItems(position, pair.types);

            this.notifyItemRangeInserted(position, pair.types.size());

            return pair.items.size();
        } else {
            return -1;
        }
    }

    public void removeItem(Object item) {
        int index = indexOf(item);
        // Only the first equal entry is removed; the range check also rejects the -1 returned when
        // the object is absent.
        if (index >= 0 && index < items.size()) {
            items.remove(index);
            itemTypeList.removeItem(index);
            notifyItemRemoved(index);
        }

    }

    public void clearItems() {
        // The size is captured before clearing so the removal notice covers the old rows.
        int size = items.size();
        items.clear();
        itemTypeList.clear();
        notifyItemRangeRemoved(0, size);
    }

    public void setItems(List<Object> items) {
        List wrappedItems = (List) ZeusTransformUtils.wrapperContextForParams(items, List.class, "com.byted.dpsdksp");
        final ListPair pair = this.partitionItems(wrappedItems);
        // An empty adapter skips diffing and does a plain range insert, and a filtered new list
        // that is empty clears everything; only when both are non-empty is DiffUtil used.
        if (this.items.isEmpty())
            this.addItems(pair.items);
        else if (pair.items.isEmpty())
            this.clearItems();
         else {
            final DiffUtil.Callback callback = new DiffUtil.Callback() {

                @Override
                public int getOldListSize() {
                    // Old-list answers come from itemTypeList, which still holds the old BaseItems
                    // because the diff is calculated before the lists are replaced.
                    return itemTypeList.size();
                }

                @Override
                public int getNewListSize() {
                    return pair.types.size();
                }

                @Override
                public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
                    BaseItem oldItem = itemTypeList.getItem(oldItemPosition);
					Object newTemp = pair.types.get(newItemPosition);
                    BaseItem newItem = (BaseItem) ZeusTransformUtils.preCheckCast(newTemp, BaseItem.class, "com.byted.dpsdksp");
                    // Identity is decided by the BaseItem pair rather than the raw data objects.
                    return oldItem != null && newItem != null ? oldItem.isSameItem(newItem) : false;
                }

                @Override
                public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
					BaseItem oldItem = itemTypeList.getItem(oldItemPosition);
					Object newTemp = pair.types.get(newItemPosition);
					BaseItem newItem = (BaseItem) ZeusTransformUtils.preCheckCast(newTemp, BaseItem.class, "com.byted.dpsdksp");
					return oldItem != null && newItem != null ? oldItem.isSameContent(newItem) : false;
                }
            };
            // Must run before the clear below; the callback reads the old content from
            // itemTypeList, and clearing first would diff against an empty list.
            final DiffUtil.DiffResult result = DiffUtil.calculateDiff(callback);
            this.items.clear();
            this.items.addAll(pair.items);

            this.itemTypeList.clear();
            this.itemTypeList.addItems(pair.types);
            // Dispatching after the swap lets RecyclerView rebind moved and changed rows from the
            // new lists.
            result.dispatchUpdatesTo(this);
        }

    }

    // 只保留能创建出对应type的数据
    private final ListPair partitionItems(List<Object> items) {
		 items = (List) ZeusTransformUtils.wrapperContextForParams(items, List.class, "com.byted.dpsdksp");
		 // Null input gives two empty lists so callers never receive null.
		 if (items == null) {
			return new ListPair((List) (new ArrayList()), (List) (new ArrayList()));
		 }
		 List<Object> newItems = new ArrayList<>();
		 List<BaseItem> types = new ArrayList<>();

        // Input order is preserved and the two output lists stay index-aligned, each kept object
        // sitting beside its BaseItem.
        for (Object item : (Iterable) items) {
            BaseItem type = typeResolver.create(item);
            if (type != null) {
                newItems.add(item);
                types.add(type);
            }
        }

        return new MultiTypeAdapter.ListPair(newItems, types);
    }

    /**
     * Empty hook for subclasses; it runs after the external listener on every click.
     */
    public void onItemClick(View itemView, Object item, ItemViewFinder holder, int position) {
    }

    public boolean onItemLongClick(View itemView, Object item, ItemViewFinder holder, int position) {
        // Returning false by default leaves a long click unconsumed so the BaseItem still gets it.
        return false;
    }

    public interface OnItemEventListener {

        void onItemClick(View itemView, Object item, ItemViewFinder holder, int position);

        /**
         * Returning true marks the long click as handled and stops the hook and the BaseItem from
         * seeing it.
         */
        boolean onItemLongClick(View itemView, Object item, ItemViewFinder holder, int position);
    }

    /**
     * Carries the filtered data and their BaseItems as two lists of equal length, matched by
     * index.
     */
    private static class ListPair {

        List<Object> items;

        List<? extends BaseItem> types;

        public ListPair(List<Object> items, List<? extends BaseItem> types) {
            super();
            this.items = (List) ZeusTransformUtils.wrapperContextForParams(items, List.class, "com.byted.dpsdksp");
            this.types = (List) ZeusTransformUtils.wrapperContextForParams(types, List.class, "com.byted.dpsdksp");
        }
    }
}
