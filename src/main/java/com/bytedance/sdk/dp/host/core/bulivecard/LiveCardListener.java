package com.bytedance.sdk.dp.host.core.bulivecard;

import android.view.View;

import com.bytedance.sdk.dp.proguard.model.FeedItem;
import com.bytedance.sdk.dp.proguard.recycler.BaseItem;

/**
 * Told by a live card item that the user no longer wants it (e.g. picked an option of an ad's
 * menu). With an anchor view the page asks first; with a null view the item leaves the list at once.
 */
public interface LiveCardListener {

    void onLiveCardRefresh(View anchor, BaseItem item, FeedItem data);
}
