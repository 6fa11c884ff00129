/*
 * Declares the view and presenter contracts for loading grid data; the view receives each load
 * result with a status code, whether it was a refresh or a load-more, and the raw list of feeds.
 */
package com.bytedance.sdk.dp.proguard.grid;

import com.bytedance.sdk.dp.host.core.base.BaseContract;

import java.util.List;

interface GridAdContract {


    /**
     * 数据Callback
     */
    interface GridDataListener extends BaseContract.View {

        void onDataLoaded(int code, boolean refresh, boolean loadMore, List feeds);
    }

    interface GridCallback extends BaseContract.Presenter {

    }
}
