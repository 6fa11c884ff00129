/*
 * Pairs a presenter that refreshes, loads more and reacts to being shown with a view that receives
 * feed pages, mix pages, a has-more flag and a total count.
 */
package com.bytedance.sdk.dp.proguard.author;

import java.util.List;

interface AuthorContract {

	interface Presenter extends com.bytedance.sdk.dp.host.core.base.BaseContract.Presenter<View2> {

		void refresh();

		void onShow();

		void loadMore();
	}

	interface View2 extends com.bytedance.sdk.dp.host.core.base.BaseContract.View {

		void onFeedLoaded(int code, List<?> list);

		void setHasMore(boolean hasMore);

		void setTotalCount(int page);

		void onMoreLoaded(int code, List list);
	}
}
