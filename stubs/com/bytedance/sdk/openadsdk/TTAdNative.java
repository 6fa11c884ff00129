// Stand-in for outside code: the ad SDK (com.bytedance.sdk.openadsdk.TTAdNative), a plain stand-in
// that lets the project's code run. Nothing is paid for.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads ads for a slot. There is no ad network behind it: a load answers, on the main thread as
 * the SDK does, with the slot's count of plain ads built from the slot (see {@link TTFeedAd}); a
 * slot without a code id or asking for no ad gets an error.
 */
public class TTAdNative {

    /** The error code of a slot the SDK cannot serve. */
    public static final int ERROR_BAD_SLOT = 40006;

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public TTAdNative(Context context) {
        this.context = context;
    }

    public void loadFeedAd(final AdSlot slot, final FeedAdListener listener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (slot == null || TextUtils.isEmpty(slot.getCodeId())) {
                    listener.onError(ERROR_BAD_SLOT, "code id is empty");
                    return;
                }
                if (slot.getAdCount() < 1) {
                    listener.onError(ERROR_BAD_SLOT, "ad count " + slot.getAdCount() + " asks for no ad");
                    return;
                }
                List<TTFeedAd> ads = new ArrayList<>();
                for (int i = 0; i < slot.getAdCount(); i++) {
                    ads.add(new TTFeedAd(context, slot));
                }
                listener.onFeedAdLoad(ads);
            }
        });
    }

    /**
     * Hears the answer of a feed ad load.
     */
    public interface FeedAdListener {

        void onError(int code, String message);

        void onFeedAdLoad(List<TTFeedAd> ads);
    }
}
