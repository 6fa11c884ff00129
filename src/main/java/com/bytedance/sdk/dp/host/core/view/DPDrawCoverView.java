package com.bytedance.sdk.dp.host.core.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bytedance.pangle.transform.ZeusTransformUtils;
import com.bytedance.sdk.dp.proguard.layout.MeasureHelper;

public class DPDrawCoverView extends ImageView {

    private MeasureHelper helper;

    public DPDrawCoverView(Context context, AttributeSet attrs) {
        super((Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class, "com.byted.dpsdksp"), (AttributeSet) ZeusTransformUtils.wrapperContextForParams(attrs, AttributeSet.class, "com.byted.dpsdksp"));
        initView();
    }

    private void initView() {
        helper = new MeasureHelper();
        setScaleType(ScaleType.CENTER_CROP);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The measured size comes only from MeasureHelper, as the video's does; super.onMeasure is
        // not called, so ImageView's own sizing from the drawable is bypassed.
        int[] sizes = helper.measureVideo(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(((sizes[0])), ((sizes[1])));
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        // Every layout params object, including one set by the parent during inflation, passes
        // through the helper's adjustment before it is stored.
        super.setLayoutParams(helper.adjustLayoutGravity(params));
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
            helper.setVideoSize(width, height);
            setLayoutParams(helper.adjustLayoutGravity(getLayoutParams()));
            requestLayout();
        }
    }
}
