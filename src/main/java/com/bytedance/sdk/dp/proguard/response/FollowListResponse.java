package com.bytedance.sdk.dp.proguard.response;

import com.bytedance.sdk.dp.proguard.model.AuthorInfo;
import com.bytedance.sdk.dp.proguard.result.ApiResult;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of the authors the user follows: the authors (user info objects), the total, the offset of
 * the next page and whether there is one.
 */
public class FollowListResponse extends ApiResult<List<AuthorInfo>> {

    private int total;
    private int cursor;
    private boolean hasMore;

    @Override
    public void parse(JSONObject json) {
        super.parse(json);
        if (json == null) {
            return;
        }
        total = json.optInt("total");
        cursor = json.optInt("cursor");
        hasMore = json.optBoolean("has_more");
        List<AuthorInfo> authors = new ArrayList<>();
        JSONArray data = json.optJSONArray("data");
        for (int i = 0; data != null && i < data.length(); i++) {
            AuthorInfo author = AuthorInfo.parse(data.optJSONObject(i));
            if (author != null) {
                authors.add(author);
            }
        }
        setData(authors);
    }

    public int getTotal() {
        return total;
    }

    public int getCursor() {
        return cursor;
    }

    public boolean isHasMore() {
        return hasMore;
    }
}
