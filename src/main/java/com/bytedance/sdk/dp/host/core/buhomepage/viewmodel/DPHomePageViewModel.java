package com.bytedance.sdk.dp.host.core.buhomepage.viewmodel;

import android.arch.lifecycle.MutableLiveData;

import com.bytedance.sdk.dp.host.core.base.BaseViewModel;
import com.bytedance.sdk.dp.proguard.api.ProfileApi;
import com.bytedance.sdk.dp.proguard.model.AuthorInfo;
import com.bytedance.sdk.dp.proguard.model.DetailResponse;
import com.bytedance.sdk.dp.proguard.model.AdCardItem;
import com.bytedance.sdk.dp.proguard.model.VideoListModel;
import com.bytedance.sdk.dp.proguard.response.FollowListResponse;
import com.bytedance.sdk.dp.proguard.response.MixListResponse;
import com.bytedance.sdk.dp.proguard.response.UserProfileResponse;
import com.bytedance.sdk.dp.proguard.result.ResponseCallback;
import com.bytedance.sdk.dp.utils.LG;

import java.util.ArrayList;
import java.util.List;

/**
 * The data of the user's home page and its two tabs, loaded from the profile requests:
 * <ul>
 * <li>{@link #detailData}: the counts of liked videos and followed authors (null after a failed
 * load);</li>
 * <li>{@link #likeListLiveData}: each page of liked videos, latest first, invalid ones included;
 * {@link #followList}: each page of followed authors. Their result's extra is a Boolean, true while
 * more pages follow;</li>
 * <li>{@link #clearLiveData}: the outcome of clearing the invalid liked videos.</li>
 * </ul>
 * A list load with refresh starts again at the first page; without it, it asks for the page after
 * the last one received. A list load is ignored while another one of the same list runs. Call on the
 * main thread.
 */
public class DPHomePageViewModel extends BaseViewModel {

    private static final String TAG = "DPHomePageViewModel";
    static final int LIKE_PAGE_SIZE = 12;
    static final int FOLLOW_PAGE_SIZE = 10;

    public final MutableLiveData<DetailResponse> detailData = new MutableLiveData<>();
    public final MutableLiveData<Result<List<AdCardItem>>> likeListLiveData = new MutableLiveData<>();
    public final MutableLiveData<Result<VideoListModel>> clearLiveData = new MutableLiveData<>();
    public final MutableLiveData<Result<List<AuthorInfo>>> followList = new MutableLiveData<>();

    private int likeCursor;
    private boolean likeLoading;
    private int followCursor;
    private boolean followLoading;

    public void loadData() {
        startRequest();
        ProfileApi.requestUserProfile(new ResponseCallback<UserProfileResponse>() {
            @Override
            public void onSuccess(UserProfileResponse response) {
                endRequest();
                detailData.setValue(response.getData());
            }

            @Override
            public void onError(int code, String msg, UserProfileResponse response) {
                endRequest();
                LG.d(TAG, "profile load failed: " + code + " " + msg);
                detailData.setValue(null);
            }
        });
    }

    public void loadLikeList(boolean refresh) {
        if (likeLoading) {
            return;
        }
        likeLoading = true;
        final int cursor = refresh ? 0 : likeCursor;
        startRequest();
        ProfileApi.requestFavoriteList(cursor, LIKE_PAGE_SIZE, new ResponseCallback<MixListResponse>() {
            @Override
            public void onSuccess(MixListResponse response) {
                likeLoading = false;
                endRequest();
                likeCursor = response.getCursor();
                // A changeable copy: the page takes the invalid items out of it.
                likeListLiveData.setValue(Result.<List<AdCardItem>>success(new ArrayList<>(response.getData()),
                        response.isHasMore()));
            }

            @Override
            public void onError(int code, String msg, MixListResponse response) {
                likeLoading = false;
                endRequest();
                LG.d(TAG, "like list load failed: " + code + " " + msg);
                likeListLiveData.setValue(Result.<List<AdCardItem>>failed(null));
            }
        });
    }

    public void loadFollowList(boolean refresh) {
        if (followLoading) {
            return;
        }
        followLoading = true;
        final int cursor = refresh ? 0 : followCursor;
        startRequest();
        ProfileApi.requestFollowList(cursor, FOLLOW_PAGE_SIZE, new ResponseCallback<FollowListResponse>() {
            @Override
            public void onSuccess(FollowListResponse response) {
                followLoading = false;
                endRequest();
                followCursor = response.getCursor();
                followList.setValue(Result.success(response.getData(), response.isHasMore()));
            }

            @Override
            public void onError(int code, String msg, FollowListResponse response) {
                followLoading = false;
                endRequest();
                LG.d(TAG, "follow list load failed: " + code + " " + msg);
                followList.setValue(Result.<List<AuthorInfo>>failed(null));
            }
        });
    }

    /**
     * Asks the server to drop these liked videos that no longer exist.
     */
    public void clearInvalidVideos(List<AdCardItem> videos) {
        List<Long> groupIds = new ArrayList<>();
        for (AdCardItem item : videos) {
            groupIds.add(item.getGroupId());
        }
        startRequest();
        ProfileApi.requestClearInvalid(groupIds, new ResponseCallback<VideoListModel>() {
            @Override
            public void onSuccess(VideoListModel model) {
                endRequest();
                // The cleared entries no longer count in the offset of the next page.
                likeCursor = Math.max(0, likeCursor - model.getGroupIds().size());
                clearLiveData.setValue(Result.success(model, null));
            }

            @Override
            public void onError(int code, String msg, VideoListModel model) {
                endRequest();
                LG.d(TAG, "clear failed: " + code + " " + msg);
                clearLiveData.setValue(Result.<VideoListModel>failed(null));
            }
        });
    }
}
