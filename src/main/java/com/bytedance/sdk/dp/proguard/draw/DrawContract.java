package com.bytedance.sdk.dp.proguard.draw;

import com.bytedance.sdk.dp.host.core.base.BaseContract;

import java.util.List;

/**
 * The draw feed's two sides: {@link DrawController} loads pages and reports them to the
 * {@link DrawView} (the fragment), which shows them and tells the controller where the list stands.
 */
public interface DrawContract {

    /**
     * What the draw feed's controller reports to.
     */
    interface DrawView extends BaseContract.View {

        /**
         * A page arrived (code 0) or failed (the error code, no list): a refresh replaces the list,
         * a load-more appends; a silent load shows no error toast.
         */
        void onLoadResult(int code, boolean isRefresh, boolean silent, List feedList);

        /**
         * A page of a mix arrived or failed: the first one ({@code clearAll}) replaces the list, a
         * later one is appended ({@code hasMore}) or, for earlier episodes, inserted at the top.
         */
        void onMixLoadResult(int code, boolean clearAll, boolean hasMore, List feedList);

        void setLoading(boolean loading);

        void setRefreshing(boolean refreshing);

        void setLoadMoreEnable(boolean enable);

        void setRefreshEnable(boolean enable);

        /**
         * The paging cursor: the {@code behot_time} of the last item the feed paged in, 0 when none.
         */
        long getLastBehotTime();

        int getVideoCount();

        int getItemCount();

        Object getItem(int position);

        int getMixProgress();
    }
}
