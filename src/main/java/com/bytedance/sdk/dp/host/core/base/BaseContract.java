package com.bytedance.sdk.dp.host.core.base;

/**
 * The two sides of a screen's model-view-presenter pair. A {@link BaseFragment} creates its
 * presenter, hands it the fragment as its view and takes the view back when the page is destroyed.
 */
public interface BaseContract {

    /**
     * What a presenter reports to; screens extend it with their callbacks.
     */
    interface View {
    }

    /**
     * Loads data for a view and reports to it.
     */
    interface Presenter<V> {

        /**
         * Attaches the view the presenter reports to.
         */
        void setView(V view);

        /**
         * Starts the presenter's work once its view is attached.
         */
        void start();

        /**
         * Drops the view; nothing is reported after this.
         */
        void detachView();
    }
}
