package com.bytedance.sdk.dp.proguard.helper;

import android.text.TextUtils;

import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The authors the user follows as this process knows them, changed at once when the user taps
 * follow or unfollow (and changed back when the request fails), so every view shows the same
 * state before the server answers.
 */
public class FollowStateStore {

    private static final FollowStateStore INSTANCE = new FollowStateStore();

    private final Set<String> following = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());

    public static FollowStateStore getInstance() {
        return INSTANCE;
    }

    private FollowStateStore() {
    }

    public void addFollowing(String userId) {
        if (!TextUtils.isEmpty(userId)) {
            following.add(userId);
        }
    }

    public void removeFollowing(String userId) {
        if (!TextUtils.isEmpty(userId)) {
            following.remove(userId);
        }
    }

    public boolean isFollowing(String userId) {
        return !TextUtils.isEmpty(userId) && following.contains(userId);
    }
}
