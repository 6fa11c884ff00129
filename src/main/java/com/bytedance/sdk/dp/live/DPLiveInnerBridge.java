package com.bytedance.sdk.dp.live;

import android.arch.lifecycle.Observer;
import android.content.Context;

import com.bytedance.sdk.dp.IDPWidgetFactory;
import com.bytedance.sdk.dp.host.core.bulivecard.LiveFollowHelper;
import com.bytedance.sdk.dp.proguard.live.LiveEntranceServiceImpl;
import com.bytedance.sdk.dp.utils.LG;
import com.bytedance.sdk.dp.utils.ScreenUtils;

/**
 * The live module's bridge, which the SDK loads by name as its live service. Its entrance is the
 * row of the followed anchors who are live now ({@link LiveFollowHelper}, from the server's
 * followed-rooms endpoint); when none is live or the request fails the callback gets
 * {@link #ERROR_NO_LIVE}. The live settings, the token state and the feed cells' plain room view
 * are the built-in service's.
 */
public class DPLiveInnerBridge extends LiveEntranceServiceImpl {

    private static final String TAG = "DPLiveInnerBridge";

    @Override
    public void createEntrance(Context context, final IDPWidgetFactory.ILiveEntranceCallback callback) {
        final LiveFollowHelper helper = LiveFollowHelper.create(context, "live_entrance", -1, -45517, ScreenUtils.dp2px(13.0F));
        helper.getEmptyData().observeForever(new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean empty) {
                helper.getEmptyData().removeObserver(this);
                LG.d(TAG, "live entrance, no followed anchor live = " + empty);
                if (callback == null) {
                    return;
                }
                if (empty) {
                    callback.onError(ERROR_NO_LIVE, "no followed anchor is live");
                } else {
                    callback.onSuccess(helper.getView());
                }
            }
        });
        helper.refresh();
    }
}
