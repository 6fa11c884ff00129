package com.bytedance.sdk.dp;

/**
 * The live service the SDK registers for the host; it offers no calls yet.
 */
public interface IDPLiveService {
}
