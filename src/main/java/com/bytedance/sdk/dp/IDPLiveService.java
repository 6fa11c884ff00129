package com.bytedance.sdk.dp;

/**
 * The live service the SDK registers for the host; the built-in one has no live content and offers no calls yet.
 */
public interface IDPLiveService {
}
