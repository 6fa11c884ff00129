package com.bytedance.sdk.dp.proguard.draw;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The name and avatar the server shows with the comments the user posts. The answer to each post
 * carries them ({@link com.bytedance.sdk.dp.proguard.api.CommentApi}); they are kept by the new
 * comment's creation time, so the panel can hand them to the page with that comment. The last 20
 * posts are kept.
 */
public class UserInfoHelper {

    private static final int MAX_ENTRIES = 20;
    private static final UserInfoHelper INSTANCE = new UserInfoHelper();

    private final Map<Long, String[]> byTime = new LinkedHashMap<Long, String[]>(16, 0.75f, false) {
        @Override
        protected boolean removeEldestEntry(Map.Entry<Long, String[]> eldest) {
            return size() > MAX_ENTRIES;
        }
    };

    public static UserInfoHelper getInstance() {
        return INSTANCE;
    }

    private UserInfoHelper() {
    }

    /**
     * Keeps the user's name and avatar URL as the server gave them with the comment created at
     * the time (seconds).
     */
    public synchronized void put(long createTime, String userName, String avatar) {
        byTime.put(createTime, new String[]{userName, avatar});
    }

    /**
     * The avatar URL shown with the user's comment created at the time; null when unknown.
     */
    public synchronized String getAvatar(Long createTime) {
        String[] info = createTime == null ? null : byTime.get(createTime);
        return info == null ? null : info[1];
    }

    /**
     * The name shown with the user's comment created at the time; null when unknown.
     */
    public synchronized String getUserName(Long createTime) {
        String[] info = createTime == null ? null : byTime.get(createTime);
        return info == null ? null : info[0];
    }
}
