package com.bytedance.sdk.dp;

import android.content.Context;
import android.view.View;

import org.json.JSONObject;

/**
 * Makes the SDK's widgets and loads its content elements; the host gets it from the SDK after start-up.
 */
public interface IDPWidgetFactory {

    IDPWidget createDraw(DPWidgetDrawParams params);

    IDPWidget createGrid(DPWidgetGridParams params);

    IDPWidget createDoubleFeed(DPWidgetGridParams params);

    IDPWidget createNewsTabs(DPWidgetNewsParams params);

    IDPWidget createNewsOneTab(DPWidgetNewsParams params);

    IDPWidget createLiveCard(DPWidgetLiveCardParams params);

    /** Makes the widget registered for the params' type (e.g. {@link DPWidgetUserProfileParam}). */
    <Param extends DPWidgetParam> IDPWidget create(Param params);

    /** Opens the news detail page of params.mPushGroupId. */
    void pushNews(DPWidgetNewsParams params);

    void loadVideoCard(DPWidgetVideoCardParams params, Callback callback);

    void loadSmallVideoCard(DPWidgetVideoCardParams params, Callback callback);

    void loadCustomVideoCard(DPWidgetVideoCardParams params, Callback callback);

    void loadVideoSingleCard(DPWidgetVideoSingleCardParams params, Callback callback);

    void loadVideoSingleCard4News(DPWidgetVideoSingleCardParams params, Callback callback);

    void loadTextChain(DPWidgetTextChainParams params, Callback callback);

    void loadBubble(DPWidgetBubbleParams params, Callback callback);

    void loadBanner(DPWidgetBannerParams params, Callback callback);

    void loadInnerPush(DPWidgetInnerPushParams params, Callback callback);

    void loadUniversalVideo(DPWidgetUniversalParams params, Callback callback);

    void loadNativeVideo(DPWidgetVideoParams params, IDPNativeData.DPNativeDataListener listener);

    void enterVideoDetail(DPWidgetVideoParams params, long dramaId, String followExtra);

    void loadNativeNews(DPWidgetNewsParams params, IDPNativeData.DPNativeDataListener listener);

    void enterNewsDetail(DPWidgetNewsParams params, long dramaId, String followExtra);

    /** Sends a host event through the SDK's log; param must not be null. */
    void uploadLog(String event, String eventId, JSONObject param);

    /** Tells the SDK the host's logged-in user. */
    void notifyUserInfo(DPUser user);

    void createLiveEntrance(Context context, ILiveEntranceCallback callback);

    /** @return the API-mode parameters for the window scene */
    String getApiParams();

    String getApiParams(DPApiScene scene);

    /** Opens content from API-mode data the host received. */
    void enterByApi(DPWidgetNewsParams params, String jsonParams, IEnterListener listener);

    /** Loads the current user's profile; the callback gets an {@link IDPWidget} with {@link IDPWidget#getUserProfile()}. */
    void loadUserProfile(Callback callback);

    /**
     * Receives the element a load call made, or the reason it failed.
     */
    interface Callback {
        void onError(int code, String msg);

        void onSuccess(IDPElement data);
    }

    /**
     * Receives the result of an API entry or of synced data.
     */
    interface IEnterListener {
        /**
         * @param code 0 on success, a negative value on failure
         */
        void onEnterResult(int code, String msg);
    }

    /**
     * Receives the live entrance view, or why there is none.
     */
    interface ILiveEntranceCallback {
        void onSuccess(View entrance);

        void onError(int code, String msg);
    }
}
