/*
 * Plays one feed item's video through DPPlayerView from start to finish. The item is parsed from
 * JSON that points at the local server's mp4, turned into a video model, then started, paused and
 * resumed. The test advances the Robolectric main-looper clock by hand at each step. Every
 * listener callback is recorded as a string in a list, so the assertions can check which ones
 * arrived. The timings follow the declared length: the video lasts two seconds, half a second
 * plays before the pause, and five idle seconds while paused must not move the position.
 */
package com.bytedance.sdk.dp.host.vod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.bytedance.sdk.dp.example.ExampleHostActivity;
import com.bytedance.sdk.dp.proguard.model.FeedItem;
import com.bytedance.sdk.dp.testing.SdkTestEnv;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The draw cell's player over the video engine: a feed item's video prepares, plays, pauses and completes. */
@RunWith(RobolectricTestRunner.class)
public class DPPlayerViewTest {

    @Test
    public void feedVideoPlaysPausesAndCompletes() throws Exception {
        ExampleHostActivity host = SdkTestEnv.startHost(SdkTestEnv.config(null, null));
        // The duration is given as 2.0 seconds; getDuration reports it as 2000 milliseconds
        // further down.
        FeedItem item = FeedItem.parse(new JSONObject().put("group_id", 7007).put("video", new JSONObject()
                .put("video_id", "v7007").put("url", SdkTestEnv.server().getBaseUrl() + "/video/v7007.mp4")
                .put("width", 720).put("height", 1280).put("duration", 2.0)));
        final List<String> heard = new ArrayList<>();
        DPPlayerView player = new DPPlayerView(host);
        // With looping off, reaching the end fires onCompletion and stops playback instead of
        // starting again.
        player.setLooping(false);
        player.setVideoListener(new PlayerListener() {
            @Override
            public void onPrepared() {
                heard.add("prepared");
            }

            @Override
            public void onRenderStart() {
                heard.add("render");
            }

            @Override
            public void onVideoSizeChanged(int width, int height) {
                heard.add("size " + width + "x" + height);
            }

            @Override
            public void onError(int code, String message, Throwable error) {
                heard.add("error " + code);
            }

            @Override
            public void onCompletion() {
                heard.add("complete");
            }

            @Override
            public void onInfo(int what, int extra) {
            }

            @Override
            public void onProgress(long progress) {
            }
        });
        player.setUrl(DPVodManager.toVideoModel(item));
        player.start();
        // The assertions below rely on this idle having run the queued prepare, render and size
        // work.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(player.isPlaying());
        assertEquals(2000, player.getDuration());
        assertTrue(heard.contains("prepared") && heard.contains("render") && heard.contains("size 720x1280"));

        // Half a second of play, so the pause below lands partway into the video with no
        // completion yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        player.pause();
        assertFalse(player.isPlaying());
        long paused = player.getCurrentPosition();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(paused, player.getCurrentPosition());
        assertFalse(heard.contains("complete"));

        player.start();
        // Two seconds covers the remaining 1.5 seconds of the 2000 ms video, so completion must
        // fire within this idle.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(heard.contains("complete"));
        assertFalse(player.isPlaying());
        // The watched duration counts the full 2000 ms, even though the pause split playback into
        // two runs.
        assertEquals(2000, player.getWatchedDuration());
    }
}
