package com.bytedance.sdk.dp.userprofile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.arch.lifecycle.MutableLiveData;

import com.bytedance.sdk.dp.IDPElement;
import com.bytedance.sdk.dp.IDPUserProfile;
import com.bytedance.sdk.dp.IDPWidgetFactory;
import com.bytedance.sdk.dp.host.core.base.BaseViewModel;
import com.bytedance.sdk.dp.host.core.buhomepage.viewmodel.DPHomePageViewModel;
import com.bytedance.sdk.dp.proguard.feed.UserProfileWidget;
import com.bytedance.sdk.dp.proguard.model.AdCardItem;
import com.bytedance.sdk.dp.proguard.model.AuthorInfo;
import com.bytedance.sdk.dp.proguard.model.DetailResponse;
import com.bytedance.sdk.dp.proguard.model.VideoListModel;
import com.bytedance.sdk.dp.proguard.token.TokenManager;
import com.bytedance.sdk.dp.stubs.server.ServerData;
import com.bytedance.sdk.dp.testing.SdkTestEnv;
import com.bytedance.sdk.dp.utils.service.ServiceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** The profile's data as the home page loads it from the local server: profile, counts, both lists, clearing. */
@RunWith(RobolectricTestRunner.class)
public class ProfileDataTest {

    private final DPHomePageViewModel model = new DPHomePageViewModel();

    @Before
    public void startSdk() throws Exception {
        SdkTestEnv.startHost(SdkTestEnv.config(null, null));
        forgetLists();
    }

    /** The test device's user starts from (and leaves) the sample lists. */
    @After
    public void forgetLists() {
        ServerData data = SdkTestEnv.server().getData();
        data.forgetLikesAndFollows(data.validToken(TokenManager.getInstance().getToken()).userId);
    }

    @Test
    public void loadUserProfileGivesTheUsersProfile() {
        final IDPElement[] loaded = new IDPElement[1];
        ServiceManager.getInstance().getService(IDPWidgetFactory.class).loadUserProfile(new IDPWidgetFactory.Callback() {
            @Override
            public void onSuccess(IDPElement widget) {
                loaded[0] = widget;
            }

            @Override
            public void onError(int code, String msg) {
                throw new AssertionError(code + " " + msg);
            }
        });
        SdkTestEnv.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return loaded[0] != null;
            }
        });
        IDPUserProfile profile = ((UserProfileWidget) loaded[0]).getUserProfile();
        assertEquals("我的主页", profile.getName());
        assertTrue(profile.getAvatar().endsWith(".png"));
        assertNotNull(profile.getCover());
    }

    @Test
    public void countsListsAndClearingInvalidLikes() {
        model.loadData();
        DetailResponse counts = await(model.detailData);
        assertEquals(7, counts.getWidth());
        assertEquals(3, counts.getHeight());

        model.loadLikeList(true);
        BaseViewModel.Result<List<AdCardItem>> page = await(model.likeListLiveData);
        assertEquals(7, page.getData().size());
        assertEquals(Boolean.FALSE, page.getExtra());
        List<AdCardItem> invalid = new ArrayList<>();
        for (AdCardItem item : page.getData()) {
            if (item.isInvalid()) {
                invalid.add(item);
            }
        }
        // 7901 and 7902 were deleted
        assertEquals(7901, invalid.get(0).getGroupId());
        assertEquals(2, invalid.size());
        assertEquals(7007, page.getData().get(0).getGroupId());
        assertEquals("1003", page.getData().get(0).getAuthor().getUserId());

        model.clearInvalidVideos(invalid);
        BaseViewModel.Result<VideoListModel> cleared = await(model.clearLiveData);
        assertEquals(BaseViewModel.Status.SUCCESS, cleared.getStatus());
        assertEquals(2, cleared.getData().getGroupIds().size());
        model.loadData();
        assertEquals(5, await(model.detailData).getWidth());

        model.loadFollowList(true);
        List<AuthorInfo> authors = await(model.followList).getData();
        assertEquals(3, authors.size());
        assertEquals("1003", authors.get(0).getUserId());
        assertTrue(authors.get(1).isFollowed());
        assertFalse(model.loading.getValue());
    }

    /** Waits for the next value of the data (the value held is dropped first). */
    private static <T> T await(final MutableLiveData<T> data) {
        SdkTestEnv.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return data.getValue() != null;
            }
        });
        T value = data.getValue();
        data.setValue(null);
        return value;
    }
}
