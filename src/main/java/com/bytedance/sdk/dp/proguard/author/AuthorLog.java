/*
 * Sends two analytics events for the author profile page through EventBuilder. An enter_page event
 * carries the profile page name and the enter type, plus item identifiers when an item is given. A
 * client_show event carries the item's identifiers, how long it stayed on screen and its play
 * duration.
 */
package com.bytedance.sdk.dp.proguard.author;

import android.text.TextUtils;

import com.bytedance.pangle.transform.ZeusTransformUtils;
import com.bytedance.sdk.dp.proguard.event.EventBuilder;
import com.bytedance.sdk.dp.proguard.model.FeedItem;
import com.bytedance.sdk.dp.utils.LG;

import java.util.Map;

public class AuthorLog {

	public static void logEnterPage(FeedItem item, int feedIndex, String enterType, String pageRef, String scene, Map<String, Object> extraParams) {

		EventBuilder builder = EventBuilder.create(scene, "enter_page", pageRef, (Map) ZeusTransformUtils.wrapperContextForParams(extraParams, Map.class, "com.byted.dpsdksp"))
				.put("page_name", "profile")
				.put("enter_type", enterType);
		// Without an item the event is still sent, just without the item identifiers.
		if (item != null) {
			builder.put("category_server", item.getCategoryServer())
					.put("group_id", item.getGroupId())
					.put("item_id", item.getItemId())
					.put("group_source", item.getGroupSource());
		}
		builder.send();
	}

	public static void logClientShow(String scene, FeedItem feedItem, long resideTime, long playDuration, String playOrigin, Map<String, Object> extraParams) {
		extraParams = (Map<String, Object>) ZeusTransformUtils.wrapperContextForParams(extraParams, Map.class, "com.byted.dpsdksp");
		// When the scene is empty, the item is null or its group id is -1, no event is sent and
		// only a debug line is logged.
		if (TextUtils.isEmpty(scene) || feedItem == null || feedItem.getGroupId() == -1) {
			LG.d("AuthorLog", "author client show category or groupId exception");
			return;
		}

		// playOrigin takes the place that logEnterPage fills with pageRef.
		EventBuilder builder = EventBuilder.create(scene, "client_show", playOrigin, extraParams);
		builder.put("category_name", "profile")
				.put("enter_from", "click_pgc")
				.put("scene_type", "block")
				.put("group_id", feedItem.getGroupId())
				.put("category_server", feedItem.getCategoryServer())
				.put("item_id", feedItem.getItemId())
				.put("group_source", feedItem.getGroupSource())
				.put("duration", resideTime)
				.put("max_duration", playDuration)
				.send();
		LG.d("author client show groupId = " + feedItem.getGroupId() + ", duration = " + resideTime + ", maxDuration = " + playDuration);

	}
}
