/*
 * Load-more footer built on DPBaseLoadView. Its constructor only wraps the context and attribute
 * set before calling super. All four pull-state callbacks have empty bodies, so pull progress,
 * coordinates, release and refreshing events change nothing in this class.
 */
package com.bytedance.sdk.dp.host.core.view.news;

import android.content.Context;
import android.util.AttributeSet;

import com.bytedance.pangle.transform.ZeusTransformUtils;
import com.bytedance.sdk.dp.host.core.view.refresh.DPBaseLoadView;

/**
 * 加载更多加载 view
 */
public class DPNewsLoadMoreView extends DPBaseLoadView {

    public DPNewsLoadMoreView(Context context, AttributeSet attrs) {
        super((Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class, "com.byted.dpsdksp"),
                (AttributeSet) ZeusTransformUtils.wrapperContextForParams(attrs, AttributeSet.class, "com.byted.dpsdksp"));
    }

    @Override
    public void onPull(float progress, float x, float y) {

    }

    @Override
    public void onPullToRefresh() {

    }

    @Override
    public void onReleaseToRefresh() {

    }

    @Override
    public void onRefreshing() {

    }
}
