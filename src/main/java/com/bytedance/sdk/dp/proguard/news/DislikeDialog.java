/*
 * Shows a feed item's dislike labels as a wrapping flex grid in a dialog pinned to the bottom of
 * the screen. create() wraps the context and listener and chains the setters; onCreate inflates
 * the layout and calls bindLabels, which reads the feed at that moment, so the feed must be set
 * before the dialog is first shown. Tapping a label passes it to the listener and then dismisses
 * the dialog. The outside area and the close button also dismiss, without notifying the listener.
 */
package com.bytedance.sdk.dp.proguard.news;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bytedance.pangle.transform.ZeusTransformUtils;
import com.bytedance.sdk.dp.host.core.flexlayout.FlexboxLayoutManager;
import com.bytedance.sdk.dp.host.core.flexlayout.FlexboxItemDecoration;
import com.bytedance.sdk.dp.proguard.res.R;
import com.bytedance.sdk.dp.proguard.model.FeedItem;
import com.bytedance.sdk.dp.proguard.model.FeedLabel;

import java.util.List;

/**
 * 「负反馈」样式：实际交互效果为 Dialog
 */
public class DislikeDialog extends Dialog {

    /**
     * Receives the chosen label; it is always stored wrapped, whether it came through create() or
     * setListener().
     */
    private DislikeListener listener;
    /**
     * Read only in bindLabels during onCreate, so a feed set after the dialog is created does not
     * change the labels already shown.
     */
    private FeedItem feed;

    /**
     * The listener is wrapped here and again inside setListener, so it goes through the wrapper
     * twice.
     */
    public static DislikeDialog create(Context context, FeedItem feed, DislikeListener listener) {
        context = (Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class, "com.byted.dpsdksp");
        listener = (DislikeListener) ZeusTransformUtils.wrapperContextForParams(listener, DislikeListener.class, "com.byted.dpsdksp");
        return new DislikeDialog(context).setFeed(feed).setListener(listener);
    }

    public DislikeDialog(Context context) {
        // The dialog theme comes from the mapped ttdp_news_dislike_dialog style resource rather
        // than from a caller-supplied theme.
        super((Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class, "com.byted.dpsdksp"), ZeusTransformUtils.mapRes(R.style.ttdp_news_dislike_dialog, "style", "ttdp_news_dislike_dialog"));
    }

    public DislikeDialog setFeed(FeedItem feed) {
        this.feed = feed;
        return this;
    }

    public DislikeDialog setListener(DislikeListener listener) {
        this.listener = (DislikeListener) ZeusTransformUtils.wrapperContextForParams(listener, DislikeListener.class, "com.byted.dpsdksp");
        return this;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ZeusTransformUtils.mapRes(R.layout.ttdp_layout_dislike_label_dialog, "layout", "ttdp_layout_dislike_label_dialog"));
        // Touching outside the window or pressing back closes the dialog as a cancel, which does
        // not call the listener.
        setCanceledOnTouchOutside(true);
        setCancelable(true);
        bindLabels();
    }

    @Override
    public void show() {
        super.show();
        // Window attributes are changed after super.show() so that they apply to the window now on
        // screen; any failure while resizing is ignored and the dialog keeps the layout from its
        // style.
        if (getWindow() != null) {
            try {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                // Full width, height fitted to the content, and zero decor padding make the dialog
                // run edge to edge along the bottom.
                lp.gravity = Gravity.BOTTOM;
                lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                getWindow().getDecorView().setPadding(0, 0, 0, 0);
                getWindow().setAttributes(lp);
            } catch (Throwable e) {

            }
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    /**
     * If the feed is null or it has no labels, the RecyclerView gets no layout manager or adapter
     * and stays empty, but the outside and close handlers are still attached.
     */
    private void bindLabels() {
        RecyclerView recyclerView = (RecyclerView) ZeusTransformUtils.preCheckCast(findViewById(ZeusTransformUtils.mapRes(R.id.ttdp_dislike_label_recyclerview, "id", "ttdp_dislike_label_recyclerview")), RecyclerView.class, "com.byted.dpsdksp");
        if (feed != null) {
            final List<FeedLabel> labels = feed.getDislikeLabels();
            if (!(labels == null || labels.isEmpty())) {
                FlexboxLayoutManager layoutManager = new FlexboxLayoutManager(ZeusTransformUtils.getContext(this, "com.byted.dpsdksp"));
                layoutManager.setFlexWrap(FlexboxLayoutManager.WRAP);
                layoutManager.setFlexDirection(0);
                layoutManager.setJustifyContent(0);
                recyclerView.setLayoutManager(layoutManager);
                LabelAdapter adapter = new LabelAdapter(labels);
                // Wraps the outer listener so that every label tap dismisses the dialog, including
                // when no outer listener was set.
                adapter.setClickListener(new DislikeListener() {
                    @Override
                    public void onLabelClick(FeedLabel label) {
                        if (listener != null) {
                            listener.onLabelClick(label);
                        }
                        dismiss();
                    }
                });
                recyclerView.setAdapter(adapter);
                recyclerView.addItemDecoration(new FlexboxItemDecoration(ZeusTransformUtils.getContext(this, "com.byted.dpsdksp")));
            }
        }
        // Taps on the outside view and on the close button only dismiss; neither one reports a
        // label.
        findViewById(ZeusTransformUtils.mapRes(R.id.ttdp_outside, "id", "ttdp_outside")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        findViewById(ZeusTransformUtils.mapRes(R.id.ttdp_news_dislike_close, "id", "ttdp_news_dislike_close")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Shows one row per label and passes the tapped label to clickListener.
     */
    private static class LabelAdapter extends RecyclerView.Adapter<LabelViewHolder> {
        private final List<FeedLabel> labels;
        private DislikeListener clickListener;

        LabelAdapter(List<FeedLabel> labels) {
            this.labels = (List<FeedLabel>) ZeusTransformUtils.wrapperContextForParams(labels, List.class, "com.byted.dpsdksp");
        }

        /**
         * Each row is inflated from ttdp_dislike_label without being attached to the parent;
         * RecyclerView attaches it later.
         */
        public LabelViewHolder inflateLabel(ViewGroup parent, int viewType) {
            return new LabelViewHolder((View) ZeusTransformUtils.inflate(LayoutInflater.from(ZeusTransformUtils.getContext(parent, "com.byted.dpsdksp")),
                    ZeusTransformUtils.mapRes(R.layout.ttdp_dislike_label, "layout", "ttdp_dislike_label"), parent, false, "com.byted.dpsdksp"));
        }

        public void bindLabel(LabelViewHolder holder, int position) {
            // Assumes the row view is a FrameLayout whose first child is the TextView.
            final FeedLabel label = (FeedLabel) ZeusTransformUtils.preCheckCast(labels.get(position), FeedLabel.class, "com.byted.dpsdksp");
            FrameLayout labelView = (FrameLayout) ZeusTransformUtils.preCheckCast(holder.itemView, FrameLayout.class, "com.byted.dpsdksp");
            TextView labelText = (TextView) ZeusTransformUtils.preCheckCast(labelView.getChildAt(0), TextView.class, "com.byted.dpsdksp");
            // A null label leaves the text as it was, but its click still passes null to the
            // listener.
            if (label != null) {
                labelText.setText(label.getName());
            }
            // The click handler sits on the text view, so only taps on the text count, not the
            // rest of the frame.
            labelText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        clickListener.onLabelClick(label);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            // A null list gives zero rows.
            return labels == null ? 0 : labels.size();
        }

        public void setClickListener(DislikeListener clickListener) {
            this.clickListener = (DislikeListener) ZeusTransformUtils.wrapperContextForParams(clickListener, DislikeListener.class, "com.byted.dpsdksp");
        }

        @Override
        public LabelViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            return inflateLabel(viewGroup, viewType);
        }

        @Override
        public void onBindViewHolder(LabelViewHolder labelViewHolder, int position) {
            bindLabel((LabelViewHolder) ZeusTransformUtils.preCheckCast(labelViewHolder, LabelViewHolder.class, "com.byted.dpsdksp"), position);
        }
    }

    private static class LabelViewHolder extends RecyclerView.ViewHolder {
        public LabelViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Used both by callers of the dialog and, inside the dialog, to report taps from the adapter.
     */
    interface DislikeListener {
        void onLabelClick(FeedLabel label);
    }
}
