/*
 * Shows a tip line with an optional button, inflated from a layout resource, and reports clicks
 * through OnTipClickListener. A click anywhere on the view goes to onTipClick, and a click on the
 * button goes to onButtonClick; setTexts and setButtonVisible only change what is shown. Both
 * handlers read the listener field at click time, so setListener may be called at any point after
 * construction, and a null listener just drops clicks.
 */
package com.bytedance.sdk.dp.host.core.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bytedance.pangle.transform.ZeusTransformUtils;

public class DPDrawFollowTip1 extends LinearLayout {

    private TextView tipText;
    private TextView buttonText;
    private View button;

    private OnTipClickListener listener;

    public DPDrawFollowTip1(Context context, AttributeSet attrs) {
        super((Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class, "com.byted.dpsdksp"), (AttributeSet) ZeusTransformUtils.wrapperContextForParams(attrs, AttributeSet.class, "com.byted.dpsdksp"));
        initView((Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class, "com.byted.dpsdksp"));
    }

    private void initView(Context context) {
        Context wrapperContext = (Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class, "com.byted.dpsdksp");
        setClickable(true);
        setFocusable(true);
        inflate(wrapperContext, ZeusTransformUtils.mapRes(com.bytedance.sdk.dp.proguard.res.R.layout.ttdp_view_draw_follow_tip1, "layout", "ttdp_view_draw_follow_tip1"), this);
        // super is called because this class's own setOnClickListener installs nothing; this is
        // the only whole-view click handler.
        super.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onTipClick(v);
                }
            }
        });

        // These lookups must follow inflate, since the ids live in the inflated layout.
        tipText = (TextView) ZeusTransformUtils.preCheckCast(findViewById(ZeusTransformUtils.mapRes(com.bytedance.sdk.dp.proguard.res.R.id.ttdp_draw_follow_tip1_tip, "id", "ttdp_draw_follow_tip1_tip")), TextView.class, "com.byted.dpsdksp");
        buttonText = (TextView) ZeusTransformUtils.preCheckCast(findViewById(ZeusTransformUtils.mapRes(com.bytedance.sdk.dp.proguard.res.R.id.ttdp_draw_follow_tip1_btn_text, "id", "ttdp_draw_follow_tip1_btn_text")), TextView.class, "com.byted.dpsdksp");
        button = findViewById(ZeusTransformUtils.mapRes(com.bytedance.sdk.dp.proguard.res.R.id.ttdp_draw_follow_tip1_btn, "id", "ttdp_draw_follow_tip1_btn"));
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onButtonClick(v);
                }
            }
        });
    }

    public void setTexts(String tip, String button) {
        tipText.setText(tip);
        buttonText.setText(button);
    }

    public void setButtonVisible(boolean visible) {
        // GONE rather than INVISIBLE, so the hidden button gives up its space in the row.
        button.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setListener(OnTipClickListener listener) {
        this.listener = (OnTipClickListener) ZeusTransformUtils.wrapperContextForParams(listener, OnTipClickListener.class, "com.byted.dpsdksp");
    }

    // 外部设置的点击监听被忽略，点击统一通过 OnTipClickListener 回调
    @Override
    public void setOnClickListener(OnClickListener listener) {
        // The wrapped listener is only held in a local variable and then dropped, so outside calls
        // leave the handler set in initView in place.
        OnClickListener wrappedListener = (OnClickListener) ZeusTransformUtils.wrapperContextForParams(listener, OnClickListener.class, "com.byted.dpsdksp");
    }

    public interface OnTipClickListener {
        void onTipClick(View v);

        void onButtonClick(View v);
    }
}
