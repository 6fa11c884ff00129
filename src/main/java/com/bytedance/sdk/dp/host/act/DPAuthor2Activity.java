/*
 * Opens an author page for a feed item or for author info. launch parks its arguments in static
 * fields and starts the activity in a new task. onCreate's initData then moves them into instance
 * fields and clears the statics, and showAuthorFragment puts the fragment built by
 * AuthorFragmentBuilder into the page's frame. launch must run before the instance is created. A
 * second launch before the first instance reads the values overwrites them, and a recreated
 * instance finds only nulls and finishes.
 */
package com.bytedance.sdk.dp.host.act;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;

import com.bytedance.pangle.transform.ZeusTransformUtils;
import com.bytedance.sdk.dp.proguard.author.AuthorFragmentBuilder;
import com.bytedance.sdk.dp.proguard.author.AuthorPageParams;
import com.bytedance.sdk.dp.proguard.model.AuthorInfo;
import com.bytedance.sdk.dp.proguard.model.FeedItem;
import com.bytedance.sdk.dp.proguard.res.R;
import com.bytedance.sdk.dp.utils.InnerManager;
import com.bytedance.sdk.dp.utils.LG;
import com.bytedance.sdk.dp.utils.StatusBarUtils;

import java.util.Map;

public class DPAuthor2Activity extends BaseActivity {

    private FeedItem author;
    private AuthorInfo authorInfo;
    private String authorId;
    private String tag;
    private String source;
    private AuthorPageParams listener;
    private Map<String, Object> extras;

    // Handed over from launch() to the new activity instance.
    private static FeedItem pendingAuthor;
    private static AuthorInfo pendingAuthorInfo;
    private static String pendingTag;
    private static String pendingSource;
    private static AuthorPageParams pendingListener;
    private static Map<String, Object> pendingExtras;

    public static void launch(FeedItem author, AuthorInfo authorInfo, String tag, String source,
                               AuthorPageParams listener, Map<String, Object> extras) {
        // The extras map is wrapped through ZeusTransformUtils before it is stored for the new
        // instance.
        Map<String, Object> extraMap = (Map<String, Object>) ZeusTransformUtils.wrapperContextForParams(extras, Map.class, "com.byted.dpsdksp");
        pendingAuthor = author;
        pendingAuthorInfo = authorInfo;
        pendingTag = tag;
        pendingSource = source;
        pendingListener = listener;
        pendingExtras = extraMap;

        // The start goes through InnerManager's context rather than an activity, so
        // FLAG_ACTIVITY_NEW_TASK is needed.
        Intent intent = new Intent(InnerManager.getContext(), DPAuthor2Activity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ZeusTransformUtils.startActivity(InnerManager.getContext(), intent, "com.byted.dpsdksp");
    }

    @Override
    public void setupWindow(Window window) {
        StatusBarUtils.setTranslucentStatus(this);
        StatusBarUtils.setLightStatusBarText(this);
        StatusBarUtils.setStatusBarColor(this, Color.TRANSPARENT);
    }

    @Override
    public Object getContentLayout() {
        return ZeusTransformUtils.mapRes(
                R.layout.ttdp_act_author2,
                "layout",
                "ttdp_act_author2");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The transition is set before super.onCreate: the new page slides in from the right while
        // the old page stays still.
        overridePendingTransition(ZeusTransformUtils.mapRes(
                R.anim.ttdp_anim_right_in,
                "anim",
                "ttdp_anim_right_in"), ZeusTransformUtils.mapRes(
                R.anim.ttdp_anim_no_anim,
                "anim",
                "ttdp_anim_no_anim"));
        super.onCreate(savedInstanceState);
        // Returning right after finish keeps showAuthorFragment from running without valid data.
        if (!initData()) {
            LG.d("DPAuthor2Activity", "initData error then call finish");
            finish();
            return;
        }
        showAuthorFragment();
    }

    /**
     * Copies the pending values, derives authorId, and reports whether the page can be shown. For
     * example, with author null and authorInfo whose user id is "42", authorId becomes "42" and
     * the method returns true; with both null it returns false.
     */
    private boolean initData() {
        author = pendingAuthor;
        authorInfo = pendingAuthorInfo;
        tag = pendingTag;
        source = pendingSource;
        listener = pendingListener;
        extras = pendingExtras;
        // The statics are cleared so they hold no references after the handoff and a later
        // creation cannot reuse stale arguments.
        pendingAuthor = null;
        pendingAuthorInfo = null;
        pendingTag = null;
        pendingSource = null;
        pendingListener = null;
        pendingExtras = null;

        if (author != null && author.getAuthor() != null) {
            authorId = author.getAuthor().getUserId();
            // An authorInfo passed in explicitly wins; the feed item's author fills in only when
            // none was given.
            if (authorInfo == null) {
                authorInfo = author.getAuthor();
            }
        } else if (authorInfo != null) {
            authorId = authorInfo.getUserId();
        }
        if (author == null && authorInfo == null) {
            return false;
        }
        // This also covers a feed item whose getAuthor() is null with no authorInfo: authorId
        // stays null and the page finishes.
        if (TextUtils.isEmpty(authorId)) {
            return false;
        }
        return true;
    }

    private void showAuthorFragment() {
        AuthorFragmentBuilder authorFragmentBuilder = new AuthorFragmentBuilder();
        authorFragmentBuilder.setData(author, authorInfo);
        authorFragmentBuilder.setParams(listener, tag, source, extras);
        // The fragment replaces whatever is in the ttdp_author2_frame container of the inflated
        // layout.
        replaceFragment(ZeusTransformUtils.mapRes(
                R.id.ttdp_author2_frame,
                "id",
                "ttdp_author2_frame"), authorFragmentBuilder.getFragment());
    }

}
