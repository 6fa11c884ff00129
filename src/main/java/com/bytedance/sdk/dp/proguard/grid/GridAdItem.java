/*
 * Grid delegate for ad items: it claims any AdItem in the list and inflates a frame sized like the
 * small video cover. On each bind it asks AdManager for an ad matching its AdConfig, binds that ad
 * to the hosting Activity and puts the ad's view in the frame. setRecyclerView must be called
 * before layouts are inflated, because the RecyclerView supplies both the inflation context and
 * the width. setAdParams decides which ad is fetched, and setClickListener decides who hears ad
 * actions.
 */
package com.bytedance.sdk.dp.proguard.grid;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bytedance.pangle.transform.ZeusTransformUtils;
import com.bytedance.sdk.dp.proguard.ad.AdConfig;
import com.bytedance.sdk.dp.proguard.ad.AdManager;
import com.bytedance.sdk.dp.proguard.ad.AdModel;
import com.bytedance.sdk.dp.proguard.model.AdItem;
import com.bytedance.sdk.dp.proguard.res.R;
import com.bytedance.sdk.dp.proguard.viewholder.CommonViewHolder;
import com.bytedance.sdk.dp.proguard.viewholder.ItemViewDelegate;

class GridAdItem extends ItemViewDelegate {

    private GridAdAdapter.GridItemListener listener;
    private AdConfig adParams;
    /**
     * Protected so subclasses such as the large ad card can inflate and size their layouts against
     * it.
     */
    protected RecyclerView recyclerView;

    public void setClickListener(GridAdAdapter.GridItemListener listener) {
        this.listener = (GridAdAdapter.GridItemListener) ZeusTransformUtils.wrapperContextForParams(listener, GridAdAdapter.GridItemListener.class, "com.byted.dpsdksp");
    }

    public void setAdParams(AdConfig params) {
        this.adParams = params;
    }

    public void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    @Override
    public Object getItemLayout() {
        View view = ZeusTransformUtils.inflate(LayoutInflater.from(ZeusTransformUtils.getContext(recyclerView, "com.byted.dpsdksp")), ZeusTransformUtils.mapRes(R.layout.ttdp_item_grid_ad, "layout", "ttdp_item_grid_ad"), recyclerView, false, "com.byted.dpsdksp");
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params != null) {
            // When the RecyclerView has no width yet, the layout file's own size is kept.
            // Otherwise the width and height come from the same cover helpers the small video card
            // uses, given the same RecyclerView width.
            int recyclerViewWidth = recyclerView.getWidth();
            if (recyclerViewWidth > 0) {
                params.width = GridVideoItem.getCoverWidth(recyclerViewWidth);
                params.height = GridVideoItem.getCoverHeight(recyclerViewWidth);
            }
            view.setLayoutParams(params);
        }
        return view;
    }

    @Override
    public boolean isForItem(Object item, int position) {
        return ZeusTransformUtils.instanceOf(item, AdItem.class);
    }

    @Override
    public void convert(CommonViewHolder holder, Object o, final int position) {
        final FrameLayout frameLayout = (FrameLayout) ZeusTransformUtils.preCheckCast(holder.findView(ZeusTransformUtils.mapRes(R.id.ttdp_grid_item_ad_frame, "id", "ttdp_grid_item_ad_frame")), FrameLayout.class, "com.byted.dpsdksp");
        // The frame is cleared first, so a recycled holder never keeps the ad view it showed
        // before.
        frameLayout.removeAllViews();
        // The bound item o is not read; the ad comes from AdManager for the stored adParams, and
        // when none is returned the frame stays empty.
        AdModel adModel = AdManager.getInstance().getAd(adParams);
        if (adModel == null) {
            return;
        }
        // Binding happens before the view is attached, and bindAd returns without binding if no
        // Activity can be found.
        bindAd(holder, adModel, position);
        View adView = adModel.getAdView();
        if (adView != null) {
            frameLayout.removeAllViews();
            ViewGroup.LayoutParams param = adView.getLayoutParams();
            FrameLayout.LayoutParams params = null;
            // The ad view's own layout params are copied when present, otherwise it wraps its
            // content; in both cases it is centered in the frame.
            if (param == null) {
                params = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            } else {
                params = new FrameLayout.LayoutParams(param);
            }

            params.gravity = Gravity.CENTER;
            frameLayout.addView(adView, params);
        }
    }

    /**
     * 绑定广告
     */
    private void bindAd(CommonViewHolder holder, AdModel adModel, final int position) {
        AdModel model = (AdModel) ZeusTransformUtils.wrapperContextForParams(adModel, AdModel.class, "com.byted.dpsdksp");
        if (model == null || holder == null) {
            return;
        }
        Activity activity = null;
        if (holder.getRootView() != null && ZeusTransformUtils.instanceOf(ZeusTransformUtils.getContext(holder.getRootView(), "com.byted.dpsdksp"), Activity.class)) {
            activity = (Activity) ZeusTransformUtils.preCheckCast(ZeusTransformUtils.getContext(holder.getRootView(), "com.byted.dpsdksp"), Activity.class, "com.byted.dpsdksp");
        }
        if (activity == null && recyclerView != null && ZeusTransformUtils.getContext(recyclerView, "com.byted.dpsdksp") != null && ZeusTransformUtils.instanceOf(ZeusTransformUtils.getContext(recyclerView, "com.byted.dpsdksp"), Activity.class)) {
            activity = (Activity) ZeusTransformUtils.preCheckCast(ZeusTransformUtils.getContext(recyclerView, "com.byted.dpsdksp"), Activity.class, "com.byted.dpsdksp");
        }
        if (activity == null) {
            return;
        }
        model.bindActivity(activity, new AdModel.ActivityParams() {
            @Override
            public void onShow() {

            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onDismiss() {

            }

            // Any ad action is reported as an item click that carries only the position, and
            // status and error are dropped. The show, cancel and dismiss callbacks do nothing.
            @Override
            public void onAction(int status, String error) {
                if (listener != null) {
                    listener.onItemClick(null, position, null);
                }
            }
        });
    }
}
