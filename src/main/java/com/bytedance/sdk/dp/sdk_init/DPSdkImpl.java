/*
 * Sets up the SDK's service registry and then starts initialization. For each service interface,
 * initDp first registers a built-in default with ServiceManager. It then tries to construct an
 * implementation by class name through the plugin's class loader and, if that yields an object,
 * registers it as well. Lookup failures are logged and do not stop the remaining steps, and the
 * video service tries two plugin classes in turn. Once every service is registered, the
 * InitService registered at the start is fetched and its init2 is called with the wrapped context.
 */
package com.bytedance.sdk.dp.sdk_init;

import android.content.Context;

import com.bytedance.pangle.Zeus;
import com.bytedance.pangle.transform.ZeusTransformUtils;
import com.bytedance.sdk.dp.DPSdkConfig;
import com.bytedance.sdk.dp.IDPLiveService;
import com.bytedance.sdk.dp.IDPSdk;
import com.bytedance.sdk.dp.IDPWidgetFactory;
import com.bytedance.sdk.dp.core.DefaultDPWidgetFactory;
import com.bytedance.sdk.dp.plugin.DPSdkPluginHelper;
import com.bytedance.sdk.dp.proguard.init.InitService;
import com.bytedance.sdk.dp.proguard.live.LiveEntranceService;
import com.bytedance.sdk.dp.proguard.live.LiveEntranceServiceImpl;
import com.bytedance.sdk.dp.proguard.live.LiveViewFactory;
import com.bytedance.sdk.dp.proguard.media.MediaService;
import com.bytedance.sdk.dp.proguard.media.MediaServiceImpl;
import com.bytedance.sdk.dp.proguard.user.UserInfoService;
import com.bytedance.sdk.dp.proguard.red.UserInfoServiceImpl;
import com.bytedance.sdk.dp.proguard.video.VideoService;
import com.bytedance.sdk.dp.proguard.video.VideoServiceImpl;
import com.bytedance.sdk.dp.utils.LG;
import com.bytedance.sdk.dp.utils.Reflector;
import com.bytedance.sdk.dp.utils.SdkUtils;
import com.bytedance.sdk.dp.utils.service.ServiceManager;

class DPSdkImpl implements IDPSdk {

  private static final String TAG = "DPSdkImpl";
  /**
   * Fully qualified names of classes loaded from the plugin, each built with its no-argument
   * constructor in initDp; the two public names can also be read from outside this class.
   */
  private static final String PKG_WIDGET_FACTORY = "com.bytedance.sdk.dp.host.DPWidgetFactoryProxy";
  public static final  String CLASS_LIVE_SERVICE = "com.bytedance.sdk.dp.live.DPLiveInnerBridge";
  public static final  String CLASS_RED_SERVICE  = "com.bytedance.sdk.dp.DPRedBridge";
  private static final String CLASS_MEDIA_SERVICE = "com.bytedance.sdk.dp.host.DPMediaServiceImpl";
  private static final String CLASS_VIDEO_SERVICE_LIVE = "com.bytedance.sdk.dp.live.init.LiveVideoServiceImpl";
  private static final String CLASS_VIDEO_SERVICE_DEFAULT = "com.bytedance.sdk.dp.host.vod.DPVodManagerServiceImpl";

  /**
   * Holder idiom: the single instance is created when getInstance first touches this class,
   * through JVM class initialization, without explicit locking.
   */
  private static class InstanceHolder {
    private static final DPSdkImpl instance = new DPSdkImpl();
  }

  public static DPSdkImpl getInstance() {
    return InstanceHolder.instance;
  }

  @Override
  public void initDp(Context context, String appId, DPSdkConfig dpSdkConfig) {
    // The wrapped context, not the caller's, is what init2 receives at the end of this method.
    context = (Context)ZeusTransformUtils.wrapperContextForParams(context, Context.class, "com.byted.dpsdksp");
    LG.d(TAG, "DPSdkImpl init start");
    SdkUtils.prepare();

    // InitHelperBase's instance is registered first; it is fetched back as InitService at the end
    // of this method to run init2.
    ServiceManager.getInstance().registerService(InitService.class, InitHelperBase.getInstance());
    ServiceManager.getInstance().registerDefaultService(IDPWidgetFactory.class, new DefaultDPWidgetFactory());
    // Implementations loaded from the plugin's class loader replace the defaults when available
    IDPWidgetFactory factory = null;
    try {
      // Resolves the class through the class loader of the plugin Zeus returns for
      // DPSdkPluginHelper's package name; any exception along the way is logged and leaves factory
      // null, so only the default registration above is made.
      Object obj = Reflector.on(PKG_WIDGET_FACTORY, true, Zeus.getPlugin(DPSdkPluginHelper.getPackageName()).mClassLoader)
          .constructor(new Class[0]).newInstance(new Object[0]);
      factory = (IDPWidgetFactory)ZeusTransformUtils.preCheckCast(obj, IDPWidgetFactory.class, "com.byted.dpsdksp");
    } catch (Exception e) {
      LG.e(TAG, "class " + PKG_WIDGET_FACTORY + " not found!");
    }
    if (factory != null) {
      ServiceManager.getInstance().registerService(IDPWidgetFactory.class, factory);
    }
    // Each of these three registrations gets its own LiveEntranceServiceImpl object.
    ServiceManager.getInstance().registerDefaultService(LiveEntranceService.class, new LiveEntranceServiceImpl());
    ServiceManager.getInstance().registerService(IDPLiveService.class, new LiveEntranceServiceImpl());
    // The feed's live cells get their players from the live service too.
    ServiceManager.getInstance().registerDefaultService(LiveViewFactory.class, new LiveEntranceServiceImpl());

    LiveEntranceService liveService = null;
    try {
      Object obj = Reflector.on(CLASS_LIVE_SERVICE, true, Zeus.getPlugin(DPSdkPluginHelper.getPackageName()).mClassLoader)
          .constructor(new Class[0]).newInstance(new Object[0]);
      liveService = (LiveEntranceService)ZeusTransformUtils.preCheckCast(obj, LiveEntranceService.class, "com.byted.dpsdksp");
    } catch (Exception e) {
      LG.e(TAG, "class " + CLASS_LIVE_SERVICE + " not found!");
    }
    // One plugin object serves both IDPLiveService and LiveEntranceService; it is registered as
    // LiveViewFactory only when it also implements that interface.
    if (liveService != null) {
      ServiceManager.getInstance().registerService(IDPLiveService.class, liveService);
      ServiceManager.getInstance().registerService(LiveEntranceService.class, liveService);
      if (liveService instanceof LiveViewFactory) {
        ServiceManager.getInstance().registerService(LiveViewFactory.class, liveService);
      }
    }

    // The red bridge, when it can be built, is registered as UserInfoService after this default.
    ServiceManager.getInstance().registerDefaultService(UserInfoService.class, new UserInfoServiceImpl());
    UserInfoService redService = null;
    try {
      Object obj = Reflector.on(CLASS_RED_SERVICE, true, Zeus.getPlugin(DPSdkPluginHelper.getPackageName()).mClassLoader)
          .constructor(new Class[0]).newInstance(new Object[0]);
      redService = (UserInfoService)ZeusTransformUtils.preCheckCast(obj, UserInfoService.class, "com.byted.dpsdksp");
    } catch (Exception e) {
      LG.e(TAG, "class " + CLASS_RED_SERVICE + " not found!");
    }
    if (redService != null) {
      ServiceManager.getInstance().registerService(UserInfoService.class, redService);
    }

    ServiceManager.getInstance().registerDefaultService(MediaService.class, new MediaServiceImpl());
    MediaService mediaService = null;
    try {
      Object obj = Reflector.on(CLASS_MEDIA_SERVICE, true, Zeus.getPlugin(DPSdkPluginHelper.getPackageName()).mClassLoader)
          .constructor(new Class[0]).newInstance(new Object[0]);
      mediaService = (MediaService)ZeusTransformUtils.preCheckCast(obj, MediaService.class, "com.byted.dpsdksp");
    } catch (Exception e) {
      LG.e(TAG, "class " + CLASS_MEDIA_SERVICE + " not found!");
    }
    ServiceManager.getInstance().registerService(MediaService.class, mediaService);

    ServiceManager.getInstance().registerDefaultService(VideoService.class, new VideoServiceImpl());
    VideoService videoService = null;
    try {
      // CLASS_VIDEO_SERVICE_DEFAULT is looked up only when this live variant yields no object.
      Object obj = Reflector.on(CLASS_VIDEO_SERVICE_LIVE, true, Zeus.getPlugin(DPSdkPluginHelper.getPackageName()).mClassLoader)
          .constructor(new Class[0]).newInstance(new Object[0]);
      videoService = (VideoService)ZeusTransformUtils.preCheckCast(obj, VideoService.class, "com.byted.dpsdksp");
    } catch (Exception e) {
      LG.e(TAG, "class " + CLASS_VIDEO_SERVICE_LIVE + " not found!");
    }
    if (videoService == null) {
      try {
        Object obj = Reflector.on(CLASS_VIDEO_SERVICE_DEFAULT, true, Zeus.getPlugin(DPSdkPluginHelper.getPackageName()).mClassLoader)
            .constructor(new Class[0]).newInstance(new Object[0]);
        videoService = (VideoService)ZeusTransformUtils.preCheckCast(obj, VideoService.class, "com.byted.dpsdksp");
      } catch (Exception e) {
        LG.e(TAG, "class " + CLASS_VIDEO_SERVICE_DEFAULT + " not found!");
        // Only this second failure also prints the stack trace; it comes after both video classes
        // failed to build.
        e.printStackTrace();
      }
    }
    ServiceManager.getInstance().registerService(VideoService.class, videoService);
    // init2 is called only after every registration above is done.
    InitService initService =
        (InitService) ZeusTransformUtils.preCheckCast(ServiceManager.getInstance().getService(InitService.class),
        InitService.class, "com.byted.dpsdksp");
    initService.init2(context, appId, dpSdkConfig);
  }

  @Override
  public boolean isInitSuccess() {
    return false;
  }

}
