package com.bytedance.sdk.dp.host.core.bunewsdetail;

import com.bytedance.sdk.dp.host.core.base.BaseContract;

import java.util.List;

/**
 * The two sides of a news detail page: the page shows the related list and the search words its
 * presenter loads.
 */
public interface DetailTextContract {

    interface IView extends BaseContract.View {

        /** The related list: news items, with the ad slot's config where an ad row goes. */
        void onRelatedLoaded(List list);

        /** The item's search words (articles only). */
        void onSearchWordsLoaded(List list);
    }
}
