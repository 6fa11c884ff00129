/*
 * Inflates a layout holding one title TextView. Two setters forward the text and its size to that
 * view when it was found, and another switches the whole row between VISIBLE and GONE.
 */
package com.bytedance.sdk.dp.host.core.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bytedance.pangle.transform.ZeusTransformUtils;
import com.bytedance.sdk.dp.proguard.res.R;

public class DPDrawRingtoneView extends LinearLayout {

    private TextView titleView;

    public DPDrawRingtoneView(Context context, AttributeSet attrs) {
        super((Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class, "com.byted.dpsdksp"), (AttributeSet) ZeusTransformUtils.wrapperContextForParams(attrs, AttributeSet.class, "com.byted.dpsdksp"));
        initView((Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class, "com.byted.dpsdksp"));
    }

    private void initView(Context context) {
        View view = inflate((Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class, "com.byted.dpsdksp"), ZeusTransformUtils.mapRes(R.layout.ttdp_icd_draw_item_ringtone_title, "layout", "ttdp_icd_draw_item_ringtone_title"), this);
        titleView = (TextView) ZeusTransformUtils.preCheckCast(view.findViewById(ZeusTransformUtils.mapRes(R.id.ttdp_title, "id", "ttdp_title")), TextView.class, "com.byted.dpsdksp");
    }

    public void setTitle(String title) {
        // Calls are ignored if the title view was not found in the inflated layout.
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    public void setTextSize(int size) {
        if (titleView != null) {
            // The single-argument TextView.setTextSize reads the value as scaled pixels (sp), not
            // raw pixels.
            titleView.setTextSize(size);
        }
    }

    public void setContentVisible(boolean visible) {
        // GONE rather than INVISIBLE, so a hidden row takes no space in its parent's layout.
        setVisibility(visible ? View.VISIBLE : View.GONE);
    }

}
