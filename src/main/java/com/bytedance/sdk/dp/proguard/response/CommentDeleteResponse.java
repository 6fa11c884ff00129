package com.bytedance.sdk.dp.proguard.response;

import com.bytedance.sdk.dp.proguard.result.ApiResult;

import org.json.JSONObject;

/**
 * The answer of deleting a comment: the id of the comment the server removed.
 */
public class CommentDeleteResponse extends ApiResult<JSONObject> {

    private String commentId;

    @Override
    public void parse(JSONObject json) {
        super.parse(json);
        JSONObject data = json == null ? null : json.optJSONObject("data");
        setData(data);
        if (data != null) {
            commentId = data.optString("comment_id", null);
        }
    }

    public String getCommentId() {
        return commentId;
    }
}
