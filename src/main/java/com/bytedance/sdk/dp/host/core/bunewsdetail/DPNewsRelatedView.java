/*
 * Shows related news as a vertical list. Its rows come from a NewsRelatedAdapter built in the
 * constructor, with a thin divider between rows inset 20dp from each side. Every public method
 * forwards to that adapter. After changing the rows, setData and removeItem recompute visibility
 * from the adapter's item count: the view collapses to GONE when it has no rows and shows again
 * once rows exist.
 */
package com.bytedance.sdk.dp.host.core.bunewsdetail;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import com.bytedance.pangle.transform.ZeusTransformUtils;
import com.bytedance.sdk.dp.proguard.decoration.LinearDividerDecoration;
import com.bytedance.sdk.dp.utils.ScreenUtils;

import java.util.List;

public class DPNewsRelatedView extends RecyclerView {


    private NewsRelatedAdapter adapter;

    public DPNewsRelatedView(Context context, AttributeSet attrs) {
        // The context given to the superclass is also assigned back to the parameter, so initView
        // builds the adapter and layout manager from the same context the view holds.
        super(context = (Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class, "com.byted.dpsdksp"), (AttributeSet) ZeusTransformUtils.wrapperContextForParams(attrs, AttributeSet.class, "com.byted.dpsdksp"));
        initView(context);
    }

    private void initView(Context context) {
        context = (Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class, "com.byted.dpsdksp");
        adapter = new NewsRelatedAdapter(context);
        setLayoutManager(new LinearLayoutManager(context));

        setAdapter(adapter);
        LinearDividerDecoration divider = new LinearDividerDecoration(LinearLayoutManager.VERTICAL);
        divider.setDividerColor(Color.parseColor("#0f202225"));
        // Padding is converted from dp to pixels so the inset scales with screen density, and the
        // divider stops 20dp short of both edges.
        divider.setStartPadding(ScreenUtils.dp2px(20.0F));
        divider.setEndPadding(ScreenUtils.dp2px(20.0F));
        addItemDecoration(divider);
    }

    /**
     * Replaces the rows: the adapter is cleared before the new list is added, so consecutive calls
     * do not stack their lists.
     */
    public void setData(List news) {
        news = (List) ZeusTransformUtils.wrapperContextForParams(news, List.class, "com.byted.dpsdksp");
        if (adapter != null) {
            adapter.clearData();
            adapter.addData(news);
        }
        // hidden while there is nothing to show
        setVisibility(adapter != null && adapter.getItemCount() > 0 ? VISIBLE : GONE);
    }

    /**
     * Redraws one row only; unlike removeItem, it leaves visibility unchanged.
     */
    public void refreshItem(int position) {
        if (adapter != null) {
            adapter.refreshItem(position);
        }
    }

    public void setListener(NewsRelatedAdapter.OnRelatedItemClickListener l) {
        l = (NewsRelatedAdapter.OnRelatedItemClickListener) ZeusTransformUtils.wrapperContextForParams(l, NewsRelatedAdapter.OnRelatedItemClickListener.class, "com.byted.dpsdksp");
        if (adapter != null) {
            adapter.setListener(l);
        }
    }

    /**
     * Only passes the limit to the adapter; visibility is not recomputed here.
     */
    public void setMaxShow(int maxShow) {
        if (adapter != null) {
            adapter.setMaxShow(maxShow);
        }
    }

    public boolean hasData() {
        return adapter != null && adapter.hasData();
    }

    /** Drops the row; the view hides when none is left. */
    public void removeItem(int position) {
        if (adapter != null) {
            adapter.removeItem(position);
        }
        setVisibility(adapter != null && adapter.getItemCount() > 0 ? VISIBLE : GONE);
    }

    /** Whether the maximum set hides some rows. */
    public boolean hasMore() {
        return adapter != null && adapter.hasMore();
    }
}
