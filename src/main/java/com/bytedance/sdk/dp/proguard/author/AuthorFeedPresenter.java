/*
 * Drives an author profile page: refresh() requests the author's feed through CommentUrlBuilder,
 * and loadMore() requests the author's mixes twenty at a time through MixApi. Each path reports
 * its results to the attached View2. The two paths keep separate state: refresh uses loading,
 * hasMore, isRefresh and lastTime, while loadMore uses loadingMore, hasMorePage, offset and
 * totalCount. The setters for author id, entry source, cursor, current item, user info and extra
 * params should run before the first request, because the request is built from them at call time.
 * When no view is attached, results are dropped.
 */
package com.bytedance.sdk.dp.proguard.author;

import com.bytedance.pangle.transform.ZeusTransformUtils;
import com.bytedance.sdk.dp.host.core.base.BasePresenter;
import com.bytedance.sdk.dp.proguard.api.CommentUrlBuilder;
import com.bytedance.sdk.dp.proguard.model.AuthorInfo;
import com.bytedance.sdk.dp.proguard.model.FeedItem;
import com.bytedance.sdk.dp.proguard.model.FeedResponse;
import com.bytedance.sdk.dp.proguard.api.Callback;
import com.bytedance.sdk.dp.proguard.api.MixApi;
import com.bytedance.sdk.dp.proguard.response.MixSummaryResponse;
import com.bytedance.sdk.dp.proguard.result.ResponseCallback;
import com.bytedance.sdk.dp.proguard.request.FeedRequestBuilder;

import java.util.List;
import java.util.Map;

class AuthorFeedPresenter extends BasePresenter<AuthorContract.View2> implements AuthorContract.Presenter {

	private Map<String, Object> extraParams;
	private String authorId;
	private FeedItem currentItem;
	private AuthorInfo userInfo;
	private String enterFrom;
	/**
	 * True until the first feed response arrives. It selects the "open" action for the first
	 * request and "loadmore" afterwards. Errors leave it unchanged, so a failed first request is
	 * retried as "open".
	 */
	private boolean isRefresh = true;
	/**
	 * Cursor time of the last feed item received. It starts at 1 and is clamped to at least 0 when
	 * sent.
	 */
	private long lastTime = 1;
	/**
	 * Offset for the next mix request, replaced by the cursor each mix response returns.
	 */
	private int offset = 0;
	/**
	 * Total mix count from the latest mix response.
	 */
	private int totalCount = 0;


	/**
	 * Whether more mix pages exist. Only a successful response can set it to false; errors set it
	 * back to true.
	 */
	private boolean hasMorePage = true;

	private String cursor;
	/**
	 * Keeps refresh() from starting a second feed request while one is in flight.
	 */
	private boolean loading;

	/**
	 * Same in-flight guard for loadMore().
	 */
	private boolean loadingMore;
	/**
	 * Whether the feed has further pages. Once a response sets it false, refresh() does nothing.
	 */
	private boolean hasMore = true;
	private boolean shown;

	public void setExtraParams(Map<String, Object> extraParams) {
		// Wrapped here and forwarded with every feed request.
		this.extraParams = (Map<String, Object>) ZeusTransformUtils.wrapperContextForParams(extraParams, Map.class, "com.byted.dpsdksp");
	}

	public void setAuthorId(String authorId) {
		this.authorId = authorId;
	}

	public void setEnterFrom(String enterFrom) {
		this.enterFrom = enterFrom;
	}

	public void setCursor(String cursor) {
		this.cursor = cursor;
	}

	public void setCurrentItem(FeedItem currentItem) {
		this.currentItem = currentItem;
	}

	public void setUserInfo(AuthorInfo userInfo) {
		this.userInfo = userInfo;
	}

	@Override
	public void setView(AuthorContract.View2 v) {
		super.setView((AuthorContract.View2) ZeusTransformUtils.wrapperContextForParams(v, AuthorContract.View2.class, "com.byted.dpsdksp"));
	}

	@Override
	public void start() {
		super.start();
	}

	@Override
	public void refresh() {
		if (!hasMore) {
			return;
		}
		if (loading) {
			return;
		}
		loading = true;
		String loadType = isRefresh ? "open" : "loadmore";
		CommentUrlBuilder urlBuilder = CommentUrlBuilder.getInstance();
		// The request is built when refresh() runs. The action is "open" or "loadmore". The author
		// flag comes from currentItem, else from userInfo, else 0. The cursor time is lastTime
		// clamped at 0, so a lastTime of -5 is sent as 0.
		urlBuilder.request(new Callback() {
			@Override
			public void onError(int code, String msg, Object data) {
				handleError(code, msg, (FeedResponse) ZeusTransformUtils.preCheckCast(data, FeedResponse.class, "com.byted.dpsdksp"));
			}

			@Override
			public void onSuccess(Object data) {
				handleResponse((FeedResponse) ZeusTransformUtils.preCheckCast(data, FeedResponse.class, "com.byted.dpsdksp"));
			}

			public void handleResponse(FeedResponse response) {
				// Both flags are reset before the null check. Even a null response therefore frees
				// the next refresh and switches later requests to "loadmore".
				isRefresh = false;
				loading = false;
				// A null response is reported to the view as code -3 with no list.
				if (response == null) {
					if (view != null) {
						((AuthorContract.View2) ZeusTransformUtils.preCheckCast(view, AuthorContract.View2.class, "com.byted.dpsdksp")).onFeedLoaded(-3, null);
					}
					return;
				}
				if (view != null) {
					((AuthorContract.View2) ZeusTransformUtils.preCheckCast(view, AuthorContract.View2.class, "com.byted.dpsdksp")).setTotalCount(response.getPage());
				}
				// The last item's cursor time becomes lastTime for the next request. An empty list
				// keeps the previous value.
				if (!response.getFeedList().isEmpty()) {
					FeedItem item = (FeedItem) ZeusTransformUtils.preCheckCast(response.getFeedList().get(response.getFeedList().size() - 1), FeedItem.class, "com.byted.dpsdksp");
					if (item != null) {
						lastTime = item.getCursorTime();
					}
				}
				hasMore = response.isHasMore();
				if (view != null) {
					((AuthorContract.View2) ZeusTransformUtils.preCheckCast(view, AuthorContract.View2.class, "com.byted.dpsdksp")).setHasMore(hasMore);
					((AuthorContract.View2) ZeusTransformUtils.preCheckCast(view, AuthorContract.View2.class, "com.byted.dpsdksp")).onFeedLoaded(0, response.getFeedList());
				}
			}

			public void handleError(int errorCode, String message, FeedResponse data) {
				// Only the busy flag is cleared; hasMore and isRefresh are kept, so the same
				// request can be issued again.
				loading = false;
				if (view != null) {
					((AuthorContract.View2) ZeusTransformUtils.preCheckCast(view, AuthorContract.View2.class, "com.byted.dpsdksp")).onFeedLoaded(errorCode, null);
				}
			}
		}, FeedRequestBuilder.create()
				.action(loadType)
				.enterFrom(enterFrom)
				.authorId(authorId)
				.cursor(cursor)
				.fromProfile(true)
				.authorFlag(currentItem != null ? currentItem.getAuthorFlag() : (userInfo != null ? userInfo.getAuthorFlag() : 0))
				.cursorTime(Math
						.max(lastTime, 0)), extraParams);
	}

	@Override
	public void onShow() {
		// Only the first call records anything; later calls return at once.
		if (shown) {
			return;
		}
		shown = true;

	}

	@Override
	public void loadMore() {
		// Without a view there is nowhere to deliver mixes, so no request is made.
		if (view == null) {
			return;
		}
		if (!hasMorePage) {
			return;
		}
		if (loadingMore) {
			return;
		}
		loadingMore = true;
		// Requests a page of 20 mixes for this author, starting at the current offset.
		MixApi.requestAuthorMixes(authorId, offset, 20, new ResponseCallback() {
			@Override
			public void onError(int code, String msg, Object data) {
				handleError(code, msg, (MixSummaryResponse) ZeusTransformUtils.preCheckCast(data, MixSummaryResponse.class, "com.byted.dpsdksp"));
			}

			@Override
			public void onSuccess(Object data) {
				handleResponse((MixSummaryResponse) ZeusTransformUtils.preCheckCast(data, MixSummaryResponse.class, "com.byted.dpsdksp"));
			}

			public void handleResponse(MixSummaryResponse response) {
				// Cleared before the null check, so a null response still frees the next call.
				loadingMore = false;
				if (response == null) {
					if (view != null) {
						((AuthorContract.View2) ZeusTransformUtils.preCheckCast(view, AuthorContract.View2.class, "com.byted.dpsdksp")).onMoreLoaded(-3, null);
					}
					return;
				}
				// The response cursor becomes the next offset. For example, a reply with cursor 20
				// makes the following call start at 20.
				offset = response.getCursor();
				totalCount = response.getTotal();
				hasMorePage = response.isHasMore();

				if (view != null) {
					((AuthorContract.View2) ZeusTransformUtils.preCheckCast(view, AuthorContract.View2.class, "com.byted.dpsdksp")).onMoreLoaded(0, (List) ZeusTransformUtils.preCheckCast(response.getData(), List.class, "com.byted.dpsdksp"));
				}
			}

			public void handleError(int errorCode, String message, MixSummaryResponse data) {
				loadingMore = false;
				if (view != null) {
					((AuthorContract.View2) ZeusTransformUtils.preCheckCast(view, AuthorContract.View2.class, "com.byted.dpsdksp")).onMoreLoaded(errorCode, null);
				}
				// An error keeps hasMorePage true and leaves offset untouched, so loadMore() can
				// retry the same page.
				hasMorePage = true;
			}
		});

	}
}
