package com.bytedance.sdk.dp;

/**
 * Kind of a toast the SDK wants to show, passed to {@link IDPToastController}.
 */
public enum DPToastType {
    /** A plain message. */
    NONE,
    /** The network is missing or failed. */
    NETWORK_ERROR
}
