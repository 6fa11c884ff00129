/*
 * Vertical, centered container that inflates a layout holding two text views and fills them with a
 * key string and a value string through setKeyValue(). It has no state beyond the two view
 * references found once at construction.
 */
package com.bytedance.sdk.dp.host.core.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bytedance.pangle.transform.ZeusTransformUtils;
import com.bytedance.sdk.dp.proguard.res.R;

/*
    关注作者文案，根据不同的 kv 展现不同文案
 */
public class DPAuthorTipView extends LinearLayout {

    private TextView keyView;
    private TextView valueView;

    public DPAuthorTipView(Context context, AttributeSet attrs) {
        super((Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class, "com.byted.dpsdksp"), (AttributeSet) ZeusTransformUtils.wrapperContextForParams(attrs, AttributeSet.class, "com.byted.dpsdksp"));

        initView(context);
    }

    private void initView(Context context) {
        Context wrappedContext = (Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class, "com.byted.dpsdksp");
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);

        // Inflating into this view must come before the lookups, because the two text views are
        // found inside the inflated layout.
        inflate(wrappedContext, ZeusTransformUtils.mapRes(R.layout.ttdp_view_author_follow, "layout", "ttdp_view_author_follow"), this);

        keyView = (TextView) ZeusTransformUtils.preCheckCast(findViewById(ZeusTransformUtils.mapRes(R.id.ttdp_view_author_follow_key, "id", "ttdp_view_author_follow_key")), TextView.class, "com.byted.dpsdksp");
        valueView = (TextView) ZeusTransformUtils.preCheckCast(findViewById(ZeusTransformUtils.mapRes(R.id.ttdp_view_author_follow_value, "id", "ttdp_view_author_follow_value")), TextView.class, "com.byted.dpsdksp");
    }

    /**
     * Each view is set only if its reference is non-null, so one missing view does not stop the
     * other from being filled. Null strings are passed on to setText as given.
     */
    public void setKeyValue(String key, String value) {
        if (keyView != null) {
            keyView.setText(key);
        }
        if (valueView != null) {
            valueView.setText(value);
        }
    }
}
