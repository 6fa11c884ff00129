/*
 * The caller-supplied secret, partner and extra parameters that TokenApi signs and sends.
 */
package com.bytedance.sdk.dp.proguard.token;

import java.util.Map;

public interface TokenParams {

    String getSecret();

    String getPartner();

    Map<String, String> getExtraParams();

}
