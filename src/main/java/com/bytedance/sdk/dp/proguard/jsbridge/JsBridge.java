package com.bytedance.sdk.dp.proguard.jsbridge;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.bytedance.sdk.dp.utils.LG;

import org.json.JSONObject;

/**
 * The bridge between a page in a web view and the SDK. The page posts messages to the object
 * {@code window.ttdpNative} ({@code ttdpNative.postMessage(json)}, see {@link JsMessage}); each
 * one reaches the listener on the main thread, a call through {@link BridgeRegistry#register} and
 * an event through {@link BridgeRegistry#unregister}. Replies go back into the page by running
 * {@code ttdpBridge._handleMessageFromApp(reply)} there: a reply to a call carries the call's
 * {@code __callback_id}; an event the SDK sends on its own carries {@code __msg_type "event"} and
 * its name in {@code __event_id}. Nothing is sent or delivered after {@link #release()}.
 */
public final class JsBridge {

    private static final String TAG = "JsBridge";

    /** The name the bridge object has in the page. */
    public static final String NATIVE_NAME = "ttdpNative";

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private WebView webView;
    private BridgeRegistry listener;

    private JsBridge(WebView webView) {
        this.webView = webView;
    }

    /**
     * Binds a new bridge to the web view; do it before the page loads so the page finds
     * {@code ttdpNative}.
     */
    @SuppressLint({"AddJavascriptInterface", "JavascriptInterface"})
    public static JsBridge create(WebView webView) {
        JsBridge bridge = new JsBridge(webView);
        webView.addJavascriptInterface(bridge.new NativeObject(), NATIVE_NAME);
        return bridge;
    }

    public JsBridge setMessageListener(BridgeRegistry listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Sends a reply (a JSON object, as {@link BridgeResponse#toJson()} makes) into the page.
     */
    public void sendMessage(String json) {
        if (json == null) {
            return;
        }
        runInPage("ttdpBridge._handleMessageFromApp(" + json + ")");
    }

    /**
     * Sends the response's params into the page as the event named by method.
     */
    public void sendCallback(String method, BridgeResponse response) {
        try {
            JSONObject json = new JSONObject();
            json.put("__msg_type", JsMessage.TYPE_EVENT);
            json.put("__event_id", method);
            json.put("__params", response.params == null ? new JSONObject() : response.params);
            sendMessage(json.toString());
        } catch (Exception e) {
            LG.e(TAG, "event not sent: " + method, e);
        }
    }

    /**
     * Unbinds the bridge from its web view and drops the listener.
     */
    public void release() {
        final WebView view = webView;
        webView = null;
        listener = null;
        if (view != null) {
            view.removeJavascriptInterface(NATIVE_NAME);
        }
    }

    private void runInPage(final String script) {
        final String code = "javascript:(function(){if(window.ttdpBridge){" + script + ";}})()";
        Runnable run = new Runnable() {
            @Override
            public void run() {
                WebView view = webView;
                if (view == null) {
                    return;
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    view.evaluateJavascript(code.substring("javascript:".length()), null);
                } else {
                    view.loadUrl(code);
                }
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            run.run();
        } else {
            mainHandler.post(run);
        }
    }

    private void dispatch(String json) {
        BridgeRegistry current = listener;
        JsMessage message = JsMessage.parse(json);
        if (current == null || message == null) {
            LG.d(TAG, "message dropped: " + json);
            return;
        }
        if (JsMessage.TYPE_EVENT.equals(message.type)) {
            current.unregister(message.func, message);
        } else {
            current.register(message.func, message);
        }
    }

    /**
     * The object the page sees as {@code ttdpNative}. The web view calls it on its own thread, so
     * each message is handed to the main thread.
     */
    public final class NativeObject {

        @JavascriptInterface
        public void postMessage(final String json) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    dispatch(json);
                }
            });
        }
    }
}
