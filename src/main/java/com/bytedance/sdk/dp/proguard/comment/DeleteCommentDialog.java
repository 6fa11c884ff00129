/*
 * A cancelable bottom confirmation sheet that asks whether to delete one comment and reports the
 * choice through a ConfirmCallback. showForComment records the comment id before showing, so the
 * delete button reports the id from the most recent call. onCreate inflates the layout, sets the
 * background and binds the buttons. Each show then stretches the window over the screen without
 * dimming. Back presses and outside touches close it through the Dialog framework without calling
 * the callback, while the cancel area and cancel text call onCancel and then dismiss.
 */
package com.bytedance.sdk.dp.proguard.comment;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.bytedance.pangle.transform.ZeusTransformUtils;
import com.bytedance.sdk.dp.proguard.res.R;

public class DeleteCommentDialog extends Dialog {

    private ConfirmCallback listener;

    private View cancelView;
    private TextView cancelText;
    private TextView deleteText;

    private String commentId;

    public static DeleteCommentDialog create(Context context) {
        Context wrappedContext = (Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class,
                "com.byted.dpsdksp");
        return new DeleteCommentDialog(wrappedContext);
    }

    public DeleteCommentDialog(Context context) {
        super((Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class, "com.byted.dpsdksp"));
    }

    public void setListener(ConfirmCallback listener) {
        this.listener = (ConfirmCallback) ZeusTransformUtils.wrapperContextForParams(listener, ConfirmCallback.class,
                "com.byted.dpsdksp");
    }

    /**
     * commentId is assigned before show, so a later delete tap uses this id. A null id makes the
     * delete button only dismiss.
     */
    public void showForComment(String commentId) {
        this.commentId = commentId;
        show();
    }

    @Override
    public void show() {
        super.show();

        // Applied after super.show, so these attributes override those the window appeared with.
        // Any failure is swallowed and the dialog keeps its default layout.
        if (getWindow() != null) {
            try {
                WindowManager.LayoutParams params = getWindow().getAttributes();
                params.gravity = Gravity.BOTTOM;
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                params.height = ViewGroup.LayoutParams.MATCH_PARENT;
                params.dimAmount = 0f;
                // Clearing the decor padding lets the full-screen content reach the screen edges.
                getWindow().getDecorView().setPadding(0, 0, 0, 0);
                getWindow().setAttributes(params);
            } catch (Throwable ignored) {
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ZeusTransformUtils.mapRes(R.layout.ttdp_delete_commemt_confirm_layout, "layout",
                "ttdp_delete_commemt_confirm_layout"));
        if (getWindow() != null) {
            try {
                getWindow().setBackgroundDrawableResource(ZeusTransformUtils.mapRes(R.color.ttdp_comment_dialog_background,
                        "color", "ttdp_comment_dialog_background"));
            } catch (Throwable ignored) {
            }
        }
        // Back presses and outside touches both close the dialog, and neither path reaches the
        // ConfirmCallback.
        setCanceledOnTouchOutside(true);
        setCancelable(true);
        initViews();
    }

    private void initViews() {
        cancelView = findViewById(ZeusTransformUtils.mapRes(R.id.view_cancel, "id", "view_cancel"));
        cancelText = (TextView) ZeusTransformUtils.preCheckCast(findViewById(ZeusTransformUtils.mapRes(R.id.tv_cancel,
                "id", "tv_cancel")), TextView.class, "com.byted.dpsdksp");
        deleteText = (TextView) ZeusTransformUtils.preCheckCast(findViewById(ZeusTransformUtils.mapRes(R.id.tv_delete,
                "id", "tv_delete")), TextView.class, "com.byted.dpsdksp");

        cancelView.setOnClickListener(clickListener);
        cancelText.setOnClickListener(clickListener);
        deleteText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback is skipped when either the listener or the comment id is missing,
                // but the dialog still closes.
                if (listener != null && commentId != null) {
                    listener.onDelete(commentId);
                }
                dismiss();
            }
        });
    }

    /**
     * Shared by the cancel area and the cancel text. onCancel fires before dismiss, and only when
     * a listener has been set.
     */
    private final View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onCancel();
            }
            dismiss();
        }

    };

}
