/*
 * Declares the news-loading contracts: a view that refreshes or loads more for a category and feed
 * type, and a callback that reports whether a load succeeded along with the loaded items.
 */
package com.bytedance.sdk.dp.proguard.news;

import com.bytedance.sdk.dp.host.core.base.BaseContract;

import java.util.List;

interface NewsLoadContract {

    interface NewsView extends BaseContract.View {
        void loadMore(String category, int feedType);

        void refresh(String category, int feedType);
    }

    interface LoadCallback extends BaseContract.View {
        void onLoaded(boolean success, List items);
    }
}
