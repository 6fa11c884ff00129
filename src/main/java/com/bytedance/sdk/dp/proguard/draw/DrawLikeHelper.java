/*
 * Static helpers that toggle a feed item's like state optimistically. updateLikeState first marks
 * the group as pending in LikeCache and sets or clears the share flag, which serves as the liked
 * marker. It then reports the event and sends the network request. The callbacks clear the pending
 * mark; on failure they also restore the flag, show a toast and report the opposite event. Because
 * isDisliked reads that pending mark, a second toggle made while a request is in flight is
 * dropped. toastIfOffline lets callers stop before toggling when there is no network.
 */
package com.bytedance.sdk.dp.proguard.draw;

import android.content.Context;

import com.bytedance.pangle.transform.ZeusTransformUtils;
import com.bytedance.sdk.dp.proguard.api.CommentUrlBuilder;
import com.bytedance.sdk.dp.proguard.helper.LikeCache;
import com.bytedance.sdk.dp.proguard.helper.ToastHelper;
import com.bytedance.sdk.dp.proguard.model.FeedItem;
import com.bytedance.sdk.dp.proguard.api.Callback;
import com.bytedance.sdk.dp.proguard.event.LikeReporter;
import com.bytedance.sdk.dp.proguard.model.ReportResponse;
import com.bytedance.sdk.dp.utils.InnerManager;
import com.bytedance.sdk.dp.utils.NetworkUtils;

public class DrawLikeHelper {

    public static void like(FeedItem item, String scene) {
        updateLikeState(true, item, scene);
    }

    public static void dislike(FeedItem item, String scene) {
        updateLikeState(false, item, scene);
    }

    /**
     * The liked state is stored as the share flag in LikeCache and is keyed by group id.
     */
    public static boolean isLiked(long groupId) {
        return LikeCache.getInstance().hasShareFlag(groupId);
    }

    public static boolean isDisliked(long groupId) {
        return LikeCache.getInstance().isMarkedLiked(groupId);
    }

    /**
     * Precondition: the item must be non-null with a positive group id. Otherwise the call does
     * nothing.
     */
    private static void updateLikeState(boolean like, final FeedItem item, String scene) {
        if (item == null || item.getGroupId() <= 0) {
            return;
        }

        // markLiked is set just below and cleared by every callback path, so this works as an
        // in-flight guard. While a request for the group is outstanding, further like or dislike
        // calls return with no change.
        if (isDisliked(item.getGroupId())) {
            return;
        }

        // The local state is updated right away and rolled back if the request fails
        LikeCache.getInstance().markLiked(item.getGroupId());
        // The flag is flipped before the request so that isLiked reflects the new state right
        // away.
        if (like) {
            LikeCache.getInstance().addShareFlag(item.getGroupId());
        } else {
            LikeCache.getInstance().removeShareFlag(item.getGroupId());
        }
        // The report carries the item's stored like count as it is, without adjusting it for this
        // action.
        new LikeReporter(item).setGroupId(item.getGroupId()).setLike(like)
                .setLikeCount(item.getLikeCount()).send();
        if (like) {
            CommentUrlBuilder.getInstance().requestLike(scene, item.getGroupId(), new Callback<ReportResponse>() {
                @Override
                public void onError(int code, String message, ReportResponse response) {
                    handleError(code, message, response);
                }

                @Override
                public void onSuccess(ReportResponse response) {
                    handleSuccess(response);
                }

                public void handleSuccess(ReportResponse response) {
                    // On success only the pending mark is cleared; the share flag keeps the value
                    // set before the request.
                    LikeCache.getInstance().unmarkLiked(item.getGroupId());
                }

                // On failure the earlier step is undone: the flag is removed, a toast is shown
                // with the app context (the context passed is null), and a compensating unlike
                // event is sent. For example, a like count of 10 is reported as 9.
                public void handleError(int code, String message, ReportResponse response) {
                    LikeCache.getInstance().unmarkLiked(item.getGroupId());
                    LikeCache.getInstance().removeShareFlag(item.getGroupId());
                    showFailureToast(null, true);

                    // 上传取消点赞事情
                    new LikeReporter(item).setGroupId(item.getGroupId()).setLike(false)
                            .setLikeCount(item.getLikeCount() - 1).send();
                }
            });
        } else {
            // The dislike path mirrors the like path, with the rollback reversed.
            CommentUrlBuilder.getInstance().requestDislike(scene, item.getGroupId(), new Callback<ReportResponse>() {
                @Override
                public void onError(int code, String message, ReportResponse response) {
                    handleError(code, message, response);
                }

                @Override
                public void onSuccess(ReportResponse response) {
                    handleSuccess(response);
                }

                public void handleSuccess(ReportResponse response) {
                    LikeCache.getInstance().unmarkLiked(item.getGroupId());
                }

                // The share flag is restored and a compensating like event is sent with the count
                // plus one, so 10 is reported as 11.
                public void handleError(int code, String message, ReportResponse response) {
                    LikeCache.getInstance().unmarkLiked(item.getGroupId());
                    LikeCache.getInstance().addShareFlag(item.getGroupId());
                    showFailureToast(null, false);

                    // 上传点赞事件
                    new LikeReporter(item).setGroupId(item.getGroupId()).setLike(true)
                            .setLikeCount(item.getLikeCount() + 1).send();
                }
            });
        }
    }

    /**
     * Returns true after showing the toast when the network is inactive, and false when it is
     * active so the caller can go on. The network check always uses InnerManager's context,
     * whatever context is passed in.
     */
    public static boolean toastIfOffline(Context context, boolean like) {
        context = (Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class, "com.byted.dpsdksp");
        if (NetworkUtils.isActive(InnerManager.getContext())) {
            return false;
        }
        showFailureToast(context, like);
        return true;
    }

    /**
     * A null context falls back to InnerManager's context; this is the case the request callbacks
     * rely on.
     */
    private static void showFailureToast(Context context, boolean like) {
        context = (Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class, "com.byted.dpsdksp");
        ToastHelper.show(context == null ? InnerManager.getContext() : context, "操作失败，请重试");
    }
}
