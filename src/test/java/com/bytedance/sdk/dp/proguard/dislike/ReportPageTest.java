package com.bytedance.sdk.dp.proguard.dislike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.bytedance.sdk.dp.host.act.DPReportActivity;
import com.bytedance.sdk.dp.host.core.base.BaseFragment;
import com.bytedance.sdk.dp.proguard.model.FeedItem;
import com.bytedance.sdk.dp.proguard.res.R;
import com.bytedance.sdk.dp.stubs.server.ApiException;
import com.bytedance.sdk.dp.stubs.server.ReportHandler;
import com.bytedance.sdk.dp.testing.SdkTestEnv;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The report page against the local server: the reason picked goes out, the page closes; errors keep it open. */
@RunWith(RobolectricTestRunner.class)
public class ReportPageTest {

    private final List<Object> results = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        SdkTestEnv.startHost(SdkTestEnv.config(null, null));
    }

    private DPReportActivity openReport(long groupId) throws Exception {
        ReportBuilder params = ReportBuilder.create().setCategory("hotsoon_video_detail_draw").setPosition(2)
                .setFeed(FeedItem.parse(new JSONObject().put("group_id", groupId)))
                .setListener(new ReportBuilder.ReportListener() {
                    @Override
                    public void onReportResult(boolean success, Map<String, Object> map) {
                        results.add(success);
                        results.add(map);
                    }

                    @Override
                    public void onOpen(BaseFragment fragment) {
                        results.add("open");
                    }

                    @Override
                    public void onClose(BaseFragment fragment) {
                    }
                });
        DPReportActivity.start(params);
        ActivityController<DPReportActivity> controller = Robolectric.buildActivity(DPReportActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().visible();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    private void pick(DPReportActivity activity, int row) {
        RecyclerView list = activity.findViewById(R.id.ttdp_report_list);
        list.measure(1080, 1920);
        list.layout(0, 0, 1080, 1920);
        list.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.ttdp_item_radio_btn).performClick();
    }

    @Test
    public void reportPageSendsTheReasonAndCloses() throws Exception {
        ReportHandler reports = ReportHandler.register(SdkTestEnv.server());
        DPReportActivity activity = openReport(7003);
        assertEquals("open", results.get(0));
        assertFalse(activity.findViewById(R.id.ttdp_report_submit).isEnabled());

        pick(activity, 6); // "other": needs a description
        activity.findViewById(R.id.ttdp_report_submit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.ttdp_report_desc_empty),
                ((TextView) activity.findViewById(R.id.ttdp_toast_tip)).getText().toString());
        ((EditText) activity.findViewById(R.id.ttdp_report_desc)).setText("标题党");
        activity.findViewById(R.id.ttdp_report_submit).performClick();
        SdkTestEnv.waitFor(() -> results.size() == 3);

        assertEquals(true, results.get(1));
        assertEquals(321, ((Map<?, ?>) results.get(2)).get("report_type"));
        assertEquals(2, ((Map<?, ?>) results.get(2)).get("position"));
        assertEquals(1, reports.reports().size());
        assertEquals(7003, reports.reports().get(0).getLong("group_id"));
        assertEquals("标题党", reports.reports().get(0).getString("report_desc"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void copyrightAsksForTheLinkAndTheServerChecksIt() throws Exception {
        ReportHandler reports = ReportHandler.register(SdkTestEnv.server());
        DPReportActivity activity = openReport(7003);
        pick(activity, 5);
        assertTrue(ShadowDialog.getLatestDialog() instanceof ReportLinkGuideDialog);
        ((EditText) activity.findViewById(R.id.ttdp_report_link)).setText("not a link");
        activity.findViewById(R.id.ttdp_report_submit).performClick();
        SdkTestEnv.waitFor(() -> results.size() == 3);
        assertEquals(false, results.get(1));
        assertEquals(ApiException.BAD_PARAM, ((Map<?, ?>) results.get(2)).get("code"));
        assertTrue(reports.reports().isEmpty());
        assertFalse(activity.isFinishing());
        assertTrue(activity.findViewById(R.id.ttdp_report_submit).isEnabled());
    }
}
