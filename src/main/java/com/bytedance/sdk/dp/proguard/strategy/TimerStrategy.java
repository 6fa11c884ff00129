/*
 * Requests config refreshes on a timer of about three hours and when the app returns to the
 * foreground. A main-thread Handler delivers the timer message to checkTimeout, which refreshes
 * with focus false and reschedules. Activity lifecycle callbacks count started activities; after
 * the count falls to zero, the next start calls onAppReenter, which refreshes with focus true and
 * restarts the timer. scheduleTimer cancels first, so at most one timer message is pending.
 */
package com.bytedance.sdk.dp.proguard.strategy;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.bytedance.pangle.transform.ZeusTransformUtils;
import com.bytedance.sdk.dp.proguard.provider.AppConfigProvider;
import com.bytedance.sdk.dp.proguard.util.TncLog;

public class TimerStrategy extends BaseStrategy {

    /**
     * Field initializers run before the constructor body, so this handler exists when the
     * constructor calls scheduleTimer.
     */
    private Handler timerHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            TncLog.logError("TimerStrategy", "timerHandler", "strategy trigger timer false");
            checkTimeout();

        }
    };
    private int activeCount = 0;
    private boolean pendingTrigger = false;
    /**
     * This is assigned only here, when the object is created, and checkTimeout measures elapsed
     * time from it.
     */
    private long lastActiveTime = System.currentTimeMillis();

    public TimerStrategy(AppConfigProvider appInfo) {
        super(appInfo);
        registerLifecycle();
        scheduleTimer();
    }

    private void registerLifecycle() {
        // The application context obtained through appInfo is cast to Application so that
        // lifecycle callbacks can be registered on it.
        Application application = (Application) ZeusTransformUtils.preCheckCast(
                (Application) ZeusTransformUtils.preCheckCast(
                        ZeusTransformUtils.getContext(appInfo, "com.byted.dpsdksp").getApplicationContext(),
                        Application.class, "com.byted.dpsdksp"),
                Application.class, "com.byted.dpsdksp");
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle bundle) {
                Activity activity2 = (Activity) ZeusTransformUtils.wrapperContextForParams(activity, Activity.class, "com.byted.dpsdksp");
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                Activity activity2 = (Activity) ZeusTransformUtils.wrapperContextForParams(activity, Activity.class, "com.byted.dpsdksp");
            }

            @Override
            public void onActivityPaused(Activity activity) {
                Activity activity2 = (Activity) ZeusTransformUtils.wrapperContextForParams(activity, Activity.class, "com.byted.dpsdksp");
            }

            @Override
            public void onActivityResumed(Activity activity) {
                Activity activity2 = (Activity) ZeusTransformUtils.wrapperContextForParams(activity, Activity.class, "com.byted.dpsdksp");
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
                Activity activity2 = (Activity) ZeusTransformUtils.wrapperContextForParams(activity, Activity.class, "com.byted.dpsdksp");
            }

            @Override
            public void onActivityStarted(Activity activity) {
                Activity activity2 = (Activity) ZeusTransformUtils.wrapperContextForParams(activity, Activity.class, "com.byted.dpsdksp");
                // Any start after the count reached zero counts as reentering the app;
                // pendingTrigger is cleared afterwards so only that first start triggers.
                activeCount++;
                if (pendingTrigger) {
                    onAppReenter();
                    pendingTrigger = false;
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
                Activity activity2 = (Activity) ZeusTransformUtils.wrapperContextForParams(activity, Activity.class, "com.byted.dpsdksp");
                // A stop that brings the count to zero arms a refresh for the next start; any
                // other stop disarms it.
                activeCount--;
                // app went to background when no activity is started any more
                pendingTrigger = activeCount == 0;
            }
        });

    }

    private void onAppReenter() {
        TncLog.logError("TimerStrategy", "appReenter", "strategy trigger focus true");
        // Cancelling first drops the pending timeout, so the three-hour wait restarts from this
        // refresh.
        cancelTimer();
        setFocus(true);
        scheduleTimer();
    }

    /**
     * lastActiveTime is fixed at creation and every delay is 10,801,000 ms, more than the
     * 10,800,000 ms limit, so each timer message finds the limit passed. If the check failed, no
     * new timer would be scheduled.
     */
    private void checkTimeout() {
        // 3 hours
        if (System.currentTimeMillis() - lastActiveTime >= 10800000L) {
            setFocus(false);
            scheduleTimer();
        }
    }

    private void scheduleTimer() {
        cancelTimer();
        timerHandler.sendEmptyMessageDelayed(1, 10801000L);
    }

    private void cancelTimer() {
        // A null token removes every message and callback on this handler, leaving only the
        // message scheduled next.
        timerHandler.removeCallbacksAndMessages(null);
    }

}
