package com.bytedance.sdk.dp.proguard.model;

/**
 * The block answer: whether this request created the block, whether the user is now blocked, the
 * server's description and the user concerned.
 */
public class UserBlockInfo {

    public boolean create;
    public String description;
    public boolean block;
    public String userId;
}
