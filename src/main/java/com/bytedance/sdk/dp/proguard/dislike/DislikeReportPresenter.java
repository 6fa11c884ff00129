package com.bytedance.sdk.dp.proguard.dislike;

import com.bytedance.sdk.dp.host.core.base.BasePresenter;

/**
 * Presenter bound to ReportModel that also implements ReportView; it adds no members of its own.
 */
class DislikeReportPresenter extends BasePresenter<ReportModel>
        implements ReportView {
}
