/*
 * Confirmation dialog with a confirm and a cancel button that reports the user's choice through
 * PrivacyDialogCallback and then closes. The constructor builds the views right away, so show()
 * can be called at once. A null listener is allowed and only skips the callbacks.
 */
package com.bytedance.sdk.dp.host.core.privacy;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.bytedance.pangle.transform.ZeusTransformUtils;
import com.bytedance.sdk.dp.host.core.view.dislike.ActivityDialog;
import com.bytedance.sdk.dp.proguard.res.R;
import com.bytedance.sdk.dp.utils.InnerManager;

public class PrivacyDialog extends ActivityDialog {

    private PrivacyDialogCallback listener;

    public PrivacyDialog(Activity context, PrivacyDialogCallback listener) {
        super((Activity) ZeusTransformUtils.wrapperContextForParams(context, Activity.class, "com.byted.dpsdksp"), ZeusTransformUtils.mapRes(R.style.ttdp_privacy_dialog_style, "style", "ttdp_privacy_dialog_style"));
        this.listener = (PrivacyDialogCallback) ZeusTransformUtils.wrapperContextForParams(listener, PrivacyDialogCallback.class, "com.byted.dpsdksp");
        initViews();
    }

    private void initViews() {
        // The layout is inflated through a LayoutInflater from InnerManager.getContext(), not from
        // the activity passed in.
        setContentView(ZeusTransformUtils.inflate(LayoutInflater.from(InnerManager.getContext()), ZeusTransformUtils.mapRes(R.layout.ttdp_dialog_privacy, "layout", "ttdp_dialog_privacy"), null, "com.byted.dpsdksp"));
        Button button = (Button) ZeusTransformUtils.preCheckCast(findViewById(ZeusTransformUtils.mapRes(R.id.ttdp_tv_settle, "id", "ttdp_tv_settle")), Button.class, "com.byted.dpsdksp");
        Button cancelButton = (Button) ZeusTransformUtils.preCheckCast(findViewById(ZeusTransformUtils.mapRes(R.id.ttdp_tv_cancel, "id", "ttdp_tv_cancel")), Button.class, "com.byted.dpsdksp");
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onConfirm();
                }
                dismiss();
            }
        });
        // dismiss() does not run the OnCancelListener, so a tap on the cancel button calls
        // onCancel exactly once.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onCancel();
                }
                dismiss();
            }
        });

        // Back press and taps outside cancel the dialog instead of dismissing it. That path
        // reaches the OnCancelListener below, so it still reports onCancel.
        setCancelable(true);
        setCanceledOnTouchOutside(true);

        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dlg) {
                dlg = (DialogInterface) ZeusTransformUtils.wrapperContextForParams(dlg, DialogInterface.class, "com.byted.dpsdksp");
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });
    }

    /**
     * Each of the four closing paths (confirm, cancel button, back press, outside touch) calls
     * exactly one of these methods.
     */
    public interface PrivacyDialogCallback {
        void onConfirm();

        void onCancel();
    }
}
