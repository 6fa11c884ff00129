package com.bytedance.sdk.dp.host.core.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bytedance.pangle.transform.ZeusTransformUtils;
import com.bytedance.sdk.dp.proguard.cover.CoverSizer;

public class DPDrawCoverView extends ImageView {

    private CoverSizer helper;

    public DPDrawCoverView(Context context, AttributeSet attrs) {
        super((Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class, "com.byted.dpsdksp"), (AttributeSet) ZeusTransformUtils.wrapperContextForParams(attrs, AttributeSet.class, "com.byted.dpsdksp"));
        initView();
    }

    private void initView() {
        helper = new CoverSizer();
        setScaleType(ScaleType.CENTER_CROP);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The measured size comes only from CoverSizer; super.onMeasure is not called, so
        // ImageView's own sizing from the drawable is bypassed.
        int[] sizes = helper.measure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(((sizes[0])), ((sizes[1])));
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        // Every layout params object, including one set by the parent during inflation, passes
        // through the helper's adjustment before it is stored.
        super.setLayoutParams(helper.adjustLayoutParams(params));
    }

    /**
     * 设置内容尺寸，宽高均大于 0 时才生效
     *
     * @param width  宽
     * @param height 高
     */
    public void setSize(int width, int height) {
        // A zero or negative dimension leaves the previous content size and layout unchanged.
        if (width > 0 && height > 0) {
            helper.setContentSize(width, height);
            setLayoutParams(helper.adjustLayoutParams(getLayoutParams()));
            requestLayout();
        }
    }
}
