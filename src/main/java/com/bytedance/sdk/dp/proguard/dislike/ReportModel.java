package com.bytedance.sdk.dp.proguard.dislike;

import com.bytedance.sdk.dp.host.core.base.BaseContract;

/**
 * What the report presenter tells the report page: how the report it sent came out.
 */
interface ReportModel extends BaseContract.View {

    /**
     * @param code 0 on success, else the server's or the transport's error code
     */
    void onReportResult(boolean success, int code, String message);
}
