package com.bytedance.sdk.dp.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Follows the app's activities through the Application's lifecycle callbacks: counts started
 * activities to tell foreground from background and passes start and stop to its callbacks. It
 * hooks into the Application of {@link InnerManager#getContext()} the first time it is used with
 * a context; activities already started then are not counted, so the count never goes below zero.
 */
public class ActivityLifecycleHelper implements Application.ActivityLifecycleCallbacks {

    private final List<LifecycleCallback> callbacks = new CopyOnWriteArrayList<>();
    private int startedCount = 0;
    private boolean attached = false;

    private static final class Holder {
        private static final ActivityLifecycleHelper INSTANCE = new ActivityLifecycleHelper();
    }

    public static ActivityLifecycleHelper getInstance() {
        ActivityLifecycleHelper helper = Holder.INSTANCE;
        helper.attach();
        return helper;
    }

    private synchronized void attach() {
        if (attached) {
            return;
        }
        Context context = InnerManager.getContext();
        Context app = context == null ? null : context.getApplicationContext();
        if (app instanceof Application) {
            ((Application) app).registerActivityLifecycleCallbacks(this);
            attached = true;
        } else {
            LG.d("ActivityLifecycleHelper", "no application yet, activities not followed");
        }
    }

    public void registerCallback(LifecycleCallback callback) {
        if (callback != null) {
            callbacks.add(callback);
        }
    }

    /** True while at least one activity of the app is started. */
    public synchronized boolean isForeground() {
        return startedCount > 0;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        synchronized (this) {
            startedCount++;
        }
        for (LifecycleCallback callback : callbacks) {
            callback.onActivityStarted(activity);
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        synchronized (this) {
            if (startedCount > 0) {
                startedCount--;
            }
        }
        for (LifecycleCallback callback : callbacks) {
            callback.onActivityStopped(activity);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    /** Told when an activity of the app starts or stops. */
    public interface LifecycleCallback {
        void onActivityStarted(Activity activity);

        void onActivityStopped(Activity activity);
    }
}
