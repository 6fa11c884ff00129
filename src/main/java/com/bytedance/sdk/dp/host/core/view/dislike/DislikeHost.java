package com.bytedance.sdk.dp.host.core.view.dislike;

import android.view.View;

/**
 * The paged container of a dislike panel: it builds its pages through a PageFlipListener and
 * knows each page's measured height.
 */
public interface DislikeHost {

    int getPageHeight(int index);

    void setPageAdapter(int pages, PageFlipListener pageListener, boolean cacheAllPage);

    /**
     * Supplies the page views and hears page changes.
     */
    interface PageFlipListener {

        /**
         * The view of page index, or null if there is no such page.
         */
        View getPageView(int index);

        /**
         * A flip to newPage starts.
         */
        void onPageSelected(int newPage);

        /**
         * The flip to index has ended; index is now the current page.
         */
        void setCurrentPage(int index);

        void onPageScrolled(int oldPage, int newPage, int offset);
    }
}
