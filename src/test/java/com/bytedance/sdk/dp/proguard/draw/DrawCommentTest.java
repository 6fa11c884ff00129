/*
 * Opens a DrawCommentFragment for a video from the local server's data inside the example host and
 * exercises its web bridge, comment dialog, delete flow and reply page. setUp builds the FeedItem
 * for group 7001, wires listeners that count attaches and keep the item's comment count in step
 * with adds and deletes, commits the panel synchronously and keeps the shadow of its web view.
 * post wraps a function call the way the page's script does, passes it to the bridge's JavaScript
 * interface and idles the main looper, so replies can be read from getLastEvaluatedJavascript
 * right after.
 */
package com.bytedance.sdk.dp.proguard.draw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bytedance.sdk.dp.example.ExampleHostActivity;
import com.bytedance.sdk.dp.host.core.base.BaseFragment;
import com.bytedance.sdk.dp.host.core.web.DPWebView;
import com.bytedance.sdk.dp.proguard.api.CommentApi;
import com.bytedance.sdk.dp.proguard.api.CommentCountApi;
import com.bytedance.sdk.dp.proguard.jsbridge.JsBridge;
import com.bytedance.sdk.dp.proguard.model.FeedItem;
import com.bytedance.sdk.dp.proguard.res.R;
import com.bytedance.sdk.dp.proguard.response.CommentAddResponse;
import com.bytedance.sdk.dp.proguard.response.CommentCountResponse;
import com.bytedance.sdk.dp.stubs.server.LocalServer;
import com.bytedance.sdk.dp.stubs.server.ServerData;
import com.bytedance.sdk.dp.testing.Answer;
import com.bytedance.sdk.dp.testing.SdkTestEnv;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;

/**
 * The comment panel of a draw item against the local server, opened the way DrawFragment opens it;
 * the page's bridge messages are posted to the bridge object as the page's script posts them.
 */
@RunWith(RobolectricTestRunner.class)
public class DrawCommentTest {
    /**
     * The video the panel is for; the expected URL and the bridge messages use 7001 as its group
     * id.
     */
    private static final long GROUP = 7001;

    private final LocalServer server = SdkTestEnv.server();
    private ExampleHostActivity host;
    private FeedItem item;
    private DrawCommentFragment panel;
    private ShadowWebView web;
    /**
     * Counts onFragmentAttached calls; the first test expects exactly one.
     */
    private int attached;

    @Before
    public void setUp() throws Exception {
        host = SdkTestEnv.startHost(SdkTestEnv.config(null, null));
        ServerData data = server.getData();
        // Parses the server's own record for the video, with URLs based on the server's base URL.
        item = FeedItem.parse(data.item(data.video(GROUP), server.getBaseUrl()));
        // Count, comment info and group id come from the item, and the category string is the same
        // one passed to setSource.
        panel = DrawCommentFragment.newInstance(true, item.getCommentCount(), item.getCommentInfo(), item.getGroupId(),
                "hotsoon_video_detail_draw", null);
        panel.setFeedItem(item).setPosition(0).setSource("hotsoon_video_detail_draw").setLogExtra("draw_scene")
                .setItemIndex(0).setFragmentListener(new DrawCommentFragment.FragmentStateListener() {
                    @Override
                    public void onFragmentAttached(BaseFragment fragment) {
                        attached++;
                    }

                    @Override
                    public void onFragmentDetached(BaseFragment fragment) {
                    }
                }).setCommentCountListener(new DrawCommentFragment.CommentCountListener() {
                    @Override
                    public void onCommentAdded() {
                        // The panel reports adds and deletes here, which keeps the item's comment
                        // count in step with the server for the tests to read.
                        item.setCommentCount(item.getCommentCount() + 1);
                    }

                    @Override
                    public void onCommentDeleted() {
                        item.setCommentCount(item.getCommentCount() - 1);
                    }
                });
        // commitNow builds the panel's view at once, so the findViewById below works; the tag is
        // what the closed-panel test looks for.
        host.getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.custom, panel.getFragment(), "dp_draw_comment_tag").commitNow();
        web = shadowOf((DPWebView) panel.findViewById(R.id.ttdp_draw_comment_web));
    }

    /** Posts a message into the bridge as the page does, and lets the main thread handle it. */
    private void post(String func, String params, String callbackId) throws Exception {
        // The page's call shape: __msg_type call, func, a params object and __callback_id, which
        // the native reply echoes so tests can find it in the evaluated script.
        JSONObject msg = new JSONObject().put("__msg_type", "call").put("func", func)
                .put("params", new JSONObject(params)).put("__callback_id", callbackId);
        ((JsBridge.NativeObject) web.getJavascriptInterface(JsBridge.NATIVE_NAME)).postMessage(msg.toString());
        // Runs the main-thread work the message posted before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String title() {
        return ((TextView) panel.findViewById(R.id.ttdp_draw_comment_title)).getText().toString();
    }

    private static int serverCount() {
        Answer<CommentCountResponse> answer = new Answer<>();
        // Goes through the real API and blocks on the Answer, so it reports the server's stored
        // count rather than the panel's.
        CommentCountApi.requestCount(answer);
        return answer.await().data.getData().getCount();
    }

    @Test
    public void loadsTheItemsCommentPageAndAnswersItsBridge() throws Exception {
        String url = web.getLastLoadedUrl();
        // The page URL carries the group id and category as query parameters, plus an access
        // token.
        assertTrue(url, url.startsWith(server.getBaseUrl() + "/comment/page/?group_id=7001&category=hotsoon_video_detail_draw"));
        assertTrue(url.contains("access_token="));
        assertEquals(1, attached);
        assertEquals(item.getCommentCount() + "条评论", title());

        // the page's show event hides the loading view
        assertEquals(View.VISIBLE, panel.findViewById(R.id.ttdp_loading_view).getVisibility());
        post("trackEvent", "{\"event\":\"comment_page_show\",\"params\":{\"group_id\":\"7001\"}}", "cb_1");
        // INVISIBLE rather than GONE once the show event is handled.
        assertEquals(View.INVISIBLE, panel.findViewById(R.id.ttdp_loading_view).getVisibility());

        // a digg is kept for the item and handed back when the page asks for its digged list
        post("commentUpdateStatus", "{\"9002\":true}", "cb_2");
        post("getDiggedCommentListFor", "{\"gid\":\"7001\"}", "cb_3");
        String js = web.getLastEvaluatedJavascript();
        // The reply to cb_3 lists 9002 as digged for the group.
        assertTrue(js, js.contains("\"__callback_id\":\"cb_3\"") && js.contains("\"diggedCommentList\":[\"9002\"]"));
        post("commentUpdateStatus", "{\"9002\":false}", "cb_4");
        // Setting it false removes the entry from CommentDiggStore for the group.
        assertTrue(CommentDiggStore.getInstance().getDiggedList("7001").isEmpty());
    }

    @Test
    public void aCommentPostedInTheDialogReachesTheServerThePageAndTheCount() throws Exception {
        int before = serverCount();
        int start = item.getCommentCount();
        panel.findViewById(R.id.fl_comment).performClick();
        // 100 ms of main-thread time lets the input dialog open.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        View input = ShadowDialog.getLatestDialog().findViewById(R.id.et_input);
        ((EditText) input).setText("  山顶日出几点？ ");
        ShadowDialog.getLatestDialog().findViewById(R.id.iv_submit).performClick();
        // Waits until the count listener has raised the item's count.
        SdkTestEnv.waitFor(() -> item.getCommentCount() == start + 1);

        assertEquals((start + 1) + "条评论", title());
        // The server's own count has risen by one as well.
        assertEquals(before + 1, serverCount());
        String js = web.getLastEvaluatedJavascript();
        // The page receives an addComment event carrying the text and a user_name starting with
        // the asserted prefix.
        assertTrue(js, js.contains("\"__event_id\":\"addComment\"") && js.contains("山顶日出几点？")
                && js.contains("\"user_name\":\"用户"));
    }

    @Test
    public void aCommentAnsweredAfterThePanelClosedStillCounts() {
        int start = item.getCommentCount();
        panel.findViewById(R.id.fl_comment).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_input)).setText("晚点再看");
        // the server's data lock holds its answer back until the panel is gone
        synchronized (server.getData()) {
            ShadowDialog.getLatestDialog().findViewById(R.id.iv_submit).performClick();
            // Back closes the panel while the submit is still held on the lock.
            panel.onBackPressed();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertNull(host.getSupportFragmentManager().findFragmentByTag("dp_draw_comment_tag"));
        }
        // Once the lock is released the answer arrives, and the count listener still runs.
        SdkTestEnv.waitFor(() -> item.getCommentCount() == start + 1);
    }

    @Test
    public void aDeleteConfirmedInTheDialogRemovesTheCommentOnTheServer() throws Exception {
        int start = item.getCommentCount();
        Answer<CommentAddResponse> added = new Answer<>();
        // A comment added through the API as the current user, so the panel accepts deleting it.
        CommentApi.addComment(GROUP, "待删除", added);
        String id = added.await().data.getCommentId();
        assertNotNull(server.getData().comment(Long.parseLong(id)));

        // deleteComment from the page opens a confirm dialog; tv_delete confirms it.
        post("deleteComment", "{\"commentId\":\"" + id + "\"}", "cb_7");
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_delete).performClick();
        // Waits until the record is gone and a script answering cb_7 has been evaluated.
        SdkTestEnv.waitFor(() -> server.getData().comment(Long.parseLong(id)) == null
                && web.getLastEvaluatedJavascript() != null && web.getLastEvaluatedJavascript().contains("cb_7"));
        assertTrue(web.getLastEvaluatedJavascript().contains("\"comment_id\":\"" + id + "\""));
        // The delete listener lowered the count by one, and the title follows it.
        assertEquals(start - 1, item.getCommentCount());
        assertEquals((start - 1) + "条评论", title());

        // someone else's comment is refused: it stays, the page gets no reply, the user a toast
        post("deleteComment", "{\"commentId\":\"9001\"}", "cb_8");
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_delete).performClick();
        // The refusal appears as the delete-fail string in the host's toast view.
        SdkTestEnv.waitFor(() -> host.findViewById(R.id.ttdp_toast_tip) != null && host.getString(R.string.ttdp_comment_delete_fail)
                .equals(((TextView) host.findViewById(R.id.ttdp_toast_tip)).getText().toString()));
        assertNotNull(server.getData().comment(9001));
        assertFalse(web.getLastEvaluatedJavascript().contains("cb_8"));
    }

    @Test
    public void jumpToPageOpensTheReplyDetail() throws Exception {
        String replyUrl = server.getBaseUrl() + "/comment/reply/?comment_id=9001";
        post("jumpToPage", "{\"pageName\":\"replyDetail\",\"url\":\"" + replyUrl + "\",\"pageMeta\":{\"replyCount\":2}}", "cb_5");
        // The reply detail is a child fragment of the panel under its own tag.
        Fragment reply = panel.getFragment().getChildFragmentManager().findFragmentByTag("dp_draw_comment2_tag");
        assertNotNull(reply);
        assertEquals(replyUrl, shadowOf((DPWebView) reply.getView().findViewById(R.id.ttdp_draw_comment_web)).getLastLoadedUrl());
        // The title takes the reply count from pageMeta.
        assertEquals("评论 2", ((TextView) reply.getView().findViewById(R.id.ttdp_draw_comment_title)).getText().toString());
        // back closes the reply page first, not the panel
        assertFalse(panel.onBackPressed());
    }
}
