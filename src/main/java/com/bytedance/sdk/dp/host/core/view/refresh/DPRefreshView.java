/*
 * Default pull-to-refresh header. It shows a circular progress drawable with an arrow inside a
 * round image, plus a second-floor label. The constructor inflates the layout, finds the
 * container, label and image, and installs a stopped drawable. While the user pulls,
 * updateIndicator turns the distance into trim, arrow scale, rotation and alpha. onRefreshing
 * switches to a spinning ring without an arrow, and the next onPull stops it again.
 * showSecondFloor and hideHeader show the label or hide the whole container.
 */
package com.bytedance.sdk.dp.host.core.view.refresh;

import android.content.Context;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.v4.widget.CircularProgressDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.bytedance.pangle.transform.ZeusTransformUtils;
import com.bytedance.sdk.dp.proguard.res.R;

/**
 * 顶部刷新 header view<br/>
 * 你可以自定义 header view, 继承 {@link DPBaseRefreshView} <br/>
 */
public class DPRefreshView extends DPBaseRefreshView {

    private View headerContainer;
    private TextView secondFloorText;
    private DPRCircleView headerImage;
    private CircularProgressDrawable progressDrawable;

    public DPRefreshView(Context context) {
        this((Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class, "com.byted.dpsdksp"), null);
    }

    public DPRefreshView(Context context, AttributeSet attrs) {
        super((Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class, "com.byted.dpsdksp"),
                (AttributeSet) ZeusTransformUtils.wrapperContextForParams(attrs, AttributeSet.class, "com.byted.dpsdksp"));
        View layout = ZeusTransformUtils.inflate(
                LayoutInflater.from((Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class,
                        "com.byted.dpsdksp")),
                ZeusTransformUtils.mapRes(R.layout.ttdp_view_refresh, "layout", "ttdp_view_refresh"), this,
                true, "com.byted.dpsdksp");
        headerContainer = layout.findViewById(ZeusTransformUtils.mapRes(R.id.ttdp_rheader_container, "id",
                "ttdp_rheader_container"));
        secondFloorText = (TextView) ZeusTransformUtils.preCheckCast(
                layout.findViewById(ZeusTransformUtils.mapRes(R.id.ttdp_rheader_second, "id", "ttdp_rheader_second")),
                TextView.class, "com.byted.dpsdksp");
        headerImage = (DPRCircleView) ZeusTransformUtils.preCheckCast(
                layout.findViewById(ZeusTransformUtils.mapRes(R.id.ttdp_rheader_image, "id", "ttdp_rheader_image")),
                DPRCircleView.class, "com.byted.dpsdksp");

        // Set as the image's drawable, so every later call on progressDrawable changes what the
        // circle image shows.
        progressDrawable = new CircularProgressDrawable(ZeusTransformUtils.getContext(this, "com.byted.dpsdksp"));
        progressDrawable.setStyle(CircularProgressDrawable.DEFAULT);
        headerImage.setImageDrawable(progressDrawable);
        progressDrawable.setArrowEnabled(true);
        // Stays still until onRefreshing starts it.
        progressDrawable.stop();
    }

    public void setSecondFloorView(View view) {
        view.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Index 0 places the view first in drawing order, so the inflated header draws on top of
        // it.
        addView(view, 0);
    }

    @Override
    public void onRefreshing() {
        // Full alpha, because updateIndicator may have left the ring at 100 or lower during the
        // pull.
        progressDrawable.setAlpha(0xFF);
        progressDrawable.setArrowEnabled(false);
        progressDrawable.setProgressRotation(1.f);
        progressDrawable.start();
    }

    @Override
    public void onPull(float pullDistance, float totalDistance, float refreshTrigger) {
        // Stops any spin from an earlier refresh so that the pull indicator is shown instead.
        progressDrawable.stop();
        updateIndicator(pullDistance, totalDistance, refreshTrigger);
    }

    @Override
    public void onPullToRefresh() {
        secondFloorText.setVisibility(GONE);
    }

    @Override
    public void onReleaseToRefresh() {
        secondFloorText.setVisibility(GONE);
    }

    @Override
    public void showSecondFloor() {
        secondFloorText.setVisibility(VISIBLE);
    }

    @Override
    public void hideHeader() {
        headerContainer.setVisibility(GONE);
    }

    public void setColorSchemeColors(@NonNull @ColorInt int ... colors) {
        progressDrawable.setColorSchemeColors(colors);
    }

    @Override
    public void setBackgroundColor(@ColorInt int color) {
        // Colors only the circle image and not this layout, so the header around it keeps its
        // inflated background.
        headerImage.setBackgroundColor(color);
    }

    private void updateIndicator(float move, float height, float offset) {
        progressDrawable.setArrowEnabled(true);
        // One tenth of the trigger is the distance for a full arrow: a trigger of 1000 gives 100.
        float triggerDistance = offset / 10f;
        float density = ZeusTransformUtils.getResources(ZeusTransformUtils.getContext(this, "com.byted.dpsdksp"),
                "com.byted.dpsdksp").getDisplayMetrics().density;
        float originDragPercent = Math.min(1f, Math.abs(move / triggerDistance));
        // Nothing is drawn until 40% of that distance; after that the value is rescaled so that
        // 100% maps to 1. A 70 px move over a 100 px distance gives (0.7-0.4)*5/3 = 0.5, so the
        // trim end is 0.4 and the arrow scale is 0.5.
        float adjustedPercent = (float) Math.max(originDragPercent - .4, 0.0) * 5f / 3f;

        // A pull beyond the trigger adds tension. With density 3 the slingshot is 192 px, so 96 px
        // extra gives 0.125 and a tension of (0.125-0.015625)*2 ≈ 0.22. A shorter pull gives 0.
        float extraOS = Math.abs(move) - triggerDistance;
        float slingshotDist = density * 64f;
        double tensionSlingshotPercent = Math.max(0f, Math.min(extraOS, slingshotDist * 2f) / slingshotDist) / 4f;
        float tensionPercent = (float) (tensionSlingshotPercent - Math.pow(tensionSlingshotPercent, 2)) * 2f;
        progressDrawable.setStartEndTrim(0f, Math.min(0.8f, adjustedPercent * 0.8f));
        progressDrawable.setArrowScale(Math.min(1f, adjustedPercent));
        // In the 70 px example the rotation is (0.2-0.25+0)*0.5 = -0.025.
        progressDrawable.setProgressRotation((adjustedPercent * 0.4f + -0.25f + tensionPercent * 2f) * .5f);

        // Alpha follows the pull against the header height. For a height of 200, a 70 px pull
        // gives 89, which is kept; 150 px gives 191, which is cut to 100; and 250 px gives 318,
        // which is capped at 255.
        int ringAlphaInt = (int) (move / height * 255f);
        if (ringAlphaInt < 0xFF && ringAlphaInt > 100) {
            ringAlphaInt = 100;
        }
        progressDrawable.setAlpha(ringAlphaInt <= 0xFF ? ringAlphaInt : 0xFF);
    }
}
