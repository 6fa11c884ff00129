/*
 * Abstract base for load-more footer views: a RelativeLayout that must implement the
 * RefreshStateListener callbacks. Both constructors pass the context and attributes through
 * ZeusTransformUtils.wrapperContextForParams, and the one-argument form delegates with null
 * attributes.
 */
package com.bytedance.sdk.dp.host.core.view.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.bytedance.pangle.transform.ZeusTransformUtils;

/**
 * 自定义Load more view 继承该类
 *
 * @see RefreshStateListener
 */
public abstract class DPBaseLoadView extends RelativeLayout implements RefreshStateListener {

    public DPBaseLoadView(Context context) {
        this((Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class, "com.byted.dpsdksp"), null);
    }

    public DPBaseLoadView(Context context, AttributeSet attrs) {
        super((Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class, "com.byted.dpsdksp"),
                (AttributeSet) ZeusTransformUtils.wrapperContextForParams(attrs, AttributeSet.class, "com.byted.dpsdksp"));
    }
}
