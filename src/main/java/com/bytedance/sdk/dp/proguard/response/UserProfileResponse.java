package com.bytedance.sdk.dp.proguard.response;

import com.bytedance.sdk.dp.proguard.model.DetailResponse;
import com.bytedance.sdk.dp.proguard.result.ApiResult;

import org.json.JSONObject;

/**
 * The current user's profile answer: name, cover and avatar for {@code loadUserProfile}, and the
 * counts of the home page as its {@link DetailResponse} data. Read from
 * {@code {"data": {"name", "avatar_url", "cover_url", "like_count", "follow_count"}}}.
 */
public class UserProfileResponse extends ApiResult<DetailResponse> {

    private String name;
    private String cover;
    private String avatar;

    @Override
    public void parse(JSONObject json) {
        super.parse(json);
        JSONObject data = json == null ? null : json.optJSONObject("data");
        if (data != null) {
            name = data.optString("name", null);
            cover = data.optString("cover_url", null);
            avatar = data.optString("avatar_url", null);
            setData(DetailResponse.parse(data));
        }
    }

    public String getName() {
        return name;
    }

    public String getCover() {
        return cover;
    }

    public String getAvatar() {
        return avatar;
    }
}
