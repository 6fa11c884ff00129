// Stand-in for outside code: the host manifest's stub content provider that the plug-in framework maps to
// the plug-in's TNC config provider. With the plug-in inside the app, the stub is that provider itself.
package com.bytedance.sdk.adtnc.sdk.provider;

import com.bytedance.sdk.adtnc.provider.MultiProcessSharedProvider;

/**
 * The provider the app's manifest declares under the name TNC looks its authority up by; it is
 * the cross-process TNC config provider.
 */
public class AdTNCSharedProvider extends MultiProcessSharedProvider {
}
