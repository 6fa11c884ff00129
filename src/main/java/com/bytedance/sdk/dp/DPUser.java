package com.bytedance.sdk.dp;

/**
 * The host's logged-in user, passed to {@link IDPWidgetFactory#notifyUserInfo(DPUser)}.
 */
public class DPUser {

    private final long mUserId;

    /**
     * @param userId the host's id of the user; ids of 0 or less are ignored by the SDK
     */
    public DPUser(long userId) {
        mUserId = userId;
    }

    public long getUserId() {
        return mUserId;
    }

    @Override
    public String toString() {
        return "DPUser{userId=" + mUserId + "}";
    }
}
