package com.bytedance.sdk.dp;

/**
 * The host's privacy hook, handed over in {@link DPSdkConfig}; the SDK keeps it but asks it nothing yet.
 */
public abstract class IDPPrivacyController {
}
