/*
 * Builds a horizontally scrolling row of cells made in code, one per distinct anchor among the
 * live rooms that the follow request returns. The helper stores itself as the row view's tag, so
 * code holding only the view can get it back through fromView. refresh posts each answer to the
 * main thread, where show rebuilds the cells and the two LiveData fields are published. The values
 * given to create fix the background, the live mark colour and the text size of every cell.
 */
package com.bytedance.sdk.dp.host.core.bulivecard;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bytedance.sdk.dp.proguard.api.LiveCardApi;
import com.bytedance.sdk.dp.proguard.image.ImageLoader;
import com.bytedance.sdk.dp.proguard.model.FeedItem;
import com.bytedance.sdk.dp.proguard.model.FeedResponse;
import com.bytedance.sdk.dp.proguard.res.R;
import com.bytedance.sdk.dp.proguard.result.ResponseCallback;
import com.bytedance.sdk.dp.utils.LG;
import com.bytedance.sdk.dp.utils.ScreenUtils;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The row of live anchors the user follows, at the top of the live card: one cell per followed
 * anchor who is live now (avatar, name and a "live" mark in the row's text colour). The helper
 * keeps its view and is found again from it ({@link #fromView}). {@link #refresh()} loads the row;
 * then {@link #getEmptyData()} says whether no followed anchor is live, and
 * {@link #getFollowData()} whether the user follows no anchor at all. A failed load counts as
 * empty.
 */
public class LiveFollowHelper {

    private static final String TAG = "LiveFollowHelper";

    /**
     * The scroll view handed out by getView; cells is its only child and holds one cell per
     * anchor.
     */
    private final HorizontalScrollView view;
    private final LinearLayout cells;
    private final String category;
    private final int textColor;
    private final int textSize;
    /**
     * Both have no value until the first answer arrives; emptyData is set on success and on
     * failure, followData only on success.
     */
    private final MutableLiveData<Boolean> emptyData = new MutableLiveData<>();
    private final MutableLiveData<Boolean> followData = new MutableLiveData<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private LiveFollowHelper(Context context, String category, int bgColor, int textColor, int textSize) {
        this.category = category;
        this.textColor = textColor;
        this.textSize = textSize;
        view = new HorizontalScrollView(context);
        view.setHorizontalScrollBarEnabled(false);
        view.setBackgroundColor(bgColor);
        cells = new LinearLayout(context);
        cells.setOrientation(LinearLayout.HORIZONTAL);
        view.addView(cells);
        // fromView depends on this tag to find the helper again.
        view.setTag(this);
    }

    /**
     * A new row; {@code textSize} is in px.
     */
    public static LiveFollowHelper create(Context context, String category, int bgColor, int textColor, int textSize) {
        return new LiveFollowHelper(context, category, bgColor, textColor, textSize);
    }

    /**
     * The helper of a row view made by {@link #create}.
     */
    public static LiveFollowHelper fromView(View view) {
        // The tag must be a helper: a view with no tag gives null, and a view tagged with another
        // type throws ClassCastException.
        return (LiveFollowHelper) view.getTag();
    }

    public View getView() {
        return view;
    }

    public LiveData<Boolean> getEmptyData() {
        return emptyData;
    }

    public LiveData<Boolean> getFollowData() {
        return followData;
    }

    public void refresh() {
        // Calls are not merged or cancelled, so with overlapping refreshes the row shows whichever
        // answer arrives last.
        LiveCardApi.requestFollowList(new ResponseCallback<FeedResponse>() {
            @Override
            public void onSuccess(final FeedResponse response) {
                // Posted to the main looper because setValue and view changes must run on the main
                // thread.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        show(response.getFeedList());
                        // Set after show, so an observer of followData already finds the new cells
                        // and the new emptyData value.
                        followData.setValue(response.getPage() == 0);
                    }
                });
            }

            @Override
            public void onError(int code, String errorMsg, FeedResponse response) {
                LG.d(TAG, category + " follow list failed: " + code + ", " + errorMsg);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A failure clears the row, so emptyData becomes true while followData
                        // keeps its last value.
                        show(null);
                    }
                });
            }
        });
    }

    private void show(List<FeedItem> rooms) {
        cells.removeAllViews();
        Context context = view.getContext();
        int avatarSize = ScreenUtils.dp2px(48.0F);
        int gap = ScreenUtils.dp2px(12.0F);
        // Holds the user ids that already have a cell. HashSet.add returns false for a repeat, so
        // an anchor with several live rooms gets one cell, from the first room in list order.
        // Example: rooms by u1, u2 and u1, plus one with no author, give two cells.
        Set<String> anchors = new HashSet<>();
        if (rooms != null) {
            for (FeedItem room : rooms) {
                if (room.getAuthor() == null || !anchors.add(room.getAuthor().getUserId())) {
                    continue;
                }
                LinearLayout cell = new LinearLayout(context);
                cell.setOrientation(LinearLayout.VERTICAL);
                cell.setGravity(Gravity.CENTER_HORIZONTAL);
                // Only left padding, so every cell, the first included, starts 12dp after whatever
                // comes before it, and the last cell has no gap after it.
                cell.setPadding(gap, 0, 0, 0);
                ImageView avatar = new ImageView(context);
                cell.addView(avatar, new LinearLayout.LayoutParams(avatarSize, avatarSize));
                ImageLoader.with(context).load(room.getAuthor().getAvatarUrl()).resize(avatarSize, avatarSize)
                        .circleCrop().into(avatar);
                // The name always uses a fixed dark colour; only the live mark below it uses the
                // row's text colour.
                cell.addView(text(context, room.getAuthor().getName(), 0xFF222222));
                cell.addView(text(context, context.getString(R.string.ttdp_live_follow_living), textColor));
                cells.addView(cell);
            }
        }
        // True when no room produced a cell: after a failure, for an empty list, or when no room
        // has an author.
        emptyData.setValue(cells.getChildCount() == 0);
    }

    private TextView text(Context context, String value, int color) {
        TextView text = new TextView(context);
        text.setText(value);
        text.setTextColor(color);
        text.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        text.setSingleLine(true);
        return text;
    }
}
