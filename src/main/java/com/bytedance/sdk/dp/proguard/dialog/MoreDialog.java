/*
 * Builds the sheet from parallel tables indexed by action position: the type sent to the listener,
 * the label resource, and the label's resource name, plus a per-instance flag array at the same
 * positions. Rows are laid out in onCreate, which Dialog runs once on the first show. So the
 * setters take effect only when called before that first show; later changes leave the built sheet
 * as it is. The window placement, by contrast, is applied again on every show.
 */
package com.bytedance.sdk.dp.proguard.dialog;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bytedance.pangle.transform.ZeusTransformUtils;
import com.bytedance.sdk.dp.proguard.res.R;
import com.bytedance.sdk.dp.utils.ScreenUtils;

/**
 * The "more" bottom sheet of the video and author pages: one row per action (my home page, report,
 * not interested, copy link, share, download, privacy settings, block, unblock) and a cancel row.
 * Every action is shown except "my home page" until hidden or shown with its setter; a tap tells
 * the listener the action's type and closes the sheet.
 */
public class MoreDialog extends BaseMoreDialog {

    /**
     * Position i in TYPES, LABELS, LABEL_NAMES and shown describes one action. All four arrays
     * must keep the same length and order, since onCreate walks TYPES.length and reads the others
     * at the same index.
     */
    private static final String[] TYPES = {"me", "report", "dislike", "copy_link", "share", "download",
            "privacy_setting", "block", "unblock"};
    private static final int[] LABELS = {R.string.ttdp_more_me, R.string.ttdp_more_report, R.string.ttdp_more_dislike,
            R.string.ttdp_more_copy_link, R.string.ttdp_more_share, R.string.ttdp_more_download,
            R.string.ttdp_more_privacy, R.string.ttdp_more_block, R.string.ttdp_more_unblock};
    /**
     * Passed beside each id to ZeusTransformUtils.mapRes, which takes the resource type and name
     * along with the id, as every resource lookup in this class does.
     */
    private static final String[] LABEL_NAMES = {"ttdp_more_me", "ttdp_more_report", "ttdp_more_dislike",
            "ttdp_more_copy_link", "ttdp_more_share", "ttdp_more_download", "ttdp_more_privacy", "ttdp_more_block",
            "ttdp_more_unblock"};

    /**
     * Index 0 ("me") starts hidden and every other action starts shown; each setter below writes
     * one index, for example setShowBlock writes index 7.
     */
    private final boolean[] shown = {false, true, true, true, true, true, true, true, true};

    public static MoreDialog create(Context context) {
        return new MoreDialog(context);
    }

    public MoreDialog(Context context) {
        super(context, ZeusTransformUtils.mapRes(R.style.ttdp_draw_share_dialog_style, "style", "ttdp_draw_share_dialog_style"));
    }

    public void setShowMe(boolean show) {
        shown[0] = show;
    }

    public void setShowReport(boolean show) {
        shown[1] = show;
    }

    public void setShowDislike(boolean show) {
        shown[2] = show;
    }

    public void setShowCopyLink(boolean show) {
        shown[3] = show;
    }

    public void setShowShare(boolean show) {
        shown[4] = show;
    }

    public void setShowDownload(boolean show) {
        shown[5] = show;
    }

    public void setShowPrivacy(boolean show) {
        shown[6] = show;
    }

    public void setShowBlock(boolean show) {
        shown[7] = show;
    }

    public void setShowUnblock(boolean show) {
        shown[8] = show;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Context context = getContext();
        LinearLayout sheet = new LinearLayout(context);
        sheet.setOrientation(LinearLayout.VERTICAL);
        sheet.setBackgroundResource(ZeusTransformUtils.mapRes(R.drawable.ttdp_profile_dialog_bg, "drawable",
                "ttdp_profile_dialog_bg"));
        // Rows keep the table order, so hiding an action drops its row without reordering the
        // others; with only report and share shown, the sheet has those two rows and then cancel.
        for (int i = 0; i < TYPES.length; i++) {
            if (shown[i]) {
                sheet.addView(row(context, ZeusTransformUtils.mapRes(LABELS[i], "string", LABEL_NAMES[i]),
                        TYPES[i]));
            }
        }
        // The cancel row passes a null type, so tapping it only dismisses the sheet.
        sheet.addView(row(context, ZeusTransformUtils.mapRes(R.string.ttdp_author_dialog_cancel, "string",
                "ttdp_author_dialog_cancel"), null));
        setContentView(sheet);
        setCanceledOnTouchOutside(true);
        if (getWindow() != null) {
            getWindow().setWindowAnimations(ZeusTransformUtils.mapRes(R.style.ttdp_animation_share_style, "style",
                    "ttdp_animation_share_style"));
        }
    }

    @Override
    public void show() {
        super.show();
        // Set after super.show() so the values act on the shown window: anchored to the bottom,
        // full width, as tall as its rows, with the decor padding cleared so the sheet reaches the
        // screen edges.
        if (getWindow() != null) {
            WindowManager.LayoutParams params = getWindow().getAttributes();
            params.gravity = Gravity.BOTTOM;
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            getWindow().getDecorView().setPadding(0, 0, 0, 0);
            getWindow().setAttributes(params);
        }
    }

    /**
     * A row with the label; a tap tells the listener the type (none for cancel) and closes.
     */
    private TextView row(Context context, int label, final String type) {
        TextView row = new TextView(context);
        row.setText(label);
        row.setTag(type);
        row.setTextSize(16);
        row.setTextColor(Color.parseColor("#FF161823"));
        row.setGravity(Gravity.CENTER);
        row.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ScreenUtils.dp2px(52)));
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses before telling the listener, so the listener runs with the sheet
                // already closing; with no listener set, a tap only closes.
                dismiss();
                if (type != null && listener != null) {
                    listener.onItemClick(type);
                }
            }
        });
        return row;
    }
}
