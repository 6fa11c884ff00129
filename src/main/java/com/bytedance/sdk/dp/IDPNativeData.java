package com.bytedance.sdk.dp;

import java.util.List;

/**
 * One content item the SDK hands to the host for its own layout.
 */
public interface IDPNativeData {

    /** Opens the SDK's detail page for this item. */
    void enterDetail();

    /**
     * Receives the items of a native data load.
     */
    interface DPNativeDataListener {
        void onDPNativeDataLoad(List<IDPNativeData> list);

        void onDPNativeDataError(int code, String msg);
    }
}
