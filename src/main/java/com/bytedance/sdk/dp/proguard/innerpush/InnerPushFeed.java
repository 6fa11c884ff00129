/*
 * Wraps one feed item as an inner-push element. It exposes the item's title, author, comment count
 * and publish time, with empty or zero defaults when the item is missing. It builds the
 * InnerPushView lazily and hands the item out as native data. showInnerPush only has an effect
 * after getView has created the view.
 */
package com.bytedance.sdk.dp.proguard.innerpush;

import android.view.View;

import com.bytedance.sdk.dp.DPWidgetInnerPushParams;
import com.bytedance.sdk.dp.IDPNativeData;
import com.bytedance.sdk.dp.host.core.base.BaseElement;
import com.bytedance.sdk.dp.proguard.ad.AdManager;
import com.bytedance.sdk.dp.proguard.model.FeedItem;
import com.bytedance.sdk.dp.proguard.report.CardEventReporter;

import java.util.ArrayList;
import java.util.List;

class InnerPushFeed extends BaseElement {

    private FeedItem feed;
    private DPWidgetInnerPushParams params;
    private String source;

    private InnerPushView pushView;

    public InnerPushFeed(FeedItem feed, DPWidgetInnerPushParams params, String source) {
        this.feed = feed;
        this.params = params;
        this.source = source;
    }

    /**
     * Builds the view on the first call and returns that same instance afterwards.
     */
    public View getView() {
        if (pushView == null) {
            pushView = InnerPushView.create(params, feed, source);
        }
        return pushView;
    }

    @Override
    public String getTitle() {
        if (feed == null) {
            return "";
        }
        return feed.getTitle();
    }

    @Override
    public String getUserName() {
        if (feed == null || feed.getAuthor() == null) {
            return "";
        }
        return feed.getAuthor().getName();
    }

    @Override
    public int getCommentCount() {
        if (feed == null) {
            return 0;
        }
        return feed.getCommentCount();
    }

    @Override
    public long getPublishTime() {
        if (feed == null) {
            return 0;
        }
        // The stored publish time is multiplied by 1000, so 1600 becomes 1600000.
        return feed.getPublishTime() * 1000L;
    }

    @Override
    public List<IDPNativeData> getApiDatas() {
        // A new list on every call, holding one entry when the item is present and none otherwise.
        List<IDPNativeData> list = new ArrayList<>();
        if (feed != null) {
            list.add(new InnerPushNativeData(feed, source, params));
        }
        return list;
    }

    @Override
    public void destroy() {
        if (params != null) {
            // Ad resources are released using the parameters' hash code as the key.
            AdManager.getInstance().release(params.hashCode());
        }
    }

    @Override
    public void reportShow() {
        super.reportShow();
        CardEventReporter.reportShow("video_inner_push", params.mComponentPosition, params.mScene, feed, null);
    }

    @Override
    public void showInnerPush() {
        super.showInnerPush();
        if (pushView != null) {
            pushView.show();
        }
    }

}
