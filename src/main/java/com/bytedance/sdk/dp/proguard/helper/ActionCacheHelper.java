package com.bytedance.sdk.dp.proguard.helper;

import com.bytedance.sdk.dp.proguard.api.Callback;
import com.bytedance.sdk.dp.proguard.detail.NewsDetailApi;
import com.bytedance.sdk.dp.utils.LG;

import java.util.HashSet;
import java.util.Set;

/**
 * The user's likes and favourites of news items made in this run, so every page showing an item
 * shows them, whatever data it was opened with. Each change goes to the server at once; when the
 * server refuses it, the local state goes back to what it was.
 */
public class ActionCacheHelper {

    private static final String TAG = "ActionCacheHelper";
    private static final ActionCacheHelper INSTANCE = new ActionCacheHelper();

    private final Set<Long> likes = new HashSet<>();
    private final Set<Long> favors = new HashSet<>();

    public static ActionCacheHelper getInstance() {
        return INSTANCE;
    }

    private ActionCacheHelper() {
    }

    public synchronized boolean isLiked(long groupId) {
        return likes.contains(groupId);
    }

    public synchronized boolean isFavored(long groupId) {
        return favors.contains(groupId);
    }

    /** Likes the item here and on the server. */
    public void addLike(long groupId) {
        change(likes, groupId, true, true);
    }

    /** Takes the like of the item back here and on the server. */
    public void removeLike(long groupId) {
        change(likes, groupId, true, false);
    }

    /** Adds the item to the favourites here and on the server. */
    public void addFavor(long groupId) {
        change(favors, groupId, false, true);
    }

    /** Removes the item from the favourites here and on the server. */
    public void removeFavor(long groupId) {
        change(favors, groupId, false, false);
    }

    private void change(final Set<Long> set, final long groupId, final boolean like, final boolean on) {
        final boolean before;
        synchronized (this) {
            before = set.contains(groupId);
            if (on) {
                set.add(groupId);
            } else {
                set.remove(groupId);
            }
        }
        Callback<Boolean> callback = new Callback<Boolean>() {
            @Override
            public void onSuccess(Boolean state) {
                LG.d(TAG, (like ? "like " : "favour ") + groupId + " on server: " + state);
            }

            @Override
            public void onError(int code, String errorMsg, Boolean state) {
                LG.e(TAG, (like ? "like " : "favour ") + groupId + " refused: " + code + " " + errorMsg);
                synchronized (ActionCacheHelper.this) {
                    if (before) {
                        set.add(groupId);
                    } else {
                        set.remove(groupId);
                    }
                }
            }
        };
        if (like) {
            NewsDetailApi.getInstance().requestLike(groupId, on, callback);
        } else {
            NewsDetailApi.getInstance().requestFavor(groupId, on, callback);
        }
    }
}
