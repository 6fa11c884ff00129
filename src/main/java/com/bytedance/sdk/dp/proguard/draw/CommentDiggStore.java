package com.bytedance.sdk.dp.proguard.draw;

import android.text.TextUtils;

import com.bytedance.sdk.dp.utils.JSON;
import com.bytedance.sdk.dp.utils.LG;
import com.bytedance.sdk.dp.utils.StoreHelper;
import com.nativekv.NativeKV;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;

/**
 * Which comments of each item the user has digged (liked) on the comment page. The page reports
 * each change ({@code commentUpdateStatus}) and asks for the list when it loads
 * ({@code getDiggedCommentListFor}), so the marks survive closing the panel. Each item's list is
 * kept in the SDK's global store under {@code comment_digg_<group id>}.
 */
public class CommentDiggStore {

    private static final String TAG = "CommentDiggStore";
    private static final String KEY_PREFIX = "comment_digg_";

    private static final CommentDiggStore INSTANCE = new CommentDiggStore();

    private final Map<String, Set<String>> digged = new HashMap<>();

    public static CommentDiggStore getInstance() {
        return INSTANCE;
    }

    private CommentDiggStore() {
    }

    /**
     * Marks the comment of the item as digged or no longer digged.
     */
    public synchronized void setDigg(String groupId, String commentId, boolean digg) {
        if (TextUtils.isEmpty(groupId) || TextUtils.isEmpty(commentId)) {
            return;
        }
        Set<String> ids = load(groupId);
        boolean changed = digg ? ids.add(commentId) : ids.remove(commentId);
        if (changed) {
            NativeKV store = store();
            if (store != null) {
                store.putString(KEY_PREFIX + groupId, new JSONArray(ids).toString());
            }
        }
    }

    /**
     * The ids of the item's digged comments in the order they were digged; null for no item.
     */
    public synchronized List<String> getDiggedList(String groupId) {
        if (TextUtils.isEmpty(groupId)) {
            return null;
        }
        return new ArrayList<>(load(groupId));
    }

    private Set<String> load(String groupId) {
        Set<String> ids = digged.get(groupId);
        if (ids == null) {
            ids = new LinkedHashSet<>();
            NativeKV store = store();
            JSONArray array = store == null ? null : JSON.buildArr(store.getString(KEY_PREFIX + groupId, null));
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    String id = array.optString(i, null);
                    if (!TextUtils.isEmpty(id)) {
                        ids.add(id);
                    }
                }
            }
            digged.put(groupId, ids);
        }
        return ids;
    }

    private static NativeKV store() {
        try {
            return StoreHelper.getInstance().getGlobalStore();
        } catch (Throwable e) {
            LG.d(TAG, "store not ready, diggs kept in memory: " + e.getMessage());
            return null;
        }
    }
}
