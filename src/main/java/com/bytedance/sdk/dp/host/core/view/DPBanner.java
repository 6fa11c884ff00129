/*
 * Shows the items as swipeable pages in a ViewPager that fills the banner, each page a
 * centre-cropped cover with its title on a dark strip along the bottom. setData copies the items
 * into a list that a fresh adapter reads whenever the pager builds a page. The page-change and
 * click callbacks read the listener field only when they fire, so a listener set later still hears
 * later page changes and clicks.
 */
package com.bytedance.sdk.dp.host.core.view;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bytedance.sdk.dp.proguard.image.ImageLoader;
import com.bytedance.sdk.dp.proguard.model.FeedItem;

import java.util.ArrayList;
import java.util.List;

/**
 * A banner: pages of content items swiped sideways, each its cover with its title over it. The
 * listener hears which page is on show and which one was tapped.
 */
public class DPBanner extends FrameLayout {

    /**
     * One page of a banner: the content item it shows.
     */
    public interface BannerData<T> {
        T getFeed();
    }

    /**
     * Hears the banner's pages.
     */
    public interface Listener {
        void onPageShow(int index);

        void onPageClick(int index, BannerData data);
    }

    private final ViewPager pager;
    /**
     * The banner's own copy of the caller's list. The adapter reads it live, so it changes only
     * inside setData, just before a new adapter replaces the old one.
     */
    private final List<BannerData> items = new ArrayList<>();
    private Listener listener;

    public DPBanner(Context context) {
        this(context, null);
    }

    public DPBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        pager = new ViewPager(context);
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (listener != null) {
                    listener.onPageShow(position);
                }
            }
        });
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Shows the items, starting on the page at index.
     */
    public void setData(List<BannerData> data, int index) {
        items.clear();
        if (data != null) {
            items.addAll(data);
        }
        // A new adapter on each call makes the pager drop the pages it had and build fresh ones
        // from items.
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return items.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, final int position) {
                // The page view is itself the object the pager keys on, hence the identity check
                // in isViewFromObject.
                View page = makePage(container.getContext(), items.get(position), position);
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        // Clamps index to a real page: with 3 items, 5 gives 2 and -1 gives 0. With no items, min
        // gives -1 and max lifts it to 0.
        int start = Math.max(0, Math.min(index, items.size() - 1));
        // If the page changes, the page-change listener from the constructor reports it. If it
        // does not, the pager reports nothing, so onPageShow is called below instead, and never
        // for an empty banner.
        boolean moved = pager.getCurrentItem() != start;
        pager.setCurrentItem(start, false);
        if (listener != null && !items.isEmpty() && !moved) {
            listener.onPageShow(start);
        }
    }

    private View makePage(Context context, final BannerData data, final int position) {
        FrameLayout page = new FrameLayout(context);
        ImageView cover = new ImageView(context);
        cover.setScaleType(ImageView.ScaleType.CENTER_CROP);
        page.addView(cover, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        TextView title = new TextView(context);
        title.setTextColor(Color.WHITE);
        // Semi-transparent black behind the white title. The padding values are pixels, not dp.
        title.setBackgroundColor(0x66000000);
        title.setPadding(24, 12, 24, 12);
        page.addView(title, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        // Only FeedItem content fills the page, and only its first cover is loaded. Other or null
        // data leaves a blank page that still reports clicks.
        Object feed = data == null ? null : data.getFeed();
        if (feed instanceof FeedItem) {
            FeedItem item = (FeedItem) feed;
            title.setText(item.getTitle());
            if (!item.getCoverList().isEmpty()) {
                ImageLoader.with(context).load(item.getCoverList().get(0).getUrl()).fit().centerCrop().into(cover);
            }
        }
        page.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onPageClick(position, data);
                }
            }
        });
        return page;
    }
}
