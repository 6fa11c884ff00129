package com.bytedance.sdk.dp.proguard.userfavorite;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bytedance.pangle.transform.ZeusTransformUtils;
import com.bytedance.sdk.dp.DPWidgetUserProfileParam;
import com.bytedance.sdk.dp.host.core.buhomepage.viewmodel.DPHomePageViewModel;
import com.bytedance.sdk.dp.proguard.res.R;
import com.bytedance.sdk.dp.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the adapters of the home page's lists (liked videos, followed authors). Rows: the items,
 * then one footer row (end of list, loading, or the list's own hint), which subclasses fill in
 * {@link #bindFooter}. While there are no items, a header row takes their place: the empty
 * state of the page type, with an entry to go and watch videos ({@link #setOnWatchVideoClickListener}).
 * In the home page ({@link #markEmbedded()}) the empty state has a fixed height, as the list sits in
 * a scrolling page; alone, it fills the list.
 */
public abstract class BaseListAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_HEADER = -1;
    private static final int TYPE_FOOTER = -2;
    private static final int EMBEDDED_HEADER_HEIGHT_DP = 300;

    protected final List<T> items = new ArrayList<>();
    protected final DPHomePageViewModel viewModel;
    private final DPWidgetUserProfileParam.PageType pageType;
    private View.OnClickListener watchVideoListener;
    private boolean embedded;

    public BaseListAdapter(DPHomePageViewModel viewModel, DPWidgetUserProfileParam.PageType pageType) {
        this.viewModel = viewModel;
        this.pageType = pageType;
    }

    public abstract RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType);

    public abstract void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position);

    /**
     * Shows the empty state; subclasses may change it after calling through.
     */
    public void bindHeader(HeaderViewHolder holder) {
        holder.hintText.setText(pageType == DPWidgetUserProfileParam.PageType.USER_FOCUS_PAGE
                ? ZeusTransformUtils.mapRes(R.string.ttdp_home_page_focus_empty, "string", "ttdp_home_page_focus_empty")
                : ZeusTransformUtils.mapRes(R.string.ttdp_home_page_favorite_empty, "string",
                "ttdp_home_page_favorite_empty"));
    }

    public void bindFooter(FooterViewHolder holder) {
    }

    /**
     * Appends the items (null adds nothing).
     */
    public void updateItems(List<T> newItems) {
        if (newItems == null || newItems.isEmpty()) {
            notifyItemChanged(getItemCount() - 1);
            return;
        }
        boolean wasEmpty = items.isEmpty();
        int start = items.size();
        items.addAll(newItems);
        if (wasEmpty) {
            notifyDataSetChanged();
        } else {
            notifyItemRangeInserted(start, newItems.size());
            notifyItemChanged(getItemCount() - 1);
        }
    }

    /**
     * Puts the item first.
     */
    public void addItem(T item) {
        if (item == null) {
            return;
        }
        boolean wasEmpty = items.isEmpty();
        items.add(0, item);
        if (wasEmpty) {
            notifyDataSetChanged();
        } else {
            notifyItemInserted(0);
        }
    }

    public void removeItem(int index) {
        if (index < 0 || index >= items.size()) {
            return;
        }
        items.remove(index);
        if (items.isEmpty()) {
            notifyDataSetChanged();
        } else {
            notifyItemRemoved(index);
        }
    }

    /**
     * The item at the adapter position; null for the header and footer rows.
     */
    public T getItem(int position) {
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }

    public List<T> getDataList() {
        return items;
    }

    public boolean isDataEmpty() {
        return items.isEmpty();
    }

    public void setOnWatchVideoClickListener(View.OnClickListener listener) {
        this.watchVideoListener = listener;
    }

    public void markEmbedded() {
        this.embedded = true;
    }

    @Override
    public int getItemCount() {
        return (items.isEmpty() ? 1 : items.size()) + 1;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == getItemCount() - 1) {
            return TYPE_FOOTER;
        }
        return items.isEmpty() ? TYPE_HEADER : getItemType(position);
    }

    /**
     * The view type of the item at position; 0 unless a subclass has several.
     */
    protected int getItemType(int position) {
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(ZeusTransformUtils.getContext(parent, "com.byted.dpsdksp"));
        if (viewType == TYPE_HEADER) {
            View view = ZeusTransformUtils.inflate(inflater, ZeusTransformUtils.mapRes(R.layout.ttdp_item_home_page_header,
                    "layout", "ttdp_item_home_page_header"), parent, false, "com.byted.dpsdksp");
            return new HeaderViewHolder(view);
        }
        if (viewType == TYPE_FOOTER) {
            View view = ZeusTransformUtils.inflate(inflater, ZeusTransformUtils.mapRes(R.layout.ttdp_item_home_page_footer,
                    "layout", "ttdp_item_home_page_footer"), parent, false, "com.byted.dpsdksp");
            return new FooterViewHolder(view);
        }
        return onCreateItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof HeaderViewHolder) {
            HeaderViewHolder header = (HeaderViewHolder) holder;
            ViewGroup.LayoutParams lp = header.itemView.getLayoutParams();
            lp.height = embedded ? ScreenUtils.dp2px(EMBEDDED_HEADER_HEIGHT_DP) : ViewGroup.LayoutParams.MATCH_PARENT;
            header.itemView.setLayoutParams(lp);
            header.drawEntryView.setOnClickListener(watchVideoListener);
            bindHeader(header);
        } else if (holder instanceof FooterViewHolder) {
            FooterViewHolder footer = (FooterViewHolder) holder;
            footer.actionIcon.setOnClickListener(watchVideoListener);
            bindFooter(footer);
        } else {
            onBindItemViewHolder(holder, position);
        }
    }

    /**
     * The empty state row: its hint and the entry to watch videos.
     */
    public static class HeaderViewHolder extends RecyclerView.ViewHolder {
        public final TextView hintText;
        public final TextView drawEntryView;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            hintText = (TextView) itemView.findViewById(ZeusTransformUtils.mapRes(R.id.ttdp_home_page_header_hint,
                    "id", "ttdp_home_page_header_hint"));
            drawEntryView = (TextView) itemView.findViewById(ZeusTransformUtils.mapRes(R.id.ttdp_home_page_header_entry,
                    "id", "ttdp_home_page_header_entry"));
        }
    }

    /**
     * The last row: a hint text and an action icon beside it (going to watch videos).
     */
    public static class FooterViewHolder extends RecyclerView.ViewHolder {
        public final TextView hintText;
        public final ImageView actionIcon;

        public FooterViewHolder(View itemView) {
            super(itemView);
            hintText = (TextView) itemView.findViewById(ZeusTransformUtils.mapRes(R.id.ttdp_home_page_footer_hint,
                    "id", "ttdp_home_page_footer_hint"));
            actionIcon = (ImageView) itemView.findViewById(ZeusTransformUtils.mapRes(R.id.ttdp_home_page_footer_icon,
                    "id", "ttdp_home_page_footer_icon"));
        }
    }
}
