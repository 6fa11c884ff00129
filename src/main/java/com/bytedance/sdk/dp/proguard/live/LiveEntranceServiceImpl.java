package com.bytedance.sdk.dp.proguard.live;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bytedance.sdk.dp.DPSdkConfig;
import com.bytedance.sdk.dp.IDPLiveService;
import com.bytedance.sdk.dp.IDPWidgetFactory;
import com.bytedance.sdk.dp.utils.JSON;
import com.bytedance.sdk.dp.utils.LG;

import org.json.JSONObject;

/**
 * The built-in live service, used when the live plug-in is not loaded. It keeps the live settings
 * and the token state; as there is no live content without the plug-in, every entrance request is
 * answered with {@link #ERROR_NO_LIVE}. Its feed-cell player ({@link LiveViewFactory}) has no
 * stream to decode either: it shows the room the stream data names (its id and viewer count) and
 * whether it is playing.
 */
public class LiveEntranceServiceImpl implements LiveEntranceService, IDPLiveService, LiveViewFactory {

    /** Error code given to entrance callbacks: no live content to show (no live plug-in, or no followed anchor live). */
    public static final int ERROR_NO_LIVE = -1;

    private static final String TAG = "LiveEntranceServiceImpl";

    private volatile DPSdkConfig.LiveConfig liveConfig;
    private volatile boolean tokenReady;

    @Override
    public void init(DPSdkConfig.LiveConfig liveConfig, Context context) {
        this.liveConfig = liveConfig;
        LG.d(TAG, "live config kept: " + (liveConfig != null));
    }

    @Override
    public void onTokenReady() {
        tokenReady = true;
    }

    @Override
    public void createEntrance(Context context, IDPWidgetFactory.ILiveEntranceCallback callback) {
        LG.d(TAG, "live entrance asked, token ready = " + tokenReady);
        if (callback != null) {
            callback.onError(ERROR_NO_LIVE, "live plugin not loaded");
        }
    }

    @Override
    public LiveView create(Context context, String streamId, String appId) {
        LG.d(TAG, "live cell player for " + streamId + "/" + appId);
        return new RoomView(context);
    }

    /**
     * The built-in cell player: the room's id and viewers from its stream data, and its state.
     */
    static class RoomView implements LiveView {

        private final LinearLayout view;
        private final TextView roomText;
        private final TextView stateText;
        private JSONObject room;
        private boolean playing;

        RoomView(Context context) {
            view = new LinearLayout(context);
            view.setOrientation(LinearLayout.VERTICAL);
            view.setGravity(Gravity.CENTER);
            view.setBackgroundColor(Color.BLACK);
            roomText = new TextView(context);
            roomText.setTextColor(Color.WHITE);
            stateText = new TextView(context);
            stateText.setTextColor(Color.WHITE);
            view.addView(roomText);
            view.addView(stateText);
            update();
        }

        @Override
        public View getView() {
            return view;
        }

        @Override
        public void stream(String liveData) {
            room = TextUtils.isEmpty(liveData) ? null : JSON.build(liveData);
            update();
        }

        @Override
        public void play() {
            playing = room != null;
            update();
        }

        @Override
        public void pause() {
            playing = false;
            update();
        }

        boolean isPlaying() {
            return playing;
        }

        private void update() {
            if (room == null) {
                roomText.setText("直播间未开播");
            } else {
                roomText.setText("直播间 " + room.optLong("room_id") + " · " + room.optInt("viewer_count") + "人在看");
            }
            stateText.setText(playing ? "直播中" : "已暂停");
        }
    }
}
