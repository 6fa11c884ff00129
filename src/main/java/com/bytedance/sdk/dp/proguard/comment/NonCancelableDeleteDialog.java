/*
 * A modal confirmation dialog for deleting one comment, centered on a full-screen undimmed window,
 * that the user closes only through its own buttons. showForComment stores the comment id and
 * shows the dialog. Delete passes that id to the ConfirmCallback when both id and listener are
 * present, and cancel calls onCancel, each then dismissing. onCreate turns off back presses and
 * outside touches, so the user leaves only by choosing cancel or delete.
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

public class NonCancelableDeleteDialog extends Dialog {

    private ConfirmCallback listener;

    private TextView cancelText;
    private TextView deleteText;

    private String commentId;

    public static NonCancelableDeleteDialog create(Context context) {
        Context wrappedContext = (Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class,
                "com.byted.dpsdksp");
        return new NonCancelableDeleteDialog(wrappedContext);
    }

    public NonCancelableDeleteDialog(Context context) {
        super((Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class, "com.byted.dpsdksp"));
    }

    public void setListener(ConfirmCallback listener) {
        this.listener = (ConfirmCallback) ZeusTransformUtils.wrapperContextForParams(listener, ConfirmCallback.class,
                "com.byted.dpsdksp");
    }

    /**
     * The id must be set here before delete is tapped. A null id makes the delete button only
     * dismiss.
     */
    public void showForComment(String commentId) {
        this.commentId = commentId;
        show();
    }

    @Override
    public void show() {
        super.show();

        // Content is centered rather than bottom-aligned. The attributes are set after super.show,
        // and any error leaves the default window layout.
        if (getWindow() != null) {
            try {
                WindowManager.LayoutParams params = getWindow().getAttributes();
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                params.height = ViewGroup.LayoutParams.MATCH_PARENT;
                params.gravity = Gravity.CENTER;
                params.dimAmount = 0f;
                getWindow().getDecorView().setPadding(0, 0, 0, 0);
                getWindow().setAttributes(params);
            } catch (Throwable ignored) {
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ZeusTransformUtils.mapRes(R.layout.ttdp_delete_commemt_confirm_layout2, "layout",
                "ttdp_delete_commemt_confirm_layout2"));
        if (getWindow() != null) {
            try {
                getWindow().setBackgroundDrawableResource(ZeusTransformUtils.mapRes(R.color.ttdp_comment_dialog_background,
                        "color", "ttdp_comment_dialog_background"));
            } catch (Throwable ignored) {
            }
        }
        // Both cancel paths are disabled, so the dialog stays up until cancel or delete is tapped.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        initViews();
    }

    private void initViews() {
        cancelText = (TextView) ZeusTransformUtils.preCheckCast(findViewById(ZeusTransformUtils.mapRes(R.id.tv_cancel,
                "id", "tv_cancel")), TextView.class, "com.byted.dpsdksp");
        deleteText = (TextView) ZeusTransformUtils.preCheckCast(findViewById(ZeusTransformUtils.mapRes(R.id.tv_delete,
                "id", "tv_delete")), TextView.class, "com.byted.dpsdksp");

        // Only the cancel text is bound to cancel here, and no separate cancel area is wired.
        cancelText.setOnClickListener(clickListener);
        deleteText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null && commentId != null) {
                    listener.onDelete(commentId);
                }
                dismiss();
            }
        });
    }

    /**
     * onCancel fires before dismiss, and only when a listener has been set.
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
