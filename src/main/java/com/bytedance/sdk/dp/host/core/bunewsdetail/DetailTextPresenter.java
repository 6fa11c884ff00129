package com.bytedance.sdk.dp.host.core.bunewsdetail;

import com.bytedance.sdk.dp.host.core.base.BasePresenter;
import com.bytedance.sdk.dp.proguard.ad.AdConfig;
import com.bytedance.sdk.dp.proguard.api.Callback;
import com.bytedance.sdk.dp.proguard.detail.NewsDetailApi;
import com.bytedance.sdk.dp.proguard.model.FeedItem;
import com.bytedance.sdk.dp.utils.LG;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads what a news detail page shows below its content: the related items (with one ad row
 * after the second item when the page has a related ad slot) and, for an article, its search
 * words. {@link #prepare()} asks the server early; {@link #start()} (which prepares when that has
 * not happened) lets the results through to the page, at once for those already in.
 */
public class DetailTextPresenter extends BasePresenter<DetailTextContract.IView> {

    private static final String TAG = "DetailTextPresenter";
    /** The ad row goes after this many related items (or last, when there are fewer). */
    private static final int AD_POSITION = 2;

    private DetailParams params;
    private AdConfig relatedAdConfig;
    private boolean prepared;
    private boolean started;
    private List<Object> related;
    private List<SearchWord> searchWords;

    public void setDetailParams(DetailParams params) {
        this.params = params;
    }

    public void setRelatedAdRequest(AdConfig config) {
        this.relatedAdConfig = config;
    }

    /** Asks for the related items and, for an article, its search words; once. */
    public void prepare() {
        if (prepared || params == null) {
            return;
        }
        prepared = true;
        final long groupId = params.getItemGroupId();
        NewsDetailApi.getInstance().requestRelated(groupId, params.mCategory, 0, new Callback<List<FeedItem>>() {
            @Override
            public void onSuccess(List<FeedItem> items) {
                related = withAd(items);
                deliver();
            }

            @Override
            public void onError(int code, String errorMsg, List<FeedItem> items) {
                LG.e(TAG, "related of " + groupId + " not loaded: " + code + " " + errorMsg);
            }
        });
        if (params.mNewsItem != null && params.mNewsItem.isArticle()) {
            NewsDetailApi.getInstance().requestSearchWords(groupId, new Callback<List<SearchWord>>() {
                @Override
                public void onSuccess(List<SearchWord> words) {
                    searchWords = words;
                    deliver();
                }

                @Override
                public void onError(int code, String errorMsg, List<SearchWord> words) {
                    LG.e(TAG, "search words of " + groupId + " not loaded: " + code + " " + errorMsg);
                }
            });
        }
    }

    @Override
    public void start() {
        started = true;
        if (!prepared) {
            prepare();
        }
        deliver();
    }

    private List<Object> withAd(List<FeedItem> items) {
        List<Object> list = new ArrayList<Object>(items == null ? new ArrayList<FeedItem>() : items);
        if (relatedAdConfig != null && relatedAdConfig.getCodeId() != null && !list.isEmpty()) {
            list.add(Math.min(AD_POSITION, list.size()), relatedAdConfig);
        }
        return list;
    }

    private void deliver() {
        if (!started || view == null) {
            return;
        }
        if (related != null) {
            List<Object> list = related;
            related = null;
            view.onRelatedLoaded(list);
        }
        if (searchWords != null) {
            List<SearchWord> words = searchWords;
            searchWords = null;
            view.onSearchWordsLoaded(words);
        }
    }
}
