package com.bytedance.sdk.dp.proguard.red;

import com.bytedance.sdk.dp.DPUser;
import com.bytedance.sdk.dp.core.DevInfo;
import com.bytedance.sdk.dp.proguard.user.UserInfoService;
import com.bytedance.sdk.dp.utils.LG;

/**
 * The built-in user service, used when no red-packet plug-in is loaded. It keeps the user the host
 * reported through notifyUserInfo (DevInfo.sLuckUser); without the plug-in there are no red-packet
 * parameters.
 */
public class UserInfoServiceImpl implements UserInfoService {

    private static final String TAG = "UserInfoServiceImpl";

    private volatile DPUser user;

    @Override
    public boolean isLoggedIn() {
        DPUser current = user;
        return current != null && current.getUserId() > 0;
    }

    @Override
    public boolean hasRedParams() {
        return false;
    }

    @Override
    public boolean hasRedParamsEmpower() {
        return false;
    }

    /** Picks up a user the host reported before the token was there. */
    @Override
    public void onTokenReady() {
        if (DevInfo.sLuckUser != null) {
            updateUserInfo();
        }
    }

    @Override
    public void updateUserInfo() {
        user = DevInfo.sLuckUser;
        LG.d(TAG, "user info updated, logged in = " + isLoggedIn());
    }
}
