package com.bytedance.sdk.dp.host.core.bulivecard;

import com.bytedance.sdk.dp.host.core.base.BaseContract;

import java.util.List;

/**
 * The live card's page and its presenter ({@link NewsDetailSettings}): what the presenter reports.
 */
public interface LiveCardContract {

    interface IView extends BaseContract.View {

        /**
         * A page of the list arrived: {@code refresh} for the first page (it replaces the list),
         * else the next page (appended). {@code data} holds the items in list order, an empty list
         * when the server had none, or null when the request failed.
         */
        void onLoaded(boolean refresh, List data);
    }
}
