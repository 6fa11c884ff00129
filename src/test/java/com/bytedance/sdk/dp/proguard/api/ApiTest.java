/*
 * Calls the content API classes against the local server started before each test and checks both
 * the parsed answers and the refusals. Each helper creates an Answer, passes it as the callback
 * and awaits it, so every call reads in sequence. Code 0 means success; code 6 comes with a
 * not-found message. Server state persists from one call to the next within a test: a dislike
 * removes an item from later mix lists, and a block removes the author's comments from later
 * counts. The token test watches the OkHttp dispatcher to count the requests ThrottledLoader
 * sends.
 */
package com.bytedance.sdk.dp.proguard.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.bytedance.sdk.dp.proguard.model.AdCardItem;
import com.bytedance.sdk.dp.proguard.model.MixSummary;
import com.bytedance.sdk.dp.proguard.response.CommentCountResponse;
import com.bytedance.sdk.dp.proguard.response.MixListResponse;
import com.bytedance.sdk.dp.proguard.response.MixSummaryResponse;
import com.bytedance.sdk.dp.proguard.response.UserBlockResponse;
import com.bytedance.sdk.dp.proguard.net.HttpClient;
import com.bytedance.sdk.dp.proguard.result.ApiResult;
import com.bytedance.sdk.dp.proguard.token.TokenManager;
import com.bytedance.sdk.dp.testing.Answer;
import com.bytedance.sdk.dp.testing.SdkTestEnv;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Dispatcher;

/** The content API classes against the local server: each answer parsed, each refusal reported. */
@RunWith(RobolectricTestRunner.class)
public class ApiTest {

    @Before
    public void start() throws Exception {
        // Starting the host gives the API classes a configured client and server for each test.
        SdkTestEnv.startHost(SdkTestEnv.config(null, null));
    }

    @Test
    public void mixListPagesEpisodesAndAuthorMixesAreListed() {
        // Mix 3001 holds four items. A page of three returns items 7001 to 7003 with total 4 and
        // hasMore true, and the returned cursor then fetches only 7004. onMainThread confirms the
        // callback was delivered on the main thread.
        Answer<MixListResponse> page = mixList(3001, 0, 3);
        assertEquals(0, page.code);
        assertTrue(page.onMainThread);
        assertEquals(ids(7001, 7002, 7003), groupIds(page.data));
        assertEquals(4, page.data.getTotal());
        assertTrue(page.data.isHasMore());
        assertEquals("1001", page.data.getData().get(0).getAuthorId());
        page = mixList(3001, page.data.getCursor(), 3);
        assertEquals(ids(7004), groupIds(page.data));
        assertFalse(page.data.isHasMore());
        // The fourth episode reports mixIndex 4, so the index here counts from one.
        assertEquals(4, page.data.getData().get(0).getMixIndex());

        // An unknown mix ID gives code 6, with the ID echoed in the message.
        Answer<MixListResponse> missing = mixList(9999, 0, 3);
        assertEquals(6, missing.code);
        assertEquals("mix not found: 9999", missing.msg);

        Answer<MixSummaryResponse> mixes = new Answer<>();
        MixApi.requestAuthorMixes("1001", 0, 10, mixes);
        List<MixSummary> list = mixes.await().data.getData();
        assertEquals(2, list.size());
        assertEquals(3001, list.get(0).getMixId());
        assertEquals("川西自驾七日", list.get(0).getMixName());
        assertEquals(4, list.get(0).getTotal());
        assertEquals(1, list.get(1).getTotal());
        Answer<MixSummaryResponse> nobody = new Answer<>();
        MixApi.requestAuthorMixes("4242", 0, 10, nobody);
        assertEquals(6, nobody.await().code);
    }

    @Test
    public void dislikedItemLeavesTheNextMixList() {
        // Mix 3002 lists 7005 and 7006 until 7005 is disliked; the next request returns only 7006.
        assertEquals(ids(7005, 7006), groupIds(mixList(3002, 0, 10).data));
        Answer<ApiResult<Object>> dislike = new Answer<>();
        DislikeApi.postDislike("hotsoon_video", "周一：葱油拌面", "7005", null, dislike);
        assertEquals(0, dislike.await().code);
        assertEquals(ids(7006), groupIds(mixList(3002, 0, 10).data));

        Answer<ApiResult<Object>> unknown = new Answer<>();
        DislikeApi.postDislike("hotsoon_video", "", "4242", null, unknown);
        assertEquals(6, unknown.await().code);
        assertEquals("item not found: 4242", unknown.msg);
    }

    @Test
    public void blockHidesTheAuthorUntilCancelled() {
        // The count is taken first, so the checks below are relative: blocking author 1003 lowers
        // it by two and cancelling restores it.
        int comments = commentCount();
        UserBlockResponse block = block("1003", false);
        assertTrue(block.getData().create);
        assertTrue(block.getData().block);
        // the block shows in the next answers: blocking again changes nothing, the author's comments are gone
        assertFalse(block("1003", false).getData().create);
        assertEquals(comments - 2, commentCount());
        // Passing cancel=true undoes the block: create is true again, block is false, and the
        // comment count returns to the starting value.
        UserBlockResponse cancel = block("1003", true);
        assertTrue(cancel.getData().create);
        assertFalse(cancel.getData().block);
        assertEquals(comments, commentCount());

        Answer<UserBlockResponse> unknown = new Answer<>();
        UserBlockApi.requestUserBlock("4242", false, unknown);
        assertEquals(6, unknown.await().code);
        assertEquals("user not found: 4242", unknown.msg);
    }

    @Test
    public void throttledLoaderRenewsTheTokenOneAtATimeAndAtMostTenTimes() {
        int renewed = 0;
        // The loop ends at the first round that sends no request. It also ends after eleven
        // successful rounds, so a throttle that never engages makes the assertion below fail.
        while (renewed <= 10 && renewToken()) {
            renewed++;
        }
        // the count is per process: earlier tests may have used some of the ten
        assertTrue("renewed " + renewed, renewed >= 1 && renewed <= 10);
        // The token now held must be one the server's data recognises as valid.
        assertNotNull(SdkTestEnv.server().getData().validToken(TokenManager.getInstance().getToken()));
    }

    /** One ThrottledLoader.load(1), called twice at once; false when it sent no request. */
    private static boolean renewToken() {
        // The dispatcher's running and queued counts show whether ThrottledLoader sent a request,
        // without asking the server.
        final Dispatcher calls = HttpClient.getInstance().getOkHttpClient().dispatcher();
        // Waiting for an idle dispatcher keeps calls from earlier rounds from being counted as
        // this round's request.
        SdkTestEnv.waitFor(() -> calls.runningCallsCount() + calls.queuedCallsCount() == 0);
        final String before = TokenManager.getInstance().getToken();
        ThrottledLoader.load(1);
        // The second call comes straight after the first, so at most one request may be in flight,
        // asserted as exactly one whenever any was sent.
        ThrottledLoader.load(1);
        int sent = calls.runningCallsCount() + calls.queuedCallsCount();
        if (sent == 0) {
            return false;
        }
        assertEquals(1, sent);
        // A round counts only once TokenManager holds a token different from the one before it.
        SdkTestEnv.waitFor(() -> !before.equals(TokenManager.getInstance().getToken()));
        return true;
    }

    private static Answer<MixListResponse> mixList(long mixId, int cursor, int count) {
        Answer<MixListResponse> answer = new Answer<>();
        MixApi.requestMixList(mixId, cursor, count, 0, answer);
        return answer.await();
    }

    private static UserBlockResponse block(String userId, boolean cancel) {
        Answer<UserBlockResponse> answer = new Answer<>();
        UserBlockApi.requestUserBlock(userId, cancel, answer);
        // On failure the server's message becomes the assertion message.
        assertEquals(answer.await().msg, 0, answer.code);
        return answer.data;
    }

    private static int commentCount() {
        Answer<CommentCountResponse> answer = new Answer<>();
        CommentCountApi.requestCount(answer);
        assertEquals(answer.await().msg, 0, answer.code);
        return answer.data.getData().getCount();
    }

    private static List<Long> groupIds(MixListResponse response) {
        List<Long> out = new ArrayList<>();
        for (AdCardItem item : response.getData()) {
            out.add(item.getGroupId());
        }
        return out;
    }

    /**
     * Builds a boxed Long list, so it compares by list equality with the output of groupIds.
     */
    private static List<Long> ids(long... ids) {
        List<Long> out = new ArrayList<>();
        for (long id : ids) {
            out.add(id);
        }
        return out;
    }
}
