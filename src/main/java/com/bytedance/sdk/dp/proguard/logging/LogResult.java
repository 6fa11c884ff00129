/*
 * Plain holder pairing a numeric result code with a JSON payload.
 */
package com.bytedance.sdk.dp.proguard.logging;

import org.json.JSONObject;

public class LogResult {

    public int code;
    public JSONObject data;
}
