/*
 * Walks the user through up to three highlighted guide steps, looked up under the keys "step1",
 * "step2" and "step3" in the map given to the constructor, and skips any step whose value is
 * missing. start picks the first present step, and each show method inflates that step's layout,
 * wires its buttons, reconfigures the one shared GuideBuilder and shows the one shared
 * DPGuideView. Taps on this view, the next buttons and the skip buttons all follow the same chain:
 * dismiss the current guide, then show the next present step or call the EndListener. The listener
 * must be set before the guide ends for onFinish to be delivered.
 */
package com.bytedance.sdk.dp.host.core.guide;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bytedance.pangle.transform.ZeusTransformUtils;
import com.bytedance.sdk.dp.proguard.res.R;

import java.util.HashMap;

/**
 * Container that hosts the guide overlay; it consumes every touch and uses the finger-up action to
 * advance.
 */
public class DPFollowGuideView extends FrameLayout {

    private final Context context;
    /**
     * One builder is reused across all steps, so each show method overwrites the highlight,
     * offsets and target view left by the previous step.
     */
    private final GuideBuilder guideBuilder = GuideBuilder.create();
    private DPGuideView guideView;

    private View stepView;
    /**
     * Holds 0 before start, then 1, 2 or 3 for the step on screen; onTouchEvent branches on it.
     */
    private int currentStep = 0;


    private final HashMap<String, GuideBuilder.GuideHighlight> steps;
    /**
     * Counts every entry in the map, not only the three step keys with non-null values; e.g. a map
     * holding step1 and step3 gives 2, which the skip label shows as the total.
     */
    private final int stepCount;

    private GuideBuilder.GuideHighlight firstStep;
    private GuideBuilder.GuideHighlight secondStep;
    private GuideBuilder.GuideHighlight thirdStep;
    private EndListener endListener;

    public DPFollowGuideView(Context context, HashMap<String, GuideBuilder.GuideHighlight> hashMap) {
        // The parent constructor receives the wrapped context, and the field below wraps
        // getContext() again for inflating layouts and reading strings.
        super((Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class, "com.byted.dpsdksp"));
        this.steps = hashMap;
        stepCount = steps.size();

        this.context = ZeusTransformUtils.wrapperContext(getContext(), "com.byted.dpsdksp");

        // A missing key yields null here, which marks that step as absent for every later branch.
        firstStep = (GuideBuilder.GuideHighlight) ZeusTransformUtils.preCheckCast(hashMap.get("step1"), GuideBuilder.GuideHighlight.class, "com.byted.dpsdksp");
        secondStep = (GuideBuilder.GuideHighlight) ZeusTransformUtils.preCheckCast(hashMap.get("step2"), GuideBuilder.GuideHighlight.class, "com.byted.dpsdksp");
        thirdStep = (GuideBuilder.GuideHighlight) ZeusTransformUtils.preCheckCast(hashMap.get("step3"), GuideBuilder.GuideHighlight.class, "com.byted.dpsdksp");

        // Created once and reused for every step.
        guideView = new DPGuideView(this.context);
    }

    // A tap anywhere moves on to the next available step, or ends the guide
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the finger-up action advances, so one tap moves at most one step.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (currentStep == 1) {
                guideView.dismiss();
                if (secondStep != null) {
                    showSecondStep();
                } else if (thirdStep != null) {
                    showThirdStep();
                } else {
                    if (endListener != null) {
                        endListener.onFinish();
                    }
                }
            } else if (currentStep == 2) {
                guideView.dismiss();
                if (thirdStep != null) {
                    showThirdStep();
                } else {
                    if (endListener != null) {
                        endListener.onFinish();
                    }
                }
            } else {
                // Reached for step 3 and also for a tap before start, while currentStep is still
                // 0; both end the guide.
                guideView.dismiss();
                if (endListener != null) {
                    endListener.onFinish();
                }
            }
        }
        // Returns true for every event so the touch stream stays with this view and does not reach
        // views beneath it.
        return true;
    }


    /**
     * Every onFinish call is guarded by a null check, so the guide still runs when no listener was
     * set.
     */
    public void setEndListener(EndListener endListener) {
        this.endListener = (EndListener) ZeusTransformUtils.wrapperContextForParams(endListener, EndListener.class, "com.byted.dpsdksp");
    }

    public void start() {
        if (firstStep != null) {
            showFirstStep();
        } else if (secondStep != null) {
            showSecondStep();
        } else if (thirdStep != null) {
            showThirdStep();
        } else {
            // With no steps present the guide ends at once; dismiss is called even though nothing
            // was shown.
            guideView.dismiss();
            if (endListener != null) {
                endListener.onFinish();
            }
        }
    }

    private void showFirstStep() {
        currentStep = 1;
        stepView = ZeusTransformUtils.inflate(LayoutInflater.from(context), ZeusTransformUtils.mapRes(R.layout.ttdp_guide_view_for_follow_step1, "layout", "ttdp_guide_view_for_follow_step1"), null, false, "com.byted.dpsdksp");
        TextView skip = (TextView) ZeusTransformUtils.preCheckCast(stepView.findViewById(ZeusTransformUtils.mapRes(R.id.ttdp_step_skip, "id", "ttdp_step_skip")), TextView.class, "com.byted.dpsdksp");
        // The skip label is formatted with the step's position and the total; the first step is
        // always position 1.
        skip.setText(ZeusTransformUtils.getResources(context, "com.byted.dpsdksp").getString(ZeusTransformUtils.mapRes(R.string.ttdp_dynamic_skip, "string", "ttdp_dynamic_skip"), 1, stepCount));
        skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                guideView.dismiss();
                if (endListener != null) {
                    endListener.onFinish();
                }
            }
        });
        TextView next = (TextView) ZeusTransformUtils.preCheckCast(stepView.findViewById(ZeusTransformUtils.mapRes(R.id.ttdp_next_step, "id", "ttdp_next_step")), TextView.class, "com.byted.dpsdksp");
        // When no later step exists, the next button reads got-it instead, and its click then ends
        // the guide.
        if (secondStep == null && thirdStep == null) {
            next.setText(ZeusTransformUtils.mapRes(R.string.ttdp_got_it, "string", "ttdp_got_it"));
        }
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                guideView.dismiss();
                if (secondStep != null) {
                    showSecondStep();
                } else if (thirdStep != null) {
                    showThirdStep();
                } else {
                    if (endListener != null) {
                        endListener.onFinish();
                    }
                }
            }
        });
        // Highlight, offsets and target view replace whatever the previous step left on the shared
        // builder.
        guideBuilder.setHighlight(firstStep)
                .setTopOffset(1).setHeight(6).setWidth(ZeusTransformUtils.mapRes(R.drawable.ttdp_link_anchor_1, "drawable", "ttdp_link_anchor_1")).setLeftOffset(2)
                .setTargetView(stepView);
        guideView.setGuideBuilder(guideBuilder);
        // The guide view is added to this container with full-size layout params each time a step
        // is shown.
        addView(guideView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        guideView.show();
    }

    private void showSecondStep() {
        currentStep = 2;
        stepView = ZeusTransformUtils.inflate(LayoutInflater.from(context), ZeusTransformUtils.mapRes(R.layout.ttdp_guide_view_for_follow_step2, "layout", "ttdp_guide_view_for_follow_step2"), null, false, "com.byted.dpsdksp");

        TextView skip = (TextView) ZeusTransformUtils.preCheckCast(stepView.findViewById(ZeusTransformUtils.mapRes(R.id.ttdp_step_skip, "id", "ttdp_step_skip")), TextView.class, "com.byted.dpsdksp");
        // Position is 1 when step one was absent and this step opens the guide, else 2; e.g. a map
        // holding only step2 gives position 1 of a total of 1.
        skip.setText(ZeusTransformUtils.getResources(context, "com.byted.dpsdksp").getString(ZeusTransformUtils.mapRes(R.string.ttdp_dynamic_skip, "string", "ttdp_dynamic_skip"), firstStep == null ? 1 : 2, stepCount));
        skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                guideView.dismiss();
                if (endListener != null) {
                    endListener.onFinish();
                }
            }
        });
        TextView next = (TextView) ZeusTransformUtils.preCheckCast(stepView.findViewById(ZeusTransformUtils.mapRes(R.id.ttdp_next_step, "id", "ttdp_next_step")), TextView.class, "com.byted.dpsdksp");
        // Same rule as step one: without a third step, the next button reads got-it.
        if (thirdStep == null) {
            next.setText(ZeusTransformUtils.mapRes(R.string.ttdp_got_it, "string", "ttdp_got_it"));
        }
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                guideView.dismiss();
                if (thirdStep != null) {
                    showThirdStep();
                } else {
                    if (endListener != null) {
                        endListener.onFinish();
                    }
                }
            }
        });

        guideBuilder.setHighlight(secondStep)
                .setTopOffset(1).setHeight(6).setWidth(ZeusTransformUtils.mapRes(R.drawable.ttdp_link_anchor_2, "drawable", "ttdp_link_anchor_2")).setLeftOffset(0)
                .setTargetView(stepView);
        guideView.setGuideBuilder(guideBuilder);
        addView(guideView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        guideView.show();
    }


    private void showThirdStep() {
        currentStep = 3;
        stepView = ZeusTransformUtils.inflate(LayoutInflater.from(context), ZeusTransformUtils.mapRes(R.layout.ttdp_guide_view_for_follow_step3, "layout", "ttdp_guide_view_for_follow_step3"), null, false, "com.byted.dpsdksp");
        // The last step has no skip or next button, only got-it, which ends the guide.
        TextView gotIt = (TextView) ZeusTransformUtils.preCheckCast(stepView.findViewById(ZeusTransformUtils.mapRes(R.id.ttdp_got_it, "id", "ttdp_got_it")), TextView.class, "com.byted.dpsdksp");
        gotIt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                guideView.dismiss();
                if (endListener != null) {
                    endListener.onFinish();
                }
            }
        });
        guideBuilder.setHighlight(thirdStep)
                .setTopOffset(0).setHeight(13).setWidth(ZeusTransformUtils.mapRes(R.drawable.ttdp_link_anchor_3, "drawable", "ttdp_link_anchor_3")).setLeftOffset(3)
                .setTargetView(stepView);
        guideView.setGuideBuilder(guideBuilder);
        addView(guideView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        guideView.show();
    }

    /**
     * Called when the guide ends by skip, got-it, a tap past the last step, or start with no steps
     * present.
     */
    public interface EndListener {
        void onFinish();
    }
}
