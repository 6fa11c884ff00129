package com.bytedance.sdk.dp.proguard.author;

import android.support.v4.app.Fragment;

import com.bytedance.sdk.dp.proguard.model.AuthorInfo;
import com.bytedance.sdk.dp.proguard.model.FeedItem;

import java.util.Map;

/**
 * Builds the author page for an author (and the item the page was opened from, if any): the
 * page's options, the event category it reports under (tag), the host's scene (source) and the
 * host's extra event params.
 */
public class AuthorFragmentBuilder {

    private FeedItem item;
    private AuthorInfo authorInfo;
    private AuthorPageParams params;
    private String tag;
    private String source;
    private Map<String, Object> extras;

    /**
     * The author shown is authorInfo, else the item's author.
     */
    public AuthorFragmentBuilder setData(FeedItem item, AuthorInfo authorInfo) {
        this.item = item;
        this.authorInfo = authorInfo != null ? authorInfo : (item != null ? item.getAuthor() : null);
        return this;
    }

    public AuthorFragmentBuilder setParams(AuthorPageParams params, String tag, String source,
                                           Map<String, Object> extras) {
        this.params = params;
        this.tag = tag;
        this.source = source;
        this.extras = extras;
        return this;
    }

    /**
     * The page as a support fragment; the author must have been set.
     */
    public Fragment getFragment() {
        AuthorFragment fragment = new AuthorFragment();
        fragment.setAuthor(item, authorInfo);
        fragment.setParams(params, tag, source, extras);
        return fragment.getFragment();
    }
}
