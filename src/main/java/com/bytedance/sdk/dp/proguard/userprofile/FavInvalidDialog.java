/*
 * Shows a small cancelable dialog with a confirm action and reports confirmation to a
 * caller-supplied callback. show wraps the context and callback, builds the dialog and displays
 * it. onCreate then sets the layout, and bindViews wires the taps: the content area and cancel
 * just close the dialog, while confirm first notifies the callback and then closes it. dismiss
 * drops the callback, so confirm reaches it at most once.
 */
package com.bytedance.sdk.dp.proguard.userprofile;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bytedance.pangle.transform.ZeusTransformUtils;
import com.bytedance.sdk.dp.proguard.res.R;

public class FavInvalidDialog extends Dialog {

    /**
     * Set only by the static show method and cleared in dismiss.
     */
    private ClickCallback callback;

    private View contentView;
    private TextView cancelButton;
    private TextView confirmButton;

    public static FavInvalidDialog show(Context context, ClickCallback callback) {
        Context mContext = (Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class, "");
        ClickCallback mCallback = (ClickCallback) ZeusTransformUtils.wrapperContextForParams(callback, ClickCallback.class, "");
        FavInvalidDialog invalidDialog = new FavInvalidDialog(mContext);
        // Assigned before show() so it is in place before any tap can reach the confirm handler.
        invalidDialog.callback = mCallback;
        invalidDialog.show();
        return invalidDialog;
    }

    /**
     * Applies the dialog style resource. A dialog built directly through this constructor has no
     * callback, so confirm only dismisses it.
     */
    public FavInvalidDialog(Context context) {
        super((Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class, ""), ZeusTransformUtils.mapRes(R.style.ttdp_fav_invalid_dialog_style, "style", "ttdp_fav_invalid_dialog_style"));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ZeusTransformUtils.mapRes(R.layout.ttdp_fav_invalid_layout, "layout", "ttdp_fav_invalid_layout"));
        // Touching outside or pressing back closes the dialog through dismiss, which also clears
        // the callback.
        setCanceledOnTouchOutside(true);
        setCancelable(true);
        bindViews();
    }

    private void bindViews() {
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FavInvalidDialog.this.dismiss();
            }
        };
        contentView = findViewById(ZeusTransformUtils.mapRes(R.id.ttdp_fav_invalid_layout_content, "", ""));
        cancelButton = (TextView) ZeusTransformUtils.preCheckCast(findViewById(ZeusTransformUtils.mapRes(R.id.ttdp_fav_invalid_layout_cancel, "", "ttdp_fav_invalid_layout_cancel")), TextView.class, "");
        confirmButton = (TextView) ZeusTransformUtils.preCheckCast(findViewById(ZeusTransformUtils.mapRes(R.id.ttdp_fav_invalid_layout_yes, "", "ttdp_fav_invalid_layout_yes")), TextView.class, "");
        // Taps on the content view close the dialog as well, not just the cancel button.
        contentView.setOnClickListener(clickListener);
        cancelButton.setOnClickListener(clickListener);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback must run before dismiss, because dismiss sets it to null.
                if (callback != null) {
                    callback.onConfirm(v);
                }
                FavInvalidDialog.this.dismiss();
            }
        });
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Dropping the reference after closing keeps the callback from firing again if this
        // instance is shown once more.
        callback = null;
    }

    public interface ClickCallback {

        void onConfirm(View view);

    }

}
