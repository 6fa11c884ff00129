/*
 * Contract for sending an HTTP request, with or without a byte body, and getting back an
 * HttpResponse.
 */
package com.bytedance.sdk.dp.proguard.http;

import java.util.Map;

public interface HttpClient {

    HttpResponse execute(String url, byte[] params, Map<String, String> headers);

    HttpResponse execute(String url, Map<String, String> headers);
}
