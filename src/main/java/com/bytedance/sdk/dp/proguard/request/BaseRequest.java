/*
 * Fluent base for HTTP request descriptions that stores URL, params, headers, retry count,
 * priority, tag and timeouts. Subclasses bind T to their own type, so each setter returns the
 * subclass for chaining. notifyListener reports an error, and then completion, to a BaseListener
 * through the main handler of HttpClient.
 */
package com.bytedance.sdk.dp.proguard.request;

import com.bytedance.pangle.transform.ZeusTransformUtils;
import com.bytedance.sdk.dp.proguard.net.BaseListener;
import com.bytedance.sdk.dp.proguard.net.HttpClient;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class BaseRequest<T extends BaseRequest> {

    protected String url;
    protected Map<String, String> params;
    protected Map<String, String> headers;
    protected int retryCount = 0;
    protected int priority = 0;
    protected Object tag;

    protected long readTimeout = -1;
    protected long writeTimeout = -1;
    protected long connectTimeout = -1;

    /**
     * 设置请求 url
     *
     * @param url 请求 url
     * @return 请求
     */
    public T setUrl(String url) {
        this.url = url;
        // This unchecked cast holds only when a subclass declares itself as T, as in class Foo
        // extends BaseRequest<Foo>.
        return (T) this;
    }

    /**
     * 设置请求参数
     *
     * @param params 请求参数
     * @return 请求
     */
    public T setParams(Map<String, String> params) {
        // Replaces the whole map, so entries added earlier through addParam are dropped.
        this.params = (Map<String, String>) ZeusTransformUtils.wrapperContextForParams(params, Map.class, "com.byted.dpsdksp");
        return (T) this;
    }

    /**
     * 添加请求参数
     *
     * @return 请求
     */
    public T addParam(String name, String value) {
        if (params == null) {
            // Created on first use and kept in insertion order; adding the same name twice keeps
            // the later value.
            params = new LinkedHashMap<>();
        }
        params.put(name, value);
        return (T) this;
    }

    /**
     * 设置请求头
     *
     * @param headers 请求头
     * @return 请求
     */
    public T setHeaders(Map<String, String> headers) {
        // Replaces the whole header map, so headers added earlier through addHeader are dropped.
        this.headers = (Map<String, String>) ZeusTransformUtils.wrapperContextForParams(headers, Map.class, "com.byted.dpsdksp");
        return (T) this;
    }

    /**
     * 添加请求头
     *
     * @param name  请求头 key
     * @param value 请求头 value
     * @return 请求
     */
    public T addHeader(String name, String value) {
        if (headers == null) {
            headers = new LinkedHashMap<>();
        }
        headers.put(name, value);
        return (T) this;
    }

    /**
     * 通知请求完成或错误
     *
     * @param listener  请求结果回调监听
     * @param errorCode 错误码
     * @param message   错误信息
     * @param cause     错误异常
     */
    public void notifyListener(final BaseListener listener, final int errorCode, final String message, final Throwable cause) {
        // With a null listener nothing is posted.
        if (listener == null) {
            return;
        }
        // Posted rather than called directly, so the callbacks run later on that handler's thread,
        // with onError always before onFinish.
        HttpClient.getInstance().getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onError(BaseRequest.this, errorCode, message, cause);
                    listener.onFinish(BaseRequest.this);
                }
            }
        });
    }
}
