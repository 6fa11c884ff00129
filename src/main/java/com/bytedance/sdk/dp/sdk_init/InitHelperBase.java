/*
 * Bootstraps the content SDK inside its plugin. init2 wraps the host context, moves old
 * SharedPreferences data into NativeKV, checks the plugin version, and parses and validates the
 * config file. It then copies settings into the static DevInfo fields and starts services in a
 * fixed order. Later modules read those DevInfo statics, so setDevInfo must run before the module,
 * host-info and AppLog setup. When SdkInitNotifier reports that init finished, a listener starts
 * TokenManager. The token callback tells the media, user, digg and live services, and then flushes
 * plugin events that were stored earlier.
 */
package com.bytedance.sdk.dp.sdk_init;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.bytedance.applog.AppLog;
import com.bytedance.applog.InitConfig;
import com.bytedance.pangle.Zeus;
import com.bytedance.pangle.transform.ZeusTransformUtils;
import com.bytedance.sdk.dp.DPSdkConfig;
import com.bytedance.sdk.dp.core.DevInfo;
import com.bytedance.sdk.dp.plugin.DPSdkPluginHelper;
import com.bytedance.sdk.dp.plugin.DPSdkPluginReporter;
import com.bytedance.sdk.dp.proguard.account.AccountRegistrar;
import com.bytedance.sdk.dp.proguard.account.TokenCallbackRegistry;
import com.bytedance.sdk.dp.proguard.cache.AdCacheManager;
import com.bytedance.sdk.dp.proguard.config.InnerConfig;
import com.bytedance.sdk.dp.proguard.content.PartnerConfig;
import com.bytedance.sdk.dp.proguard.device.DeviceIds;
import com.bytedance.sdk.dp.proguard.helper.FlagManager;
import com.bytedance.sdk.dp.proguard.host.DiggPlaceholderView;
import com.bytedance.sdk.dp.proguard.host.HostInfoProvider;
import com.bytedance.sdk.dp.proguard.init.InitHelper;
import com.bytedance.sdk.dp.proguard.live.LiveEntranceService;
import com.bytedance.sdk.dp.proguard.media.MediaService;
import com.bytedance.sdk.dp.proguard.partner.PartnerConfigs;
import com.bytedance.sdk.dp.proguard.report.EventReporter;
import com.bytedance.sdk.dp.proguard.stats.NewsDetailStats;
import com.bytedance.sdk.dp.proguard.token.TokenCallback;
import com.bytedance.sdk.dp.proguard.token.TokenManager;
import com.bytedance.sdk.dp.proguard.token.TokenParams;
import com.bytedance.sdk.dp.proguard.user.UserInfoService;
import com.bytedance.sdk.dp.proguard.video.VideoService;
import com.bytedance.sdk.dp.utils.ActionButton;
import com.bytedance.sdk.dp.utils.ActivityLifecycleHelper;
import com.bytedance.sdk.dp.utils.AssertHelper;
import com.bytedance.sdk.dp.utils.DebugInfo;
import com.bytedance.sdk.dp.utils.InnerManager;
import com.bytedance.sdk.dp.utils.LG;
import com.bytedance.sdk.dp.utils.SdkInitNotifier;
import com.bytedance.sdk.dp.utils.SecureKeyStore;
import com.bytedance.sdk.dp.utils.SpMigrator;
import com.bytedance.sdk.dp.utils.StoreHelper;
import com.bytedance.sdk.dp.utils.service.ServiceManager;
import com.nativekv.NativeKV;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Single shared implementation of InitHelper, handed out through getInstance. All of its helpers
 * are static and share state through DevInfo, InnerManager and the static stopTask field.
 */
public class InitHelperBase implements InitHelper {
    /**
     * Volatile so that a thread reading it outside the lock in getInstance sees a fully
     * constructed object.
     */
    private static volatile InitHelper instance;

    /**
     * Pending delayed init-log task from the last time the app went to the background. Only the
     * latest task is kept, because each stop overwrites it. onActivityStarted reads it to cancel
     * the send.
     */
    private static ActionButton.Task stopTask;

    /**
     * Double-checked locking. The second null check inside the lock stops two threads that both
     * saw null from each creating an instance.
     */
    public static InitHelper getInstance() {
        if (instance == null) {
            synchronized (InitHelperBase.class) {
                if (instance == null) {
                    instance = new InitHelperBase();
                }
            }
        }

        return instance;
    }


    @Override
    public void init2(Context context, String configPath, DPSdkConfig config) {
        // The host context is wrapped with the plugin package tag. Every later step receives this
        // wrapped context, not the raw parameter.
        Context wrappedContext = (Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class, "com.byted.dpsdksp");
        LG.d("InitHelperBase", "plugin init start");
        // The context is stored before migrateSpData and the version check, so that services
        // resolved through ServiceManager can already reach it. It is stored again with the same
        // value further down.
        InnerManager.setContext(wrappedContext);
        migrateSpData(wrappedContext);
        //检查当前插件版本是否命中黑名单
        MediaService mediaService = (MediaService) ZeusTransformUtils.preCheckCast(ServiceManager.getInstance().getService(MediaService.class), MediaService.class, "com.byted.dpsdksp");
        // When checkPluginVersion returns false, the plugin package is uninstalled through Zeus,
        // and any exception from that is only printed. Initialization then carries on through the
        // rest of this method.
        boolean allow = mediaService.checkPluginVersion();
        if (!allow) {
            LG.d("InitHelperBase", "plugin init failed, plugin version in block list");
            try {
                Zeus.unInstallPlugin(DPSdkPluginHelper.getPackageName());
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        // 初始化config
        if (config == null) {
            // A null config is replaced by builder defaults, so the config getters used below
            // never run on null.
            config = new DPSdkConfig.Builder().build();
        }

        InnerManager.setContext(wrappedContext);
        // The debug flag is applied before the config file is parsed, so the LG.d logging during
        // parsing already follows the caller's setting.
        LG.DEBUG = config.isDebug();


        // A null or empty configPath goes to AssertHelper.throwNow, and the file is not parsed.
        if (TextUtils.isEmpty(configPath)) {
            AssertHelper.throwNow("config file must not be null");
        } else {
            // 解析配置文件
            InnerConfig.getInstance().parse(wrappedContext, configPath);
            // The parsed config must be non-null, and siteId, partner and secureKey must be
            // non-empty. They are checked in that order, so the first missing field decides the
            // message.
            AssertHelper.throwNull(InnerConfig.getInstance().getConfig(), "config file must not be null, please check your config file!");
            AssertHelper.throwEmpty(InnerConfig.getInstance().getConfig().siteId, "site_id must not be null, please check your config file!");
            AssertHelper.throwEmpty(InnerConfig.getInstance().getConfig().partner, "partner must not be null, please check your config file!");
            AssertHelper.throwEmpty(InnerConfig.getInstance().getConfig().secureKey, "secure_key must not be null, please check your config file!");

            String appId = InnerConfig.getInstance().getConfig().appId;
            AssertHelper.throwEmpty(appId, "app_id not must be null, please check your config file!");
            // appId must parse as a long. For example, "123456" passes, but "12ab" makes parseLong
            // throw, and that becomes an IllegalArgumentException carrying the value and
            // DebugInfo.collect() output.
            try {
                Long.parseLong(appId);
            } catch (NumberFormatException e) {
                throw new IllegalArgumentException("InitHelperBase: AppId parsing failed, AppId = " + appId + "\n" + DebugInfo.collect());
            }

            LG.d("InitHelperBase", "config file parser success: " + InnerConfig.getInstance().getConfig().toString());
        }
        // Runs before setDevInfo, so it reads the luck settings straight from the caller's config,
        // not from DevInfo.
        checkLuckConfig(config);
        //初始化SDK常量
        InnerManager.setContext(wrappedContext);
        // Must come before initSdkModules, registerHostInfo and initAppLog. They read
        // DevInfo.sPartner, sImageCacheSize and sAppId, which are only filled here.
        setDevInfo(config);
        //模块初始化
        initSdkModules();
        registerHostInfo();
        //初始化Applog
        initAppLog(wrappedContext, config);
        //注册token回调监听
        TokenCallbackRegistry.getInstance().register();
        VideoService videoService = (VideoService) ZeusTransformUtils.preCheckCast(ServiceManager.getInstance().getService(VideoService.class), VideoService.class, "com.byted.dpsdksp");
        // The video service and media service are set up after AppLog, and both get the same
        // wrapped context and config.
        videoService.initVideo();
        MediaService mediaService1 = (MediaService) ZeusTransformUtils.preCheckCast(ServiceManager.getInstance().getService(MediaService.class), MediaService.class, "com.byted.dpsdksp");
        mediaService1.init(wrappedContext, config);
        //直播相关的初始化
        LiveEntranceService liveEntranceService = (LiveEntranceService) ZeusTransformUtils.preCheckCast(ServiceManager.getInstance().getService(LiveEntranceService.class), LiveEntranceService.class, "com.byted.dpsdksp");
        // The live service gets the caller's live config directly; setDevInfo has also stored it
        // in DevInfo.sLiveConfig.
        liveEntranceService.init(config.getLiveConfig(), wrappedContext);
        //注册初始化完成的监听
        registerInitCallback();
    }

    /**
     * Builds a one-element partner list from DevInfo.sPartner for NewsDetailStats, and sizes
     * AdCacheManager from DevInfo.sImageCacheSize. Both values were set by setDevInfo just before.
     */
    private static void initSdkModules() {
        // 内容相关初始化
        List<PartnerConfig> configs = new ArrayList<>();
        configs.add(PartnerConfigs.create(DevInfo.sPartner));
        NewsDetailStats.getInstance().setPartnerConfigs(configs);
        AdCacheManager.init(DevInfo.sImageCacheSize);
    }

    private static void registerHostInfo() {
        // Each provider method looks up its service when it is called, so the login state and vod
        // version reflect the moment of the call, not registration time.
        DiggPlaceholderView.getInstance().setHostInfoProvider(new HostInfoProvider() {
            @Override
            public boolean isLoggedIn() {
                UserInfoService userInfoService = (UserInfoService) ZeusTransformUtils.preCheckCast(ServiceManager.getInstance().getService(UserInfoService.class), UserInfoService.class, "com.byted.dpsdksp");
                return userInfoService.isLoggedIn();
            }

            @Override
            public Map<String, String> getExtraParams() {
                // Only one key, vod_version, goes into a fresh map on every call.
                Map<String, String> params = new HashMap<>();
                MediaService mediaService = (MediaService) ZeusTransformUtils.preCheckCast(ServiceManager.getInstance().getService(MediaService.class), MediaService.class, "com.byted.dpsdksp");
                params.put("vod_version", mediaService.getVodVersion());
                return params;
            }

            @Override
            public String getPartner() {
                return DevInfo.sPartner;
            }
        });
    }


    private static void registerInitCallback() {

        // Supplies the token request. The secret is the device UUID. The extra params always
        // include oaid, uuid and dev_log_aid, while the three original or content fields are added
        // only when set.
        final TokenParams tokenInfo = new TokenParams() {
            @Override
            public String getSecret() {
                return DeviceIds.getUuid();
            }

            @Override
            public String getPartner() {
                return DevInfo.sPartner;
            }

            @Override
            public Map<String, String> getExtraParams() {
                Map<String, String> info = new HashMap<>();
                info.put("oaid", DeviceIds.getOaid());
                info.put("uuid", DeviceIds.getUuid());
                info.put("dev_log_aid", DevInfo.sAppId);
                // For example, if sOldPartner is null or "", original_partner is left out of the
                // map entirely, not sent as an empty value.
                if (!TextUtils.isEmpty(DevInfo.sOldPartner)) {

                    info.put("original_partner", DevInfo.sOldPartner);
                }
                if (!TextUtils.isEmpty(DevInfo.sOldUUID)) {
                    info.put("original_uuid", DevInfo.sOldUUID);
                }
                if (!TextUtils.isEmpty(DevInfo.sContentUUID)) {
                    info.put("content_uuid", DevInfo.sContentUUID);
                }
                return info;
            }
        };

        // Runs once a token result arrives. drawPreload and the partner flag run only when a token exists, but
        // drawPreload2, the plugin event flush and the live service run in both cases.
        final TokenCallback tokenResult = new TokenCallback() {
            @Override
            public void onTokenResult(boolean hasToken) {
                //是否有了用户ID
                MediaService mediaService = (MediaService) ZeusTransformUtils.preCheckCast(ServiceManager.getInstance().getService(MediaService.class), MediaService.class, "com.byted.dpsdksp");
                // The media service gets the token result before the user, digg and config
                // updates, so anything it does on those updates already knows whether a token
                // exists.
                mediaService.setTokenResult(hasToken);
                UserInfoService userInfoService = (UserInfoService) ZeusTransformUtils.preCheckCast(ServiceManager.getInstance().getService(UserInfoService.class), UserInfoService.class, "com.byted.dpsdksp");
                userInfoService.onTokenReady();
                DiggPlaceholderView.getInstance().onTokenReady();
                // The inner config is refreshed on every token result, whether or not a token was
                // obtained.
                InnerConfig.getInstance().update();
                //预缓存
                if (hasToken) {
                    MediaService mediaService1 = (MediaService) ZeusTransformUtils.preCheckCast(ServiceManager.getInstance().getService(MediaService.class), MediaService.class, "com.byted.dpsdksp");
                    mediaService1.drawPreload();
                    FlagManager.getInstance().register();
                }
                MediaService mediaService1 = (MediaService) ZeusTransformUtils.preCheckCast(ServiceManager.getInstance().getService(MediaService.class), MediaService.class, "com.byted.dpsdksp");
                mediaService1.drawPreload2();
                //flush插件事件
                flushPluginEvents();
                //直播服务
                LiveEntranceService liveEntranceService = (LiveEntranceService) ZeusTransformUtils.preCheckCast(ServiceManager.getInstance().getService(LiveEntranceService.class), LiveEntranceService.class, "com.byted.dpsdksp");
                liveEntranceService.onTokenReady();
            }
        };


        // The listener wraps the token provider and callback once, in its instance initializer,
        // and reuses the wrapped objects when init finishes.
        SdkInitNotifier.getInstance().addListener(new SdkInitNotifier.InitFinishedListener() {
            private final TokenParams infoProvider;
            private final TokenCallback resultListener;

            {
                this.infoProvider = (TokenParams) ZeusTransformUtils.wrapperContextForParams(tokenInfo, TokenParams.class, "com.byted.dpsdksp");
                this.resultListener = (TokenCallback) ZeusTransformUtils.wrapperContextForParams(tokenResult, TokenCallback.class, "com.byted.dpsdksp");
            }

            @Override
            public void onInitFinished(boolean success) {
                //具备DeviceId之后，设置给DeviceIds
                if (success) {
                    DeviceIds.setDid(AppLog.getDid());
                }
                //注册账户
                AccountRegistrar.register();
                // Gives TokenManager the wrapped provider and callback. The callback's
                // onTokenResult is what later sets off preload, event flush and live readiness.
                TokenManager.getInstance().init(infoProvider, resultListener);
                // 初始化日志
                sendInitLog();
                // 注册页面事件监听器
                registerActivityCallbacks();
            }
        });
    }

    /**
     * Validation runs only when red params exist, they are not empowered, and a luck config is
     * present with mEnableLuck set. Any of the first three failing, or mEnableLuck being false,
     * returns early without checks.
     */
    private static void checkLuckConfig(DPSdkConfig config) {
        UserInfoService userInfoService = (UserInfoService) ZeusTransformUtils.preCheckCast(ServiceManager.getInstance().getService(UserInfoService.class), UserInfoService.class, "com.byted.dpsdksp");
        boolean redParamsHas = userInfoService.hasRedParams();
        LG.d("InitHelperBase", "red params has: " + redParamsHas);
        if (!redParamsHas) {
            return;
        }

        UserInfoService userInfoService1 = (UserInfoService) ZeusTransformUtils.preCheckCast(ServiceManager.getInstance().getService(UserInfoService.class), UserInfoService.class, "com.byted.dpsdksp");
        boolean redParamsEmpower = userInfoService1.hasRedParamsEmpower();
        LG.d("InitHelperBase", "red params has empower: " + redParamsEmpower);
        if (redParamsEmpower) {
            return;
        }

        // The flag is true when the luck config is null, and that case returns immediately.
        boolean luckConfigHas = config.getLuckConfig() == null;
        LG.d("InitHelperBase", "LuckConfig is null");
        if (luckConfigHas) {
            return;
        }

        if ((config.getLuckConfig() != null && !config.getLuckConfig().mEnableLuck)) {
            LG.d("InitHelperBase", "red params enable: false");
            return;
        }

        // Past the early returns, every required luck field is passed to AssertHelper.throwNull:
        // the application, three ad code ids and the login callback.
        DPSdkConfig.LuckConfig luckConfig = config.getLuckConfig();
        AssertHelper.throwNull(luckConfig, "LuckConfig not be null");
        AssertHelper.throwNull(luckConfig.mApplication, "LuckConfig.mApplication not be null");
        AssertHelper.throwNull(luckConfig.mAdCodeIdBox, "LuckConfig.mAdCodeIdBox not be null");
        AssertHelper.throwNull(luckConfig.mAdCodeIdMoney, "LuckConfig.mAdCodeIdMoney not be null");
        AssertHelper.throwNull(luckConfig.mAdCodeIdSignIn, "LuckConfig.mAdCodeIdSignIn not be null");
        AssertHelper.throwNull(luckConfig.mLoginCallback, "LuckConfig.mLoginCallback not be null");
    }

    private static void initAppLog(Context context, DPSdkConfig config) {
        Context wrappedContext = (Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class, "com.byted.dpsdksp");

        // When isNeedInitAppLog is false, the host app is expected to start AppLog itself, and
        // only a debug line is written. Otherwise AppLog is started with DevInfo.sAppId and
        // channel "dpsdk".
        if (config.isNeedInitAppLog()) {
            final InitConfig initConfig = new InitConfig(DevInfo.sAppId, "dpsdk");
            initConfig.setUriConfig(0);
            // AB测试
            initConfig.setAbEnable(true);
            // 自动开启采集
            initConfig.setAutoStart(true);
            // AppLog is initialised with the context stored in InnerManager, not with this
            // method's wrapped parameter.
            AppLog.init(InnerManager.getContext(), initConfig);
        } else {
            LG.d("InitHelperBase", "applog init by developer");
        }
    }

    private static void setDevInfo(DPSdkConfig config) {
        // Partner, secure key and app id come from the parsed config file. Every other field comes
        // from the caller's DPSdkConfig.
        DevInfo.sPartner = InnerConfig.getInstance().getConfig().partner;
        DevInfo.sSecureKey = InnerConfig.getInstance().getConfig().secureKey;
        DevInfo.sAppId = InnerConfig.getInstance().getConfig().appId;
        DevInfo.sIsDebug = config.isDebug();
        DevInfo.sInitListener = config.getInitListener();
        DevInfo.sPrivacyController = config.getPrivacyController();
        DevInfo.sImageCacheSize = config.getImageCacheSize();
        DevInfo.sLiveConfig = config.getLiveConfig();
        DevInfo.sToastController = config.getToastController();
        DevInfo.sOldPartner = config.getOldPartner();
        DevInfo.sOldUUID = config.getOldUUID();
        DevInfo.sContentUUID = config.getContentUUID();
        DevInfo.sDisableABTest = config.isDisableABTest();
        DevInfo.sLuckConfig = config.getLuckConfig();
        // The secure key is also handed to SecureKeyStore, so code reading it from there sees the
        // same value as DevInfo.sSecureKey.
        SecureKeyStore.setSecureKey(DevInfo.sSecureKey);
        LG.DEBUG = config.isDebug();
    }

    /**
     * 发送一条初始化完成通知，表明初始化完成
     */
    static void sendInitLog() {
        Context context = InnerManager.getContext();
        // With no stored context, package_name is sent as an empty string rather than skipped.
        String pkgName = context != null ? context.getApplicationContext().getPackageName() : "";
        JSONObject params = new JSONObject();
        try {
            params.put("sdk_version", "3.3.0.0");
            params.put("category", "hotsoon_video_detail_draw");
            params.put("partner_type", "default");
            params.put("package_name", pkgName);
        } catch (JSONException ignored) {
        }
        // This runs once from the init-finished listener. It runs again from the delayed task each
        // time the app stays in the background long enough.
        EventReporter.INSTANCE.onEvent("open_dpsdk_init", null, params, null);
        LG.i("InitHelperBase", "sendInitLog, params = " + params.toString());
    }

    /**
     * 注册一个页面事件监听器，监听页面切换
     */
    static void registerActivityCallbacks() {
        final ActivityLifecycleHelper lifecycleHelper = ActivityLifecycleHelper.getInstance();
        final ActionButton actionButton = ActionButton.getInstance();
        lifecycleHelper.registerCallback(new ActivityLifecycleHelper.LifecycleCallback() {
            @Override
            public void onActivityStarted(Activity activity) {
                LG.i("InitHelperBase", "activity -> " + (Activity) ZeusTransformUtils.wrapperContextForParams(activity, Activity.class, "com.byted.dpsdksp") + " onStarted, isForeground = "
                        + lifecycleHelper.isForeground());
                // 处于前台且定时器存在，表示不应该发送
                if (lifecycleHelper.isForeground() && stopTask != null) {
                    actionButton.cancel(stopTask);
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
                LG.i("InitHelperBase", "activity -> " + (Activity) ZeusTransformUtils.wrapperContextForParams(activity, Activity.class, "com.byted.dpsdksp") + " onStopped, isForeground = "
                        + lifecycleHelper.isForeground());
                // 处于后台，表示可以发送初始化事件
                // 该任务可能在onStart的时候被取消
                if (!lifecycleHelper.isForeground()) {
                    // The send is delayed by 30,000 ms (30 seconds). For example, if the app is
                    // backgrounded at 0s and reopened at 10s, the task is cancelled; if it stays
                    // in the background, sendInitLog runs at 30s. Each stop replaces stopTask with
                    // a new task.
                    stopTask = actionButton.postDelayed(30 * 1000L, false, new ActionButton.Callback() {
                        @Override
                        public void run() {
                            sendInitLog();
                        }
                    });
                }
            }
        });
    }

    /**
     * NativeKV is initialised here only if it has no root directory yet. The reporter's directory
     * is used when one is set, and init is skipped if there is no context. The method then sends
     * and clears the stored register-start and register-finish events.
     */
    private static void flushPluginEvents() {
        /*先初始化NativeKV*/
        if (NativeKV.getRootDir() == null) {
            Context context = InnerManager.getContext();
            if (context != null) {
                if (DPSdkPluginReporter.getInstance().getNativeKVDir() != null) {
                    NativeKV.initialize(context, DPSdkPluginReporter.getInstance().getNativeKVDir());
                } else {
                    NativeKV.initialize(context);
                }
            }
        }
        String NAME = "dpsdk_plugin_reporter";
        // Both event keys live in the same named NativeKV store.
        NativeKV mmkvWithID = NativeKV.mmkvWithID(NAME);
        // register_start
        String register_start = "video_plugin_register_start";
        sendStoredEvents(mmkvWithID, register_start);

        String register_end = "video_plugin_register_finish";
        sendStoredEvents(mmkvWithID, register_end);
    }

    /**
     * The stored value is a JSON array whose items are JSON-object strings. Each item is reported
     * with the key itself as the event name. A missing value gives an empty array, so nothing is
     * sent.
     */
    private static void sendStoredEvents(NativeKV mmkvWithID, String register_start) {
        try {
            String s = mmkvWithID.getString(register_start, null);
            JSONArray jsonArray = new JSONArray();
            if (s != null) {
                jsonArray = new JSONArray(s);
            }
            for (int i = 0; i < jsonArray.length(); i++) {
                String optString = jsonArray.optString(i);
                // A malformed item throws JSONException, which ends the loop. Items after it are
                // not reported.
                JSONObject jsonObject = new JSONObject(optString);
                EventReporter.INSTANCE.onEvent(register_start, null, jsonObject, null);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            // The key is cleared in finally, so stored events are removed whether they were sent,
            // partly sent or failed to parse.
            mmkvWithID.putString(register_start, null);
        }
    }

    /**
     * One-time copy of the "dpsdk_guide" SharedPreferences into a NativeKV store. It runs only
     * while the global "dataHadCopied" flag is false and StoreHelper reports SharedPreferences
     * data. A null wrapped context returns immediately.
     */
    private static void migrateSpData(Context context) {
        Context wrappedContext = (Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class, "com.byted.dpsdksp");
        if (wrappedContext == null) return;
        Context application = wrappedContext.getApplicationContext();
        // NativeKV has to be initialised before StoreHelper's global store is read below, and this
        // path uses the application context.
        if (NativeKV.getRootDir() == null) {
            if (DPSdkPluginReporter.getInstance().getNativeKVDir() != null) {
                NativeKV.initialize(application, DPSdkPluginReporter.getInstance().getNativeKVDir());
            } else {
                NativeKV.initialize(application);
            }
        }
        NativeKV globalStoreBuilder = StoreHelper.getInstance().getGlobalStore();
        boolean dataHadCopied = globalStoreBuilder.getBoolean("dataHadCopied", false);
        boolean hasSPDataCurrent = StoreHelper.hasSpData();
        if (!dataHadCopied && hasSPDataCurrent) {
            try {
                long currentTimeMillis = System.currentTimeMillis();
                // The copy time in milliseconds is measured around the import and logged.
                SpMigrator.create("dpsdk_guide").getStore().importFromSharedPreferences(wrappedContext.getSharedPreferences("dpsdk_guide", Context.MODE_PRIVATE));
                long currentTimeMillis1 = System.currentTimeMillis();
                Log.i("InitHelperBase", "sp copy cost : " + (currentTimeMillis1 - currentTimeMillis));

                // Both copied markers are set only after the import returns normally. If anything
                // is thrown, it is logged, the flag stays false, and the copy is tried again on
                // the next init.
                StoreHelper.markSpDataCopied();
                globalStoreBuilder.putBoolean("dataHadCopied", true);
            } catch (Throwable throwable) {
                Log.e("InitHelperBase", "sp data copy failed :" + throwable.getMessage());
            }
        }
    }

}
