/*
 * Answers every widget factory call without making any content: each override first calls missing,
 * which writes one error log line, and then returns null, returns nothing, or hands the failure
 * code and text to the callback or listener the caller passed. The helpers noWidget and the two
 * fail overloads pair that log line with the null return or the error callback, so most overrides
 * are one line. Only constants are kept, so calls may come in any order and any number of times,
 * and no params argument is read.
 */
package com.bytedance.sdk.dp.core;

import android.content.Context;

import com.bytedance.sdk.dp.DPApiScene;
import com.bytedance.sdk.dp.DPUser;
import com.bytedance.sdk.dp.DPWidgetBannerParams;
import com.bytedance.sdk.dp.DPWidgetBubbleParams;
import com.bytedance.sdk.dp.DPWidgetDrawParams;
import com.bytedance.sdk.dp.DPWidgetGridParams;
import com.bytedance.sdk.dp.DPWidgetInnerPushParams;
import com.bytedance.sdk.dp.DPWidgetLiveCardParams;
import com.bytedance.sdk.dp.DPWidgetNewsParams;
import com.bytedance.sdk.dp.DPWidgetParam;
import com.bytedance.sdk.dp.DPWidgetTextChainParams;
import com.bytedance.sdk.dp.DPWidgetUniversalParams;
import com.bytedance.sdk.dp.DPWidgetVideoCardParams;
import com.bytedance.sdk.dp.DPWidgetVideoParams;
import com.bytedance.sdk.dp.DPWidgetVideoSingleCardParams;
import com.bytedance.sdk.dp.IDPNativeData;
import com.bytedance.sdk.dp.IDPWidget;
import com.bytedance.sdk.dp.IDPWidgetFactory;
import com.bytedance.sdk.dp.utils.LG;

import org.json.JSONObject;

/**
 * The widget factory registered until the plug-in's factory loads, and left in place when it
 * cannot load. It has no widgets: each call logs that the plug-in is missing, widget calls return
 * null, and callbacks and listeners get {@link #ERROR_PLUGIN_MISSING}.
 */
public class DefaultDPWidgetFactory implements IDPWidgetFactory {

    /** Error code given to callbacks: the plug-in's widget factory is not loaded. */
    public static final int ERROR_PLUGIN_MISSING = -1;

    private static final String TAG = "DefaultDPWidgetFactory";
    /**
     * Serves both as the log suffix and as the msg given to onError, onDPNativeDataError and
     * onEnterResult, so the host sees the same text in its callback as in the log.
     */
    private static final String MSG = "plugin not loaded";

    /**
     * Logs at error level under TAG; for example missing("loadBanner") writes "loadBanner: plugin
     * not loaded".
     */
    private static void missing(String call) {
        LG.e(TAG, call + ": " + MSG);
    }

    /**
     * Callers of the create methods get null here, so they must check the result before asking it
     * for a fragment or view.
     */
    private static IDPWidget noWidget(String call) {
        missing(call);
        return null;
    }

    /**
     * A null callback is allowed and only leaves the log line; otherwise onError runs on the
     * caller's thread before the load method returns, and onSuccess is never called.
     */
    private static void fail(String call, Callback callback) {
        missing(call);
        if (callback != null) {
            callback.onError(ERROR_PLUGIN_MISSING, MSG);
        }
    }

    /**
     * Same rule for native data loads: the listener gets only the error, never onDPNativeDataLoad.
     */
    private static void fail(String call, IDPNativeData.DPNativeDataListener listener) {
        missing(call);
        if (listener != null) {
            listener.onDPNativeDataError(ERROR_PLUGIN_MISSING, MSG);
        }
    }

    @Override
    public IDPWidget createDraw(DPWidgetDrawParams params) {
        return noWidget("createDraw");
    }

    @Override
    public IDPWidget createGrid(DPWidgetGridParams params) {
        return noWidget("createGrid");
    }

    @Override
    public IDPWidget createDoubleFeed(DPWidgetGridParams params) {
        return noWidget("createDoubleFeed");
    }

    @Override
    public IDPWidget createNewsTabs(DPWidgetNewsParams params) {
        return noWidget("createNewsTabs");
    }

    @Override
    public IDPWidget createNewsOneTab(DPWidgetNewsParams params) {
        return noWidget("createNewsOneTab");
    }

    @Override
    public IDPWidget createLiveCard(DPWidgetLiveCardParams params) {
        return noWidget("createLiveCard");
    }

    /**
     * The param type is not looked at, so a user profile param gets null like every other type.
     */
    @Override
    public <Param extends DPWidgetParam> IDPWidget create(Param params) {
        return noWidget("create");
    }

    /**
     * There is no callback to tell, so the log line is the only sign that no page opened.
     */
    @Override
    public void pushNews(DPWidgetNewsParams params) {
        missing("pushNews");
    }

    @Override
    public void loadVideoCard(DPWidgetVideoCardParams params, Callback callback) {
        fail("loadVideoCard", callback);
    }

    @Override
    public void loadSmallVideoCard(DPWidgetVideoCardParams params, Callback callback) {
        fail("loadSmallVideoCard", callback);
    }

    @Override
    public void loadCustomVideoCard(DPWidgetVideoCardParams params, Callback callback) {
        fail("loadCustomVideoCard", callback);
    }

    @Override
    public void loadVideoSingleCard(DPWidgetVideoSingleCardParams params, Callback callback) {
        fail("loadVideoSingleCard", callback);
    }

    @Override
    public void loadVideoSingleCard4News(DPWidgetVideoSingleCardParams params, Callback callback) {
        fail("loadVideoSingleCard4News", callback);
    }

    @Override
    public void loadTextChain(DPWidgetTextChainParams params, Callback callback) {
        fail("loadTextChain", callback);
    }

    @Override
    public void loadBubble(DPWidgetBubbleParams params, Callback callback) {
        fail("loadBubble", callback);
    }

    @Override
    public void loadBanner(DPWidgetBannerParams params, Callback callback) {
        fail("loadBanner", callback);
    }

    @Override
    public void loadInnerPush(DPWidgetInnerPushParams params, Callback callback) {
        fail("loadInnerPush", callback);
    }

    @Override
    public void loadUniversalVideo(DPWidgetUniversalParams params, Callback callback) {
        fail("loadUniversalVideo", callback);
    }

    @Override
    public void loadNativeVideo(DPWidgetVideoParams params, IDPNativeData.DPNativeDataListener listener) {
        fail("loadNativeVideo", listener);
    }

    @Override
    public void enterVideoDetail(DPWidgetVideoParams params, long dramaId, String followExtra) {
        missing("enterVideoDetail");
    }

    @Override
    public void loadNativeNews(DPWidgetNewsParams params, IDPNativeData.DPNativeDataListener listener) {
        fail("loadNativeNews", listener);
    }

    @Override
    public void enterNewsDetail(DPWidgetNewsParams params, long dramaId, String followExtra) {
        missing("enterNewsDetail");
    }

    /**
     * The event is dropped, and param is not checked for null.
     */
    @Override
    public void uploadLog(String event, String eventId, JSONObject param) {
        missing("uploadLog");
    }

    @Override
    public void notifyUserInfo(DPUser user) {
        missing("notifyUserInfo");
    }

    /**
     * The check is written out here because neither fail overload takes an ILiveEntranceCallback;
     * onSuccess is never called, so no entrance view is made.
     */
    @Override
    public void createLiveEntrance(Context context, ILiveEntranceCallback callback) {
        missing("createLiveEntrance");
        if (callback != null) {
            callback.onError(ERROR_PLUGIN_MISSING, MSG);
        }
    }

    /**
     * Returns null rather than an empty string, so a caller that parses the result must check for
     * null first.
     */
    @Override
    public String getApiParams() {
        missing("getApiParams");
        return null;
    }

    @Override
    public String getApiParams(DPApiScene scene) {
        missing("getApiParams");
        return null;
    }

    /**
     * ERROR_PLUGIN_MISSING is -1, which keeps IEnterListener's rule that a failure is a negative
     * code.
     */
    @Override
    public void enterByApi(DPWidgetNewsParams params, String jsonParams, IEnterListener listener) {
        missing("enterByApi");
        if (listener != null) {
            listener.onEnterResult(ERROR_PLUGIN_MISSING, MSG);
        }
    }

    /**
     * The callback only ever gets onError, so no IDPWidget with a user profile comes from this
     * factory.
     */
    @Override
    public void loadUserProfile(Callback callback) {
        fail("loadUserProfile", callback);
    }
}
