package com.bytedance.sdk.dp.host.core.view;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bytedance.pangle.transform.ZeusTransformUtils;
import com.bytedance.sdk.dp.proguard.draw.DrawAdapter;
import com.bytedance.sdk.dp.proguard.res.R;
import com.bytedance.sdk.dp.utils.ScreenUtils;

/**
 * The controls every ad cell of the draw feed shares, laid over the ad: the advertiser's avatar
 * and the spinning music disc on the right, the music line running along the bottom. It keeps
 * above the host's bottom offset; in card style the card takes the music line's place.
 */
public class DPDrawAdCommLayout extends FrameLayout {

    private final DPCircleImage avatarView;
    private final ImageView musicView;
    private final DPMarqueeView marqueeView;
    private ObjectAnimator musicAnimator;
    private DrawAdapter.DrawItemCallback drawListener;
    private int bottomOffset;
    private boolean cardStyle;

    public DPDrawAdCommLayout(Context context) {
        this(context, null);
    }

    public DPDrawAdCommLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        ZeusTransformUtils.inflate(LayoutInflater.from(context), ZeusTransformUtils.mapRes(R.layout.ttdp_view_draw_ad_comm,
                "layout", "ttdp_view_draw_ad_comm"), this, true, "com.byted.dpsdksp");
        avatarView = findViewById(ZeusTransformUtils.mapRes(R.id.ttdp_draw_ad_comm_avatar, "id", "ttdp_draw_ad_comm_avatar"));
        musicView = findViewById(ZeusTransformUtils.mapRes(R.id.ttdp_draw_ad_comm_music, "id", "ttdp_draw_ad_comm_music"));
        marqueeView = findViewById(ZeusTransformUtils.mapRes(R.id.ttdp_draw_ad_comm_marquee, "id", "ttdp_draw_ad_comm_marquee"));
    }

    /**
     * The page callback of the cell the layout sits in.
     */
    public void setClickDrawListener(DrawAdapter.DrawItemCallback listener) {
        this.drawListener = listener;
    }

    /**
     * How far (dp) above the bottom the controls keep, for the host's own bottom bar.
     */
    public void setBottomOffset(int offsetDp) {
        this.bottomOffset = Math.max(0, offsetDp);
        setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), ScreenUtils.dp2px(bottomOffset));
    }

    /**
     * Shows the controls for a new ad: visible, music line running, disc still.
     */
    public void bind() {
        cardStyle = false;
        setVisibility(VISIBLE);
        setMarqueeVisible(true);
        stopMusicAnim();
    }

    /**
     * The ad's card takes the music line's place.
     */
    public void switchToCardStyle() {
        cardStyle = true;
        setMarqueeVisible(false);
    }

    public void setMarqueeVisible(boolean visible) {
        boolean show = visible && !cardStyle;
        marqueeView.setVisibility(show ? VISIBLE : GONE);
        if (show) {
            marqueeView.start();
        } else {
            marqueeView.pause();
        }
    }

    public DPCircleImage getAvatarView() {
        return avatarView;
    }

    public ImageView getMusicImgView() {
        return musicView;
    }

    /**
     * Spins the music disc while the ad plays.
     */
    public void startMusicAnim() {
        if (musicAnimator == null) {
            musicAnimator = ObjectAnimator.ofFloat(musicView, View.ROTATION, 0f, 360f);
            musicAnimator.setDuration(4000);
            musicAnimator.setInterpolator(new LinearInterpolator());
            musicAnimator.setRepeatCount(ValueAnimator.INFINITE);
        }
        if (!musicAnimator.isStarted()) {
            musicAnimator.start();
        }
    }

    public void stopMusicAnim() {
        if (musicAnimator != null) {
            musicAnimator.cancel();
        }
        musicView.setRotation(0f);
    }

    /**
     * Stops what runs and forgets the page callback.
     */
    public void release() {
        stopMusicAnim();
        marqueeView.reset();
        drawListener = null;
    }
}
