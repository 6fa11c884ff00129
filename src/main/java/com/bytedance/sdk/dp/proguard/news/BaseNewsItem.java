package com.bytedance.sdk.dp.proguard.news;

import android.view.View;
import android.widget.ImageView;

import com.bytedance.sdk.dp.DPWidgetNewsParams;
import com.bytedance.sdk.dp.proguard.ad.AdConfig;
import com.bytedance.sdk.dp.proguard.model.FeedItem;
import com.bytedance.sdk.dp.proguard.model.ImageInfo;
import com.bytedance.sdk.dp.proguard.recycler.BaseItem;
import com.bytedance.sdk.dp.proguard.recycler.ItemViewFinder;
import com.bytedance.sdk.dp.proguard.res.R;
import com.bytedance.sdk.dp.utils.ScreenUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Base of the news list's rows. It keeps what the adapter gives every row (the channel it came
 * from, the widget params, the list's callback and ad slot, the corner style) and binds the parts
 * most rows share: title, source, comment count, publish time and images. After each bind the
 * list's callback gets the row's view and data, so the list can hook the row's dislike button.
 */
public abstract class BaseNewsItem<T> extends BaseItem<T> {

    protected final int roundCornerStyle;
    protected String from;
    protected DPWidgetNewsParams params;
    protected NewsFeedAdapter.ItemCallback callback;
    protected AdConfig adConfig;

    public BaseNewsItem(T data, int roundCornerStyle) {
        super(data);
        this.roundCornerStyle = roundCornerStyle;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public void setParams(DPWidgetNewsParams params) {
        this.params = params;
    }

    public void setCallback(NewsFeedAdapter.ItemCallback callback) {
        this.callback = callback;
    }

    public void setAdConfig(AdConfig adConfig) {
        this.adConfig = adConfig;
    }

    @Override
    public void onBind(ItemViewFinder h) {
        bindContent(h);
        if (callback != null) {
            callback.onItemBound(h.itemView, data);
        }
    }

    /** Binds the row's own views. */
    protected abstract void bindContent(ItemViewFinder h);

    /** Title, source, comment count and publish time of an item row. */
    protected void bindText(ItemViewFinder h, FeedItem feed) {
        h.setText(R.id.ttdp_news_item_title, feed.getTitle() == null ? "" : feed.getTitle());
        h.setText(R.id.ttdp_news_item_source, feed.getSource() == null ? "" : feed.getSource());
        h.setText(R.id.ttdp_news_item_comment, feed.getCommentCount() + "评论");
        h.setText(R.id.ttdp_news_item_time, formatTime(feed.getPublishTime(), System.currentTimeMillis() / 1000));
        h.setVisible(R.id.ttdp_news_item_stick, feed.isStick());
    }

    /** Loads the item's cover at index into the image view; a missing cover leaves it empty. */
    protected void bindImage(ItemViewFinder h, int viewId, FeedItem feed, int index) {
        ImageView view = h.findView(viewId);
        if (roundCornerStyle > 0) {
            ScreenUtils.setViewRadius(view, ScreenUtils.dp2px(4));
        }
        if (index < feed.getCoverList().size()) {
            ImageInfo image = feed.getCoverList().get(index);
            h.loadImage(viewId, image.getUrl(), 0, 0);
        } else {
            view.setImageDrawable(null);
        }
    }

    /** The item's video length as m:ss, on a row that shows one. */
    protected void bindDuration(ItemViewFinder h, FeedItem feed) {
        int seconds = (int) Math.round(feed.getVideoDuration());
        h.setText(R.id.ttdp_news_item_duration, String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60));
        h.setVisible(R.id.ttdp_news_item_duration, seconds > 0);
    }

    /**
     * How long ago a time was, for a row: 刚刚 under a minute, N分钟前 under an hour, N小时前 under
     * a day, else the date.
     */
    static String formatTime(long publishSeconds, long nowSeconds) {
        if (publishSeconds <= 0) {
            return "";
        }
        long ago = nowSeconds - publishSeconds;
        if (ago < 60) {
            return "刚刚";
        } else if (ago < 3600) {
            return (ago / 60) + "分钟前";
        } else if (ago < 86400) {
            return (ago / 3600) + "小时前";
        }
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(publishSeconds * 1000));
    }

    @Override
    public void onUnbind(ItemViewFinder h) {
        View dislike = h.findView(R.id.ttdp_news_item_dislike);
        if (dislike != null) {
            dislike.setOnClickListener(null);
        }
    }
}
