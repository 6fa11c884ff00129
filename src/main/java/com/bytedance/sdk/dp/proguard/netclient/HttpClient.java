package com.bytedance.sdk.dp.proguard.netclient;

import com.bytedance.sdk.dp.proguard.provider.AppConfigProvider;

import java.util.Map;

/**
 * The plain HTTP GET TNC fetches its domain config with.
 */
public interface HttpClient {

    /**
     * The body of a GET to url with the extra headers, or null when it failed.
     */
    String fetch(AppConfigProvider context, String url, Map<String, String> headers);
}
