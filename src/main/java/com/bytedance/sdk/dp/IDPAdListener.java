package com.bytedance.sdk.dp;

import java.util.Map;

/**
 * Host callbacks for the ads shown inside SDK content; override the ones needed.
 */
public abstract class IDPAdListener {

    /** An ad request filled no ad; the map holds the ad id and the slots asked for. */
    public void onDPAdFillFail(Map<String, Object> params) {
    }

    /** An ad was shown. */
    public void onDPAdShow(Map<String, Object> params) {
    }

    /** An ad was clicked. */
    public void onDPAdClicked(Map<String, Object> params) {
    }

    /** An ad video started. */
    public void onDPAdPlayStart(Map<String, Object> params) {
    }

    /** An ad video paused. */
    public void onDPAdPlayPause(Map<String, Object> params) {
    }

    /** An ad video went on after a pause. */
    public void onDPAdPlayContinue(Map<String, Object> params) {
    }

    /** An ad video played to the end. */
    public void onDPAdPlayComplete(Map<String, Object> params) {
    }
}
