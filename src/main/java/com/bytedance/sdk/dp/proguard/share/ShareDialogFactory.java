package com.bytedance.sdk.dp.proguard.share;

import android.app.Activity;

/**
 * Makes the share sheet of a page shown in an activity.
 */
public class ShareDialogFactory {

    public static ShareDialog create(Activity activity) {
        return new ShareDialog(activity);
    }
}
