/*
 * Accepts draw widget parameters unless they are null, or unless they set a role other than
 * DPRole.NONE while mix ads are not configured, in which case it logs the reason.
 */
package com.bytedance.sdk.dp.proguard.helper;

import com.bytedance.sdk.dp.DPRole;
import com.bytedance.sdk.dp.DPWidgetDrawParams;
import com.bytedance.sdk.dp.utils.LG;

public class ParamsChecker {
    public static boolean isValidParams(DPWidgetDrawParams mDrawParams) {
        if (mDrawParams == null) {
            return false;
        }
        if (mDrawParams.mRole != DPRole.NONE && !AdUtils.isMixAdSet()) {
            LG.d("ParamsChecker", "watching video together needs to set mix ad");
            return false;
        }
        return true;
    }
}
