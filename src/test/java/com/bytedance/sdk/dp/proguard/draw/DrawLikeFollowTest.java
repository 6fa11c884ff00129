/*
 * Tests liking and following from a draw feed against the local test server. setUp starts the
 * host, records every event posted on the EventBus into a shared list, and waits for one page of
 * the hotsoon draw category to reach a FeedView. Each test then acts through DrawLikeHelper or
 * FollowManager, waits for the background request to end, and checks the server's records, the
 * local state and the last matching event. The restart test rebuilds the LikeCache singleton, and
 * depends on background file tasks running one after another.
 */
package com.bytedance.sdk.dp.proguard.draw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bytedance.sdk.dp.proguard.bus.Event;
import com.bytedance.sdk.dp.proguard.bus.EventBus;
import com.bytedance.sdk.dp.proguard.bus.EventListener;
import com.bytedance.sdk.dp.proguard.event.CommentEvent;
import com.bytedance.sdk.dp.proguard.event.LikeReporter;
import com.bytedance.sdk.dp.proguard.follow.FollowManager;
import com.bytedance.sdk.dp.proguard.helper.AdUtils;
import com.bytedance.sdk.dp.proguard.helper.LikeCache;
import com.bytedance.sdk.dp.proguard.model.FeedItem;
import com.bytedance.sdk.dp.proguard.settings.DPSettings;
import com.bytedance.sdk.dp.proguard.task.Task;
import com.bytedance.sdk.dp.proguard.task.TaskRunner;
import com.bytedance.sdk.dp.proguard.token.TokenManager;
import com.bytedance.sdk.dp.stubs.server.ServerData;
import com.bytedance.sdk.dp.testing.SdkTestEnv;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/** Like and follow from the draw feed: the server's state changes, and every item by the author follows. */
@RunWith(RobolectricTestRunner.class)
public class DrawLikeFollowTest {

    /**
     * Every bus event of the test, in posting order; the tests scan it and keep the last match, so
     * later events win.
     */
    private final List<Event> events = new ArrayList<>();
    private DrawFeedTest.FeedView view;
    private DrawController controller;
    private String userId;

    @Before
    public void setUp() throws Exception {
        SdkTestEnv.startHost(SdkTestEnv.config(null, null));
        // The server maps the current token to a user; its id is the key for the server's like and
        // follow records checked below.
        userId = SdkTestEnv.server().getData().validToken(TokenManager.getInstance().getToken()).userId;
        EventBus.getInstance().register(new EventListener() {
            @Override
            public void onEvent(Event event) {
                events.add(event);
            }
        });
        DPSettings.getInstance().update(new JSONObject().put("draw_load_count", 20));
        view = new DrawFeedTest.FeedView();
        controller = new DrawController();
        controller.setCategory("hotsoon_video_detail_draw");
        controller.setView(view);
        controller.refresh(false);
        // refresh answers on a background thread, so the wait ends only once the view has stored a
        // result code for the first page.
        SdkTestEnv.waitFor(() -> view.lastCode != null);
    }

    /**
     * Linear scan of the loaded items; it throws instead of returning null, so a missing id fails
     * with its number rather than a NullPointerException later.
     */
    private FeedItem item(long groupId) {
        for (Object o : view.items) {
            if (((FeedItem) o).getGroupId() == groupId) {
                return (FeedItem) o;
            }
        }
        throw new AssertionError("no item " + groupId);
    }

    @Test
    public void likeAndUnlikeChangeTheServerAndTellTheFeed() throws Exception {
        ServerData data = SdkTestEnv.server().getData();
        FeedItem item = item(7007);
        DrawLikeHelper.like(item, "draw");
        // The local liked state is set at once, before the server answers.
        assertTrue(DrawLikeHelper.isLiked(7007));
        // The test treats isDisliked(7007) turning false as the request having finished, and only
        // then reads the server's data.
        SdkTestEnv.waitFor(() -> !DrawLikeHelper.isDisliked(7007));
        assertTrue(data.isLiked(userId, 7007));
        // The server's count for the video after this like.
        assertEquals(2211, data.likeCount(data.video(7007)));
        LikeReporter reported = null;
        for (Event event : events) {
            if (event instanceof LikeReporter) {
                reported = (LikeReporter) event;
            }
        }
        assertEquals(7007, reported.getGroupId());
        assertTrue(reported.isLike());

        // a second request for the video while one is on its way is dropped
        DrawLikeHelper.dislike(item, "draw");
        DrawLikeHelper.dislike(item, "draw");
        // Only one of the two dislike calls reaches the server, so the state ends unliked rather
        // than toggled twice.
        SdkTestEnv.waitFor(() -> !DrawLikeHelper.isDisliked(7007));
        assertFalse(data.isLiked(userId, 7007));
        assertFalse(DrawLikeHelper.isLiked(7007));

        // the next page the server sends carries the state
        data.like(userId, 7009);
        controller.refresh(false);
        // Clearing the code makes the wait below see the new page's result rather than the one
        // kept from setUp.
        view.lastCode = null;
        SdkTestEnv.waitFor(() -> view.lastCode != null);
        assertTrue(item(7009).isLiked());
    }

    @Test
    public void theLikeStateOutlivesARestartAndSoDoesItsUndo() {
        // Restarting first makes the cache start from what is on file, not from an earlier test's
        // memory.
        restartLikeCache();
        FeedItem item = item(7007);
        DrawLikeHelper.like(item, "draw");
        SdkTestEnv.waitFor(() -> !DrawLikeHelper.isDisliked(7007));
        restartLikeCache();
        assertTrue(DrawLikeHelper.isLiked(7007));

        DrawLikeHelper.dislike(item, "draw");
        SdkTestEnv.waitFor(() -> !DrawLikeHelper.isDisliked(7007));
        restartLikeCache();
        assertFalse("the unliked video is liked again after a restart", DrawLikeHelper.isLiked(7007));
    }

    /** The app starting again: the saves queued so far are written, then a new cache reads the file. */
    private static void restartLikeCache() {
        // Drained first so saves already queued reach the file before the old instance is dropped.
        drainTasks();
        // Clearing the static field makes the next getInstance build a new cache, which loads from
        // the file.
        ReflectionHelpers.setStaticField(LikeCache.class, "instance", null);
        LikeCache.getInstance();
        // The new cache's load is queued behind the same runner, so this second drain waits for
        // it.
        drainTasks();
    }

    /** Waits for the background file tasks given so far (they run one after another). */
    private static void drainTasks() {
        // Because tasks run in order, this marker running means every task queued before it has
        // finished.
        final AtomicBoolean done = new AtomicBoolean();
        TaskRunner.getInstance().execute(new Task() {
            @Override
            public void run() {
                done.set(true);
            }
        });
        SdkTestEnv.waitFor(done::get);
    }

    @Test
    public void followReachesTheServerAndEveryItemByTheAuthor() throws Exception {
        assertEquals(10, view.items.size()); // nine videos and a live room of 1001
        // Arguments follow the call as written: group id 7009, author "1001", then 1 and the
        // category.
        FollowManager.getInstance().follow(7009, "1001", 1, "hotsoon_video_detail_draw");
        // The manager reports the request as in progress right after the call, before the server
        // answers.
        assertTrue(FollowManager.getInstance().isRequesting("1001"));
        SdkTestEnv.waitFor(() -> !FollowManager.getInstance().isRequesting("1001"));
        assertTrue(SdkTestEnv.server().getData().isFollowing(userId, "1001"));

        CommentEvent result = null;
        for (Event event : events) {
            if (event instanceof CommentEvent) {
                result = (CommentEvent) event;
            }
        }
        assertTrue(result.isSuccess());
        // The author returned with the event carries the server's fan count after the follow.
        assertEquals(1281, result.getAuthor().getFansCount());
        // what the draw page does with the event: every item by that author is followed now
        int byAuthor = 0;
        for (Object o : view.items) {
            FeedItem feed = (FeedItem) o;
            if ("1001".equals(feed.getAuthor().getUserId())) {
                // The result is applied by hand to each item of the author; the assertion then
                // checks that only those items report followed.
                AdUtils.updateFollow(feed, result);
                byAuthor++;
            }
            assertEquals("1001".equals(feed.getAuthor().getUserId()), AdUtils.isFollowed(feed.getAuthor()));
        }
        // Six of the ten loaded items belong to author 1001.
        assertEquals(6, byAuthor);

        // the follow channel now holds that author's videos only
        DrawFeedTest.FeedView follow = new DrawFeedTest.FeedView();
        DrawController channel = new DrawController();
        channel.setCategory("open_sdk_follow_chan");
        channel.setView(follow);
        channel.refresh(false);
        SdkTestEnv.waitFor(() -> follow.lastCode != null);
        // The follow channel is a separate controller and view on the same server; its page has
        // five items.
        assertEquals(5, follow.items.size());

        FollowManager.getInstance().unfollow(7009, "1001", 1, "hotsoon_video_detail_draw");
        // while the unfollow is on its way, the author's other items show the tapped state too
        for (Object o : view.items) {
            // Checked with no wait: every item already shows unfollowed while the request is still
            // open.
            assertFalse(AdUtils.isFollowed(((FeedItem) o).getAuthor()));
        }
        SdkTestEnv.waitFor(() -> !FollowManager.getInstance().isRequesting("1001"));
        assertFalse(SdkTestEnv.server().getData().isFollowing(userId, "1001"));
        assertFalse(FollowManager.getInstance().isFollowing("1001"));
    }

    @Test
    public void unknownAuthorRollsTheFollowBack() {
        // isFollowing turns true at once; the server rejects the unknown author, and the manager
        // then sets it back to false.
        FollowManager.getInstance().follow(0, "9999", 1, "hotsoon_video_detail_draw");
        assertTrue(FollowManager.getInstance().isFollowing("9999"));
        SdkTestEnv.waitFor(() -> !FollowManager.getInstance().isRequesting("9999"));
        assertFalse(FollowManager.getInstance().isFollowing("9999"));
        // The failed result is the last event posted.
        CommentEvent result = (CommentEvent) events.get(events.size() - 1);
        assertFalse(result.isSuccess());
    }
}
