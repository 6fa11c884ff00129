package com.bytedance.sdk.dp.proguard.tracker;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import com.bytedance.sdk.dp.proguard.event.EventBuilder;
import com.bytedance.sdk.dp.utils.LG;

import java.util.Map;

/**
 * Reports that the user started using a feed or component (its first scroll or interaction): the
 * {@code feed_activate} event of the tracker's category and position (e.g. "nine_block"), with
 * the scene, once per tracker. The report waits {@value #DELAY_MS} ms and is dropped if the page
 * stops before ({@link #cancelPending()}) or, for a tracker made with a view, if that view is no
 * longer shown; a dropped report can be made again later.
 */
public class ActivateTracker {

    private static final String TAG = "ActivateTracker";
    static final long DELAY_MS = 1000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Object host;
    private String category;
    private final String position;
    private final Map<String, Object> commonParams;
    private String scene;
    private String enterFrom;
    private Runnable pending;
    private boolean reported;

    /**
     * host: the view or context the feed shows in (a view must be shown when the report goes);
     * position: where the feed sits, sent as the event's {@code position}.
     */
    public ActivateTracker(Object host, String category, String position, Map<String, Object> commonParams) {
        this.host = host;
        this.category = category;
        this.position = position;
        this.commonParams = commonParams;
    }

    /**
     * The category later reports go with (a feed whose category changes).
     */
    public void setCategory(String category) {
        this.category = category;
    }

    /**
     * Where the user came from (e.g. "share", "push"), sent as the report's {@code enter_from}.
     */
    public void setEnterFrom(String enterFrom) {
        this.enterFrom = enterFrom;
    }

    /**
     * The scene reports use when they are made without one.
     */
    public void setSource(String scene) {
        this.scene = scene;
    }

    /**
     * Schedules the activate report unless it went already or is waiting.
     */
    public void reportActivate(String scene) {
        if (reported || pending != null) {
            return;
        }
        final String reportScene = TextUtils.isEmpty(scene) ? this.scene : scene;
        pending = new Runnable() {
            @Override
            public void run() {
                pending = null;
                if (host instanceof View && !((View) host).isShown()) {
                    LG.d(TAG, category + " not on screen, activate not reported");
                    return;
                }
                reported = true;
                EventBuilder builder = EventBuilder.create(category, "feed_activate", reportScene, commonParams)
                        .put("category_name", category)
                        .put("position", position);
                if (!TextUtils.isEmpty(enterFrom)) {
                    builder.put("enter_from", enterFrom);
                }
                builder.send();
            }
        };
        handler.postDelayed(pending, DELAY_MS);
    }

    /**
     * Drops a report that is still waiting.
     */
    public void cancelPending() {
        if (pending != null) {
            handler.removeCallbacks(pending);
            pending = null;
        }
    }
}
