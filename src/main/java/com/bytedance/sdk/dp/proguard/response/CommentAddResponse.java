package com.bytedance.sdk.dp.proguard.response;

import com.bytedance.sdk.dp.proguard.result.ApiResult;

import org.json.JSONObject;

/**
 * The answer of posting a comment: the new comment's id, its text as stored and its creation time
 * (seconds), read from the answer's {@code data}.
 */
public class CommentAddResponse extends ApiResult<JSONObject> {

    private String commentId;
    private String text;
    private long createTime;

    @Override
    public void parse(JSONObject json) {
        super.parse(json);
        JSONObject data = json == null ? null : json.optJSONObject("data");
        setData(data);
        if (data != null) {
            commentId = data.optString("comment_id", null);
            text = data.optString("text", null);
            createTime = data.optLong("create_time");
        }
    }

    public String getCommentId() {
        return commentId;
    }

    public String getText() {
        return text;
    }

    public Long getCreateTime() {
        return createTime;
    }
}
