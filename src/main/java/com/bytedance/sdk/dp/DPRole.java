package com.bytedance.sdk.dp;

/**
 * Who a draw (full-screen video) page is shown for: nobody in particular, a user's own page, or a host's page.
 */
public enum DPRole {
    NONE,
    USER,
    HOST
}
