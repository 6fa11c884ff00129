package com.bytedance.sdk.dp;

import android.view.View;

import java.util.List;
import java.util.Map;

/**
 * Host callbacks of the news widgets, their detail pages and the live card; override the ones needed.
 */
public abstract class IDPNewsListener {

    /** A list request started. */
    public void onDPRequestStart(Map<String, Object> params) {
    }

    /** A list request succeeded; each entry is a map describing one item. */
    public void onDPRequestSuccess(List<Object> list) {
    }

    /** A list request failed; the map holds the req_id when the server answered. */
    public void onDPRequestFail(int code, String msg, Map<String, Object> params) {
    }

    /** A refresh of the list started. */
    public void onDPRefreshStart() {
    }

    /** A refresh of the list finished. */
    public void onDPRefreshFinish() {
    }

    /** The live card list was scrolled back to its top. */
    public void onDPLiveCardScrollTop(Map<String, Object> params) {
    }

    /** A detail page opened. */
    public void onDPNewsDetailEnter(Map<String, Object> params) {
    }

    /** The article of a detail page finished loading. */
    public void onDPNewsDetailLoad() {
    }

    /** The loading of a detail page is over; the map describes the article. */
    public void onDPNewsDetailLoadingOver(Map<String, Object> params) {
    }

    /** The article of a detail page scrolled. */
    public void onDPNewsDetailScrollChange(View view, int scrollY, int oldScrollY, int scrollState) {
    }

    /** A detail page was left. */
    public void onDPNewsDetailExit(Map<String, Object> params) {
    }

    /** A detail page was left for good (reported once per page). */
    public void onDPNewsDetailExitOnce(Map<String, Object> params) {
    }

    /** The user liked or unliked the item. */
    public void onDPNewsLike(Map<String, Object> params, IDPNativeData data) {
    }

    /** The user added or removed the item from favourites. */
    public void onDPNewsFavor(Map<String, Object> params, IDPNativeData data) {
    }

    /** Further event of the text detail page. */
    public void onDPNewsOtherA(Map<String, Object> params) {
    }

    /** Further event of the video detail page. */
    public void onDPNewsOtherB(Map<String, Object> params) {
    }

    /** Further event of the text detail page. */
    public void onDPNewsOtherD(Map<String, Object> params) {
    }

    /** The video detail page turned between portrait and landscape. */
    public void onDPNewsVideoDetailOrientation(Map<String, Object> params) {
    }

    /** A detail video started. */
    public void onDPVideoPlay(Map<String, Object> params) {
    }

    /** A detail video paused. */
    public void onDPVideoPause(Map<String, Object> params) {
    }

    /** A detail video went on after a pause. */
    public void onDPVideoContinue(Map<String, Object> params) {
    }

    /** A detail video played to the end. */
    public void onDPVideoCompletion(Map<String, Object> params) {
    }

    /** A detail video stopped before its end. */
    public void onDPVideoOver(Map<String, Object> params) {
    }
}
