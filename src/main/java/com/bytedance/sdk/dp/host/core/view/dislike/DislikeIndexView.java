/*
 * Builds the index page of the dislike dialog: a layout with a "no dislike" entry whose tap
 * reports a dislike through the holder's callback and then dismisses the dialog. getView inflates
 * a fresh layout on each call and wires its views, hiding the divider of the last visible group.
 */
package com.bytedance.sdk.dp.host.core.view.dislike;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bytedance.pangle.transform.ZeusTransformUtils;
import com.bytedance.sdk.dp.proguard.res.R;
import com.bytedance.sdk.dp.utils.InnerManager;

public class DislikeIndexView implements DislikeView {
    /**
     * Context used for inflation, taken from InnerManager and not from the dialog's activity.
     */
    Context context;

    DislikeHost host;

    DislikeDialog.DislikeHolder holder;

    DislikeDialog dialog;

    TextView noDislikeText;

    TextView noDislikeDescription;

    View noDislikeItem;

    private ViewGroup rootView;

    public DislikeIndexView(DislikeHost host, DislikeDialog dialog, DislikeDialog.DislikeHolder holder) {
        DislikeHost wrappedHost = (DislikeHost) ZeusTransformUtils.wrapperContextForParams(host, DislikeHost.class, "com.byted.dpsdksp");
        this.context = ZeusTransformUtils.wrapperContext(InnerManager.getContext(), "com.byted.dpsdksp");
        this.host = wrappedHost;
        this.dialog = dialog;
        this.holder = holder;
        init();
    }

    private void init() {
    }

    @Override
    public View getView() {
        // Inflates with a null parent, so the root has no layout parameters from a container.
        // initViews depends on rootView being set here first.
        this.rootView = (ViewGroup) ZeusTransformUtils.preCheckCast(ZeusTransformUtils.inflate(LayoutInflater.from(this.context),
                ZeusTransformUtils.mapRes(R.layout.ttdp_dislike_dialog_index_layout, "layout", "ttdp_dislike_dialog_index_layout"),
                null, "com.byted.dpsdksp"), ViewGroup.class, "com.byted.dpsdksp");
        initViews();
        return this.rootView;
    }

    @Override
    public void onDismiss() {
    }

    /**
     * Must run after getView, since it looks up children of rootView.
     */
    public void initViews() {
        this.noDislikeItem = this.rootView.findViewById(ZeusTransformUtils.mapRes(R.id.ttdp_dislike_no_dislike_item, "id", "ttdp_dislike_no_dislike_item"));
        this.noDislikeItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DislikeIndexView.this.onNoDislikeClick();
            }
        });
        this.noDislikeText = (TextView) ZeusTransformUtils.preCheckCast(this.noDislikeItem.findViewById(ZeusTransformUtils.mapRes(R.id.ttdp_dislike_no_dislike_text, "id", "ttdp_dislike_no_dislike_text")), TextView.class, "com.byted.dpsdksp");
        this.noDislikeDescription = (TextView) ZeusTransformUtils.preCheckCast(this.noDislikeItem.findViewById(ZeusTransformUtils.mapRes(R.id.ttdp_dislike_no_dislike_description, "id", "ttdp_dislike_no_dislike_description")), TextView.class, "com.byted.dpsdksp");
        hideLastDivider();
    }

    /**
     * Does nothing unless the holder and its callback exist. Otherwise it reports the dislike
     * first, then dismisses with the flag set, then calls onContentTap.
     */
    private void onNoDislikeClick() {
        DislikeDialog.DislikeHolder currentHolder = this.holder;
        if (currentHolder != null && currentHolder.callback != null) {
            this.holder.callback.onDislike();
            this.dialog.dismissWithFlag(true);
            this.dialog.onContentTap();
        }
    }

    // hides the divider of the last visible group
    private void hideLastDivider() {
        // Walks the children from the last one backwards. The first visible ViewGroup found ends
        // the search, even if it has no view tagged as a divider.
        for (int childCount = this.rootView.getChildCount() - 1; childCount >= 0; childCount--) {
            View childAt = this.rootView.getChildAt(childCount);
            if (ZeusTransformUtils.instanceOf(childAt, ViewGroup.class) && childAt.getVisibility() == View.VISIBLE) {
                View divider = childAt.findViewWithTag("divider");
                if (divider != null) {
                    // INVISIBLE keeps the divider's space in the layout, unlike GONE.
                    divider.setVisibility(View.INVISIBLE);
                }
                return;
            }
        }
    }
}
