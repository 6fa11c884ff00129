package com.bytedance.sdk.dp.proguard.response;

import com.bytedance.sdk.dp.proguard.model.AdCardItem;
import com.bytedance.sdk.dp.proguard.result.ApiResult;

import java.util.List;

/**
 * A page of video items (a mix's episodes, a user's liked videos): the items, the total, the cursor of the next page and whether there is one.
 */
public class MixListResponse extends ApiResult<List<AdCardItem>> {

    private int total;
    private int cursor;
    private boolean hasMore;

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public int getCursor() {
        return cursor;
    }

    public void setCursor(int cursor) {
        this.cursor = cursor;
    }

    public boolean isHasMore() {
        return hasMore;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }
}
