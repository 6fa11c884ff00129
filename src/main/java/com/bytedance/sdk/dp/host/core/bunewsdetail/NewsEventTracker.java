/*
 * Builds and sends analytics events for one opened news item through EventBuilder. Each event is
 * tagged with the category, the item's group id and usually an enter_from that says how the page
 * was opened. The constructor fixes that context. The only changing state is the videoStarted and
 * videoOver pair, which lets video_play and then video_over go out once each until reset() clears
 * them, so reportVideoPlay must run before reportVideoOver can report. The reporters returning
 * boolean send nothing and return false when the item is null or the category is empty; the three
 * comment reporters have no such check.
 */
package com.bytedance.sdk.dp.host.core.bunewsdetail;

import android.text.TextUtils;

import com.bytedance.pangle.transform.ZeusTransformUtils;
import com.bytedance.sdk.dp.core.DevInfo;
import com.bytedance.sdk.dp.proguard.apiparams.ApiParamsHelper;
import com.bytedance.sdk.dp.proguard.event.EventBuilder;
import com.bytedance.sdk.dp.proguard.model.FeedItem;

import java.util.Map;

class NewsEventTracker {

    /**
     * Handed to every EventBuilder.create call along with the category and source.
     */
    private Map<String, Object> extraParams;
    private String categoryName = "";
    private FeedItem apiData;
    private boolean videoStarted = false;
    private boolean videoOver = false;
    /**
     * When true, every event also carries from_gid, and enter_from becomes click_related unless
     * the page was pushed.
     */
    private boolean fromRelated;
    private long fromGid;
    private boolean pushed;
    private String source;
    /**
     * Sent as root_gid only when it is positive and the item did not come from the API.
     */
    private long rootGid;

    public NewsEventTracker(String categoryName, FeedItem apiData, boolean fromRelated, long fromGid, boolean pushed, String source, long rootGid, Map<String, Object> extraParams) {
        extraParams = (Map<String, Object>) ZeusTransformUtils.wrapperContextForParams(extraParams, Map.class, "com.byted.dpsdksp");
        this.categoryName = categoryName;
        this.apiData = apiData;
        this.fromRelated = fromRelated;
        this.fromGid = fromGid;
        this.pushed = pushed;
        this.source = source;
        this.rootGid = rootGid;
        this.extraParams = extraParams;
    }

    /**
     * Clearing both flags re-arms the pair: after reset, one more video_play and then one more
     * video_over can be sent.
     */
    public void reset() {
        videoStarted = false;
        videoOver = false;
    }

    public boolean reportGoDetail() {
        if (apiData == null || TextUtils.isEmpty(categoryName)) {
            return false;
        }
        EventBuilder builder = EventBuilder.create(categoryName, "go_detail", source, extraParams)
                        .put("group_id", apiData.getGroupId())
                        .put("category_name", categoryName)
                        .put("enter_from", getEnterFrom());
        if (fromRelated) {
            builder.put("from_gid", fromGid);
        }
        // root_gid and the API parameters exclude each other. An API item gets its api params and
        // extra merged in through ApiParamsHelper; any other item gets root_gid when it is
        // positive.
        if (rootGid > 0 && !apiData.isFromApi()) {
            builder.put("root_gid", rootGid);
        }
        if (apiData.isFromApi()) {
            builder.putParams(ApiParamsHelper.build(apiData.getApiParams(),
                    apiData.getApiExtra()));
        }
        builder.send();
        return true;
    }

    /**
     * The first match wins: pushed gives click_push, then fromRelated gives click_related, then an
     * API item gives click_news_api, then category "__all__" gives click_headline, and anything
     * else gives click_category. For example, a pushed page that was also opened from a related
     * item still reports click_push.
     */
    public String getEnterFrom() {
        return pushed ? "click_push" :
                fromRelated ? "click_related" :
                        apiData.isFromApi() ? "click_news_api" :
                                "__all__".equals(categoryName) ? "click_headline" : "click_category";
    }

    /**
     * stayTime is sent unchanged as stay_time, and the extra fields follow the same rules as
     * go_detail.
     */
    public boolean reportStayPage(long stayTime) {
        if (apiData == null || TextUtils.isEmpty(categoryName)) {
            return false;
        }
        EventBuilder builder = EventBuilder.create(categoryName, "stay_page", source, extraParams)
                        .put("group_id", apiData.getGroupId())
                        .put("category_name", categoryName)
                        .put("enter_from", getEnterFrom())
                        .put("stay_time", stayTime);
        if (fromRelated) {
            builder.put("from_gid", fromGid);
        }
        if (rootGid > 0 && !apiData.isFromApi()) {
            builder.put("root_gid", rootGid);
        }
        if (apiData.isFromApi()) {
            builder.putParams(ApiParamsHelper.build(apiData.getApiParams(),
                    apiData.getApiExtra()));
        }
        builder.send();
        return true;
    }

    public boolean reportReadPct(int percent) {
        if (apiData == null || TextUtils.isEmpty(categoryName)) {
            return false;
        }
        // Unlike go_detail and stay_page, read_pct carries neither root_gid nor the API
        // parameters, only from_gid when the page was opened from a related item.
        EventBuilder builder = EventBuilder.create(categoryName, "read_pct", source, extraParams)
                        .put("group_id", apiData.getGroupId())
                        .put("category_name", categoryName)
                        .put("enter_from", getEnterFrom())
                        .put("percent", (long) percent);
        if (fromRelated) {
            builder.put("from_gid", fromGid);
        }
        builder.send();
        return true;
    }

    /**
     * Reported only once until {@link #reset()} is called.
     */
    public boolean reportVideoPlay() {
        if (apiData == null || TextUtils.isEmpty(categoryName)) {
            return false;
        }
        // A second call before reset() returns false and sends nothing, so repeated start
        // callbacks yield one video_play.
        if (videoStarted) {
            return false;
        }
        videoStarted = true;
        EventBuilder builder = EventBuilder.create(categoryName, "video_play", source, extraParams)
                        .put("group_id", apiData.getGroupId())
                        .put("category_name", categoryName)
                        .put("enter_from", getEnterFrom())
                        .put("position", "detail");
        if (fromRelated) {
            builder.put("from_gid", fromGid);
        }
        if (rootGid > 0 && !apiData.isFromApi()) {
            builder.put("root_gid", rootGid);
        }
        if (apiData.isFromApi()) {
            builder.putParams(ApiParamsHelper.build(apiData.getApiParams(),
                    apiData.getApiExtra()));
        }
        builder.send();
        return true;
    }

    boolean reportShortVideoPause() {
        if (apiData == null || TextUtils.isEmpty(categoryName)) {
            return false;
        }
        // Not gated by the video flags, so every pause sends an event; like read_pct, it skips
        // root_gid and the API parameters.
        EventBuilder builder = EventBuilder.create(categoryName, "shortvideo_pause", source, extraParams)
                        .put("group_id", apiData.getGroupId())
                        .put("category_name", categoryName)
                        .put("enter_from", getEnterFrom())
                        .put("position", "detail");
        if (fromRelated) {
            builder.put("from_gid", fromGid);
        }
        builder.send();
        return true;
    }

    /**
     * Mirrors reportShortVideoPause under the event name shortvideo_continue.
     */
    boolean reportShortVideoContinue() {
        if (apiData == null || TextUtils.isEmpty(categoryName)) {
            return false;
        }
        EventBuilder builder = EventBuilder.create(categoryName, "shortvideo_continue", source, extraParams)
                        .put("group_id", apiData.getGroupId())
                        .put("category_name", categoryName)
                        .put("enter_from", getEnterFrom())
                        .put("position", "detail");
        if (fromRelated) {
            builder.put("from_gid", fromGid);
        }
        builder.send();
        return true;
    }

    /**
     * Reported only after a video play event and only once until {@link #reset()} is called.
     */
    public boolean reportVideoOver(long duration, long position, long current) {
        if (apiData == null || TextUtils.isEmpty(categoryName)) {
            return false;
        }
        // A video_over without a prior video_play is dropped. videoOver stays false in that case,
        // so a later call after playing can still report.
        if (!videoStarted) {
            return false;
        }
        if (videoOver) {
            return false;
        }
        videoOver = true;
        // A zero duration reports both duration and percent as 0, which also avoids dividing by
        // zero; otherwise duration carries the position argument.
        long playDuration = duration == 0 ? 0 : position;
        float percent = duration == 0 ? 0 : (float) current / duration;
        percent = percent * 100;
        // The ratio is scaled to a percent, truncated toward zero and capped at 100. For example,
        // current 45000 with duration 120000 gives 0.375, then 37.5, then watchPct 37; current
        // 130000 with the same duration gives 108.3, capped to 100.
        int watchPct = Math.min(Float.valueOf(percent).intValue(), 100);
        EventBuilder builder = EventBuilder.create(categoryName, "video_over", source, extraParams)
                        .put("group_id", apiData.getGroupId())
                        .put("category_name", categoryName)
                        .put("enter_from", getEnterFrom())
                        .put("position", "detail")
                        .put("duration", playDuration)
                        .put("percent", (long) watchPct);
        if (fromRelated) {
            builder.put("from_gid", fromGid);
        }
        if (rootGid > 0 && !apiData.isFromApi()) {
            builder.put("root_gid", rootGid);
        }
        if (apiData.isFromApi()) {
            builder.putParams(ApiParamsHelper.build(apiData.getApiParams(),
                    apiData.getApiExtra()));
        }
        builder.send();
        return true;
    }

    public boolean reportLike() {
        if (apiData == null || TextUtils.isEmpty(categoryName)) {
            return false;
        }
        // The event name follows the item's liked state at call time: rt_like when liked,
        // rt_unlike otherwise. Calling after the state toggles therefore reports the new state.
        String item = apiData.isLiked() ? "rt_like" : "rt_unlike";
        EventBuilder builder = EventBuilder.create(categoryName, item, source, extraParams)
                        .put("category_name", categoryName)
                        .put("group_id", apiData.getGroupId())
                        .put("group_source", apiData.getGroupSource())
                        .put("position", apiData.isInDetail() ? "detail" : "");
        if (fromRelated) {
            builder.put("from_gid", fromGid);
        }
        builder.send();
        return true;
    }

    public boolean reportFavor() {
        if (apiData == null || TextUtils.isEmpty(categoryName)) {
            return false;
        }
        // Same shape as reportLike, keyed on the favored state: rt_favorit or rt_unfavorit.
        String item = apiData.isFavored() ? "rt_favorit" : "rt_unfavorit";
        EventBuilder builder = EventBuilder.create(categoryName, item, source, extraParams)
                        .put("category_name", categoryName)
                        .put("group_id", apiData.getGroupId())
                        .put("group_source", apiData.getGroupSource())
                        .put("position", apiData.isInDetail() ? "detail" : "");
        if (fromRelated) {
            builder.put("from_gid", fromGid);
        }
        builder.send();
        return true;
    }

    /**
     * The comment reporters have no null or empty check and return nothing. They add utm_source
     * from DevInfo.sPartner and the fixed params_for_special value open_news.
     */
    public void reportCommentWriteClick() {
        EventBuilder builder = EventBuilder.create(categoryName, "comment_write_button", source, extraParams)
                        .put("category_name", categoryName)
                        .put("group_id", apiData.getGroupId())
                        .put("enter_from", getEnterFrom())
                        .put("utm_source", DevInfo.sPartner)
                        .put("params_for_special", "open_news");
        if (fromRelated) {
            builder.put("from_gid", fromGid);
        }
        builder.send();
    }

    /**
     * Same fields as reportCommentWriteClick under the event name rt_post_comment.
     */
    public void reportPostComment() {
        EventBuilder builder = EventBuilder.create(categoryName, "rt_post_comment", source, extraParams)
                        .put("category_name", categoryName)
                        .put("group_id", apiData.getGroupId())
                        .put("enter_from", getEnterFrom())
                        .put("utm_source", DevInfo.sPartner)
                        .put("params_for_special", "open_news");
        if (fromRelated) {
            builder.put("from_gid", fromGid);
        }
        builder.send();
    }

    /**
     * Same fields again, under the name rt_delete_comment.
     */
    public void reportDeleteComment() {
        EventBuilder builder = EventBuilder.create(categoryName, "rt_delete_comment", source, extraParams)
                        .put("category_name", categoryName)
                        .put("group_id", apiData.getGroupId())
                        .put("enter_from", getEnterFrom())
                        .put("utm_source", DevInfo.sPartner)
                        .put("params_for_special", "open_news");
        if (fromRelated) {
            builder.put("from_gid", fromGid);
        }
        builder.send();
    }
}
