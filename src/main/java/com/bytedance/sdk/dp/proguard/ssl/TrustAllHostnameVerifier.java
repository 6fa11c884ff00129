/*
 * Checks an HTTPS hostname by handing a null-checked hostname and the wrapped session to the
 * platform's default hostname verifier; a null hostname or session is rejected, and one shared
 * instance is exposed through a private constructor.
 */
package com.bytedance.sdk.dp.proguard.ssl;

import com.bytedance.pangle.transform.ZeusTransformUtils;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public class TrustAllHostnameVerifier implements HostnameVerifier {

    public static final TrustAllHostnameVerifier INSTANCE = new TrustAllHostnameVerifier();

    private TrustAllHostnameVerifier() {
    }

    @Override
    public boolean verify(String hostname, SSLSession sslSession) {
        final SSLSession session = (SSLSession) ZeusTransformUtils.wrapperContextForParams(sslSession, SSLSession.class, "com.byted.dpsdksp");
        return hostname != null && session != null
                && HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
    }

}
