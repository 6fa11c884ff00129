/*
 * Draws a sideways-scrolling row of text tabs bound to a ViewPager and keeps it in step with the
 * pager. setViewPager moves the page listener and the adapter observer onto the new pager.
 * notifyDataSetChanged then builds one TextView per adapter page and calls select. Swipe progress
 * from the page listener lands in scrollingIndex and scrollingOffset, which onDraw reads to place
 * the indicator. Page selection goes through select, which recolours the tabs and scrolls the
 * strip. Most style setters redraw, re-run select or rebuild the tabs, depending on where the
 * setting is applied.
 */
package com.bytedance.sdk.dp.host.core.view.tab;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The tab strip over a {@link ViewPager}: one text tab per page, titled from the pager's adapter
 * ({@link TabFragmentPagerAdapter}'s tabs, else the page titles), rebuilt when the adapter's data
 * changes. Tapping a tab selects its page; the selected tab takes the selected colour and an
 * indicator bar under it follows the swipe (or jumps, with the animation off). The strip scrolls
 * sideways to keep the selected tab in view; with at most {@link #setThreShold(int)} tabs they
 * share the width equally instead.
 */
public class NewsPagerSlidingTab extends HorizontalScrollView {

    /**
     * A tab: its id and the title shown. A title set later shows at once.
     */
    public static class Tab {
        private final String id;
        private String title;
        /**
         * Set by notifyDataSetChanged when it builds this tab's TextView, so setTitle can update
         * the visible text; null until then, and after a rebuild it points at the newest TextView.
         */
        private TextView view;

        public Tab(String id, String title) {
            this.id = id;
            this.title = title;
        }

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
            if (view != null) {
                view.setText(title);
            }
        }
    }

    /**
     * Holds the tab TextViews in adapter order, so a child's index equals its page position;
     * select, onDraw and the click listeners all rely on that.
     */
    private final LinearLayout container;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private ViewPager pager;
    private ViewPager.OnPageChangeListener pageListener;
    /**
     * Position last passed to select; the colour setters re-run select with it.
     */
    private int selected;
    /**
     * Left page of the current swipe and how far, from 0 to 1, it has moved towards the next page,
     * as onPageScrolled reports; select resets them to the selected page with offset 0.
     */
    private int scrollingIndex;
    private float scrollingOffset;
    private int textSize;
    private int colorNormal = Color.GRAY;
    private int colorSelected = Color.BLACK;
    private boolean roundCorner;
    private boolean indicatorAnim = true;
    private boolean scrollEnabled = true;
    /**
     * Starts at 0, so tabs share the width only after setThreShold sets a positive value.
     */
    private int threshold;
    private int dividerColor = Color.TRANSPARENT;
    private int indicatorColor = Color.RED;
    private int indicatorHeight;
    private float indicatorWidth;
    /**
     * Registered on the pager's adapter by setViewPager, so the adapter's own notifyDataSetChanged
     * rebuilds the tabs.
     */
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            notifyDataSetChanged();
        }
    };

    public NewsPagerSlidingTab(Context context) {
        this(context, null);
    }

    public NewsPagerSlidingTab(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Lets the tab row stretch to the strip's width, which the weighted tabs need to fill it
        // when there are few.
        setFillViewport(true);
        setHorizontalScrollBarEnabled(false);
        // A ViewGroup skips onDraw by default; without this the indicator and divider would never
        // be drawn.
        setWillNotDraw(false);
        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.HORIZONTAL);
        container.setGravity(Gravity.CENTER_VERTICAL);
        addView(container, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        // Kept in px because the TextViews apply it with COMPLEX_UNIT_PX.
        textSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, getResources().getDisplayMetrics());
        indicatorHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());
    }

    public void setViewPager(ViewPager viewPager) {
        // Unhooks the old pager and its adapter first, so they stop driving this strip once it
        // follows the new pager.
        if (pager != null && pageListener != null) {
            pager.removeOnPageChangeListener(pageListener);
        }
        if (pager != null && pager.getAdapter() != null) {
            pager.getAdapter().unregisterDataSetObserver(observer);
        }
        pager = viewPager;
        // viewPager must be non-null, since addOnPageChangeListener is called on it below.
        pageListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                scrollingIndex = position;
                scrollingOffset = positionOffset;
                invalidate();
            }

            @Override
            public void onPageSelected(int position) {
                select(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        };
        pager.addOnPageChangeListener(pageListener);
        // Only the adapter the pager holds now is observed.
        if (pager.getAdapter() != null) {
            pager.getAdapter().registerDataSetObserver(observer);
        }
        notifyDataSetChanged();
    }

    /**
     * Rebuilds the tabs from the pager's adapter.
     */
    public void notifyDataSetChanged() {
        // Old TextViews are dropped; tabs from a TabFragmentPagerAdapter get their view reassigned
        // below.
        container.removeAllViews();
        PagerAdapter adapter = pager == null ? null : pager.getAdapter();
        int count = adapter == null ? 0 : adapter.getCount();
        // Example with threshold 4: 3 pages give each tab width 0 and weight 1, so each takes a
        // third; 5 pages keep wrap-content tabs and the strip scrolls.
        boolean share = count > 0 && count <= threshold;
        for (int i = 0; i < count; i++) {
            TextView view = new TextView(getContext());
            // Other adapters, or a null tab, fall back to the page title, and a null title shows
            // as empty text.
            Tab tab = adapter instanceof TabFragmentPagerAdapter ? ((TabFragmentPagerAdapter) adapter).getTab(i) : null;
            if (tab != null) {
                tab.view = view;
                view.setText(tab.getTitle());
            } else {
                CharSequence title = adapter.getPageTitle(i);
                view.setText(title == null ? "" : title);
            }
            view.setGravity(Gravity.CENTER);
            view.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            // 12 dp of padding on each side, converted to px for each tab.
            int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
            view.setPadding(padding, 0, padding, 0);
            final int index = i;
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (pager != null) {
                        // Swipes smoothly only when the indicator animation is on; a page change
                        // reaches select through onPageSelected.
                        pager.setCurrentItem(index, indicatorAnim);
                    }
                }
            });
            LinearLayout.LayoutParams lp = share
                    ? new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1)
                    : new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
            container.addView(view, lp);
        }
        // Runs even with no tabs, so the state resets to the pager's current page.
        select(pager == null ? 0 : pager.getCurrentItem());
    }

    private void select(int position) {
        selected = position;
        scrollingIndex = position;
        scrollingOffset = 0;
        for (int i = 0; i < container.getChildCount(); i++) {
            ((TextView) container.getChildAt(i)).setTextColor(i == position ? colorSelected : colorNormal);
        }
        // getChildAt gives null for an out-of-range position, and then nothing scrolls.
        View tab = container.getChildAt(position);
        if (tab != null && scrollEnabled) {
            // Centres the tab in the strip. Example: a tab at left 600 and width 200 in a strip
            // 1000 wide scrolls to 600 - 800/2 = 200. Tabs near the start clamp to 0.
            smoothScrollTo(Math.max(0, tab.getLeft() - (getWidth() - tab.getWidth()) / 2), 0);
        }
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // With scrolling off the strip takes no touches itself, and intercepts none, so taps still
        // reach the tabs.
        return scrollEnabled && super.onTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return scrollEnabled && super.onInterceptTouchEvent(ev);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = getHeight();
        // Spans the full row width, which is wider than the view when the strip scrolls.
        if (dividerColor != Color.TRANSPARENT) {
            paint.setColor(dividerColor);
            canvas.drawRect(0, height - 1, container.getWidth(), height, paint);
        }
        // With the animation off the indicator ignores the swipe and stays under the selected tab.
        View current = container.getChildAt(indicatorAnim ? scrollingIndex : selected);
        if (current == null) {
            return;
        }
        float left = current.getLeft();
        float right = current.getRight();
        View next = container.getChildAt(scrollingIndex + 1);
        // Interpolates towards the next tab. Example: the current tab spans 0–100, the next
        // 100–250, offset 0.5; the bar spans 50–175.
        if (indicatorAnim && next != null && scrollingOffset > 0) {
            left += (next.getLeft() - left) * scrollingOffset;
            right += (next.getRight() - right) * scrollingOffset;
        }
        // A fixed width overrides the interpolated span but keeps its centre.
        if (indicatorWidth > 0) {
            float center = (left + right) / 2;
            left = center - indicatorWidth / 2;
            right = center + indicatorWidth / 2;
        }
        paint.setColor(indicatorColor);
        rect.set(left, height - indicatorHeight, right, height);
        // A radius of half the height makes the ends semicircular.
        float radius = roundCorner ? indicatorHeight / 2f : 0;
        canvas.drawRoundRect(rect, radius, radius, paint);
    }

    /** Tab text size, in px. */
    public void setTextSize(int textSize) {
        this.textSize = textSize;
        // Every TextView received the size when it was built, so the row is rebuilt.
        notifyDataSetChanged();
    }

    public void setTabTextColorNormal(int color) {
        this.colorNormal = color;
        // Also scrolls the strip back to the selected tab.
        select(selected);
    }

    public void setTabTextColorSelected(int color) {
        this.colorSelected = color;
        select(selected);
    }

    /** Rounds the ends of the indicator bar. */
    public void setRoundCornor(boolean roundCorner) {
        this.roundCorner = roundCorner;
        invalidate();
    }

    /** With false the indicator jumps to the selected tab instead of following the swipe. */
    public void setEnableIndicatorAnim(boolean enable) {
        this.indicatorAnim = enable;
        invalidate();
    }

    /** With false the strip neither scrolls by touch nor to the selected tab. */
    public void setEnableScroll(boolean enable) {
        // Nothing is redrawn; the flag applies to the next touch or select.
        this.scrollEnabled = enable;
    }

    /** Up to this many tabs share the strip's width equally. */
    public void setThreShold(int threshold) {
        this.threshold = threshold;
        // Rebuilt so each tab gets the shared or wrap-content layout again.
        notifyDataSetChanged();
    }

    /** Colour of a 1 px line under the strip; transparent draws none. */
    public void setBottomDividerColor(int color) {
        this.dividerColor = color;
        invalidate();
    }

    public void setTabContainerGravity(int gravity) {
        // Kept across rebuilds because the same container is reused.
        container.setGravity(gravity);
    }

    public void setIndicatorColor(int color) {
        this.indicatorColor = color;
        invalidate();
    }

    /** Indicator bar height, in px. */
    public void setIndicatorHeight(int height) {
        this.indicatorHeight = height;
        invalidate();
    }

    /** A fixed indicator width in px, centred under the tab; 0 spans the tab. */
    public void setIndicatorWidth(float width) {
        this.indicatorWidth = width;
        invalidate();
    }
}
