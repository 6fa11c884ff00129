/*
 * Keeps process-wide video engine settings in static fields and refreshes them from a remote
 * settings JSON. The first getInstance call builds the singleton, which registers an update
 * listener only when the common SDK is present. Each non-empty update overwrites the fields and
 * pushes the retry and DNS values into the network and engine classes. Until an update arrives,
 * the fields keep their declared defaults.
 */
package com.ss.ttvideoengine.setting;

import com.bytedance.sdk.dp.proguard.videosettings.SettingsListener;
import com.bytedance.sdk.dp.proguard.videosettings.SettingsManager;
import com.ss.ttvideoengine.InfoWrapper;
import com.ss.ttvideoengine.TTVideoEngine;
import com.ss.ttvideoengine.net.TTHTTPNetwork;
import com.ss.ttvideoengine.utils.TTVideoEngineLog;

import org.json.JSONArray;
import org.json.JSONObject;

public class EngineSettingModel {
  /**
   * Volatile makes the double-checked locking in getInstance publish a fully constructed instance
   * to other threads.
   */
  private static volatile EngineSettingModel mInstance;
  public static int mBufferTimeOut = 30;
  public static JSONArray mVodTopHostArray;
  public static JSONArray mVodTopHostArrayV2;
  public static boolean mUseHostSelect;
  public static int mHttpRetryWhenFail = -1;
  public static int mMaxRetryTimeOut = -1;
  public static int mHttpDnsFirst = -1;
  public static int mEnableExpired = 1;
  public static int mByteVC1Enable;
  public static int mHardwareEnable;

  public static EngineSettingModel getInstance() {
    if (mInstance  == null) {
      synchronized (EngineSettingModel.class) {
        // The second check inside the lock stops two racing threads from each creating an instance
        // and registering two listeners.
        if (mInstance == null) {
          mInstance = new EngineSettingModel();
        }
      }
    }
    return mInstance;
  }

  private EngineSettingModel() {
    // Without the common SDK no listener is registered, so the static fields keep their defaults.
    if (InfoWrapper.isCommonSDKExist()) {
      SettingsManager.addListener(new SettingsListener() {
        @Override
        public void onUpdated(JSONObject jsonObject) {
          TTVideoEngineLog.d("EngineSettingModel", String.valueOf(jsonObject));
          onSettingUpdated(jsonObject);
        }
      });
    }
  }

  private void onSettingUpdated(JSONObject jsonObject) {
    // Null or empty updates are ignored, so earlier values stay in effect.
    if (jsonObject != null && jsonObject.length() > 0) {
      mBufferTimeOut = jsonObject.optInt(TTVideoEngineSettingModel.KEY_BUFFER_TIMEOUT, 30);
      mVodTopHostArray = jsonObject.optJSONArray(TTVideoEngineSettingModel.KEY_VOD_TOP_HOST);
      mVodTopHostArrayV2 = jsonObject.optJSONArray(TTVideoEngineSettingModel.KEY_VOD_TOP_HOST_V2);
      mUseHostSelect = jsonObject.optBoolean(TTVideoEngineSettingModel.KEY_HOST_SETLECT_SWITCH);
      JSONObject httpRetryWhenFail = jsonObject.optJSONObject(TTVideoEngineSettingModel.KEY_HTTP_RETRY_WHEN_FAIL);
      // If this object is absent, the previous retry values stay and are still re-applied to the
      // network below.
      if(httpRetryWhenFail != null) {
        mHttpRetryWhenFail = httpRetryWhenFail.optInt("is_open",-1);
        mMaxRetryTimeOut = httpRetryWhenFail.optInt("time_out_sec",-1);
      }
      mHttpDnsFirst =  jsonObject.optInt(TTVideoEngineSettingModel.KEY_HTTP_DNS_FIRST, -1);
      mEnableExpired = jsonObject.optInt(TTVideoEngineSettingModel.KEY_ENABLE_EXPIRED,1);
      mByteVC1Enable = jsonObject.optInt(TTVideoEngineSettingModel.KEY_BYTEVC1_ENABLE,0);
      mHardwareEnable = jsonObject.optInt(TTVideoEngineSettingModel.KEY_HARDWARE_ENABLE,0);
      TTHTTPNetwork.setMaxRetryTimeOut(mMaxRetryTimeOut);
      TTHTTPNetwork.isRetryWhenFail(mHttpRetryWhenFail);
      // Only a value of exactly 1 enables HTTP DNS first; the default of -1 or a value of 0
      // disables it.
      TTVideoEngine.setHTTPDNSFirst(mHttpDnsFirst == 1);
    }
  }
}
