package com.bytedance.sdk.dp;

/**
 * Profile of the current user, read from the widget {@link IDPWidgetFactory#loadUserProfile} delivers.
 */
public interface IDPUserProfile {
    String getName();

    String getCover();

    String getAvatar();
}
