package com.bytedance.sdk.dp.proguard.dislike;

import android.content.Context;

import com.bytedance.sdk.dp.proguard.adapter.BaseItemAdapter;
import com.bytedance.sdk.dp.proguard.model.ReportOption;
import com.bytedance.sdk.dp.proguard.viewholder.ItemViewDelegate;

import java.util.ArrayList;
import java.util.List;

/**
 * The list of the report form's reasons: one radio row per {@link ReportOption}; a tap on a row
 * tells the {@link ItemSelectListener}.
 */
class ReportAdapter extends BaseItemAdapter {

    private ReportOptionAdapter optionDelegate;

    ReportAdapter(Context context, ItemSelectListener listener) {
        super(context);
        optionDelegate.setListener(listener);
    }

    @Override
    public List<ItemViewDelegate> getItemDelegates() {
        // Called from the base constructor, before this class's constructor body runs.
        optionDelegate = new ReportOptionAdapter();
        List<ItemViewDelegate> delegates = new ArrayList<>();
        delegates.add(optionDelegate);
        return delegates;
    }

    /**
     * Hears the reason picked.
     */
    interface ItemSelectListener {

        /**
         * @param position the row tapped
         * @param option   its reason
         * @param previous the row picked before, -1 for none
         * @param other    whether the reason is "other", which needs a description
         */
        void onItemSelected(int position, ReportOption option, int previous, boolean other);
    }
}
