// Stand-in for outside code: the analytics SDK's id observer (com.bytedance.applog.IDataObserver),
// a plain stand-in that lets the project's code run.
package com.bytedance.applog;

/**
 * Told when the device id is known.
 */
public interface IDataObserver {
    void onIdLoaded(String did, String iid, String ssid);
}
