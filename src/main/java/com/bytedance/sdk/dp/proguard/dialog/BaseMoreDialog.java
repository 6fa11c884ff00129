package com.bytedance.sdk.dp.proguard.dialog;

import android.app.Dialog;
import android.content.Context;

/**
 * Base of the "more" bottom sheets: a dialog that tells its listener which action the user picked.
 */
public class BaseMoreDialog extends Dialog {

    /**
     * Hears the action picked, by its type (e.g. "report", "block").
     */
    public interface MoreDialogListener {
        void onItemClick(String type);
    }

    protected MoreDialogListener listener;

    public BaseMoreDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * The listener; null stops telling.
     */
    public void setListener(MoreDialogListener listener) {
        this.listener = listener;
    }
}
