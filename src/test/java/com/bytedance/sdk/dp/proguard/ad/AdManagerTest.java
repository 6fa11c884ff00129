/*
 * Exercises AdManager as the feeds use it. A widget registers an ad slot keyed by code ID, the
 * manager loads or preloads ads for that slot, and the feed takes the ads and binds them to views.
 * The first test follows one load through to its show and click callbacks. The second checks four
 * things: an unregistered slot does nothing, preloading fills the slot and announces it on the
 * EventBus, taking the waiting ad starts another load, and releasing the widget hash clears the
 * slot. Both tests write to the two list fields, and every asynchronous load is awaited through
 * SdkTestEnv.waitFor.
 */
package com.bytedance.sdk.dp.proguard.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import com.bytedance.sdk.dp.IDPAdListener;
import com.bytedance.sdk.dp.example.ExampleHostActivity;
import com.bytedance.sdk.dp.proguard.bus.Event;
import com.bytedance.sdk.dp.proguard.bus.EventBus;
import com.bytedance.sdk.dp.proguard.bus.EventListener;
import com.bytedance.sdk.dp.proguard.event.AdLoadedEvent;
import com.bytedance.sdk.dp.proguard.feedad.FeedAdData;
import com.bytedance.sdk.dp.testing.SdkTestEnv;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/** The ad layer as the feeds call it, on the ad SDK stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {

    /**
     * Collects every ad delivered to loadListener; waitForAd blocks until it holds at least one.
     */
    private final List<AdModel> loaded = new ArrayList<>();
    /**
     * Ordered record of failures, impressions, clicks and bus events as short strings, so
     * assertions can compare exact sequences.
     */
    private final List<String> events = new ArrayList<>();

    private final AdItem.LoadListener loadListener = new AdItem.LoadListener() {
        @Override
        public void onAdLoaded(List<AdModel> ads) {
            loaded.addAll(ads);
        }

        @Override
        public void onAdLoadFailed(int code, String message) {
            events.add("failed " + code);
        }
    };

    @Test
    public void loadGivesThePlainAdOfTheRequestAndShowAndClickReachTheListener() throws Exception {
        ExampleHostActivity host = SdkTestEnv.startHost(SdkTestEnv.config(null, null));
        AdConfig config = AdConfig.create("scene_a").setCodeId("9010").setWidgetHash(11).setWidth(320);
        IDPAdListener hostListener = new IDPAdListener() {
        };
        // Registration stores the host listener under the config's code ID, which the next
        // assertion reads straight from the listeners map.
        AdManager.getInstance().register(2, config, hostListener);
        assertSame(hostListener, AdManager.getInstance().listeners.get("9010"));

        // The group ID set on the request reappears in the ad's user_data extra as "group_id":42.
        AdManager.getInstance().loadAd(config, AdRequest.create().setGroupId(42L), loadListener);
        waitForAd();
        AdModel ad = loaded.get(0);
        assertTrue(ad instanceof FeedAdData);
        assertEquals("9010", ad.getTitle());
        // The image URL carries the width set on the config, w=320.
        assertEquals(SdkTestEnv.server().getBaseUrl() + "/image/ad_9010.png?w=320&h=180",
                ad.getImageList().get(0).getImageUrl());
        assertTrue(String.valueOf(ad.getExtraMap().get("user_data")).contains("\"group_id\":42"));
        assertTrue(ad.getRequestId().startsWith("9010-"));
        assertTrue(ad.getAdView() instanceof ViewGroup);

        FrameLayout container = new FrameLayout(host);
        Button button = new Button(host);
        container.addView(button);
        ad.registerViewForInteraction(container, Collections.<View>singletonList(button),
                Collections.<View>emptyList(), new AdModel.InteractionListener() {
                    @Override
                    public void onAdShow(AdModel shown) {
                        events.add("show " + shown.getRequestId());
                    }

                    @Override
                    public void onAdClicked(View view, AdModel clicked) {
                        events.add("click " + clicked.getRequestId());
                    }

                    @Override
                    public void onCreativeClick(View view, AdModel clicked) {
                        events.add("creative");
                    }
                });
        // shown once its container is on screen, not before
        assertTrue(events.isEmpty());
        ((ViewGroup) host.findViewById(android.R.id.content)).addView(container);
        // No show event is recorded while the container is off screen. Once the container joins
        // the content view, the click produces show then click, in that order, and nothing else.
        button.performClick();
        assertEquals("show " + ad.getRequestId(), events.get(0));
        assertEquals("click " + ad.getRequestId(), events.get(1));
        assertEquals(2, events.size());
    }

    @Test
    public void preloadFillsTheSlotForTheFeedsUntilTheWidgetReleasesIt() throws Exception {
        SdkTestEnv.startHost(SdkTestEnv.config(null, null));
        AdConfig config = AdConfig.create("scene_b").setCodeId("9020").setWidgetHash(22);
        EventListener busListener = new EventListener() {
            @Override
            public void onEvent(Event event) {
                if (event instanceof AdLoadedEvent) {
                    events.add("loaded " + ((AdLoadedEvent) event).getCodeId());
                }
            }
        };
        EventBus.getInstance().register(busListener);
        AdManager manager = AdManager.getInstance();
        // nothing loads for a slot no widget registered
        manager.preload(config, 0);
        // For an unregistered slot, both preload and loadAd produce no ad. The loadListener has
        // already recorded failure code -1 by the next line, without any wait, and getAdParam
        // returns null.
        manager.loadAd(config, null, loadListener);
        assertEquals(Collections.singletonList("failed -1"), events);
        assertNull(manager.getAdParam(config));

        // Registration with a null host listener still enables the slot: getAdParam now returns
        // the code ID, though no ad is waiting yet.
        manager.register(2, config, null);
        assertEquals("9020", manager.getAdParam(config));
        assertFalse(manager.hasAd(config, 0));
        manager.preload(config, 0);
        // The preload's result is observed through the AdLoadedEvent posted on the bus, tagged
        // with the slot's code ID.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return events.contains("loaded 9020");
            }
        });
        assertTrue(manager.hasAd(config, 0));
        // With exactly one ad waiting, hasAd(config, 0) is true and hasAd(config, 1) is false.
        assertFalse(manager.hasAd(config, 1));
        AdModel ad = manager.getAd(config);
        assertEquals("9020", ad.getTitle());
        // taking the one waiting ad loads the next
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return manager.hasAd(config, 0);
            }
        });
        // Releasing by widget hash 22, the value set on the config, drops both the waiting ad and
        // the registration.
        manager.release(22);
        assertFalse(manager.hasAd(config, 0));
        assertNull(manager.getAdParam(config));
        // Unregistering keeps this listener from writing into a later test's events.
        EventBus.getInstance().unregister(busListener);
    }

    /**
     * Blocks until the loadListener has delivered at least one ad.
     */
    private void waitForAd() {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !loaded.isEmpty();
            }
        });
    }

    private static void waitFor(Callable<Boolean> condition) {
        SdkTestEnv.waitFor(condition);
    }
}
