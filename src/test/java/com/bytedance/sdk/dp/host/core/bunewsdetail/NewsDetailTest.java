package com.bytedance.sdk.dp.host.core.bunewsdetail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.bytedance.sdk.dp.proguard.ad.AdConfig;
import com.bytedance.sdk.dp.proguard.api.Callback;
import com.bytedance.sdk.dp.proguard.detail.NewsDetailApi;
import com.bytedance.sdk.dp.proguard.helper.ActionCacheHelper;
import com.bytedance.sdk.dp.proguard.model.FeedItem;
import com.bytedance.sdk.dp.testing.SdkTestEnv;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** The news detail pages against the local server. */
@RunWith(RobolectricTestRunner.class)
public class NewsDetailTest {

    @Before
    public void startHost() throws Exception {
        SdkTestEnv.startHost(SdkTestEnv.config(null, null));
    }

    /** The item of the group id as the server has it now for this user. */
    private static FeedItem detail(long groupId) {
        final FeedItem[] out = new FeedItem[1];
        NewsDetailApi.getInstance().requestDetail(groupId, null, new Callback<FeedItem>() {
            @Override
            public void onSuccess(FeedItem item) {
                out[0] = item;
            }

            @Override
            public void onError(int code, String msg, FeedItem item) {
                throw new AssertionError(code + " " + msg);
            }
        });
        SdkTestEnv.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return out[0] != null;
            }
        });
        return out[0];
    }

    @Test
    public void presenterLoadsRelatedWithTheAdRowAndSearchWords() {
        final List<List> related = new ArrayList<>();
        final List<List> words = new ArrayList<>();
        DetailTextPresenter presenter = new DetailTextPresenter();
        presenter.setDetailParams(DetailParams.obtain().setCategory("news_tech").setFeed(detail(8002)));
        presenter.setRelatedAdRequest(AdConfig.create("").setCodeId("related_ad"));
        presenter.prepare();
        presenter.setView(new DetailTextContract.IView() {
            @Override
            public void onRelatedLoaded(List list) {
                related.add(list);
            }

            @Override
            public void onSearchWordsLoaded(List list) {
                words.add(list);
            }
        });
        presenter.start();
        SdkTestEnv.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !related.isEmpty() && !words.isEmpty();
            }
        });
        List list = related.get(0);
        assertEquals(5, list.size());
        assertTrue(list.get(2) instanceof AdConfig);
        for (int i : new int[]{0, 1, 3}) {
            FeedItem item = (FeedItem) list.get(i);
            assertNotEquals(8002, item.getGroupId());
            assertFalse(item.isRootGroup());
            // the items of the same channel come first: the tech news
            assertTrue(item.getGroupId() == 8006 || item.getGroupId() == 8010 || item.getGroupId() == 8012
                    || item.getGroupId() == 8014);
        }
        assertEquals(3, words.get(0).size());
        assertEquals("手机芯片", ((SearchWord) words.get(0).get(0)).text);
    }

    /** Waits until the server's item of the group id has this like and favourite state. */
    private static void awaitState(final long groupId, final boolean liked, final boolean favored) {
        SdkTestEnv.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                FeedItem item = detail(groupId);
                return item.isLiked() == liked && item.isFavored() == favored;
            }
        });
    }

    @Test
    public void likeAndFavouriteChangeStateOnTheServer() {
        assertFalse(detail(8003).isLiked());
        ActionCacheHelper.getInstance().addLike(8003);
        ActionCacheHelper.getInstance().addFavor(8003);
        assertTrue(ActionCacheHelper.getInstance().isLiked(8003));
        awaitState(8003, true, true);
        ActionCacheHelper.getInstance().removeLike(8003);
        awaitState(8003, false, true);
        ActionCacheHelper.getInstance().removeFavor(8003);
        awaitState(8003, false, false);

        // the server refuses an unknown item: the local like goes back
        ActionCacheHelper.getInstance().addLike(9999);
        SdkTestEnv.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !ActionCacheHelper.getInstance().isLiked(9999);
            }
        });
    }
}
