/*
 * Opens the news detail screen for a pushed article. It checks that the widget parameters and
 * their push group id are present, then builds DetailParams from the group id, the channel
 * category and the parameters, and starts DPNewsDetailActivity.
 */
package com.bytedance.sdk.dp.proguard.helper;

import android.text.TextUtils;

import com.bytedance.sdk.dp.DPWidgetNewsParams;
import com.bytedance.sdk.dp.host.act.DPNewsDetailActivity;
import com.bytedance.sdk.dp.host.core.bunewsdetail.DetailParams;
import com.bytedance.sdk.dp.proguard.model.FeedItem;
import com.bytedance.sdk.dp.utils.LG;

public class PushHelper {

    public static void jumpToNewsDetail(DPWidgetNewsParams newsParams) {
        if (newsParams == null) {
            LG.e("PushHelper", "push error1: DPWidgetNewsParams=null");
            return;
        }
        if (TextUtils.isEmpty(newsParams.mPushGroupId)) {
            LG.e("PushHelper", "push error2: group_id=null");
            return;
        }
        LG.e("PushHelper", "push news jump successful: " + newsParams.mPushGroupId);
        
        // No feed item is passed and related mode is off, so the group id is the only content
        // reference given to the detail screen.
        DetailParams builder = DetailParams.obtain()
                .setRelated(false, 0L)
                .setCategory(newsParams.mChannelCategory)
                .setFeed((FeedItem) null)
                .setGroupId(newsParams.mPushGroupId)
                .setWidgetParams(newsParams);
        
        DPNewsDetailActivity.start(builder);
    }
}
