/*
 * Implements IDPWidgetFactory as a thin dispatcher. Most methods replace a null params object with
 * the matching obtain(), sometimes run ParamsPreprocessor, log, and hand off to a widget class,
 * loader, factory or manager. The create methods return a new IDPWidget configured through
 * setParams or its constructor. The load methods return nothing and report through a callback or
 * listener, which is first passed through ZeusTransformUtils.wrapperContextForParams. The generic
 * create(Param) looks up a creator in a static map keyed by class, while notifyUserInfo and
 * createLiveEntrance reach services through ServiceManager.
 */
package com.bytedance.sdk.dp.host;

import android.content.Context;

import com.bytedance.pangle.transform.ZeusTransformUtils;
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
import com.bytedance.sdk.dp.DPWidgetUserProfileParam;
import com.bytedance.sdk.dp.DPWidgetVideoCardParams;
import com.bytedance.sdk.dp.DPWidgetVideoParams;
import com.bytedance.sdk.dp.DPWidgetVideoSingleCardParams;
import com.bytedance.sdk.dp.IDPNativeData;
import com.bytedance.sdk.dp.IDPWidget;
import com.bytedance.sdk.dp.IDPWidgetFactory;
import com.bytedance.sdk.dp.core.DevInfo;
import com.bytedance.sdk.dp.host.core.bucomponent.bubble.BubbleFactory;
import com.bytedance.sdk.dp.host.core.bucomponent.textlink.TextChainFactory;
import com.bytedance.sdk.dp.host.core.bulivecard.LiveCardWidget;
import com.bytedance.sdk.dp.proguard.helper.ApiParamsCodec;
import com.bytedance.sdk.dp.proguard.banner.BannerPresenterFactory;
import com.bytedance.sdk.dp.proguard.bootstrap.LogUploader;
import com.bytedance.sdk.dp.proguard.draw.DrawWidget;
import com.bytedance.sdk.dp.proguard.grid.GridWidget;
import com.bytedance.sdk.dp.proguard.helper.PushHelper;
import com.bytedance.sdk.dp.proguard.innerpush.PushWidgetFactory;
import com.bytedance.sdk.dp.proguard.live.LiveEntranceService;
import com.bytedance.sdk.dp.proguard.nativedata.NativeDataManager;
import com.bytedance.sdk.dp.proguard.news.ApiEnterManager;
import com.bytedance.sdk.dp.proguard.news.NewsTabsWidget;
import com.bytedance.sdk.dp.proguard.news.NewsTabsWidgetImpl;
import com.bytedance.sdk.dp.proguard.params.ParamsPreprocessor;
import com.bytedance.sdk.dp.proguard.feed.UserProfileWidget;
import com.bytedance.sdk.dp.proguard.profilewidget.UserProfileWidgetCreator;
import com.bytedance.sdk.dp.proguard.singlecard.SingleCardLoader;
import com.bytedance.sdk.dp.proguard.universal.UniversalLauncher;
import com.bytedance.sdk.dp.proguard.user.UserInfoService;
import com.bytedance.sdk.dp.proguard.videocard.VideoCardLoader;
import com.bytedance.sdk.dp.proguard.widget.WidgetCreator;
import com.bytedance.sdk.dp.utils.LG;
import com.bytedance.sdk.dp.utils.service.ServiceManager;

import java.util.HashMap;

import org.json.JSONObject;

public final class DPWidgetFactoryProxy implements IDPWidgetFactory {
    private static final String TAG = "DPWidgetFactoryProxy";

    // Maps a widget param type to the creator used by create(Param)
    private static final HashMap<Class<?>, WidgetCreator<? extends DPWidgetParam>> sIDPWidgetMap;

    static {
        sIDPWidgetMap = new HashMap<>();

        // This is the only entry, so create(Param) accepts only DPWidgetUserProfileParam. The
        // lookup uses the exact runtime class, so a subclass of that param type would not be
        // found.
        sIDPWidgetMap.put(DPWidgetUserProfileParam.class, new UserProfileWidgetCreator());
    }

    @Override
    public IDPWidget createDraw(DPWidgetDrawParams params) {
        // The first log records only whether params were supplied; the full contents are logged
        // after defaulting and preprocessing.
        LG.d(TAG, "create draw params: " + (params != null));
        // A null argument becomes a fresh DPWidgetDrawParams.obtain(), so nothing after this line
        // sees null.
        if (params == null) {
            params = DPWidgetDrawParams.obtain();
        }
        // Preprocessing runs before the channel check, so both the check and the widget see the
        // processed params.
        ParamsPreprocessor.process(params);
        LG.d(TAG, "create draw params: " + params.toString());
        // mIsHideFollow is kept only when mDrawChannelType is 2. For any other channel, for
        // example 1, it is forced to false whatever the caller set.
        if (params.mDrawChannelType != 2) {
            params.mIsHideFollow = false;
        }
        // The widget gets its params before it is returned, so the caller receives an already
        // configured instance.
        DrawWidget provider = new DrawWidget();
        provider.setParams(params);
        return provider;
    }

    @Override
    public IDPWidget createGrid(DPWidgetGridParams params) {
        LG.d(TAG, "create grid params: " + (params != null));
        if (params == null) {
            params = DPWidgetGridParams.obtain();
        }
        // Card style 1 is set before preprocessing. createDoubleFeed builds the same GridWidget
        // and differs only by setting style 2.
        params.cardStyle(1);
        ParamsPreprocessor.process(params);
        LG.d(TAG, "create grid params: " + params.toString());
        GridWidget provider = new GridWidget();
        provider.setParams(params);
        return provider;
    }

    @Override
    public IDPWidget createDoubleFeed(DPWidgetGridParams params) {
        LG.d(TAG, "create double feed params: " + (params != null));
        if (params == null) {
            params = DPWidgetGridParams.obtain();
        }
        // Style 2 overrides any card style the caller set on params, just as createGrid forces
        // style 1.
        params.cardStyle(2);
        ParamsPreprocessor.process(params);
        LG.d(TAG, "create double feed params: " + params.toString());
        GridWidget provider = new GridWidget();
        provider.setParams(params);
        return provider;
    }

    @Override
    public IDPWidget createNewsTabs(DPWidgetNewsParams params) {
        LG.d(TAG, "create news tabs params: " + (params != null));
        if (params == null) {
            params = DPWidgetNewsParams.obtain();
        }
        ParamsPreprocessor.process(params);
        LG.d(TAG, "create news tabs params: " + params.toString());
        // The tabbed variant builds NewsTabsWidgetImpl and configures it through setParams.
        NewsTabsWidgetImpl provider = new NewsTabsWidgetImpl();
        provider.setParams(params);
        return provider;
    }

    @Override
    public IDPWidget createNewsOneTab(DPWidgetNewsParams params) {
        LG.d(TAG, "create news one tab params: " + (params != null));
        if (params == null) {
            params = DPWidgetNewsParams.obtain();
        }
        ParamsPreprocessor.process(params);
        LG.d(TAG, "create news one tab params: " + params.toString());
        // The one-tab variant receives its params through the NewsTabsWidget constructor instead
        // of setParams.
        return new NewsTabsWidget(params);
    }

    @Override
    public IDPWidget createLiveCard(DPWidgetLiveCardParams params) {
        LG.d(TAG, "create live card params: " + (params != null));
        if (params == null) {
            params = DPWidgetLiveCardParams.obtain();
        }
        // Live card params skip ParamsPreprocessor and go to the widget exactly as supplied or
        // obtained.
        LG.d(TAG, "create live card params: " + params.toString());
        LiveCardWidget provider = new LiveCardWidget();
        provider.setParams(params);
        return provider;
    }

    @Override
    public <Param extends DPWidgetParam> IDPWidget create(Param params) {
        // Unlike the other create methods, params is not defaulted here. A null argument throws
        // NullPointerException at this toString call.
        LG.d(TAG, "create params: " + params.toString());
        // The creator found for params.getClass() goes through ZeusTransformUtils.preCheckCast
        // with the WidgetCreator class and the tag, and is then cast to the raw WidgetCreator
        // type. The raw type lets create accept any Param without a further cast.
        WidgetCreator creator = (WidgetCreator) ZeusTransformUtils.preCheckCast(
                sIDPWidgetMap.get(params.getClass()),
                WidgetCreator.class,
                "com.byted.dpsdksp");
        // A param class with no registered creator ends in a RuntimeException whose message
        // includes the params.
        if (creator == null) {
            throw new RuntimeException("create called, but invalid type: " + params);
        }
        return creator.create(params);
    }

    @Override
    public void pushNews(DPWidgetNewsParams params) {
        LG.d(TAG, "push news params: " + (params != null));
        if (params == null) {
            params = DPWidgetNewsParams.obtain();
        }
        // pushNews returns nothing and has no callback; after preprocessing, the params go
        // straight to PushHelper.jumpToNewsDetail.
        ParamsPreprocessor.process(params);
        LG.d(TAG, "push news params: " + params.toString());
        PushHelper.jumpToNewsDetail(params);
    }

    @Override
    public void loadVideoCard(DPWidgetVideoCardParams params, Callback callback) {
        // The callback is wrapped before anything else, so the loader receives the wrapped object.
        // The same step opens every load method that takes a callback or listener.
        callback = (Callback) ZeusTransformUtils.wrapperContextForParams(callback,
                Callback.class, "com.byted.dpsdksp");
        LG.d(TAG, "load video card params: " + (params != null));
        if (params == null) {
            params = DPWidgetVideoCardParams.obtain();
        }
        ParamsPreprocessor.process(params);
        LG.d(TAG, "load video card params: " + params.toString());
        // The three video card methods share VideoCardLoader and differ only in this last
        // argument: 1 here, 2 in loadSmallVideoCard and 3 in loadCustomVideoCard.
        VideoCardLoader.getInstance().load(params, callback, 1);
    }

    @Override
    public void loadSmallVideoCard(DPWidgetVideoCardParams params, Callback callback) {
        callback = (Callback) ZeusTransformUtils.wrapperContextForParams(callback,
                Callback.class, "com.byted.dpsdksp");
        LG.d(TAG, "load small video card params: " + (params != null));
        if (params == null) {
            params = DPWidgetVideoCardParams.obtain();
        }
        ParamsPreprocessor.process(params);
        LG.d(TAG, "load small video card params: " + params.toString());
        VideoCardLoader.getInstance().load(params, callback, 2);
    }

    @Override
    public void loadCustomVideoCard(DPWidgetVideoCardParams params, Callback callback) {
        callback = (Callback) ZeusTransformUtils.wrapperContextForParams(callback,
                Callback.class, "com.byted.dpsdksp");
        LG.d(TAG, "load custom video card params: " + (params != null));
        if (params == null) {
            params = DPWidgetVideoCardParams.obtain();
        }
        ParamsPreprocessor.process(params);
        LG.d(TAG, "load custom video card params: " + params.toString());
        VideoCardLoader.getInstance().load(params, callback, 3);
    }

    @Override
    public void loadVideoSingleCard(DPWidgetVideoSingleCardParams params, Callback callback) {
        callback = (Callback) ZeusTransformUtils.wrapperContextForParams(callback,
                Callback.class, "com.byted.dpsdksp");
        LG.d(TAG, "load video single card params: " + (params != null));
        if (params == null) {
            params = DPWidgetVideoSingleCardParams.obtain();
        }
        ParamsPreprocessor.process(params);
        LG.d(TAG, "load video single card params: " + params.toString());
        // A new SingleCardLoader is created on every call. This variant passes 0, while
        // loadVideoSingleCard4News passes 1 with otherwise identical steps.
        SingleCardLoader.create().loadCard(params, callback, 0);
    }

    @Override
    public void loadVideoSingleCard4News(DPWidgetVideoSingleCardParams params, Callback callback) {
        callback = (Callback) ZeusTransformUtils.wrapperContextForParams(callback,
                Callback.class, "com.byted.dpsdksp");
        LG.d(TAG, "load video single card news params: " + (params != null));
        if (params == null) {
            params = DPWidgetVideoSingleCardParams.obtain();
        }
        ParamsPreprocessor.process(params);
        LG.d(TAG, "load video single card news params: " + params.toString());
        SingleCardLoader.create().loadCard(params, callback, 1);
    }

    @Override
    public void loadTextChain(DPWidgetTextChainParams params, Callback callback) {
        callback = (Callback) ZeusTransformUtils.wrapperContextForParams(callback, Callback.class, "com.byted.dpsdksp");
        LG.d(TAG, "load text chain params: " + (params != null));
        if (params == null) {
            params = DPWidgetTextChainParams.obtain();
        }
        LG.d(TAG, "load text chain params: " + params.toString());
        // Text chain params, like those of bubble, banner, inner push and universal video, are not
        // passed through ParamsPreprocessor.
        TextChainFactory.create().loadComponent(params, callback);
    }

    @Override
    public void loadBubble(DPWidgetBubbleParams params, Callback callback) {
        callback = (Callback) ZeusTransformUtils.wrapperContextForParams(callback,
                Callback.class, "com.byted.dpsdksp");
        LG.d(TAG, "load bubble params: " + (params != null));
        if (params == null) {
            params = DPWidgetBubbleParams.obtain();
        }
        LG.d(TAG, "load bubble params: " + params.toString());
        BubbleFactory.create().loadBubble(params, callback);
    }

    @Override
    public void loadBanner(DPWidgetBannerParams params, Callback callback) {
        callback = (Callback) ZeusTransformUtils.wrapperContextForParams(callback,
                Callback.class, "com.byted.dpsdksp");
        LG.d(TAG, "load banner params: " + (params != null));
        if (params == null) {
            params = DPWidgetBannerParams.obtain();
        }
        LG.d(TAG, "load banner params: " + params.toString());
        // BannerPresenterFactory.create() is called on every request, so each banner load gets its
        // own presenter from the factory.
        BannerPresenterFactory.create().loadCard(params, callback);
    }

    @Override
    public void loadInnerPush(DPWidgetInnerPushParams params, Callback callback) {
        callback = (Callback) ZeusTransformUtils.wrapperContextForParams(callback,
                Callback.class, "com.byted.dpsdksp");
        LG.d(TAG, "load innerPush params: " + (params != null));
        if (params == null) {
            params = DPWidgetInnerPushParams.obtain();
        }
        LG.d(TAG, "load innerPush params: " + params.toString());
        // The inner push request goes to a new PushWidgetFactory instance, which reports through
        // the wrapped callback.
        PushWidgetFactory.create().requestPush(params, callback);
    }

    @Override
    public void loadUniversalVideo(DPWidgetUniversalParams params, Callback callback) {
        callback = (Callback) ZeusTransformUtils.wrapperContextForParams(callback, Callback.class, "com.byted.dpsdksp");
        LG.d(TAG, "load universal video params: " + (params != null));
        if (params == null) {
            params = DPWidgetUniversalParams.obtain();
        }
        LG.d(TAG, "load universal video params: " + params.toString());
        // UniversalLauncher.newInstance() is called once per request, and show receives the params
        // together with the wrapped callback.
        UniversalLauncher.newInstance().show(params, callback);
    }

    @Override
    public void loadNativeVideo(DPWidgetVideoParams params, IDPNativeData.DPNativeDataListener listener) {
        listener = (IDPNativeData.DPNativeDataListener) ZeusTransformUtils.wrapperContextForParams(listener,
                IDPNativeData.DPNativeDataListener.class, "com.byted.dpsdksp");
        LG.d(TAG, "load native video params: " + (params != null));
        if (params == null) {
            params = DPWidgetVideoParams.obtain();
        }
        LG.d(TAG, "load native video params: " + params.toString());
        // Native video and native news both end in NativeDataManager.load. Only the news path runs
        // ParamsPreprocessor first.
        NativeDataManager.getInstance().load(params, listener);
    }

    @Override
    public void enterVideoDetail(DPWidgetVideoParams params, long dramaId, String followExtra) {
        LG.d(TAG, "enter video detail params: " + (params != null));
        if (params == null) {
            params = DPWidgetVideoParams.obtain();
        }
        LG.d(TAG, "enter video detail params: " + params.toString());
        // dramaId and followExtra are passed on unchanged, with no validation, and the video
        // params here are not preprocessed.
        NativeDataManager.getInstance().enterDetail(params, dramaId, followExtra);
    }

    @Override
    public void loadNativeNews(DPWidgetNewsParams params, IDPNativeData.DPNativeDataListener listener) {
        listener = (IDPNativeData.DPNativeDataListener) ZeusTransformUtils.wrapperContextForParams(listener,
                IDPNativeData.DPNativeDataListener.class, "com.byted.dpsdksp");
        LG.d(TAG, "load native news params: " + (params != null));
        if (params == null) {
            params = DPWidgetNewsParams.obtain();
        }
        // The news params are preprocessed here, which the native video path does not do.
        ParamsPreprocessor.process(params);
        LG.d(TAG, "load native news params: " + params.toString());
        NativeDataManager.getInstance().load(params, listener);
    }

    @Override
    public void enterNewsDetail(DPWidgetNewsParams params, long dramaId, String followExtra) {
        LG.d(TAG, "enter news detail params: " + (params != null));
        if (params == null) {
            params = DPWidgetNewsParams.obtain();
        }
        ParamsPreprocessor.process(params);
        LG.d(TAG, "enter news detail params: " + params.toString());
        // This has the same shape as enterVideoDetail, except that the news params are
        // preprocessed before NativeDataManager.enterDetail.
        NativeDataManager.getInstance().enterDetail(params, dramaId, followExtra);
    }

    @Override
    public void uploadLog(String event, String eventId, JSONObject param) {
        // param.toString() is called while building the log message, so a null JSONObject throws
        // before anything is uploaded. A null event or eventId only prints as "null".
        LG.d(TAG, "uploadLog: " + event + ", event = " + eventId + ", json = " + param.toString());
        LogUploader.getInstance().upload(event, eventId, param);
    }

    @Override
    public void notifyUserInfo(DPUser user) {
        // A null user is logged and ignored; nothing is stored and no service is called.
        if (user == null) {
            LG.d(TAG, "notifyUserInfo: user is null");
            return;
        }

        LG.d(TAG, "notifyUserInfo: " + user.toString());
        // Ids of zero or below are rejected. For example, a user with id 0 is logged and returned
        // on, leaving DevInfo.sLuckUser unchanged.
        if (user.getUserId() <= 0) {
            LG.d(TAG, "notifyUserInfo: user id <= 0");
            return;
        }

        // The user goes into the static DevInfo.sLuckUser before UserInfoService.updateUserInfo is
        // called. The service is looked up through ServiceManager on every call.
        DevInfo.sLuckUser = user;
        ((UserInfoService) ZeusTransformUtils.preCheckCast(ServiceManager.getInstance()
                .getService(UserInfoService.class), UserInfoService.class,
                "com.byted.dpsdksp")).updateUserInfo();
    }

    @Override
    public void createLiveEntrance(Context context, ILiveEntranceCallback callback) {
        // Only the callback is wrapped; the context is handed to LiveEntranceService as supplied.
        // The service is fetched from ServiceManager and passed through preCheckCast before use.
        callback = (ILiveEntranceCallback) ZeusTransformUtils.wrapperContextForParams(callback,
                ILiveEntranceCallback.class, "com.byted.dpsdksp");
        ((LiveEntranceService) ZeusTransformUtils.preCheckCast(ServiceManager.getInstance()
                .getService(LiveEntranceService.class), LiveEntranceService.class,
                "com.byted.dpsdksp")).createEntrance(context, callback);
    }

    @Override
    public String getApiParams() {
        // The no-argument form always uses DPApiScene.WINDOW.
        return getApiParams(DPApiScene.WINDOW);
    }

    @Override
    public String getApiParams(DPApiScene scene) {
        // The string returned is whatever ApiParamsCodec builds for the given scene; nothing is
        // cached in this class.
        return ApiParamsCodec.getInstance().buildParams(scene);
    }

    @Override
    public void enterByApi(DPWidgetNewsParams params, String jsonParams, IEnterListener listener) {
        // The listener is wrapped, and the params are defaulted and preprocessed. jsonParams is
        // passed to ApiEnterManager unchanged.
        listener = (IEnterListener) ZeusTransformUtils.wrapperContextForParams(listener,
                IEnterListener.class, "com.byted.dpsdksp");
        LG.d(TAG, "enter api params: " + (params != null));
        if (params == null) {
            params = DPWidgetNewsParams.obtain();
        }
        ParamsPreprocessor.process(params);
        LG.d(TAG, "enter api detail params: " + params.toString());
        ApiEnterManager.getInstance().enter(params, jsonParams, listener);
    }

    @Override
    public void loadUserProfile(Callback callback) {
        callback = (Callback) ZeusTransformUtils.wrapperContextForParams(callback,
                Callback.class, "com.byted.dpsdksp");
        // Each call builds a new UserProfileWidget holding the wrapped callback and starts loading
        // at once. No params object is involved.
        UserProfileWidget provider = new UserProfileWidget(callback);
        provider.loadUserProfile();
    }

}
