/*
 * Shows a live-room ad card over a feed item. bindAd finds the small ad card and the enter-live
 * button inside rootView, fills the source and description text from the ad model, starts two
 * stroke animations and makes both views visible. hide collapses them again, and the two list
 * methods hand the card's views to the parent card logic. The view fields stay null until bindAd
 * runs, so hide checks for that, and the list methods return lists holding null if they are called
 * earlier.
 */
package com.bytedance.sdk.dp.proguard.draw;

import android.graphics.Color;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.bytedance.pangle.transform.ZeusTransformUtils;
import com.bytedance.sdk.dp.proguard.ad.AdModel;
import com.bytedance.sdk.dp.proguard.res.R;

import java.util.ArrayList;
import java.util.List;

class DrawAdLiveCard extends DrawAdCard {

    private View adCardView;
    private TextView enterLiveTitle;
    private View enterLiveView;
    private final View rootView;
    private final AdModel adModel;

    DrawAdLiveCard(View rootView, AdModel adModel) {
        // The parameter is reassigned to the result of the wrapper call, so the field stores that
        // returned object, not the raw argument.
        adModel = (AdModel) ZeusTransformUtils.wrapperContextForParams(adModel, AdModel.class, "com.byted.dpsdksp");
        this.rootView = rootView;
        this.adModel = adModel;
    }

    @Override
    public void bindAd() {
        // Each lookup passes both the compiled R id and the resource name to mapRes. Lookups are
        // repeated on every bindAd call rather than cached from the constructor.
        adCardView = this.rootView.findViewById((int)ZeusTransformUtils.mapRes(R.id.ttdp_draw_item_video_ad_small_card1_layout, "id", "ttdp_draw_item_video_ad_small_card1_layout"));
        TextView sourceTv = (TextView) ZeusTransformUtils.preCheckCast(adCardView.findViewById((int)ZeusTransformUtils.mapRes(R.id.ttdp_draw_item_video_ad_source, "id", "ttdp_draw_item_video_ad_source")), TextView.class, "com.byted.dpsdksp");
        // The source is shown with an '@' prefix, so a source of "Shop" becomes "@Shop".
        sourceTv.setText(String.format("@%s", adModel.getSource()));
        TextView adTv = (TextView) ZeusTransformUtils.preCheckCast(adCardView.findViewById((int)ZeusTransformUtils.mapRes(R.id.ttdp_draw_item_video_ad_desc_tv, "id", "ttdp_draw_item_video_ad_desc_tv")), TextView.class, "com.byted.dpsdksp");
        // buildDescription comes from the DrawAdCard parent. It joins the ad title and description
        // using the ad card view's context.
        adTv.setText(buildDescription(ZeusTransformUtils.getContext(adCardView, "com.byted.dpsdksp"), adModel.getTitle(), adModel.getDescription()));
        adCardView.setVisibility(View.VISIBLE);

        enterLiveView = rootView.findViewById((int)ZeusTransformUtils.mapRes(R.id.ttdp_draw_item_ad_enter_live_btn, "id", "ttdp_draw_item_ad_enter_live_btn"));
        enterLiveTitle = (TextView) ZeusTransformUtils.preCheckCast(enterLiveView.findViewById((int)ZeusTransformUtils.mapRes(R.id.ttdp_draw_item_ad_enter_live_tv, "id", "ttdp_draw_item_ad_enter_live_tv")), TextView.class, "com.byted.dpsdksp");
        View innerStrokeView = enterLiveView.findViewById((int)ZeusTransformUtils.mapRes(R.id.ttdp_draw_item_ad_inner_stroke, "id", "ttdp_draw_item_ad_inner_stroke"));
        View outerStrokeView = enterLiveView.findViewById((int)ZeusTransformUtils.mapRes(R.id.ttdp_draw_item_ad_outer_stroke, "id", "ttdp_draw_item_ad_outer_stroke"));
        // The inner and outer stroke views each get their own animation, loaded with the
        // enter-live view's context, so the two rings animate independently.
        innerStrokeView.startAnimation(AnimationUtils.loadAnimation(ZeusTransformUtils.getContext(enterLiveView, "com.byted.dpsdksp"), (int)ZeusTransformUtils.mapRes(R.anim.ttdp_enter_live_btn_inner_stroke, "anim", "ttdp_enter_live_btn_inner_stroke")));
        outerStrokeView.startAnimation(AnimationUtils.loadAnimation(ZeusTransformUtils.getContext(enterLiveView, "com.byted.dpsdksp"), (int)ZeusTransformUtils.mapRes(R.anim.ttdp_enter_live_btn_outer_stroke, "anim", "ttdp_enter_live_btn_outer_stroke")));
        // This is an ARGB colour: alpha 0x10 (16 of 255) over black, which gives a faint
        // translucent tint behind the button.
        enterLiveView.setBackgroundColor(Color.parseColor("#10000000"));
        enterLiveView.setVisibility(View.VISIBLE);
    }

    /**
     * The live card does not react to playback position, so this callback is left empty.
     */
    @Override
    public void onPlayProgress(long position, long duration) {

    }

    @Override
    public void hide() {
        // bindAd assigns adCardView and enterLiveView together, so checking one of them is enough
        // to skip calls made before binding.
        if (adCardView != null) {
            adCardView.setVisibility(View.GONE);
            enterLiveView.setVisibility(View.GONE);
        }
    }

    /**
     * Only the small ad card is returned here; the enter-live button is not part of this list.
     */
    @Override
    public List<View> getHideViews() {
        List<View> list = new ArrayList<>();
        list.add(adCardView);
        return list;
    }

    /**
     * The enter-live title text view is included, not the button container that holds it.
     */
    @Override
    public List<View> getAllViews() {
        List<View> list = new ArrayList<>();
        list.add(adCardView);
        list.add(enterLiveTitle);
        return list;
    }
}
