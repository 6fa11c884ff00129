/*
 * Static pass-throughs to the MediaService held by ServiceManager: each call fetches the service
 * anew, casts it with ZeusTransformUtils.preCheckCast and forwards its arguments or returns its
 * result. They rely on a MediaService being registered first, as DPSdkImpl.initDp does.
 */
package com.bytedance.sdk.dp.sdk_init;

import android.graphics.Bitmap;

import com.bytedance.pangle.transform.ZeusTransformUtils;
import com.bytedance.sdk.dp.proguard.media.MediaService;
import com.bytedance.sdk.dp.utils.service.ServiceManager;

class DPUpdateImpl {
  /**
   * Because the service is looked up on every call, whichever MediaService is registered at call
   * time receives the setting.
   */
  public static void setPersonalRec(final boolean isOpen) {
    ((MediaService) ZeusTransformUtils.preCheckCast(ServiceManager.getInstance()
        .getService(MediaService.class), MediaService.class, "com.byted.dpsdksp"))
        .setPersonalRec(isOpen);
  }

  public static boolean getPersonRec() {
    return ((MediaService) ZeusTransformUtils.preCheckCast(ServiceManager.getInstance()
        .getService(MediaService.class), MediaService.class, "com.byted.dpsdksp")).getPersonRec();
  }

  public static String getToken() {
    return ((MediaService) ZeusTransformUtils.preCheckCast(ServiceManager.getInstance()
        .getService(MediaService.class), MediaService.class, "com.byted.dpsdksp")).getToken();
  }

  /**
   * The bitmap and name go straight to the service; this class keeps no reference to either.
   */
  public static void setAvatarAndUserName(Bitmap head, String name) {
    ((MediaService) ZeusTransformUtils.preCheckCast(ServiceManager.getInstance()
        .getService(MediaService.class), MediaService.class, "com.byted.dpsdksp"))
        .setAvatarAndUserName(head, name);
  }

  public static void clearAvatarAndUserName() {
    ((MediaService) ZeusTransformUtils.preCheckCast(ServiceManager.getInstance()
        .getService(MediaService.class), MediaService.class, "com.byted.dpsdksp"))
        .clearAvatarAndUserName();
  }
}
