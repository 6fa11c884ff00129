package com.bytedance.sdk.dp.proguard.jsbridge;

/**
 * Maps js-side method names to the handlers that serve them.
 */
public interface BridgeRegistry {

    /**
     * 注册一个 js 桥方法
     *
     * @param method js 侧调用方法名
     * @param handler 该方法的处理器
     * @see #unregister(String, JsMessage)
     */
    void register(String method, JsMessage handler);

    /**
     * 注销一个 js 桥方法
     *
     * @param method js 侧调用方法名
     * @param handler 该方法的处理器
     * @see #register(String, JsMessage)
     */
    void unregister(String method, JsMessage handler);
}
