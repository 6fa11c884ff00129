/*
 * Sends five host events through LogUploader and five SDK events through EventBuilder, all tagged
 * with a unique run string. It then checks that the local server's log store receives them in
 * batches, and only after the schedulers tick. The user is set before sending, so the batches
 * carry the host user ID. The wait loop advances the Robolectric main looper in five-second steps
 * and sleeps real time between steps, up to ten seconds, because delivery needs both the tick and
 * background sending. count, batchOf and batches read the server's stored batches, filtered by
 * log_type.
 */
package com.bytedance.sdk.dp.proguard.bootstrap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.bytedance.sdk.dp.DPUser;
import com.bytedance.sdk.dp.core.DevInfo;
import com.bytedance.sdk.dp.proguard.event.EventBuilder;
import com.bytedance.sdk.dp.proguard.scheduling.AsyncEventManager;
import com.bytedance.sdk.dp.proguard.scheduling.LogSendManager;
import com.bytedance.sdk.dp.proguard.scheduling.TimeListener;
import com.bytedance.sdk.dp.proguard.user.UserInfoService;
import com.bytedance.sdk.dp.testing.SdkTestEnv;
import com.bytedance.sdk.dp.utils.service.ServiceManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Collections;
import java.util.List;

/** Events of the host and of the SDK reach the log endpoint in batches, when the schedulers tick. */
@RunWith(RobolectricTestRunner.class)
public class LogUploadTest {

    @Test
    public void eventsReachTheServerInBatchesOnTheTicks() throws Exception {
        SdkTestEnv.startHost(SdkTestEnv.config(null, null));
        // the schedulers' queues are emptied between tests; a listener (re)starts their ticks
        TimeListener tick = new TimeListener() {
            @Override
            public void onTimeEvent(long timeMillis) {
            }
        };
        AsyncEventManager.getInstance().addListener(tick);
        LogSendManager.getInstance().addListener(tick);
        // what notifyUserInfo does: the user goes to DevInfo, then the user service takes it
        DevInfo.sLuckUser = new DPUser(4242);
        ServiceManager.getInstance().getService(UserInfoService.class).updateUserInfo();

        // nanoTime makes the tag unique, so events from earlier tests still stored on the server
        // are not counted.
        String run = "r" + System.nanoTime();
        for (int i = 0; i < 5; i++) {
            // The event IDs are the run tag plus _0 to _4, which is why count matches host events
            // by prefix.
            LogUploader.getInstance().upload("host_click", run + "_" + i, new JSONObject().put("n", i));
            EventBuilder.create("hotsoon_video", "sdk_show", "feed", Collections.<String, Object>singletonMap("run", run))
                    .put("n", i).send();
        }
        // Both calls below are dropped: the second has event ID run with null params, so had it
        // been sent, the host count would reach 6 instead of the 5 asserted.
        LogUploader.getInstance().upload("bad name!", run, new JSONObject());
        LogUploader.getInstance().upload("host_click", run, null);

        // After 300 ms of real time, with the looper not advanced, no host event has arrived;
        // upload waits for a tick.
        Thread.sleep(300);
        assertEquals(0, count(run, "host"));

        long end = System.currentTimeMillis() + 10000;
        while ((count(run, "host") < 5 || count(run, "sdk") < 5) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            Thread.sleep(50);
        }
        assertEquals(5, count(run, "host"));
        assertEquals(5, count(run, "sdk"));

        JSONObject batch = batchOf(run, "host");
        assertNotNull(batch);
        JSONArray events = batch.getJSONArray("events");
        int mine = 0;
        for (int i = 0; i < events.length(); i++) {
            JSONObject params = events.getJSONObject(i).getJSONObject("params");
            if (params.optString("event_id").startsWith(run)) {
                assertEquals("host_click", events.getJSONObject(i).getString("event"));
                assertFalse(params.has("bad name!"));
                mine++;
            }
        }
        // All five host events share one batch, rather than being spread across several uploads.
        assertEquals("all five host events in one batch", 5, mine);
        assertEquals("dpsdk_demo", batch.getJSONObject("header").getString("partner"));
        // The host user ID is 4242, taken from the DPUser assigned above.
        assertEquals("4242", batch.getString("host_user_id"));
        JSONArray sdkEvents = batchOf(run, "sdk").getJSONArray("events");
        for (int i = 0; i < sdkEvents.length(); i++) {
            JSONObject event = sdkEvents.getJSONObject(i);
            // SDK events are recognised by the run param from the map passed to EventBuilder; the
            // scene argument ends up in params too.
            if (run.equals(event.getJSONObject("params").optString("run"))) {
                assertEquals("sdk_show", event.getString("event"));
                assertEquals("hotsoon_video", event.getString("category"));
                assertEquals("feed", event.getJSONObject("params").getString("scene"));
                assertTrue(event.getJSONObject("params").has("n"));
            }
        }
    }

    private static int count(String run, String type) throws Exception {
        int n = 0;
        for (JSONObject batch : batches(type)) {
            JSONArray events = batch.getJSONArray("events");
            for (int i = 0; i < events.length(); i++) {
                JSONObject params = events.getJSONObject(i).getJSONObject("params");
                // Host events match by event_id prefix and SDK events by the run param, so one
                // counter serves both log types.
                if (params.optString("event_id").startsWith(run) || run.equals(params.optString("run"))) {
                    n++;
                }
            }
        }
        return n;
    }

    private static JSONObject batchOf(String run, String type) throws Exception {
        for (JSONObject batch : batches(type)) {
            // Returns the first batch whose JSON text contains the run tag, or null when none
            // does.
            if (batch.toString().contains(run)) {
                return batch;
            }
        }
        return null;
    }

    private static List<JSONObject> batches(String type) throws Exception {
        List<JSONObject> out = new java.util.ArrayList<>();
        for (JSONObject batch : SdkTestEnv.server().getLogs().batches()) {
            if (type.equals(batch.getString("log_type"))) {
                out.add(batch);
            }
        }
        return out;
    }
}
