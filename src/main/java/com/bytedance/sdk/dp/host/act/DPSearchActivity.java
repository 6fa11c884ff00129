package com.bytedance.sdk.dp.host.act;

import android.content.Intent;
import android.net.Uri;

import com.bytedance.pangle.transform.ZeusTransformUtils;
import com.bytedance.sdk.dp.proguard.event.EventBuilder;
import com.bytedance.sdk.dp.proguard.url.UrlProvider;
import com.bytedance.sdk.dp.utils.InnerManager;

import java.util.Map;

/**
 * The search page opened from a search word under a news article: the browser page showing the
 * server's results for the word's text, each opening its article. The opening is logged with
 * where it came from (channel, page, item, kind of content, scene, component).
 */
public class DPSearchActivity extends DPBrowserActivity {

    /**
     * Opens the results of text (key is the word's key) and logs the search.
     */
    public static void start(String key, String category, String enterFrom, long groupId, String text,
                             String groupType, String scene, String categoryName, String sceneType,
                             String componentType, Map<String, Object> extra) {
        String url = Uri.parse(UrlProvider.newsSearchPageUrl()).buildUpon()
                .appendQueryParameter("keyword", text == null ? "" : text)
                .appendQueryParameter("key", key == null ? "" : key)
                .build().toString();
        EventBuilder.create(category, "search", scene, extra)
                .put("search_key", key)
                .put("words_content", text)
                .put("enter_from", enterFrom)
                .put("group_id", groupId)
                .put("group_type", groupType)
                .put("category_name", categoryName)
                .put("scene_type", sceneType)
                .put("component_type", componentType)
                .send();
        Intent intent = new Intent(InnerManager.getContext(), DPSearchActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("key_url", url);
        ZeusTransformUtils.startActivity(InnerManager.getContext(), intent, "com.byted.dpsdksp");
    }
}
