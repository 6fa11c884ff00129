/*
 * Places a new MultiDiggView over an activity's content container or a given ViewGroup, sized to
 * fill it. It returns null whenever multi-digg is disabled or the container type is not accepted.
 */
package com.bytedance.sdk.dp.host.core.view.digg;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.bytedance.pangle.transform.ZeusTransformUtils;

public class MultiDiggAttacher {

    public static MultiDiggView attachToActivity(Activity activity) {
        activity = (Activity) ZeusTransformUtils.wrapperContextForParams(activity, Activity.class, "com.byted.dpsdksp");
        // A null or finishing activity yields null, so nothing is added to a window that is
        // closing.
        if (MultiDiggResManager.getInstance().isDiggEnabled() && activity != null && !activity.isFinishing()) {
            ViewGroup group = (ViewGroup) ZeusTransformUtils.preCheckCast(activity.findViewById(android.R.id.content), ViewGroup.class, "com.byted.dpsdksp");
            return attachToGroup(group);
        }

        return null;
    }

    public static MultiDiggView attachToGroup(ViewGroup group) {
        if (MultiDiggResManager.getInstance().isDiggEnabled() && isSupportedGroup(group)) {
            MultiDiggView view = new MultiDiggView(ZeusTransformUtils.getContext(group, "com.byted.dpsdksp"));
            // -1 for both dimensions is MATCH_PARENT, so the view covers the whole group.
            group.addView(view, new ViewGroup.LayoutParams(-1, -1));
            return view;
        }
        return null;
    }

    /**
     * Only RelativeLayout and FrameLayout containers are accepted; both let an added child overlap
     * its siblings.
     */
    private static boolean isSupportedGroup(ViewGroup group) {
        return ZeusTransformUtils.instanceOf(group, RelativeLayout.class) || ZeusTransformUtils.instanceOf(group, FrameLayout.class);
    }

}
