/*
 * Builds a newline-separated key:value text of the device id, token, user id and user type, and
 * returns it passed through EncryptUtils.encrypt.
 */
package com.bytedance.sdk.dp.sdk_init;

import com.bytedance.sdk.dp.proguard.crypto.EncryptUtils;
import com.bytedance.sdk.dp.proguard.device.DeviceIds;
import com.bytedance.sdk.dp.proguard.token.TokenManager;

class DPCaveImpl {
  public static String getUserInfo() {
    String data = "did:" + DeviceIds.getDeviceId() + "\ntoken:" + TokenManager.getInstance().getToken() + "\nuser_id:" + TokenManager
        .getInstance().getUserId() + "\nuser_type:" + TokenManager.getInstance().getUserType() + "\n";
    return EncryptUtils.encrypt(data);
  }
}
