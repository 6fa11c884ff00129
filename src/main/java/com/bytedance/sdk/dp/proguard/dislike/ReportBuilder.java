package com.bytedance.sdk.dp.proguard.dislike;

import com.bytedance.sdk.dp.host.core.base.BaseFragment;
import com.bytedance.sdk.dp.proguard.model.FeedItem;

import java.util.Map;

/**
 * What a report page is opened with: the video reported, its feed category and position, the
 * page's top padding (dp; room for the host's title bar) and the listener told of the page and the
 * result. Setters chain.
 */
public class ReportBuilder {

    FeedItem feed;
    String category;
    int position = -1;
    float topPadding;
    ReportListener listener;

    public static ReportBuilder create() {
        return new ReportBuilder();
    }

    public ReportBuilder setFeed(FeedItem feed) {
        this.feed = feed;
        return this;
    }

    public ReportBuilder setCategory(String category) {
        this.category = category;
        return this;
    }

    public ReportBuilder setPosition(int position) {
        this.position = position;
        return this;
    }

    /**
     * In dp.
     */
    public ReportBuilder setTopPadding(float topPadding) {
        this.topPadding = topPadding;
        return this;
    }

    public ReportBuilder setListener(ReportListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Told when the report page opens and closes, and how a report came out.
     */
    public interface ReportListener {

        /**
         * @param params the report: group_id, position, category, report_type and, on failure,
         *               the error code
         */
        void onReportResult(boolean success, Map<String, Object> params);

        void onOpen(BaseFragment fragment);

        void onClose(BaseFragment fragment);
    }
}
