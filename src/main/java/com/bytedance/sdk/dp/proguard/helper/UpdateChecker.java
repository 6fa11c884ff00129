/*
 * Requests banner data one request at a time and, when the data reports a positive count, sends a
 * ProgressEvent with that count and content. An AtomicBoolean guards the request: update() returns
 * at once while one is pending, and either callback clears the guard so a later call can start
 * another.
 */
package com.bytedance.sdk.dp.proguard.helper;

import com.bytedance.sdk.dp.proguard.api.Callback;
import com.bytedance.sdk.dp.proguard.event.ProgressEvent;
import com.bytedance.sdk.dp.proguard.model.FeedData;
import com.bytedance.sdk.dp.proguard.api.CommentUrlBuilder;
import com.bytedance.sdk.dp.proguard.model.BannerResponse;

import java.util.concurrent.atomic.AtomicBoolean;

public class UpdateChecker {

    private static volatile UpdateChecker instance;
    private boolean updated = false;
    private final AtomicBoolean updating = new AtomicBoolean(false);

    public static UpdateChecker getInstance() {
        if (instance == null) {
            synchronized (UpdateChecker.class) {
                if (instance == null) {
                    instance = new UpdateChecker();
                }
            }
        }
        return instance;
    }

    private UpdateChecker() {

    }

    public void update() {
        requestUpdate();
    }

    private void requestUpdate() {
        // compareAndSet lets only one caller flip false to true; the others see true and return
        // without sending a second request.
        if (!updating.compareAndSet(false, true)) {
            return;
        }

        CommentUrlBuilder.requestBanner(new Callback<BannerResponse>() {
            @Override
            public void onSuccess(BannerResponse data) {
                // The guard is cleared before the data is read, so it is released even if handling
                // below throws.
                updating.set(false);

                FeedData progress = data.getData();
                // Null data or a count of zero or less sends no event.
                if (progress != null && progress.getCount() > 0) {
                    updated = true;
                    new ProgressEvent(progress.getCount(), progress.getContent()).send();
                }
            }

            @Override
            public void onError(int code, String message, BannerResponse data) {
                // An error sends no event; it only releases the guard.
                updating.set(false);
            }
        });
    }
}
