/*
 * Flips between pages that it builds lazily from a PageFlipListener, sliding them horizontally.
 * setPageAdapter resets the flipper and its per-page arrays, then showPage asks getPageView for
 * the requested page. On first use getPageView creates, measures and appends a child, and records
 * which child position holds each page index. showPage then hides the other children and installs
 * 250 ms slide animations in the direction of travel. It reports onPageSelected at once and
 * setCurrentPage when the incoming animation ends. No page can be shown before setPageAdapter has
 * run.
 */
package com.bytedance.sdk.dp.host.core.view.dislike;

import android.content.Context;
import android.support.v4.view.animation.PathInterpolatorCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ViewFlipper;

import com.bytedance.pangle.transform.ZeusTransformUtils;

public class DPPageFlipper extends ViewFlipper implements DislikeHost {
    DislikeHost.PageFlipListener pageListener;
    int pageCount;
    private boolean initialized;
    /**
     * Maps a page index to its child position, -1 until the page has been added. Pages are
     * appended in the order they are first requested, so page 3 may sit at child 0.
     */
    private int[] childIndexes;
    /**
     * Measured sizes recorded when each page is created; entries for pages not yet created stay 0.
     */
    private int[] pageWidths;
    private int[] pageHeights;

    public DPPageFlipper(Context context, AttributeSet attrs) {
        super((Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class, "com.byted.dpsdksp"), (AttributeSet) ZeusTransformUtils.wrapperContextForParams(attrs, AttributeSet.class, "com.byted.dpsdksp"));
    }

    @Override
    public void setDisplayedChild(int whichChild) {
        super.setDisplayedChild(whichChild);
    }

    @Override
    public int getPageHeight(int index) {
        // Gives the height recorded at creation, or 0 for a page not yet built.
        return pageHeights[index];
    }

    @Override
    public void setPageAdapter(int pages, DislikeHost.PageFlipListener pageListener, boolean cacheAllPage) {
        // The parameter is reassigned after wrapping, so the field set below holds the wrapped
        // listener.
        pageListener = (DislikeHost.PageFlipListener) ZeusTransformUtils.wrapperContextForParams(pageListener, DislikeHost.PageFlipListener.class, "com.byted.dpsdksp");
        removeAllViews();
        setMeasureAllChildren(false);
        this.initialized = true;
        this.pageListener = pageListener;
        // pageCount is clamped to 1..32 and limits only how many pages createAllPages builds. The
        // arrays are sized from pages itself, so getPageView accepts indexes up to pages - 1.
        this.pageCount = Math.min(32, java.lang.Math.max(1, pages));
        this.childIndexes = new int[pages];
        this.pageWidths = new int[pages];
        this.pageHeights = new int[pages];
        for (int x = 0; x < this.childIndexes.length; x++) {
            this.childIndexes[x] = -1;
        }
        // Both branches show page 0. With cacheAllPage every page is created and measured first;
        // otherwise pages are built on demand.
        if (cacheAllPage) {
            createAllPages();
            showPage(0);
        } else {
            showPage(0);
        }
    }

    public void showPage(int index) {
        if (getPageView(index) != null) {
            // The child position is wrapped into range: past the end becomes 0 and negative
            // becomes the last child. Example: with 3 children, 3 becomes 0 and -1 becomes 2.
            final int childIndex = this.childIndexes[index];
            int count = getChildCount();
            int showIndex = childIndex;
            if (showIndex >= getChildCount()) {
                showIndex = 0;
            } else if (showIndex < 0) {
                showIndex = getChildCount() - 1;
            }
            int visibleIndex = getDisplayedChild();
            // A request for the child already displayed does nothing, so it sends no callbacks.
            if (showIndex != visibleIndex) {
                // The target child is made visible and the others are set GONE, except the
                // currently displayed one. That one stays visible so its out-animation can play.
                for (int i = 0; i < count; i++) {
                    View child = getChildAt(i);
                    if (i == showIndex && child != null) {
                        child.setVisibility(View.VISIBLE);
                    } else if (child != null && i != visibleIndex) {
                        child.setVisibility(View.GONE);
                    }
                }

                Animation.AnimationListener animationListener;
                // Direction comes from child positions, not page indexes: a larger position slides
                // the new page in from the right and the old one out to the left.
                if (showIndex > visibleIndex) {
                    //next
                    int width = getMeasuredWidth();
                    TranslateAnimation inAnim = new TranslateAnimation(width, 0, 0, 0);
                    TranslateAnimation outAnim = new TranslateAnimation(0, -width, 0, 0);
                    inAnim.setInterpolator(PathInterpolatorCompat.create(0.14f, 1, 0.34f, 1));
                    outAnim.setInterpolator(PathInterpolatorCompat.create(0.14f, 1, 0.34f, 1));
                    inAnim.setDuration(250);
                    outAnim.setDuration(250);
                    setInAnimation(inAnim);
                    setOutAnimation(outAnim);

                    // Captured as final so the listener can report which page finished animating.
                    final int pageIndex = index;

                    animationListener = new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            if (pageListener != null) {
                                pageListener.setCurrentPage(pageIndex);
                            }
                        }
                    };
                    // Only the incoming animation carries the listener, so setCurrentPage fires
                    // once per flip.
                    inAnim.setAnimationListener(animationListener);
                    if (this.pageListener != null) {
                        // onPageSelected is reported before the flip starts, and setCurrentPage
                        // only after the animation ends.
                        this.pageListener.onPageSelected(pageIndex);
                    }

                    setDisplayedChild(showIndex);
                } else if (showIndex < visibleIndex) {
                    //prev
                    int width = getMeasuredWidth();
                    // Mirrors the forward branch: the new page enters from the left and the old
                    // one leaves to the right.
                    TranslateAnimation inAnim = new TranslateAnimation(-width, 0, 0, 0);
                    TranslateAnimation outAnim = new TranslateAnimation(0, width, 0, 0);
                    inAnim.setInterpolator(PathInterpolatorCompat.create(0.14f, 1, 0.34f, 1));
                    outAnim.setInterpolator(PathInterpolatorCompat.create(0.14f, 1, 0.34f, 1));
                    inAnim.setDuration(250);
                    outAnim.setDuration(250);
                    setInAnimation(inAnim);
                    setOutAnimation(outAnim);

                    final int pageIndex = index;

                    animationListener = new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            if (pageListener != null) {
                                pageListener.setCurrentPage(pageIndex);
                            }
                        }
                    };
                    inAnim.setAnimationListener(animationListener);

                    if (this.pageListener != null) {
                        this.pageListener.onPageSelected(pageIndex);
                    }

                    setDisplayedChild(showIndex);
                }
            }
        }
    }

    public View getPageView(int index) {
        // Returns null before setPageAdapter and for indexes outside the arrays, which also makes
        // showPage a no-op for them.
        if (!initialized || this.childIndexes == null || index < 0 || index >= this.childIndexes.length) {
            return null;
        }
        if (this.childIndexes[index] == -1) {
            if (pageListener != null) {
                View page = pageListener.getPageView(index);
                if (pageListener != null && page != null) {
                    page.measure(getMeasuredWidth(), getMeasuredHeight());
                    // Sizes are stored and reported through onPageScrolled before the page is
                    // attached.
                    this.pageWidths[index] = page.getMeasuredWidth();
                    this.pageHeights[index] = page.getMeasuredHeight();
                    pageListener.onPageScrolled(index, page.getMeasuredWidth(), page.getMeasuredHeight());
                }
                if (page == null) {
                    return null;
                }

                // Appended last, so its child position is the new child count minus one.
                addView(page);
                this.childIndexes[index] = getChildCount() - 1;
                return page;
            }
        } else {
            return getChildAt(this.childIndexes[index]);
        }
        // Reached when the page is not yet created and no listener is set.
        return null;
    }

    public void createAllPages() {
        // Walks only the first pageCount indexes. Pages already created return their existing
        // child and are not rebuilt.
        for (int i = 0; i < this.pageCount; i++) {
            getPageView(i);
        }
    }
}
