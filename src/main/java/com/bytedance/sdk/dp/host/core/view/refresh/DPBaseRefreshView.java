/*
 * Abstract base for pull-to-refresh header views, which must implement the RefreshStateListener
 * callbacks plus showSecondFloor and hideHeader. The constructors wrap context and attributes as
 * DPBaseLoadView does, and the single-argument one passes null attributes.
 */
package com.bytedance.sdk.dp.host.core.view.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.bytedance.pangle.transform.ZeusTransformUtils;

/**
 * 自定义刷新 header view 继承该类
 *
 * @see RefreshStateListener
 */
public abstract class DPBaseRefreshView extends RelativeLayout implements RefreshStateListener {

    public DPBaseRefreshView(Context context) {
        this((Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class, "com.byted.dpsdksp"), null);
    }

    public DPBaseRefreshView(Context context, AttributeSet attrs) {
        super((Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class, "com.byted.dpsdksp"),
                (AttributeSet) ZeusTransformUtils.wrapperContextForParams(attrs, AttributeSet.class, "com.byted.dpsdksp"));
    }

    /**
     * show second floor
     */
    public abstract void showSecondFloor();

    /**
     * The headers here either hide their container or do nothing.
     */
    public abstract void hideHeader();
}
