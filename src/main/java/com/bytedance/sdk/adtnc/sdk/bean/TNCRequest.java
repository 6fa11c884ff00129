/*
 * Captures a request URL and resolves its host to an IP once, in the constructor, so a later
 * redirect does not change getIp.
 */
package com.bytedance.sdk.adtnc.sdk.bean;

import android.text.TextUtils;

import java.net.InetAddress;
import java.net.URL;

/**
 * 封装网络请求数据，IP地址在初始化时完成（注意请求重定向引起的IP变化）
 */
public final class TNCRequest {
    private String url;
    private String ip;

    public TNCRequest(String url) {
        this.url = url;
        this.ip = resolveIp(url);
    }

    private String resolveIp(String url) {
        if (!TextUtils.isEmpty(url)) {
            try {
                return InetAddress.getByName(new URL(url).getHost()).getHostAddress();
            } catch (Exception e) {

            }
        }

        return "";
    }

    public String getIp() {
        return ip;
    }

    public String getUrl() {
        return url;
    }
}
