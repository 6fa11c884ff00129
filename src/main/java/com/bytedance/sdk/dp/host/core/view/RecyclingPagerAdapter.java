/*
 * Backs a ViewPager with a list of data items and reuses page views the way RecyclerView does.
 * instantiateItem takes a holder from a pool keyed by view type, or creates one through
 * onCreateViewHolder, then binds it, adds its itemView to the container and tracks it as active;
 * destroyItem detaches the view and returns the holder to the pool. Data changes edit items and
 * set stale or shifted flags on active holders before calling the base notifyDataSetChanged. The
 * ViewPager's later getItemPosition calls then either rebuild a page or move it to its new index,
 * and the View overloads forward to the ViewGroup ones.
 */
package com.bytedance.sdk.dp.host.core.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.bytedance.pangle.transform.ZeusTransformUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A PagerAdapter class similar to {@code RecyclerView.Adapter}.
 *
 * For example,
 * <ul>
 * <li>View recycling: {@link ViewHolder} same as {@code RecyclerView.ViewHolder}.
 * <li>Binding data to view: {@link ViewHolder#bindData(Object, int, View)} on creation,
 *   {@link ViewHolder#refreshBinding(boolean, Object, int, View)} and
 *   {@link #bindItemView(ViewHolder, Object, int, boolean)} on every bind.
 * <li>Operations on single item: {@link #insertItems(int, List)}, {@link #removeItem(int)}.
 * </ul>
 *
 * Note: {@link #notifyDataSetChanged()} marks all active views stale, so they are recycled into the
 * pool and rebound with new data while the ViewPager invokes
 * {@link PagerAdapter#instantiateItem(ViewGroup, int)}.
 */
public abstract class RecyclingPagerAdapter<VH extends RecyclingPagerAdapter.ViewHolder>
        extends PagerAdapter {

    private final Context context;
    private final LayoutInflater inflater;

    /**
     * Holders whose views are attached to the pager right now; only these receive stale or shifted
     * flags on data changes, and destroyItem removes each one again.
     */
    private final ArrayList<ViewHolder> activeHolders = new ArrayList<>();
    /**
     * Free holders per view type; recycleViewHolder appends and instantiateItem takes from the
     * end, so the most recently recycled holder is reused first.
     */
    private final SparseArray<ArrayList<VH>> recycledHolders = new SparseArray<>();

    /**
     * Copy-on-write, so iterating it never throws ConcurrentModificationException while it is
     * being edited; holder positions index into this list.
     */
    protected final List<Object> items = new CopyOnWriteArrayList<>();

    /**
     * Last holder passed to setPrimaryItem; null until the first call, and handed to
     * onPrimaryItemChanged as the old primary.
     */
    private VH primaryItem;

    public RecyclingPagerAdapter(Context context) {
        this.context = ZeusTransformUtils.wrapperContext((Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class, "com.byted.dpsdksp"), "com.byted.dpsdksp");
        inflater = LayoutInflater.from(this.context);
    }

    public List<Object> getData() {
        return items;
    }

    public void addData(List<Object> newItems) {
        newItems = (List<Object>) ZeusTransformUtils.wrapperContextForParams(newItems, List.class, "com.byted.dpsdksp");
        if (newItems == null || newItems.isEmpty()) {
            return;
        }

        // Emptiness is checked before adding because starting from no items means every page must
        // be built, so a full refresh is used; otherwise only the appended range is announced,
        // e.g. 5 items plus 3 gives onRangeInserted(5, 3), which shifts no holder since none sits
        // at 5 or later.
        boolean wasEmpty = items.isEmpty();
        int origSize = items.size();
        items.addAll(newItems);
        if (wasEmpty) {
            notifyDataSetChanged();     // initial or fully refresh
        } else {
            onRangeInserted(origSize, newItems.size());
        }
    }

    public void insertItems(int pos, List<Object> newObjects) {
        newObjects = (List<Object>)ZeusTransformUtils.wrapperContextForParams(newObjects, List.class, "com.byted.dpsdksp");
        if (newObjects == null || newObjects.isEmpty()) {
            return;
        }

        boolean wasEmpty = items.isEmpty();
        // pos must lie in 0..size, since List.addAll(int, Collection) throws
        // IndexOutOfBoundsException otherwise, before any notification happens.
        items.addAll(pos, newObjects);
        if (wasEmpty) {
            notifyDataSetChanged();     // initial or fully refresh
        } else {
            // Pages at or after pos shift by the inserted count, e.g. inserting 2 items at 1 moves
            // the holder at 3 to 5.
            onRangeInserted(pos, newObjects.size());
        }
    }

    public void setItems(List<Object> newObjects) {
        newObjects = (List<Object>)ZeusTransformUtils.wrapperContextForParams(newObjects, List.class, "com.byted.dpsdksp");
        // Replaces the contents in place; a null argument leaves the list empty, and the full
        // refresh marks every active page stale.
        items.clear();
        if (newObjects != null) {
            items.addAll(newObjects);
        }
        notifyDataSetChanged();
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    public Object removeItem(int pos) {
        // Out-of-range positions return null without notifying; a valid removal marks the page at
        // pos stale and shifts later pages down by one.
        if (pos < 0 || pos >= items.size()) {
            return null;
        }
        Object removed = items.remove(pos);
        onItemRemoved(pos);
        return removed;
    }

    public Object getItemData(int position) {
        if (items.isEmpty() || position < 0 || position >= items.size()) {
            return null;
        }
        return items.get(position);
    }

    public final void startUpdate(View container) {
        startUpdate((ViewGroup)ZeusTransformUtils.preCheckCast(container, ViewGroup.class, "com.byted.dpsdksp"));
    }

    @Override
    public void startUpdate(ViewGroup container) {
    }

    @Override
    public final int getCount() {
        return items.size();
    }

    public final Object instantiateItem(View container, final int position) {
        return instantiateItem((ViewGroup)ZeusTransformUtils.preCheckCast(container, ViewGroup.class, "com.byted.dpsdksp"), position);
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        // The default view type is -1 for every position, so without an override all holders share
        // one pool.
        final int viewType = getItemViewType(position);

        ArrayList<VH> pool = recycledHolders.get(viewType);
        pool = (ArrayList<VH>)
                ZeusTransformUtils.preCheckCast(pool, ArrayList.class, "com.byted.dpsdksp");
        final VH holder;
        final boolean reposition;
        // A pooled holder already owns an itemView and ran bindData when it was created, so it is
        // only rebound with reposition true; a new holder gets its view built and bindData called
        // once before the shared bind below.
        if (pool != null && !pool.isEmpty()) {
            // get a holder from pool to composite an item
            holder = (VH)ZeusTransformUtils.preCheckCast(pool.remove(pool.size() - 1), ViewHolder.class, "com.byted.dpsdksp");
            holder.viewType = viewType;
            reposition = true;
        } else {
            // first creation
            holder = obtainViewHolder(container, viewType, position);

            // getLayoutOrView may return a ready View or an Integer layout resource; the resource
            // is inflated against container with attachToRoot false, so it gets the pager's layout
            // params while the addView below does the attaching.
            final Object layoutOrView = holder.getLayoutOrView();
            if (ZeusTransformUtils.instanceOf(layoutOrView, View.class)) {
                holder.itemView = (View) ZeusTransformUtils.preCheckCast(layoutOrView, View.class, "com.byted.dpsdksp");
            } else {
                int resID = (Integer) ZeusTransformUtils.preCheckCast(layoutOrView, Integer.class, "com.byted.dpsdksp");
                holder.itemView = ZeusTransformUtils.inflate(inflater, resID, container, false, "com.byted.dpsdksp");
            }

            holder.bindData(items.get(position), position, holder.itemView);

            reposition = false;
        }
        // The tag lets code holding only the page view reach its holder; recycleViewHolder and
        // releaseViews clear it again.
        holder.itemView.setTag(holder);
        bindViewHolder(holder, position, reposition);

        // A view still attached to another parent must be detached first, because addView throws
        // IllegalStateException for a child that already has a parent.
        final ViewParent vp = holder.itemView.getParent();
        if (vp != null) {
            ((ViewGroup) ZeusTransformUtils.preCheckCast(vp, ViewGroup.class, "com.byted.dpsdksp")).removeView(holder.itemView);
        }

        container.addView(holder.itemView);
        activeHolders.add(holder);

        // The holder itself is the page key that the ViewPager passes back to isViewFromObject,
        // getItemPosition, setPrimaryItem and destroyItem.
        return holder;
    }

    public final void destroyItem(View container, int position, Object object) {
        destroyItem((ViewGroup)ZeusTransformUtils.preCheckCast(container, ViewGroup.class, "com.byted.dpsdksp"), position, object);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Objects this adapter did not make are ignored, leaving both the container and the pools
        // unchanged.
        if (!ZeusTransformUtils.instanceOf(object, ViewHolder.class)) {
            // not an item created by this adapter
            return;
        }
        final ViewHolder holder = (ViewHolder)ZeusTransformUtils.preCheckCast(object, ViewHolder.class, "com.byted.dpsdksp");
        container.removeView(holder.itemView);
        activeHolders.remove(holder);
        // Removed from the active list before pooling, so later data changes no longer flag this
        // holder.
        recycleViewHolder((VH)holder);
    }

    public final void setPrimaryItem(View container, int position, Object object) {
        setPrimaryItem((ViewGroup)
                ZeusTransformUtils.preCheckCast(container, ViewGroup.class, "com.byted.dpsdksp"), position, object);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int itemIndex, Object object) {
        if (!ZeusTransformUtils.instanceOf(object, ViewHolder.class)) {
            return;
        }
        final VH oldViewHolder = primaryItem;
        // Identity check: the callback fires only when a different holder becomes primary, and on
        // the first call oldViewHolder is null.
        if (oldViewHolder == object) {
            return;
        }
        primaryItem = (VH)ZeusTransformUtils.preCheckCast(object, ViewHolder.class, "com.byted.dpsdksp");
        onPrimaryItemChanged(oldViewHolder, primaryItem);
    }

    public final void finishUpdate(View container) {
        finishUpdate((ViewGroup)ZeusTransformUtils.preCheckCast(container, ViewGroup.class, "com.byted.dpsdksp"));
    }

    @Override
    public void finishUpdate(ViewGroup container) {
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // A page view matches its key only when it is that holder's exact itemView.
        return ZeusTransformUtils.instanceOf(object, ViewHolder.class) &&
                view == ((ViewHolder)ZeusTransformUtils.preCheckCast(object, ViewHolder.class, "com.byted.dpsdksp")).itemView;
    }

    @Override
    public int getItemPosition(Object object) {
        if (!ZeusTransformUtils.instanceOf(object, ViewHolder.class)) {
            return POSITION_NONE;
        }
        final ViewHolder holder = (ViewHolder)ZeusTransformUtils.preCheckCast(object, ViewHolder.class, "com.byted.dpsdksp");
        // Stale pages answer POSITION_NONE, so the ViewPager destroys them (pooling the holder)
        // and instantiates that position again; shifted pages report their updated index, and all
        // others keep their place.
        if (holder.stale) {
            return POSITION_NONE;
        }
        return holder.shifted ? holder.position : POSITION_UNCHANGED;
    }

    public int getItemViewType(int position) {
        return -1;
    }

    public abstract VH onCreateViewHolder(ViewGroup parent, int viewType, int position);

    public abstract void bindItemView(VH holder, Object item, int position, boolean reposition);

    public void onViewHolderRecycled(VH holder) {
    }

    public void onPrimaryItemChanged(VH oldPrimary, VH newPrimary) {
    }

    @Override
    public final void notifyDataSetChanged() {
        // Flags are only set here; the recycle and rebind happen when the base notification makes
        // the ViewPager call getItemPosition for each page.
        for (Object holderObj : activeHolders) {
            ViewHolder holder = (ViewHolder) ZeusTransformUtils.preCheckCast(holderObj, ViewHolder.class, "com.byted.dpsdksp");
            if (holder == null) {
                continue;
            }
            holder.stale = true;
        }
        super.notifyDataSetChanged();
    }

    public final void onRangeInserted(int startPosition, int itemCount) {
        if (itemCount <= 0) {
            return;
        }
        for (Object holderObj : activeHolders) {
            ViewHolder holder = (ViewHolder) ZeusTransformUtils.preCheckCast(holderObj, ViewHolder.class, "com.byted.dpsdksp");
            if (holder == null) {
                continue;
            }
            // Holders at or after the insertion point move up; e.g. onRangeInserted(2, 3) turns
            // position 4 into 7 and leaves position 1 unchanged.
            if (holder.position >= startPosition) {
                holder.position += itemCount;
                holder.shifted = true;
            }
        }
        super.notifyDataSetChanged();
    }

    public final void onItemRemoved(int startPosition) {
        onRangeRemoved(startPosition, 1);
    }

    public final void onRangeRemoved(int startPosition, int itemCount) {
        if (itemCount <= 0) {
            return;
        }

        // end is exclusive: for onRangeRemoved(2, 2), holders at 2 and 3 become stale, one at 6
        // becomes 4, and those below 2 stay as they are.
        int end = startPosition + itemCount;
        for (Object holderObj : activeHolders) {
            ViewHolder holder = (ViewHolder) ZeusTransformUtils.preCheckCast(holderObj, ViewHolder.class, "com.byted.dpsdksp");
            if (holder == null) {
                continue;
            }
            if (holder.position >= startPosition && holder.position < end) {
                holder.stale = true;
            } else if (holder.position >= end) {
                holder.position -= itemCount;
                holder.shifted = true;
            }
        }

        super.notifyDataSetChanged();
    }

    /**
     * Creates the holder through the subclass, then stamps position and view type so
     * getItemPosition and recycling can read them.
     */
    public final VH obtainViewHolder(ViewGroup parent, int viewType, int position) {
        VH holder = onCreateViewHolder(parent, viewType, position);
        holder.position = position;
        holder.viewType = viewType;
        return holder;
    }

    /**
     * Clearing stale and shifted makes the holder report POSITION_UNCHANGED until the next data
     * change; refreshBinding runs before bindItemView, both with the item at position, which must
     * be in range.
     */
    public final void bindViewHolder(VH holder, int position, boolean reposition) {
        holder.position = position;
        holder.stale = false;
        holder.shifted = false;
        holder.refreshBinding(reposition, items.get(position), position, holder.itemView);
        bindItemView(holder, items.get(position), position, reposition);
    }

    private void recycleViewHolder(VH holder) {
        // The view type is read before it is reset to -1 because it picks the pool; get with a
        // default creates the pool on first use, and put stores it back.
        final int viewType = holder.viewType;
        holder.viewType = -1;
        holder.position = -1;
        holder.stale = false;
        holder.shifted = false;
        if (holder.itemView != null) {
            holder.itemView.setTag(null);
        }

        ArrayList<VH> pool = (ArrayList<VH>) ZeusTransformUtils.preCheckCast(
                recycledHolders.get(viewType, new ArrayList<VH>()), ArrayList.class, "com.byted.dpsdksp");
        pool.add(holder);
        recycledHolders.put(viewType, pool);
        // onRecycle runs after the holder is already in the pool, followed by the subclass hook.
        holder.onRecycle();
        onViewHolderRecycled(holder);
    }

    /**
     * Clears the tag on every child of container and calls onRecycle on each active holder,
     * swallowing any Throwable; holders stay in the active list and the pools are left as they
     * are.
     */
    public void releaseViews(ViewGroup container) {
        if (container != null) {
            int count = container.getChildCount();
            for (int i = 0; i < count; i++) {
                try {
                    final View view = container.getChildAt(i);
                    if (view != null) {
                        view.setTag(null);
                    }
                } catch (Throwable e) {
                }
            }
        }

        try {
            if (!activeHolders.isEmpty()) {
                for (Object activeHolder : activeHolders) {
                    ViewHolder holder = (ViewHolder) ZeusTransformUtils.preCheckCast(activeHolder, ViewHolder.class, "com.byted.dpsdksp");
                    if (holder != null) {
                        holder.onRecycle();
                    }
                }
            }
        } catch (Throwable e) {
        }
    }


    /**
     * The state fields are package-private and written by the adapter: position and viewType are
     * -1 while the holder sits in a pool, and stale and shifted are the flags getItemPosition
     * reads.
     */
    public abstract static class ViewHolder<DT> {

        int viewType = -1;
        int position = -1;
        View itemView;
        boolean stale = false;
        boolean shifted = false;

        public final int getPosition() {
            return position;
        }

        public abstract Object getLayoutOrView();

        public abstract void bindData(DT bindData, int position, View parent);

        public abstract void refreshBinding(boolean reposition, DT bindData, int position, View parent);

        public abstract void onRecycle();


        public final View getItemView() {
            return this.itemView;
        }

        /**
         * Returns null while no itemView is set; the result is cast unchecked to the caller's
         * type.
         */
        public final <T extends View> T findView(int resId) {
            return this.itemView == null ? null : (T)this.itemView.findViewById(resId);
        }
    }
}
