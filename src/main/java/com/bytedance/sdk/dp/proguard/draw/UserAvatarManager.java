/*
 * One process-wide holder of the user's avatar and name; a set replaces both together and a clear
 * nulls both.
 */
package com.bytedance.sdk.dp.proguard.draw;

import android.graphics.Bitmap;

import com.bytedance.sdk.dp.utils.LG;

/**
 * Keeps the avatar and name the host gave for its user.
 */
public class UserAvatarManager {
    private static final UserAvatarManager INSTANCE = new UserAvatarManager();

    /**
     * Volatile, so a read on any thread sees the latest write of each field.
     */
    private volatile Bitmap avatar;
    private volatile String userName;

    public static UserAvatarManager getInstance() {
        return INSTANCE;
    }

    public void setAvatarAndUserName(Bitmap avatar, String name) {
        this.avatar = avatar;
        this.userName = name;
        LG.d("UserAvatarManager", "avatar and user name set: " + name);
    }

    public void clearAvatarAndUserName() {
        this.avatar = null;
        this.userName = null;
    }
}
