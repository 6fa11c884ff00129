package com.bytedance.sdk.dp.proguard.news;

import com.bytedance.sdk.dp.DPWidgetNewsParams;
import com.bytedance.sdk.dp.IDPWidgetFactory;
import com.bytedance.sdk.dp.host.act.DPNewsDetailActivity;
import com.bytedance.sdk.dp.host.core.bunewsdetail.DetailParams;
import com.bytedance.sdk.dp.proguard.helper.ApiParamsCodec;
import com.bytedance.sdk.dp.proguard.model.FeedItem;
import com.bytedance.sdk.dp.utils.LG;

import java.util.List;

/**
 * Opens content the host got through the content API ({@code enterByApi}): the API data is decoded
 * with {@link ApiParamsCodec}, and the detail page of its first item opens. The listener hears 0
 * when the page opens, -1 when the data does not decode (or has expired) or holds no item.
 */
public class ApiEnterManager {

    private static final ApiEnterManager INSTANCE = new ApiEnterManager();

    public static ApiEnterManager getInstance() {
        return INSTANCE;
    }

    private ApiEnterManager() {
    }

    public void enter(DPWidgetNewsParams params, String jsonParams, IDPWidgetFactory.IEnterListener listener) {
        List<FeedItem> items = ApiParamsCodec.getInstance().parseFeedList(jsonParams);
        if (items == null || items.isEmpty() || items.get(0) == null) {
            LG.e("ApiEnterManager", "api data holds no item");
            if (listener != null) {
                listener.onEnterResult(-1, "invalid api data");
            }
            return;
        }
        FeedItem feed = items.get(0);
        DPNewsDetailActivity.start(DetailParams.obtain()
                .setRelated(false, 0L)
                .setCategory(feed.getCategory())
                .setFeed(feed)
                .setWidgetParams(params));
        if (listener != null) {
            listener.onEnterResult(0, "success");
        }
    }
}
