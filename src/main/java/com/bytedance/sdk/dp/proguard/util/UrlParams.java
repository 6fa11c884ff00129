/*
 * Builds a URL by appending an encoded query string to an optional base address. addParam collects
 * values per key in insertion order and allows repeats. buildUrl joins them through buildQuery
 * with UTF-8, choosing '?' or '&' by whether the base already has a query, and toString returns
 * the same result.
 */
package com.bytedance.sdk.dp.proguard.util;

import com.bytedance.pangle.transform.ZeusTransformUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class UrlParams {

    // UrlParams的基础地址
    private String baseUrl = null;
    /**
     * LinkedHashMap keeps keys in first-insertion order; a repeated key keeps its place while its
     * list grows, so ("a", 1) then ("a", 2) builds a=1&a=2.
     */
    private final Map<String, List<String>> queryParams = new LinkedHashMap<>();

    public UrlParams() {
    }

    public UrlParams(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    /**
     * A null charset falls back to ISO-8859-1, and an unknown charset name surfaces as
     * IllegalArgumentException. URLEncoder turns spaces into '+'.
     */
    private String encodeParam(String s, String enc) {
        try {
            return URLEncoder.encode(s, enc == null ? "ISO-8859-1" : enc);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalArgumentException(e);
        }
    }


    /**
     * 组建URL
     *
     * @return URL
     */
    public String buildUrl() {
        // With no parameters the base is returned unchanged, which is null after the no-argument
        // constructor.
        if (queryParams.isEmpty()) {
            return baseUrl;
        } else {
            String params = buildQuery(queryParams, "UTF-8");
            if (baseUrl == null || baseUrl.length() == 0) {
                return params;
            } else {
                // For example, base /p?x=1 plus k=v gives /p?x=1&k=v, while base /p gives /p?k=v.
                int i = baseUrl.indexOf('?');
                if (i >= 0) {
                    // i >= 0说明基础地址baseUrl已经带有参数
                    params = baseUrl + "&" + params;
                } else {
                    params = baseUrl + "?" + params;
                }
                return params;
            }
        }
    }

    /**
     * 构建一个URL参数字符串，参数值组织格式: a=1&b=2&c=3……
     *
     * @param query        参数
     * @param outputEncode 字符集编码
     * @return 参数字符串
     */
    public String buildQuery(Map<String, List<String>> query, String outputEncode) {
        query = (Map<String, List<String>>) ZeusTransformUtils.wrapperContextForParams(query, Map.class, "com.byted.dpsdksp");
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, List<String>> entry : query.entrySet()) {
            entry = (Map.Entry<String, List<String>>) ZeusTransformUtils.preCheckCast(entry, Map.Entry.class, "com.byted.dpsdksp");
            String name = encodeParam((String) ZeusTransformUtils.preCheckCast(entry.getKey(), String.class, "com.byted.dpsdksp"), outputEncode);
            List<String> list = (List<String>) ZeusTransformUtils.preCheckCast(entry.getValue(), List.class, "com.byted.dpsdksp");
            // Keys whose list is null or empty are left out entirely.
            if (list != null && list.size() > 0) {
                for (String v : list) {
                    v = (String) ZeusTransformUtils.preCheckCast(v, String.class, "com.byted.dpsdksp");
                    String value = "";
                    if (v != null) {
                        value = encodeParam(v, outputEncode);
                    }
                    // A separator goes before every part except the first, so no leading or
                    // trailing '&' appears.
                    if (sb.length() > 0) {
                        sb.append("&");
                    }
                    sb.append(name);
                    // A null or empty value writes the bare name, for example flag rather than
                    // flag=.
                    if (!value.isEmpty()) {
                        sb.append("=");
                        sb.append(value);
                    }
                }
            }
        }
        return sb.toString();
    }

    /**
     * 增加参数
     *
     * @param key   参数名
     * @param value 参数值
     */
    public void addParam(String key, double value) {
        List<String> values = (List<String>) ZeusTransformUtils.preCheckCast(queryParams.get(key), List.class, "com.byted.dpsdksp");
        if (values == null) {
            values = new LinkedList<>();
        }
        // String.valueOf on a double keeps the decimal point, so 1 becomes "1.0" in the query.
        values.add(String.valueOf(value));
        queryParams.put(key, values);
    }

    /**
     * 增加参数
     *
     * @param key   参数名
     * @param value 参数值
     */
    public void addParam(String key, int value) {
        List<String> values = (List<String>) ZeusTransformUtils.preCheckCast(queryParams.get(key), List.class, "com.byted.dpsdksp");
        if (values == null) {
            values = new LinkedList<>();
        }
        values.add(String.valueOf(value));
        queryParams.put(key, values);
    }

    /**
     * 增加参数
     *
     * @param key   参数名
     * @param value 参数值
     */
    public void addParam(String key, String value) {
        List<String> values = (List<String>) ZeusTransformUtils.preCheckCast(queryParams.get(key), List.class, "com.byted.dpsdksp");
        if (values == null) {
            values = new LinkedList<>();
        }
        // String.valueOf(Object) turns a null value into the text "null", so this method never
        // stores a null element.
        values.add(String.valueOf(value));
        queryParams.put(key, values);
    }

    @Override
    public String toString() {
        return this.buildUrl();
    }

}
