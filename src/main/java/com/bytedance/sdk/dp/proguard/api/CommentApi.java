package com.bytedance.sdk.dp.proguard.api;

import com.bytedance.sdk.dp.proguard.draw.UserInfoHelper;
import com.bytedance.sdk.dp.proguard.response.CommentAddResponse;
import com.bytedance.sdk.dp.proguard.response.CommentDeleteResponse;
import com.bytedance.sdk.dp.proguard.url.UrlProvider;
import com.bytedance.sdk.dp.utils.JSON;

import java.util.Map;

import org.json.JSONObject;

/**
 * Posts and deletes the user's comments: signed form POSTs with the common content params. Each
 * answer reaches the callback on the main thread: onSuccess with the parsed answer when its code
 * is 0, else onError with the code and message (the local text for the code when the answer has
 * none) and the parsed answer, -2 when the answer does not parse, or the transport's code with no
 * answer. A posted comment's author name and avatar, as the server shows them, are kept in
 * {@link UserInfoHelper} under the comment's creation time.
 */
public class CommentApi {

    /**
     * Posts the text as a comment on the item.
     */
    public static void addComment(long groupId, String text, final Callback<CommentAddResponse> callback) {
        Map<String, String> params = CommentUrlBuilder.getInstance().getCommonParams(null);
        params.put("group_id", String.valueOf(groupId));
        params.put("text", text);
        CommentUrlBuilder.post(UrlProvider.addCommentUrl(), params, new CommentAddResponse(), new Callback<CommentAddResponse>() {
            @Override
            public void onSuccess(CommentAddResponse response) {
                JSONObject data = response.getData();
                UserInfoHelper.getInstance().put(response.getCreateTime(), JSON.getString(data, "user_name"),
                        JSON.getString(data, "user_avatar"));
                callback.onSuccess(response);
            }

            @Override
            public void onError(int code, String errorMsg, CommentAddResponse response) {
                callback.onError(code, errorMsg, response);
            }
        });
    }

    /**
     * Deletes the user's comment with the id.
     */
    public static void deleteComment(String commentId, Callback<CommentDeleteResponse> callback) {
        Map<String, String> params = CommentUrlBuilder.getInstance().getCommonParams(null);
        params.put("comment_id", commentId);
        CommentUrlBuilder.post(UrlProvider.deleteCommentUrl(), params, new CommentDeleteResponse(), callback);
    }
}
