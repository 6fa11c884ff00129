/*
 * Chooses and builds the overlay card for a card-style draw-feed ad, then leaves its timing to
 * DrawAdCard. The source card looks up its layout inside the cell's view only when bindAd runs, so
 * its card view stays null until the first show.
 */
package com.bytedance.sdk.dp.proguard.draw;

import android.view.View;
import android.widget.TextView;

import com.bytedance.pangle.transform.ZeusTransformUtils;
import com.bytedance.sdk.dp.proguard.ad.AdModel;
import com.bytedance.sdk.dp.proguard.res.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Makes the card of a card-style draw-feed ad for the card design: 1 is the small card with the
 * animated enter-live button ({@link DrawAdLiveCard}); any other design is the small card with the
 * ad's source and description only.
 */
class DrawAdCardBuilder {

    private final int style;
    private final View itemView;
    private final AdModel adModel;

    DrawAdCardBuilder(int style, View itemView, AdModel adModel) {
        this.style = style;
        this.itemView = itemView;
        this.adModel = adModel;
    }

    DrawAdCard build() {
        if (style == 1) {
            return new DrawAdLiveCard(itemView, adModel);
        }
        return new SourceCard(itemView, adModel);
    }

    /**
     * The small card with the ad's source and description.
     */
    static class SourceCard extends DrawAdCard {

        private final View rootView;
        private final AdModel adModel;
        private View cardView;

        SourceCard(View rootView, AdModel adModel) {
            this.rootView = rootView;
            this.adModel = adModel;
        }

        @Override
        public void bindAd() {
            cardView = rootView.findViewById(ZeusTransformUtils.mapRes(R.id.ttdp_draw_item_video_ad_small_card1_layout,
                    "id", "ttdp_draw_item_video_ad_small_card1_layout"));
            ((TextView) cardView.findViewById(ZeusTransformUtils.mapRes(R.id.ttdp_draw_item_video_ad_source, "id",
                    "ttdp_draw_item_video_ad_source"))).setText(String.format("@%s", adModel.getSource()));
            ((TextView) cardView.findViewById(ZeusTransformUtils.mapRes(R.id.ttdp_draw_item_video_ad_desc_tv, "id",
                    "ttdp_draw_item_video_ad_desc_tv"))).setText(buildDescription(cardView.getContext(),
                    adModel.getTitle(), adModel.getDescription()));
            // Shown here, but when the delay is positive DrawAdCard.show sets it invisible right
            // after this returns.
            cardView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPlayProgress(long position, long duration) {
        }

        @Override
        public void hide() {
            // Null until bindAd runs, so a release before the first show has nothing to hide.
            if (cardView != null) {
                cardView.setVisibility(View.GONE);
            }
        }

        @Override
        public List<View> getHideViews() {
            List<View> list = new ArrayList<>();
            // Before bindAd this list holds null; DrawAdCard's present and setVisible skip null
            // views.
            list.add(cardView);
            return list;
        }

        @Override
        public List<View> getAllViews() {
            // The same list as the hide views, so getCreativeViews, which drops every hide view,
            // always returns an empty list for this card.
            return getHideViews();
        }
    }
}
