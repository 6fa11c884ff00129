package com.bytedance.sdk.dp.proguard.dislike;

import com.bytedance.sdk.dp.host.core.base.BaseContract;
import com.bytedance.sdk.dp.proguard.model.FeedItem;
import com.bytedance.sdk.dp.proguard.model.ReportOption;

/**
 * What the report page asks of its presenter: send the report of a video.
 */
interface ReportView extends BaseContract.Presenter<ReportModel> {

    /**
     * Sends the reason picked, with the description or link the reason asks for (may be empty);
     * the page hears the outcome through {@link ReportModel#onReportResult}. A report already on
     * its way makes this do nothing.
     */
    void report(String category, FeedItem feed, ReportOption option, String description, String link);
}
