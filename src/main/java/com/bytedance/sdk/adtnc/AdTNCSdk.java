/*
 * Keeps one process-wide instance that maps each depend id to its own TncManager. init creates the
 * manager, and filterUrl, onError and onResponse then look it up by the same id. init checks the
 * depend and ignores ids it already holds. It then picks TncManagerPrimary or TncManagerSecondary
 * from a NewsDetailStats check of the depend's context, sets the manager up and publishes the
 * depend's config to the static TncSettings.config. The three callbacks catch every Throwable, so
 * an unknown id falls back quietly: filterUrl returns its input, and the other two do nothing.
 */
package com.bytedance.sdk.adtnc;

import android.content.Context;
import android.text.TextUtils;

import com.bytedance.pangle.transform.ZeusTransformUtils;
import com.bytedance.sdk.adtnc.sdk.bean.TNCRequest;
import com.bytedance.sdk.adtnc.sdk.bean.TNCResponse;
import com.bytedance.sdk.dp.proguard.core.TncManager;
import com.bytedance.sdk.dp.proguard.depend.TncDepend;
import com.bytedance.sdk.dp.proguard.manager.TncManagerPrimary;
import com.bytedance.sdk.dp.proguard.manager.TncManagerSecondary;
import com.bytedance.sdk.dp.proguard.util.NewsDetailStats;
import com.bytedance.sdk.dp.proguard.util.TncLog;
import com.bytedance.sdk.dp.proguard.util.TncSettings;

import java.util.HashMap;
import java.util.Map;

/**
 * TNC 接口封装以及调用入口
 */
public class AdTNCSdk {
    /**
     * Keyed by depend id; it is written only in init and read only from synchronized methods,
     * which is what keeps this plain HashMap consistent.
     */
    private Map<String, TncManager> managers = new HashMap<>();

    private AdTNCSdk() {
    }

    /**
     * Throws IllegalArgumentException for an empty id or one with no manager; every caller catches
     * it.
     */
    private TncManager getManager(String id) {
        checkId(id);
        checkInitialized(id);
        return (TncManager) ZeusTransformUtils.preCheckCast(managers.get(id), TncManager.class,
                "com.byted.dpsdksp");
    }

    private void checkContext(Context context) {
        // The check is done on the wrapper's result, so a context that the wrapper maps to null is
        // rejected too.
        if (ZeusTransformUtils.wrapperContextForParams(context, Context.class,
                "com.byted.dpsdksp") == null) {
            throw new IllegalArgumentException("context must not null");
        }
    }

    private void checkDepend(TncDepend depend) {
        if (depend == null) {
            throw new IllegalArgumentException("depend must not null");
        }
        // The depend must carry both a usable context and a non-empty id before any manager is
        // built.
        checkContext(ZeusTransformUtils.getContext(depend, "com.byted.dpsdksp"));
        checkId(depend.getId());
    }

    private void checkId(String id) {
        if (TextUtils.isEmpty(id)) {
            throw new IllegalArgumentException("id must not null");
        }
    }

    private void checkInitialized(String id) {
        TncManager manager = managers.get(id);
        if (manager == null) {
            throw new IllegalArgumentException("The manager instance to ID is not initialized");
        }
    }

    /**
     * volatile lets the double-checked locking in getInstance publish a fully constructed instance
     * to other threads.
     */
    private static volatile AdTNCSdk instance;

    public static AdTNCSdk getInstance(){
        if (instance == null) {
            synchronized (AdTNCSdk.class) {
                if (instance == null) {
                    instance = new AdTNCSdk();
                }
            }
        }
        return instance;
    }

    public int getSdkVersionCode() {
        return 1;
    }

    public String getSdkVersionName() {
        return "1.0.0";
    }


    public synchronized AdTNCSdk init(TncDepend depend) {
        checkDepend(depend);
        // A second init with the same id keeps the first manager and config; the new depend is not
        // set up.
        if (managers.containsKey(depend.getId())) {
            return this;
        }
        TncManager manager;
        if (NewsDetailStats.isSupported(ZeusTransformUtils.getContext(depend,
                "com.byted.dpsdksp"))) {
            manager = new TncManagerPrimary();
        } else {
            manager = new TncManagerSecondary();
        }
        manager.setup(depend);
        // This static setting is shared by all ids, so each new id's init overwrites the config of
        // earlier ones.
        TncSettings.config = depend.getConfig();
        managers.put(depend.getId(), manager);

        TncLog.logError("AdTNCSdk", "init", depend.getId(), "init success");
        return this;
    }

    /**
     * 过滤 URL
     *
     * @param id  管理器实例的 ID
     * @param url 原始 URL
     * @return 过滤后的 URL，出错时返回原始 URL
     */
    public synchronized String filterUrl(String id, String url) {
        TncLog.logError("AdTNCSdk", "filterUrl", id, "start filterUrl");
        try {
            // Any failure falls through to return the URL unchanged; for example, filterUrl("", u)
            // returns u.
            return getManager(id).filter(url);
        } catch (Throwable th) {

        }

        return url;
    }

    /**
     * 请求失败回调
     *
     * @param id    管理器实例的 ID
     * @param req   请求信息
     * @param error 异常信息
     */
    public synchronized void onError(String id, TNCRequest req, Throwable error) {
        TncLog.logError("AdTNCSdk", "onError", id, "onError start");
        try {
            // Failures in the lookup or the handler are dropped, so the network caller never sees
            // an exception.
            getManager(id).handleError(req, error);
        } catch (Throwable th) {

        }
    }

    /**
     * 请求响应回调
     *
     * @param id   管理器实例的 ID
     * @param req  请求信息
     * @param resp 响应信息
     */
    public synchronized void onResponse(String id, TNCRequest req, TNCResponse resp) {
        TncLog.logError("AdTNCSdk", "onResponse", id, "onResponse start");
        try {
            getManager(id).handleResponse(req, resp);
        } catch (Throwable th) {

        }
    }

}
