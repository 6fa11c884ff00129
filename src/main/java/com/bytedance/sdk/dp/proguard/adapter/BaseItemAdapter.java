/*
 * Base RecyclerView adapter that keeps a flat list of items and hands view-type choice, layout,
 * binding and click handling to ItemViewDelegate objects held by an ItemViewDelegateManager.
 * getItemViewType asks the manager which delegate claims an item, onCreateViewHolder builds a
 * CommonViewHolder from that delegate's layout and wires its click listeners, and onBindViewHolder
 * lets the manager bind the item. Each item mutator changes the list first and then sends the
 * matching RecyclerView change notice. Clicks go to an optional OnItemListener, the subclass
 * hooks, the delegate and the holder, in that order.
 */
package com.bytedance.sdk.dp.proguard.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.pangle.transform.ZeusTransformUtils;
import com.bytedance.sdk.dp.proguard.listener.BaseClickListener;
import com.bytedance.sdk.dp.proguard.viewholder.CommonViewHolder;
import com.bytedance.sdk.dp.proguard.viewholder.ItemViewDelegate;
import com.bytedance.sdk.dp.proguard.viewholder.ItemViewDelegateManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Item 适配器基类
 */
public abstract class BaseItemAdapter extends RecyclerView.Adapter<CommonViewHolder> {
    protected Context context;

    /**
     * Backing list for every position; getItems returns this same list, so changes made through it
     * send no change notice.
     */
    private List<Object> items = new ArrayList<>();
    private ItemViewDelegateManager delegateManager;
    private OnItemListener listener;

    /**
     * Registers no delegates, so registerDelegates must be called before the list is shown,
     * otherwise createItemViewHolder finds no delegate for any view type.
     */
    public BaseItemAdapter() {
        delegateManager = new ItemViewDelegateManager();
    }


    public BaseItemAdapter(Context context) {
        context = (Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class, "com.byted.dpsdksp");
        this.context = ZeusTransformUtils.wrapperContext(context, "com.byted.dpsdksp");
        delegateManager = new ItemViewDelegateManager();
        // getItemDelegates runs inside the base constructor, so a subclass override runs before
        // the subclass's own field initializers have run.
        delegateManager.addDelegates(getItemDelegates());
    }

    @Override
    public int getItemViewType(int position) {
        // Throws for an out-of-range position, unlike getItem; gives -1 when no delegate claims
        // the item.
        return delegateManager.getViewType(items.get(position), position);
    }

    @Override
    public CommonViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    public CommonViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        // -1 from getViewType means no delegate matched, and it falls back to type 1, the first
        // delegate added by addDelegates.
        if (viewType == -1) {
            viewType = 1;
        }
        Object layout = delegateManager.getDelegate(viewType).getItemLayout();
        CommonViewHolder holder;
        // The delegate's layout is either a ready View or a layout resource id
        if (ZeusTransformUtils.instanceOf(layout, View.class)) {
            holder = CommonViewHolder.create(context,
                    (View) ZeusTransformUtils.preCheckCast(layout, View.class, "com.byted.dpsdksp"));
        } else {
            holder = CommonViewHolder.create(context, parent,
                    (Integer) ZeusTransformUtils.preCheckCast(layout, Integer.class, "com.byted.dpsdksp"));
        }
        setupClickListeners(parent, holder, viewType);
        return holder;
    }

    @Override
    public void onBindViewHolder(CommonViewHolder holder, int position) {
        bindItem(holder, position);
    }

    public void bindItem(CommonViewHolder holder, int position) {
        dispatchBind(holder, items.get(position), position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public List<Object> getItems() {
        return items;
    }

    public Object getItem(int position) {
        if (position >= 0 && position < items.size()) {
            return items.get(position);
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    public void registerDelegates(List<ItemViewDelegate> delegates) {
        delegates = (List<ItemViewDelegate>) ZeusTransformUtils.wrapperContextForParams(delegates, List.class,
                "com.byted.dpsdksp");
        delegateManager.addDelegates(delegates);
    }

    private void dispatchBind(CommonViewHolder holder, Object item, int position) {
        delegateManager.convert(holder, item, position);
    }

    @SuppressWarnings("unchecked")
    public void addItems(List<Object> data) {
        data = (List<Object>) ZeusTransformUtils.wrapperContextForParams(data, List.class, "com.byted.dpsdksp");
        // Null or empty input returns early so no empty range is announced.
        if (data == null || data.size() == 0) {
            return;
        }
        items.addAll(data);
        // The inserted range starts at the old size: with 3 items and 2 added, the size becomes 5
        // and positions 3 and 4 are reported.
        notifyItemRangeInserted(items.size() - data.size(), data.size());
    }

    public void insert(int position, Object item) {
        items.add(position, item);
        notifyItemInserted(position);
    }

    public void removeItem(int position) {
        items.remove(position);
        notifyItemRemoved(position);
        // Items after the removed one shift down and must be rebound: removing position 1 of 5
        // leaves 4 and marks positions 1 to 3 changed, while removing the last item skips this
        // because position then equals the new size.
        if (position != items.size()) {
            notifyItemRangeChanged(position, items.size() - position);
        }
    }

    public void clearItems() {
        items.clear();
        notifyDataSetChanged();
    }

    /**
     * Delegates listed here get view types 1, 2, 3 and so on in list order, as numbered by
     * addDelegates.
     */
    public abstract List<ItemViewDelegate> getItemDelegates();

    /**
     * 处理点击事件
     */
    public void setupClickListeners(final ViewGroup parent, final CommonViewHolder holder, int viewType) {
        // Subclasses can turn off both the click and the long-click listener for a view type by
        // overriding isItemClickable.
        if (!isItemClickable(viewType)) {
            return;
        }
        if (holder == null) {
            return;
        }
        final ItemViewDelegate delegate = delegateManager.getDelegate(viewType);
        holder.getRootView().setOnClickListener(new BaseClickListener() {
            @Override
            public void onViewClick(View view) {
                // The position is read at click time, not at creation, because holders are reused;
                // it can be -1 or stale after removals, hence the range check.
                int position = holder.getAdapterPosition();
                if (position >= items.size() || position < 0) {
                    return;
                }
                Object data = items.get(position);
                // Every handler runs in turn, the external listener, the subclass hook, the
                // delegate and then the holder, and none can stop the later ones.
                if (listener != null) {
                    listener.onItemClicked(view, data, holder, position);
                }
                onItemClicked(view, data, holder, position);
                delegate.onClick2(holder, data, position);
                holder.onItemClick(position, data);

            }
        });
        holder.getRootView().setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                int position = holder.getAdapterPosition();
                if (position >= items.size() || position < 0) {
                    return false;
                }
                Object data = items.get(position);
                // Long clicks short-circuit: the first handler returning true consumes the event
                // and skips the rest; if all return false the platform treats the long click as
                // unhandled.
                boolean consume = listener != null && listener.onItemLongClicked(v, data, holder, position);
                return (consume || onItemLongClicked(v, data, holder, position)
                        || delegate.onLongClick2(holder, data, position)
                        || holder.onItemLongClick(position, data));
            }
        });
    }

    /**
     * Item 点击事件
     */
    public void onItemClicked(View view, Object data, CommonViewHolder holder, int position) {
    }

    /**
     * Item 长按事件
     */
    public boolean onItemLongClicked(View view, Object data, CommonViewHolder holder, int position) {
        return false;
    }

    public boolean isItemClickable(int viewType) {
        return true;
    }

    /**
     * Only one listener is kept, and a later call replaces the earlier one.
     */
    public void setOnItemListener(OnItemListener listener) {
        this.listener = (OnItemListener) ZeusTransformUtils.wrapperContextForParams(listener, OnItemListener.class,
                "com.byted.dpsdksp");
    }

    /**
     * External callbacks that run before the adapter's own hooks; onItemLongClicked returning true
     * consumes the long click and skips every later handler.
     */
    public interface OnItemListener {
        void onItemClicked(View view, Object data, CommonViewHolder holder, int position);

        boolean onItemLongClicked(View view, Object data, CommonViewHolder holder, int position);
    }

}
