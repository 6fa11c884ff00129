/*
 * Turns each object in the news list into a row item and can mark feeds as disliked or blocked by
 * group id. The factory checks the object's type and, for feeds, ad, video and article flags plus
 * image mode and video presence. It then gives every BaseNewsItem the shared source, params,
 * callback and ad config.
 */
package com.bytedance.sdk.dp.proguard.news;

import android.content.Context;
import android.view.View;

import com.bytedance.sdk.dp.DPWidgetNewsParams;
import com.bytedance.sdk.dp.proguard.ad.AdConfig;
import com.bytedance.sdk.dp.proguard.adapter2.MultiTypeAdapter;
import com.bytedance.sdk.dp.proguard.recycler.BaseItem;
import com.bytedance.sdk.dp.proguard.recycler.ItemFactory;
import com.bytedance.sdk.dp.proguard.model.FeedCardItem;
import com.bytedance.sdk.dp.proguard.model.FeedItem;
import com.bytedance.sdk.dp.proguard.model.FeedTipItem;

public class NewsFeedAdapter extends MultiTypeAdapter {
    public NewsFeedAdapter(Context context, final ItemCallback cb, final AdConfig adSlot,
            final DPWidgetNewsParams params, final String from) {
        // Returns null for any object it does not match, for example a FeedItem that is not an ad,
        // a video or an article.
        super(new ItemFactory() {
            @Override
            public BaseItem<?> create(Object o) {
                if (o instanceof FeedTipItem) {
                    // Tip rows are returned at once and skip the BaseNewsItem setup below.
                    return new NewsTipItem((FeedTipItem) o);
                }
                BaseItem<?> ret = null;
                if (o instanceof FeedItem) {
                    FeedItem feed = (FeedItem) o;
                    // The order of checks matters: isAd is tested first, so a feed that is both an
                    // ad and a video becomes an ad row.
                    if (feed.isAd()) {
                        ret = new NewsAdItem(feed, params.mRoundCornerStyle);
                    } else if (feed.isVideo()) {
                        ret = new NewsVideoItem(feed, params.mRoundCornerStyle);
                    } else if (feed.isArticle()) {
                        if (feed.hasVideo()) {
                            // In this video-article branch, image mode 1 gives a small row and 3 a
                            // large row; any other mode, including 2, falls back to a text row.
                            if (feed.getImageMode() == 1) {
                                ret = new NewsVideoArticleSmallItem(feed, params.mRoundCornerStyle);
                            } else if (feed.getImageMode() == 3) {
                                ret = new NewsVideoArticleLargeItem(feed, params.mRoundCornerStyle);
                            } else {
                                ret = new NewsTextItem(feed, params.mRoundCornerStyle);
                            }
                        } else {
                            // Without video, mode 2 gives the three-image row; modes other than 1,
                            // 2 or 3 give a text row.
                            if (feed.getImageMode() == 1) {
                                ret = new NewsSmallImageItem(feed, params.mRoundCornerStyle);
                            } else if (feed.getImageMode() == 3) {
                                ret = new NewsLargeImageItem(feed, params.mRoundCornerStyle);
                            } else if (feed.getImageMode() == 2) {
                                ret = new NewsThreeImageItem(feed, params.mRoundCornerStyle);
                            } else {
                                ret = new NewsTextItem(feed, params.mRoundCornerStyle);
                            }
                        }
                    }
                } else if (o instanceof FeedCardItem) {
                    ret = new NewsCardItem((FeedCardItem) o, params.mRoundCornerStyle);
                } else if (o instanceof BannerState) {
                    ret = new NewsBannerItem((BannerState) o);
                }

                // A null result fails the instanceof test and is returned unchanged.
                if (ret instanceof BaseNewsItem) {
                    ((BaseNewsItem) ret).setFrom(from);
                    ((BaseNewsItem) ret).setParams(params);
                    ((BaseNewsItem) ret).setCallback(cb);
                    ((BaseNewsItem) ret).setAdConfig(adSlot);
                }
                return ret;
            }

        });
    }

    /**
     * Ids of zero or less are ignored. Only the first feed with that group id is changed, and the
     * flag is set only on the model: this method does not notify the adapter, so rows show it when
     * they are rebound.
     */
    public void applyDislike(long id, boolean dislike) {
        if (id > 0 && getItems() != null) {
            FeedItem feed = findFeedById(id);
            if (feed != null) {
                feed.setDisliked(dislike);
            }
        }
    }

    public void applyBlock(long id, boolean block) {
        if (id > 0 && getItems() != null) {
            FeedItem feed = findFeedById(id);
            if (feed != null) {
                feed.setBlocked(block);
            }
        }
    }

    /**
     * A linear scan over the items that skips anything that is not a FeedItem; the first match
     * wins.
     */
    private FeedItem findFeedById(long id) {
        if (getItems() != null) {
            for (Object item: getItems()) {
                if (item instanceof FeedItem) {
                    FeedItem feed = (FeedItem) item;
                    if (feed.getGroupId() == id) {
                        return feed;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Passed to every BaseNewsItem through setCallback.
     */
    public interface ItemCallback {
        void onItemBound(View itemView, Object feedItem);

        boolean hasItems();
    }
}
