/*
 * initView wires the views, fills the list from two array resources and tells the listener the
 * page opened. A reason tap runs onReasonPicked, which unchecks the previous radio, shows the
 * field that reason needs and enables submit. submit checks the input and the network, disables
 * the button and hands the report to the presenter, whose answer returns through onReportResult.
 * The selected option and the builder are the state these steps share, and the listener hears of
 * the close when the fragment is destroyed.
 */
package com.bytedance.sdk.dp.proguard.dislike;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;

import com.bytedance.pangle.transform.ZeusTransformUtils;
import com.bytedance.sdk.dp.host.act.DPReportActivity;
import com.bytedance.sdk.dp.host.core.base.BaseFragment;
import com.bytedance.sdk.dp.proguard.helper.ToastHelper;
import com.bytedance.sdk.dp.proguard.model.ReportOption;
import com.bytedance.sdk.dp.proguard.res.R;
import com.bytedance.sdk.dp.utils.NetworkUtils;
import com.bytedance.sdk.dp.utils.ScreenUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * The report page of a video: the reasons as a radio list, a description field for "other", a
 * link field (with a one-time guide) for copyright, and the submit button. The report goes out
 * through {@link DislikeReportPresenter}; the builder's listener hears the page open and close and
 * the result. A sent report closes the page (the activity, or this fragment where a host embedded
 * it); a failed one leaves it open to try again.
 */
public class ReportFragmentProxy extends BaseFragment implements ReportModel {

    /**
     * Chooses which fragment close() removes when the page is not inside the report activity: the
     * support one or the platform one.
     */
    private final boolean support;
    /**
     * Never null, since setParams replaces null with an empty builder; code therefore reads its
     * fields directly and only checks the fields themselves.
     */
    private ReportBuilder params = ReportBuilder.create();
    private DislikeReportPresenter reportPresenter;
    private ReportAdapter adapter;
    private RecyclerView listView;
    private EditText descView;
    private EditText linkView;
    private View submitView;
    /**
     * Null until the first reason is picked; submit does nothing while it is null.
     */
    private ReportOption selected;
    private boolean linkGuideShown;

    private ReportFragmentProxy(boolean support) {
        this.support = support;
    }

    /**
     * A page to be shown through a support fragment ({@code support}) or a platform one.
     */
    public static ReportFragmentProxy create(boolean support) {
        return new ReportFragmentProxy(support);
    }

    public ReportFragmentProxy setParams(ReportBuilder params) {
        this.params = params == null ? ReportBuilder.create() : params;
        return this;
    }

    @Override
    protected Object getLayout() {
        return ZeusTransformUtils.mapRes(R.layout.ttdp_frag_report, "layout", "ttdp_frag_report");
    }

    @Override
    protected DislikeReportPresenter createPresenter() {
        reportPresenter = new DislikeReportPresenter();
        return reportPresenter;
    }

    @Override
    protected void initView(View root) {
        // The builder's top padding, in dp, is added to the layout's own top padding rather than
        // replacing it.
        root.setPadding(root.getPaddingLeft(), root.getPaddingTop() + ScreenUtils.dp2px(params.topPadding), root.getPaddingRight(),
                root.getPaddingBottom());
        findViewById(ZeusTransformUtils.mapRes(R.id.ttdp_report_back, "id", "ttdp_report_back"))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        close();
                    }
                });
        descView = findViewById(ZeusTransformUtils.mapRes(R.id.ttdp_report_desc, "id", "ttdp_report_desc"));
        linkView = findViewById(ZeusTransformUtils.mapRes(R.id.ttdp_report_link, "id", "ttdp_report_link"));
        submitView = findViewById(ZeusTransformUtils.mapRes(R.id.ttdp_report_submit, "id", "ttdp_report_submit"));
        // Stays disabled until a reason is picked, and again while a report is being sent.
        submitView.setEnabled(false);
        submitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        listView = findViewById(ZeusTransformUtils.mapRes(R.id.ttdp_report_list, "id", "ttdp_report_list"));
        listView.setLayoutManager(new LinearLayoutManager(root.getContext()));
        adapter = new ReportAdapter(root.getContext(), new ReportAdapter.ItemSelectListener() {
            @Override
            public void onItemSelected(int position, ReportOption option, int previous, boolean other) {
                onReasonPicked(position, option, previous, other);
            }
        });
        // One row per reason, built by ReportOption.fromResources from the reason type and text
        // arrays.
        adapter.addItems(new java.util.ArrayList<Object>(ReportOption.fromResources(root.getResources(),
                ZeusTransformUtils.mapRes(R.array.ttdp_report_reason_types, "array", "ttdp_report_reason_types"),
                ZeusTransformUtils.mapRes(R.array.ttdp_report_reason_texts, "array", "ttdp_report_reason_texts"))));
        listView.setAdapter(adapter);
        if (params.listener != null) {
            params.listener.onOpen(this);
        }
    }

    private void onReasonPicked(int position, ReportOption option, int previous, boolean other) {
        // Unchecks the previously picked row by hand; a row scrolled off screen has no holder and
        // is skipped here.
        if (previous >= 0 && previous != position) {
            RecyclerView.ViewHolder holder = listView.findViewHolderForAdapterPosition(previous);
            if (holder != null) {
                View radio = holder.itemView.findViewById(ZeusTransformUtils.mapRes(R.id.ttdp_item_radio_btn, "id",
                        "ttdp_item_radio_btn"));
                if (radio instanceof RadioButton) {
                    ((RadioButton) radio).setChecked(false);
                }
            }
        }
        selected = option;
        boolean copyright = option.getType() == ReportOption.TYPE_COPYRIGHT;
        descView.setVisibility(other ? View.VISIBLE : View.GONE);
        linkView.setVisibility(copyright ? View.VISIBLE : View.GONE);
        submitView.setEnabled(true);
        Activity activity = getHostActivity();
        if (copyright && !linkGuideShown && activity != null) {
            linkGuideShown = true;
            new ReportLinkGuideDialog(activity, ZeusTransformUtils.mapRes(R.style.ttdp_dislike_dialog_style, "style",
                    "ttdp_dislike_dialog_style")).show();
        }
    }

    /**
     * Sends the picked reason; "other" needs a description and copyright a link first.
     */
    private void submit() {
        if (selected == null) {
            return;
        }
        // Both texts are trimmed, so whitespace-only input counts as empty for the checks below.
        String description = descView.getText().toString().trim();
        String link = linkView.getText().toString().trim();
        if (selected.getType() == ReportOption.TYPE_OTHER && TextUtils.isEmpty(description)) {
            toast(R.string.ttdp_report_desc_empty, "ttdp_report_desc_empty");
            return;
        }
        if (selected.getType() == ReportOption.TYPE_COPYRIGHT && TextUtils.isEmpty(link)) {
            toast(R.string.ttdp_report_link_empty, "ttdp_report_link_empty");
            return;
        }
        // The network is checked after the input, so the user is asked to fix the form first.
        if (!NetworkUtils.isActive(rootView.getContext())) {
            toast(R.string.ttdp_report_no_network_tip, "ttdp_report_no_network_tip");
            return;
        }
        // Disabled so a second tap cannot send the report again while one is in flight;
        // onReportResult enables it again on failure.
        submitView.setEnabled(false);
        reportPresenter.report(params.category, params.feed, selected,
                selected.getType() == ReportOption.TYPE_OTHER ? description : null,
                selected.getType() == ReportOption.TYPE_COPYRIGHT ? link : null);
    }

    private void toast(int id, String name) {
        ToastHelper.show(rootView.getContext(), rootView.getResources().getString(ZeusTransformUtils.mapRes(id, "string", name)));
    }

    @Override
    public void onReportResult(boolean success, int code, String message) {
        if (params.listener != null) {
            Map<String, Object> result = new HashMap<>();
            // group_id is 0 without a feed and report_type 0 without a selection; code and message
            // are added only on failure.
            result.put("group_id", params.feed == null ? 0L : params.feed.getGroupId());
            result.put("position", params.position);
            result.put("category", params.category);
            result.put("report_type", selected == null ? 0 : selected.getType());
            if (!success) {
                result.put("code", code);
                result.put("message", message);
            }
            params.listener.onReportResult(success, result);
        }
        if (success) {
            close();
        } else if (submitView != null) {
            submitView.setEnabled(true);
        }
    }

    /**
     * Leaves the page: finishes the report activity, or takes this page's fragment out of the
     * host's fragments.
     */
    private void close() {
        Activity activity = getHostActivity();
        // Finishing the report activity takes priority; otherwise the fragment matching support is
        // removed. If neither applies, nothing happens. commitAllowingStateLoss lets the removal
        // go through even after the host has saved its state.
        if (activity instanceof DPReportActivity) {
            activity.finish();
        } else if (support && supportFragment != null && supportFragment.getFragmentManager() != null) {
            supportFragment.getFragmentManager().beginTransaction().remove(supportFragment).commitAllowingStateLoss();
        } else if (!support && frameworkFragment != null && frameworkFragment.getFragmentManager() != null) {
            frameworkFragment.getFragmentManager().beginTransaction().remove(frameworkFragment).commitAllowingStateLoss();
        }
    }

    @Override
    protected void onFragmentDestroy() {
        super.onFragmentDestroy();
        // onClose is tied to the fragment's destruction rather than to close(), so the listener
        // hears of it however the page goes away.
        if (params.listener != null) {
            params.listener.onClose(this);
        }
    }
}
