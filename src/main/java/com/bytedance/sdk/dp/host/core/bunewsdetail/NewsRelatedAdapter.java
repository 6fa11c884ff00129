package com.bytedance.sdk.dp.host.core.bunewsdetail;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bytedance.sdk.dp.host.act.DPNewsDetailActivity;
import com.bytedance.sdk.dp.proguard.ad.AdConfig;
import com.bytedance.sdk.dp.proguard.ad.AdManager;
import com.bytedance.sdk.dp.proguard.ad.AdModel;
import com.bytedance.sdk.dp.proguard.image.ImageLoader;
import com.bytedance.sdk.dp.proguard.model.FeedItem;
import com.bytedance.sdk.dp.proguard.model.ImageInfo;
import com.bytedance.sdk.dp.proguard.res.R;
import com.bytedance.sdk.dp.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * The related list of a news detail page. News items show their title, source and comment count
 * (and first cover); a tap opens the item's own detail page as a related read of this one and
 * lets the page go. An {@link AdConfig} in the data stands for an ad row, which shows the next ad
 * of that slot and asks the page to remove the row when the slot has none. A maximum (set with
 * {@link #setMaxShow}, -1 for none) caps the rows shown.
 */
public class NewsRelatedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_NEWS = 1;
    private static final int TYPE_AD = 2;

    /**
     * What the list needs from its page.
     */
    public interface OnRelatedItemClickListener {

        /** The slot of the list's ad rows. */
        AdConfig getAdRequest();

        DetailParams getParams();

        /** The group id the reading started on, carried to the next page. */
        long getSourceGroupId();

        /** The row at the position has nothing to show and should go. */
        void onItemRemove(View view, int position);

        /** The group id of the page's item. */
        long getFeedGroupId();

        /** A related item was opened; the page leaves. */
        void onJump();
    }

    private final Context context;
    private final List<Object> data = new ArrayList<>();
    private final Map<Object, AdModel> ads = new IdentityHashMap<>();
    private OnRelatedItemClickListener listener;
    private int maxShow = -1;

    public NewsRelatedAdapter(Context context) {
        this.context = context;
    }

    public void setListener(OnRelatedItemClickListener listener) {
        this.listener = listener;
    }

    /** At most this many rows show; -1 (or 0) shows all. */
    public void setMaxShow(int maxShow) {
        this.maxShow = maxShow;
        notifyDataSetChanged();
    }

    public void clearData() {
        for (AdModel ad : ads.values()) {
            ad.destroy();
        }
        ads.clear();
        data.clear();
        notifyDataSetChanged();
    }

    /** Adds the news items and ad markers of the list; other objects are left out. */
    public void addData(List list) {
        if (list == null) {
            return;
        }
        for (Object item : list) {
            if (item instanceof FeedItem || item instanceof AdConfig) {
                data.add(item);
            }
        }
        notifyDataSetChanged();
    }

    public boolean hasData() {
        return !data.isEmpty();
    }

    /** Whether the cap hides some rows. */
    public boolean hasMore() {
        return maxShow > 0 && data.size() > maxShow;
    }

    public void refreshItem(int position) {
        if (position >= 0 && position < getItemCount()) {
            notifyItemChanged(position);
        }
    }

    public void removeItem(int position) {
        if (position >= 0 && position < data.size()) {
            AdModel ad = ads.remove(data.remove(position));
            if (ad != null) {
                ad.destroy();
            }
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        return maxShow > 0 ? Math.min(maxShow, data.size()) : data.size();
    }

    @Override
    public int getItemViewType(int position) {
        return data.get(position) instanceof AdConfig ? TYPE_AD : TYPE_NEWS;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        if (viewType == TYPE_AD) {
            return new AdHolder(inflater.inflate(R.layout.ttdp_item_news_related_ad, parent, false));
        }
        return new NewsHolder(inflater.inflate(R.layout.ttdp_item_news_related, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Object item = data.get(position);
        if (holder instanceof AdHolder) {
            bindAd((AdHolder) holder, item);
        } else {
            bindNews((NewsHolder) holder, (FeedItem) item);
        }
    }

    private void bindNews(NewsHolder holder, final FeedItem feed) {
        holder.title.setText(feed.getTitle());
        String source = feed.getSource() == null ? "" : feed.getSource();
        holder.source.setText(feed.getCommentCount() > 0
                ? source + "  " + context.getString(R.string.ttdp_news_related_comments, feed.getCommentCount()) : source);
        ImageInfo cover = feed.getCoverList().isEmpty() ? null : feed.getCoverList().get(0);
        if (cover != null && !TextUtils.isEmpty(cover.getUrl())) {
            holder.cover.setVisibility(View.VISIBLE);
            ImageLoader.with(context).load(cover.getUrl()).resize(ScreenUtils.dp2px(113), ScreenUtils.dp2px(75))
                    .centerCrop().into(holder.cover);
        } else {
            holder.cover.setVisibility(View.GONE);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                open(feed);
            }
        });
    }

    private void open(FeedItem feed) {
        if (listener == null) {
            return;
        }
        DetailParams current = listener.getParams();
        DPNewsDetailActivity.start(DetailParams.obtain()
                .setRelated(true, listener.getFeedGroupId())
                .setCategory(current == null ? feed.getCategory() : current.mCategory)
                .setFeed(feed)
                .setRootGroupId(listener.getSourceGroupId())
                .setExtra(current == null ? null : current.mExtra)
                .setWidgetParams(current == null ? null : current.mWidgetParams));
        listener.onJump();
    }

    private void bindAd(final AdHolder holder, Object marker) {
        AdModel ad = ads.get(marker);
        if (ad == null && listener != null) {
            ad = AdManager.getInstance().getAd(listener.getAdRequest());
            if (ad != null) {
                ads.put(marker, ad);
            }
        }
        View view = ad == null ? null : ad.getAdView();
        holder.frame.removeAllViews();
        if (view == null) {
            holder.itemView.post(new Runnable() {
                @Override
                public void run() {
                    int position = holder.getAdapterPosition();
                    if (listener != null && position != RecyclerView.NO_POSITION) {
                        listener.onItemRemove(holder.itemView, position);
                    }
                }
            });
            return;
        }
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        holder.frame.addView(view);
    }

    private static class NewsHolder extends RecyclerView.ViewHolder {

        final TextView title;
        final TextView source;
        final ImageView cover;

        NewsHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.ttdp_news_related_title);
            source = itemView.findViewById(R.id.ttdp_news_related_source);
            cover = itemView.findViewById(R.id.ttdp_news_related_cover);
        }
    }

    private static class AdHolder extends RecyclerView.ViewHolder {

        final FrameLayout frame;

        AdHolder(View itemView) {
            super(itemView);
            frame = (FrameLayout) itemView;
        }
    }
}
