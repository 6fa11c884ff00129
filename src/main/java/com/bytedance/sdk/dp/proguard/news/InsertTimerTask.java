/*
 * Schedules showing an ad for one ad slot on the given Handler. The first try comes after the
 * news-interaction awake delay from settings. Later tries come after an ad closes or finishes, or
 * after a try that is not allowed, when the loop setting is on. If no ad is cached, it requests
 * one and waits for an AdEvent on the EventBus with the same code id. canShow and interactionCount
 * decide whether a try may show an ad. release() must be called to unregister from the EventBus
 * and cancel pending posts.
 */
package com.bytedance.sdk.dp.proguard.news;

import android.os.Handler;

import com.bytedance.sdk.dp.proguard.ad.AdConfig;
import com.bytedance.sdk.dp.proguard.ad.AdManager;
import com.bytedance.sdk.dp.proguard.ad.AdModel;
import com.bytedance.sdk.dp.proguard.settings.DPSettings;
import com.bytedance.sdk.dp.proguard.adutil.AdEvent;
import com.bytedance.sdk.dp.proguard.adutil.AdShower;
import com.bytedance.sdk.dp.proguard.bus.Event;
import com.bytedance.sdk.dp.proguard.bus.EventBus;
import com.bytedance.sdk.dp.proguard.bus.EventListener;
import com.bytedance.sdk.dp.utils.LG;

class InsertTimerTask {

    private final Handler handler;
    private final AdConfig adSlot;
    /**
     * Becomes false only when the awake setting is -1 and is never set back to true; while false,
     * every try and every loop step returns at once.
     */
    private boolean enabled = true;
    /**
     * True only between a load request and the matching AdEvent; events for the same code id at
     * other times are ignored.
     */
    private boolean adWaiting = false;
    private final EventListener eventListener = new EventListener() {
        @Override
        public void onEvent(Event event) {
            if (event instanceof AdEvent) {
                AdEvent adEvent = (AdEvent) event;
                if (adEvent.getCodeId() != null && adSlot != null && adEvent.getCodeId().equals(adSlot.getCodeId()) && adWaiting) {
                    adWaiting = false;
                    // Cancels both timed tries so that the event-driven try is not followed by a
                    // duplicate timed one.
                    handler.removeCallbacks(showRunnable);
                    handler.removeCallbacks(delayRunnable);
                    tryShowAd();
                }
            }
        }
    };
    private boolean canShow = true;
    /**
     * Never goes below zero; for example, two adds and three removes leave it at 0, not -1.
     */
    private int interactionCount;
    private final Runnable showRunnable = new Runnable() {
        @Override
        public void run() {
            tryShowAd();
        }
    };

    /**
     * Kept separate from showRunnable so that the first-show delay and the loop delay can be
     * cancelled independently.
     */
    private final Runnable delayRunnable = new Runnable() {
        @Override
        public void run() {
            tryShowAd();
        }
    };

    /**
     * Registers with the EventBus and posts the first try from the constructor, so the handler
     * must be ready before the task is built.
     */
    InsertTimerTask(Handler handler, AdConfig adSlot) {
        this.handler = handler;
        this.adSlot = adSlot;
        EventBus.getInstance().register(eventListener);
        scheduleFirstShow();
    }

    public void setCanShow(boolean canShow) {
        this.canShow = canShow;
    }

    public void updateInteraction(boolean add) {
        if (add) {
            interactionCount++;
        } else {
            interactionCount--;
        }
        if (interactionCount < 0) {
            interactionCount = 0;
        }
    }

    public void release() {
        EventBus.getInstance().unregister(eventListener);
        handler.removeCallbacks(showRunnable);
        handler.removeCallbacks(delayRunnable);
    }

    private void scheduleFirstShow() {
        int seconds = DPSettings.getInstance().getNewsInteractionAwake();
        LG.d("InsertTimerTask", "news interaction awake: " + seconds);
        // -1 turns the task off. Any other value is taken as seconds; for example, 5 posts the
        // first try after 5000 ms.
        if (seconds == -1) {
            enabled = false;
        } else {
            handler.removeCallbacks(delayRunnable);
            handler.postDelayed(delayRunnable, seconds * 1000L);
        }
    }

    private void tryShowAd() {
        if (!enabled) {
            return;
        }
        // A try goes ahead if canShow is set or at least one interaction is counted.
        if (canShow || interactionCount > 0) {
            AdModel model = AdManager.getInstance().getAd(adSlot);
            if (model == null) {
                // No ad ready yet: request one and retry when its event arrives
                adWaiting = true;
                // Both timers are cancelled while waiting, so the next try starts only when the
                // matching AdEvent arrives.
                handler.removeCallbacks(showRunnable);
                handler.removeCallbacks(delayRunnable);
                AdManager.getInstance().loadAd(adSlot, 0);
            } else {
                adWaiting = false;
                model.setAdListener(new AdModel.AdListener() {
                    @Override
                    public void onAdShow(AdModel ad) {
                        LG.d("InsertTimerTask", "onAdShow");
                    }

                    @Override
                    public void onAdVideoBarClick(AdModel ad) {
                        LG.d("InsertTimerTask", "onAdVideoBarClick");
                    }

                    @Override
                    public void onAdClose(AdModel ad) {
                        LG.d("InsertTimerTask", "onAdClose");
                        // Both onAdClose and the finish callback call scheduleLoop; because
                        // scheduleLoop removes any pending showRunnable before posting, two calls
                        // leave one pending try, not two.
                        scheduleLoop();
                    }

                    @Override
                    public void onVideoComplete(AdModel ad) {
                        LG.d("InsertTimerTask", "onVideoComplete");
                    }

                    @Override
                    public void onSkippedVideo(AdModel ad) {
                        LG.d("InsertTimerTask", "onSkippedVideo");
                    }
                });

                AdShower slot = new AdShower();
                slot.setScene(adSlot.getScene());
                slot.setCodeId(adSlot.getCodeId());
                slot.setAd(model);
                slot.setFinishCallback(new Runnable() {
                    @Override
                    public void run() {
                        scheduleLoop();
                    }
                });
                slot.show();
            }
        } else {
            LG.d("InsertTimerTask", "not can show result: " + canShow + ", " + interactionCount);
            // A try that is not allowed is not dropped; it waits for the next loop interval.
            scheduleLoop();
        }
    }

    private void scheduleLoop() {
        if (!enabled) {
            return;
        }
        LG.d("InsertTimerTask", "news interaction loop: " + DPSettings.getInstance().isNewsInteractionLoop());
        LG.d("InsertTimerTask", "news interaction loop: " + DPSettings.getInstance().getNewsInteractionLoopInterval());
        if (DPSettings.getInstance().isNewsInteractionLoop()) {
            // A negative interval becomes 0 and posts at once; an interval of 10 posts after 10000
            // ms.
            int seconds = Math.max(DPSettings.getInstance().getNewsInteractionLoopInterval(), 0);
            handler.removeCallbacks(showRunnable);
            handler.postDelayed(showRunnable, seconds * 1000L);
        } else {
            // With the loop off, any pending loop try is cancelled and no more tries happen until
            // something calls tryShowAd again.
            handler.removeCallbacks(showRunnable);
        }
    }

}
