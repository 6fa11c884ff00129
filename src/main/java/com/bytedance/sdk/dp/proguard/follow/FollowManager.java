/*
 * Sends follow and unfollow requests keyed by user id through CommentUrlBuilder.requestFollow and
 * reports each outcome as a CommentEvent. The public follow, followWithCallback and unfollow
 * methods first mark the user as requesting and update FollowStateStore before the request is
 * sent. A second call for the same user is therefore dropped until the response callback clears
 * the mark. On error, the callbacks undo the store change, show a toast and flip the cached
 * AuthorInfo's followed flag back. Both maps are ConcurrentHashMaps held by the one lazily created
 * instance, so callers and network callbacks share the same state.
 */
package com.bytedance.sdk.dp.proguard.follow;

import android.content.Context;
import android.text.TextUtils;

import com.bytedance.pangle.transform.ZeusTransformUtils;
import com.bytedance.sdk.dp.proguard.request.FollowRequest;
import com.bytedance.sdk.dp.proguard.api.CommentUrlBuilder;
import com.bytedance.sdk.dp.proguard.model.AuthorInfo;
import com.bytedance.sdk.dp.proguard.entity.FollowData;
import com.bytedance.sdk.dp.proguard.event.CommentEvent;
import com.bytedance.sdk.dp.proguard.api.Callback;
import com.bytedance.sdk.dp.proguard.helper.FollowStateStore;
import com.bytedance.sdk.dp.proguard.helper.ToastHelper;
import com.bytedance.sdk.dp.proguard.model.CodeResponse;
import com.bytedance.sdk.dp.utils.InnerManager;
import com.bytedance.sdk.dp.utils.NetworkUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FollowManager {
    /**
     * Volatile is needed for the double-checked locking in getInstance, so other threads see the
     * instance only once it is fully constructed.
     */
    private static volatile FollowManager instance;
    /**
     * Latest AuthorInfo per user id, overwritten by every success and error callback; this class
     * never removes entries.
     */
    private final Map<String, AuthorInfo> authorCache = new ConcurrentHashMap();
    /**
     * User ids with a request in flight; values are only ever true, and a missing key means idle.
     */
    private final Map<String, Boolean> followState = new ConcurrentHashMap();

    private FollowManager() {
    }

    public static FollowManager getInstance() {
        // The first check skips the lock once the instance exists; the second check inside the
        // lock stops two racing threads from each creating an instance.
        if (instance == null) {
            synchronized (FollowManager.class) {
                if (instance == null) {
                    instance = new FollowManager();
                }
            }
        }
        return instance;
    }

    public void cacheAuthor(AuthorInfo authorInfo) {
        // A null author or empty id is ignored, so the error paths can pass a null AuthorInfo here
        // without effect.
        if (authorInfo != null && !TextUtils.isEmpty(authorInfo.getUserId())) {
            this.authorCache.put(authorInfo.getUserId(), authorInfo);
        }
    }

    public AuthorInfo getAuthor(String userId) {
        if (!TextUtils.isEmpty(userId)) {
            // Returns null both for an empty id and for an id that was never cached.
            return (AuthorInfo) ZeusTransformUtils.preCheckCast(this.authorCache.get(userId), AuthorInfo.class, "com.byted.dpsdksp");
        }
        return null;
    }

    public void follow(long groupId, String userId, int type, String category) {
        // Example: two quick follow calls for "u1" send only one request, because the second call
        // finds "u1" marked and returns without touching the store.
        if (!isRequesting(userId)) {
            markRequesting(userId);
            // The store is updated before the response arrives, so isFollowing reports true at
            // once; onError removes the user again if the request fails.
            FollowStateStore.getInstance().addFollowing(userId);
            sendFollowRequest(true, FollowRequest.create().setCategory(category).setGroupId(groupId).setUserId(userId).setType(type));
        }
    }

    public void followWithCallback(long groupId, String userId, int type, String category, FailureCallback failureCallback) {
        // Behaves like follow, but the result code is also passed to the supplied callback when
        // the request completes.
        FailureCallback wrappedCallback = (FailureCallback) ZeusTransformUtils.wrapperContextForParams(failureCallback, FailureCallback.class, "com.byted.dpsdksp");
        if (!isRequesting(userId)) {
            markRequesting(userId);
            FollowStateStore.getInstance().addFollowing(userId);
            sendFollowRequestWithCallback(true, FollowRequest.create().setCategory(category).setGroupId(groupId).setUserId(userId).setType(type), wrappedCallback);
        }
    }

    public void unfollow(long groupId, String userId, int type, String category) {
        if (!isRequesting(userId)) {
            markRequesting(userId);
            // Mirror of follow: the user leaves the store now and is added back by onError if the
            // request fails.
            FollowStateStore.getInstance().removeFollowing(userId);
            sendFollowRequest(false, FollowRequest.create().setCategory(category).setGroupId(groupId).setUserId(userId).setType(type));
        }
    }

    public boolean isFollowing(String userId) {
        // Reads FollowStateStore rather than this class's maps, so it reflects the state set
        // before the response arrives.
        return FollowStateStore.getInstance().isFollowing(userId);
    }

    public boolean isRequesting(String userId) {
        // Empty ids are never reported as requesting, and markRequesting does not record them, so
        // calls with an empty id are never deduplicated.
        if (TextUtils.isEmpty(userId)) {
            return false;
        }
        Boolean requesting = (Boolean) ZeusTransformUtils.preCheckCast(this.followState.get(userId), Boolean.class, "com.byted.dpsdksp");
        // A missing entry yields null, which counts as not requesting.
        return requesting != null && requesting.booleanValue();
    }

    public void markRequesting(String userId) {
        if (!TextUtils.isEmpty(userId)) {
            this.followState.put(userId, true);
        }
    }

    /**
     * Every response path calls this. Without it, the user would stay marked and all later follow
     * or unfollow calls for that user would be ignored.
     */
    public void clearRequesting(String userId) {
        if (!TextUtils.isEmpty(userId)) {
            this.followState.remove(userId);
        }
    }

    private void sendFollowRequest(final boolean isFollow, final FollowRequest followRequest) {
        // The untyped overrides cast the response to CodeResponse and forward it to the typed
        // overloads below, where the handling happens.
        CommentUrlBuilder.requestFollow(isFollow, followRequest, new Callback() {

            @Override // com.bytedance.sdk.dp.proguard.api.Callback
            public void onError(int code, String errorMsg, Object response) {
                onError(code, errorMsg, (CodeResponse) ZeusTransformUtils.preCheckCast(response, CodeResponse.class, "com.byted.dpsdksp"));
            }

            @Override // com.bytedance.sdk.dp.proguard.api.Callback
            public void onSuccess(Object response) {
                onSuccess((CodeResponse) ZeusTransformUtils.preCheckCast(response, CodeResponse.class, "com.byted.dpsdksp"));
            }

            public void onSuccess(CodeResponse codeResponse) {
                // The mark is cleared before anything else, so an exception in the later steps
                // does not leave the user locked.
                FollowManager.this.clearRequesting(followRequest.userId);
                FollowData followData = (FollowData) ZeusTransformUtils.preCheckCast(codeResponse.getData(), FollowData.class, "com.byted.dpsdksp");
                FollowManager.this.cacheAuthor(followData.getAuthorInfo());
                // The author is read back from the cache that was just updated; setUnfollow is the
                // inverse of isFollow, so an unfollow sends true.
                new CommentEvent().setSuccess(true).setUnfollow(!isFollow).setUserId(followRequest.userId).setAuthor(FollowManager.this.getAuthor(followRequest.userId)).send();
            }

            public void onError(int code, String errorMsg, CodeResponse codeResponse) {
                FollowManager.this.clearRequesting(followRequest.userId);
                // Roll back the state that was set before the request
                if (isFollow) {
                    FollowStateStore.getInstance().removeFollowing(followRequest.userId);
                } else {
                    FollowStateStore.getInstance().addFollowing(followRequest.userId);
                }
                // A null context is passed on; showFollowError then uses InnerManager.getContext()
                // for the toast.
                FollowManager.this.showFollowError((Context) ZeusTransformUtils.wrapperContextForParams(null, Context.class, "com.byted.dpsdksp"), isFollow);
                AuthorInfo authorInfo = null;
                // The author from the error response's data is preferred, and the cached author is
                // the fallback when the response or its data is null.
                if (!(codeResponse == null || codeResponse.getData() == null)) {
                    authorInfo = ((FollowData) ZeusTransformUtils.preCheckCast(codeResponse.getData(), FollowData.class, "com.byted.dpsdksp")).getAuthorInfo();
                }
                if (authorInfo == null) {
                    authorInfo = FollowManager.this.getAuthor(followRequest.userId);
                }
                if (authorInfo != null) {
                    // Example: a failed follow sets followed to false on the author, which matches
                    // the store rollback above.
                    authorInfo.setFollowed(!isFollow);
                }
                // Writes the corrected author back. A null author is skipped inside cacheAuthor.
                FollowManager.this.cacheAuthor(authorInfo);
                new CommentEvent().setSuccess(false).setUnfollow(!isFollow).setUserId(followRequest.userId).setAuthor(authorInfo).send();
            }
        });
    }

    /**
     * Unlike sendFollowRequest, this version passes a code to the failure callback on both paths,
     * and on success it sets the cached author's followed flag to isFollow.
     */
    private void sendFollowRequestWithCallback(final boolean isFollow, final FollowRequest followRequest, FailureCallback failureCallback) {
        final FailureCallback wrappedCallback = (FailureCallback) ZeusTransformUtils.wrapperContextForParams((FailureCallback) ZeusTransformUtils.wrapperContextForParams(failureCallback, FailureCallback.class, "com.byted.dpsdksp"), FailureCallback.class, "com.byted.dpsdksp");
        CommentUrlBuilder.requestFollow(isFollow, followRequest, new Callback() {

            @Override // com.bytedance.sdk.dp.proguard.api.Callback
            public void onError(int code, String errorMsg, Object response) {
                onError(code, errorMsg, (CodeResponse) ZeusTransformUtils.preCheckCast(response, CodeResponse.class, "com.byted.dpsdksp"));
            }

            @Override // com.bytedance.sdk.dp.proguard.api.Callback
            public void onSuccess(Object response) {
                onSuccess((CodeResponse) ZeusTransformUtils.preCheckCast(response, CodeResponse.class, "com.byted.dpsdksp"));
            }

            public void onSuccess(CodeResponse codeResponse) {
                FollowManager.this.clearRequesting(followRequest.userId);
                FollowData followData = (FollowData) ZeusTransformUtils.preCheckCast(codeResponse.getData(), FollowData.class, "com.byted.dpsdksp");
                FollowManager.this.cacheAuthor(followData.getAuthorInfo());
                if (wrappedCallback != null) {
                    // The callback receives the response's code on success as well, so the caller
                    // gets a code on every completion.
                    wrappedCallback.onFailed(codeResponse.getCode());
                }
                // The author is read from the cache after cacheAuthor ran, so it is the one just
                // returned by the server if one was present.
                AuthorInfo author = FollowManager.this.getAuthor(followRequest.userId);
                if (author != null) {
                    author.setFollowed(isFollow);
                }
                new CommentEvent().setSuccess(true).setUnfollow(!isFollow).setUserId(followRequest.userId).setAuthor(author).send();
            }

            public void onError(int code, String errorMsg, CodeResponse codeResponse) {
                // Clearing and rollback happen before the callback runs, so a caller that retries
                // from onFailed is not blocked by the requesting mark.
                FollowManager.this.clearRequesting(followRequest.userId);
                // Roll back the state that was set before the request
                if (isFollow) {
                    FollowStateStore.getInstance().removeFollowing(followRequest.userId);
                } else {
                    FollowStateStore.getInstance().addFollowing(followRequest.userId);
                }
                if (code == 11) {
                    if (wrappedCallback != null) {
                        wrappedCallback.onFailed(11);
                    }
                } else if (wrappedCallback != null) {
                    wrappedCallback.onFailed(code);
                }
                AuthorInfo authorInfo = null;
                if (!(codeResponse == null || codeResponse.getData() == null)) {
                    authorInfo = ((FollowData) ZeusTransformUtils.preCheckCast(codeResponse.getData(), FollowData.class, "com.byted.dpsdksp")).getAuthorInfo();
                }
                if (authorInfo == null) {
                    authorInfo = FollowManager.this.getAuthor(followRequest.userId);
                }
                // Example: for a failed unfollow, isFollow is false, so the author is marked as
                // followed again.
                if (authorInfo != null) {
                    authorInfo.setFollowed(!isFollow);
                }
                FollowManager.this.cacheAuthor(authorInfo);
                new CommentEvent().setSuccess(false).setUnfollow(!isFollow).setUserId(followRequest.userId).setAuthor(authorInfo).send();
            }
        });
    }

    /**
     * Returns true and shows the failure toast when the network is inactive, so the caller knows
     * not to send a request. It returns false when online. Connectivity is checked with
     * InnerManager.getContext(); the passed context is used only for the toast.
     */
    public boolean handleOffline(Context context, boolean isFollow) {
        Context wrappedContext = (Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class, "com.byted.dpsdksp");
        if (NetworkUtils.isActive(InnerManager.getContext())) {
            return false;
        }
        showFollowError(wrappedContext, isFollow);
        return true;
    }

    private void showFollowError(Context context, boolean isFollow) {
        Context wrappedContext = (Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class, "com.byted.dpsdksp");
        // The message is picked by isFollow: one text for a failed follow and another for a failed
        // unfollow.
        String message = isFollow ? "关注失败，请重试" : "取关失败，请重试";
        Context toastContext = wrappedContext;
        // Falls back to InnerManager.getContext() when no usable context was given, which is
        // always the case when called from sendFollowRequest's onError.
        if (wrappedContext == null) {
            toastContext = InnerManager.getContext();
        }
        ToastHelper.show(toastContext, message);
    }
}
