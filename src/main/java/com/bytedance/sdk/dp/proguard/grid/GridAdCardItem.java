/*
 * Ad delegate for the large card style: it inflates a card layout sized to half the RecyclerView's
 * width and rounds the frame's corners after the parent class has put the ad view in it. It relies
 * on the inherited recyclerView field being set before getItemLayout is called.
 */
package com.bytedance.sdk.dp.proguard.grid;

import android.graphics.Outline;
import android.graphics.Rect;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.FrameLayout;

import com.bytedance.pangle.transform.ZeusTransformUtils;
import com.bytedance.sdk.dp.proguard.res.R;
import com.bytedance.sdk.dp.proguard.viewholder.CommonViewHolder;
import com.bytedance.sdk.dp.utils.ScreenUtils;

/**
 * 广告item
 */

class GridAdCardItem extends GridAdItem {

    @Override
    public Object getItemLayout() {
        View view = ZeusTransformUtils.inflate(LayoutInflater.from(ZeusTransformUtils.getContext(recyclerView, "com.byted.dpsdksp")), ZeusTransformUtils.mapRes(R.layout.ttdp_item_grid_ad_card, "layout", "ttdp_item_grid_ad_card"), recyclerView, false, "com.byted.dpsdksp");

        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params != null) {
            // A width of 0, as before the RecyclerView is laid out, keeps the layout's own size.
            // Otherwise the card is half the width and its height is (width - dp2px(12)) *
            // 1.6149733 + dp2px(12). For a 1080 px RecyclerView with dp2px(12) returning 36, the
            // width is 540 and the height is 504 * 1.6149733 + 36 cast to int, which is 849.
            int recyclerViewWidth = recyclerView.getWidth();
            if (recyclerViewWidth > 0) {
                params.width = recyclerViewWidth / 2;
                float width = (params.width) - ScreenUtils.dp2px(12.0F);
                params.height = (int) (width * 1.6149733F + ScreenUtils.dp2px(12.0F));
            }
            view.setLayoutParams(params);
        }
        return view;
    }

    @Override
    public void convert(CommonViewHolder holder, final Object o, int position) {
        // The parent binds the ad into the frame first; the clipping below only shapes that frame.
        super.convert(holder, o, position);
        final FrameLayout frameLayout = (FrameLayout) ZeusTransformUtils.preCheckCast(holder.findView(ZeusTransformUtils.mapRes(R.id.ttdp_grid_item_ad_frame, "id", "ttdp_grid_item_ad_frame")), FrameLayout.class, "com.byted.dpsdksp");
        // Outline clipping needs API 21, so on older versions the corners stay square.
        if (Build.VERSION.SDK_INT >= 21) {
            frameLayout.setOutlineProvider(new ViewOutlineProvider() {
                @Override
                public void getOutline(View view, Outline outline) {
                    outline.setRoundRect(new Rect(0, 0, view.getWidth(), view.getHeight()), ScreenUtils.dp2px(6.0F));
                }
            });
            frameLayout.setClipToOutline(true);
        }
    }
}
