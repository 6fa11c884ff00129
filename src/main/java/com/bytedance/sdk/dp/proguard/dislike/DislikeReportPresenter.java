/*
 * Sends one content report at a time through ReportApi and passes the outcome to the view. The
 * reporting flag blocks new calls until the request ends in onSuccess or onError, which both clear
 * it. Each callback checks view for null before using it.
 */
package com.bytedance.sdk.dp.proguard.dislike;

import com.bytedance.sdk.dp.host.core.base.BasePresenter;
import com.bytedance.sdk.dp.proguard.api.Callback;
import com.bytedance.sdk.dp.proguard.api.ReportApi;
import com.bytedance.sdk.dp.proguard.model.FeedItem;
import com.bytedance.sdk.dp.proguard.model.ReportOption;
import com.bytedance.sdk.dp.proguard.result.ApiResult;

/**
 * Presenter of the report page: sends a report through {@link ReportApi}, one at a time, and tells
 * the page (while it is attached) how it came out.
 */
class DislikeReportPresenter extends BasePresenter<ReportModel>
        implements ReportView {

    private boolean reporting;

    @Override
    public void report(String category, FeedItem feed, ReportOption option, String description, String link) {
        // A second tap while a request is in flight returns silently, so only one request is sent.
        // A null feed or option also returns without sending anything.
        if (reporting || feed == null || option == null) {
            return;
        }
        // Set before the request starts so that a tap during the request is rejected by the check
        // above.
        reporting = true;
        ReportApi.report(category, feed.getGroupId(), feed.getItemId(), option.getType(), description, link,
                new Callback<ApiResult<Object>>() {
                    @Override
                    public void onSuccess(ApiResult<Object> response) {
                        // Cleared before the view is told the result, so the page can send a new
                        // report from inside onReportResult.
                        reporting = false;
                        if (view != null) {
                            view.onReportResult(true, 0, null);
                        }
                    }

                    @Override
                    public void onError(int code, String errorMsg, ApiResult<Object> response) {
                        // Cleared on failure too; without this, a single failed request would
                        // block every later report from this presenter.
                        reporting = false;
                        if (view != null) {
                            view.onReportResult(false, code, errorMsg);
                        }
                    }
                });
    }
}
