package com.bytedance.sdk.dp.proguard.user;

/**
 * The logged-in user and the red-packet ("luck") parameters of the host.
 */
public interface UserInfoService {

    /** True when the host has told the SDK about a logged-in user. */
    boolean isLoggedIn();

    /** True when red-packet parameters are available. */
    boolean hasRedParams();

    /** True when the red-packet parameters were granted to the host. */
    boolean hasRedParamsEmpower();

    /** Called once the SDK has its token result. */
    void onTokenReady();

    /** Takes the user the host set in DevInfo.sLuckUser. */
    void updateUserInfo();
}
