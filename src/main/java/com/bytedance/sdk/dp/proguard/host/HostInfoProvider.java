package com.bytedance.sdk.dp.proguard.host;

import java.util.Map;

/**
 * What the SDK tells about its host: login state, extra request params and the partner id.
 */
public interface HostInfoProvider {

    boolean isLoggedIn();

    Map<String, String> getExtraParams();

    String getPartner();
}
