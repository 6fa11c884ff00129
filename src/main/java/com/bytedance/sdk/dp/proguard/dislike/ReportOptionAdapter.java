/*
 * Item delegate that draws each ReportOption as a radio-button row and tells the listener when a
 * row is tapped. selectedPosition remembers the last tapped row and is handed to the listener as
 * the previous selection on the next tap. An option whose type is 321 is passed to the listener
 * with its other flag set to true.
 */
package com.bytedance.sdk.dp.proguard.dislike;

import android.view.View;
import android.widget.RadioButton;

import com.bytedance.pangle.transform.ZeusTransformUtils;
import com.bytedance.sdk.dp.proguard.viewholder.CommonViewHolder;
import com.bytedance.sdk.dp.proguard.viewholder.ItemViewDelegate;
import com.bytedance.sdk.dp.proguard.model.ReportOption;
import com.bytedance.sdk.dp.proguard.res.R;

class ReportOptionAdapter extends ItemViewDelegate {

    /**
     * -1 means no row has been tapped yet. The first tap therefore reports -1 as the previous
     * position.
     */
    private int selectedPosition = -1;
    private ReportAdapter.ItemSelectListener listener;

    public void setListener(ReportAdapter.ItemSelectListener listener) {
        // The listener is stored wrapped for the plugin context. The click handler calls it
        // without a null check, so it must be set before the first tap.
        this.listener = (ReportAdapter.ItemSelectListener) ZeusTransformUtils.wrapperContextForParams(listener, ReportAdapter.ItemSelectListener.class, "com.byted.dpsdksp");
    }

    @Override
    public Object getItemLayout() {
        return ZeusTransformUtils.mapRes(R.layout.ttdp_item_report_list, "layout", "ttdp_item_report_list");
    }

    @Override
    public boolean isForItem(final Object data, final int pos) {
        // Claims any item whose data is a ReportOption.
        return ZeusTransformUtils.instanceOf(data, ReportOption.class);
    }

    @Override
    public void convert(final CommonViewHolder holder, final Object data, final int position) {
        // Binding is skipped for a null holder or data of another type.
        if (holder == null || !ZeusTransformUtils.instanceOf(data, ReportOption.class)) {
            return;
        }
        final ReportOption reportOption = (ReportOption) ZeusTransformUtils.preCheckCast(data, ReportOption.class, "com.byted.dpsdksp");
        holder.setText2(ZeusTransformUtils.mapRes(R.id.ttdp_item_radio_btn, "id", "ttdp_item_radio_btn"), reportOption.getText());
        holder.setOnClickListener2(ZeusTransformUtils.mapRes(R.id.ttdp_item_radio_btn, "id", "ttdp_item_radio_btn"), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean other = reportOption.getType() == 321;
                // The listener receives the old selectedPosition before it is overwritten. For
                // example, tapping row 2 after row 0 calls onItemSelected(2, option, 0, other).
                listener.onItemSelected(position, reportOption, selectedPosition, other);
                selectedPosition = position;
                RadioButton radioButton = (RadioButton) ZeusTransformUtils.preCheckCast(holder.findView(ZeusTransformUtils.mapRes(R.id.ttdp_item_radio_btn, "id", "ttdp_item_radio_btn")), RadioButton.class, "com.byted.dpsdksp");
                // Only the tapped row's button is checked here. Nothing in this method unchecks
                // the previously selected row.
                radioButton.setChecked(true);
            }
        });
    }
}
