package com.bytedance.sdk.dp;

import java.util.List;
import java.util.Map;

/**
 * Host callbacks of the draw (full-screen video) page and of the video cards that open it; override the ones needed.
 */
public abstract class IDPDrawListener {

    /** A refresh of the list finished. */
    public void onDPRefreshFinish() {
    }

    /** The page turned to another item. */
    public void onDPPageChange(int position) {
    }

    /** The page turned to another item; the map holds the item's group_id and extra. */
    public void onDPPageChange(int position, Map<String, Object> data) {
    }

    /** The list changed; the map holds the load type (1 refresh, 2 more) and the encoded list. */
    public void onDPListDataChange(Map<String, Object> data) {
    }

    /** The user tapped share; the map describes the item. */
    public void onDPClickShare(Map<String, Object> params) {
    }

    /** A report the user sent has finished. */
    public void onDPReportResult(boolean isSuccess) {
    }

    /** A report the user sent has finished; the map holds the report's details. */
    public void onDPReportResult(boolean isSuccess, Map<String, Object> params) {
    }

    /** A content request started. */
    public void onDPRequestStart(Map<String, Object> params) {
    }

    /** A content request succeeded; one map per item. */
    public void onDPRequestSuccess(List<Map<String, Object>> list) {
    }

    /** A content request failed; the map holds the req_id when the server answered. */
    public void onDPRequestFail(int code, String msg, Map<String, Object> params) {
    }

    /** The content was shown to the user. */
    public void onDPClientShow(Map<String, Object> params) {
    }

    /** The user clicked the content. */
    public void onDPClick(Map<String, Object> params) {
    }
}
