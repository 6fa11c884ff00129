/*
 * Holds a bottom share sheet whose option rows can be hidden, either before or after it is shown.
 * The visibility setters record each choice in a flag array and also update the row if its view is
 * already found. onCreate applies those flags when it builds the layout. It then wires every
 * option row to close the sheet and pass its type name to the listener. The privacy row has no
 * setter, so it always shows.
 */
package com.bytedance.sdk.dp.proguard.share;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.bytedance.sdk.dp.proguard.res.R;

/**
 * The share sheet of a content page, at the bottom of the screen: privacy settings and copy link,
 * and (where the page allows them) dislike, report and block. A tap on an option closes the sheet
 * and tells the listener the option's name ({@code privacy_setting}, {@code copy_link},
 * {@code dislike}, {@code report}, {@code block}).
 */
public class ShareDialog extends Dialog {

    /**
     * Hears the option the user picked.
     */
    public interface OnItemClickListener {
        void onItemClick(String type);
    }

    /**
     * IDS and TYPES line up by index, and the setters' indexes 1 to 4 point into both arrays.
     */
    private static final int[] IDS = {R.id.ttdp_share_privacy_setting, R.id.ttdp_share_copy_link,
            R.id.ttdp_share_dislike, R.id.ttdp_share_report, R.id.ttdp_share_block};
    private static final String[] TYPES = {"privacy_setting", "copy_link", "dislike", "report", "block"};

    private OnItemClickListener listener;
    /**
     * Every option starts visible; a setter only changes its own slot.
     */
    private final boolean[] visible = {true, true, true, true, true};

    public ShareDialog(Activity activity) {
        super(activity);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void setCopyLinkVisible(boolean show) {
        setVisible(1, show);
    }

    public void setDislikeVisible(boolean show) {
        setVisible(2, show);
    }

    public void setReportVisible(boolean show) {
        setVisible(3, show);
    }

    public void setBlockVisible(boolean show) {
        setVisible(4, show);
    }

    /**
     * The flag is kept because the row's view is not found before the layout is set; onCreate
     * applies the stored flag then.
     */
    private void setVisible(int index, boolean show) {
        visible[index] = show;
        View view = findViewById(IDS[index]);
        if (view != null) {
            view.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // This must come before setContentView, which adds the content; a later call fails.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ttdp_dialog_share);
        setCanceledOnTouchOutside(true);
        Window window = getWindow();
        if (window != null) {
            // A transparent window background lets the layout's own background show instead of the
            // default dialog frame.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(Gravity.BOTTOM);
            // The sheet spans the full width and is as tall as its content.
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }
        for (int i = 0; i < IDS.length; i++) {
            final String type = TYPES[i];
            View view = findViewById(IDS[i]);
            view.setVisibility(visible[i] ? View.VISIBLE : View.GONE);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The sheet closes before the listener is told; with no listener the tap only
                    // closes it.
                    dismiss();
                    if (listener != null) {
                        listener.onItemClick(type);
                    }
                }
            });
        }
        findViewById(R.id.ttdp_share_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
