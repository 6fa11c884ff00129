// Stand-in for outside code: the ad SDK (com.bytedance.sdk.openadsdk.TTNativeAd), a plain stand-in
// that lets the project's code run. Nothing is paid for.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bytedance.sdk.dp.proguard.url.UrlProvider;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

/**
 * One plain ad built from the slot that loaded it: the code id is its title, its image is a
 * placeholder from the content server ({@code <base url>/image/ad_<code id>.png} at the slot's
 * size), and its extra info holds a request id of its own and the slot's user data.
 * <p>
 * The ad is shown when a registered container or the ad's own view is attached to a window, once
 * per ad; a click on a registered view, or on the ad's own view, is a click. Both are reported to
 * the interaction listener registered last.
 */
public class TTNativeAd {

    /** Image modes, as the feeds read them: a large image is the one mode a plain ad has. */
    public static final int IMAGE_MODE_LARGE_IMG = 3;

    private static final AtomicLong SEQUENCE = new AtomicLong();

    private final Context context;
    private final String codeId;
    private final String requestId;
    private final String userData;
    private final int width;
    private final int height;
    private View adView;
    private Bitmap adLogo;
    private AdInteractionListener interactionListener;
    private boolean shown;

    TTNativeAd(Context context, AdSlot slot) {
        this.context = context;
        this.codeId = slot.getCodeId();
        this.requestId = codeId + "-" + SEQUENCE.incrementAndGet() + "-" + System.currentTimeMillis();
        this.userData = slot.getUserData();
        this.width = slot.getImgAcceptedWidth() > 0 ? slot.getImgAcceptedWidth() : 360;
        // a slot that leaves the height open gets a 16:9 picture
        this.height = slot.getImgAcceptedHeight() > 0 ? slot.getImgAcceptedHeight() : width * 9 / 16;
    }

    public String getTitle() {
        return codeId;
    }

    public String getDescription() {
        return "广告位 " + codeId;
    }

    public String getButtonText() {
        return "查看详情";
    }

    public String getSource() {
        return "ad_" + codeId;
    }

    public int getImageMode() {
        return IMAGE_MODE_LARGE_IMG;
    }

    public TTImage getIcon() {
        return new TTImage(imageUrl(72, 72));
    }

    public List<TTImage> getImageList() {
        List<TTImage> images = new ArrayList<>();
        images.add(new TTImage(imageUrl(width, height)));
        return images;
    }

    /** The small "ad" mark shown beside the ad. */
    public Bitmap getAdLogo() {
        if (adLogo == null) {
            adLogo = Bitmap.createBitmap(24, 12, Bitmap.Config.ARGB_8888);
            adLogo.eraseColor(Color.GRAY);
        }
        return adLogo;
    }

    public Map<String, Object> getMediaExtraInfo() {
        Map<String, Object> info = new HashMap<>();
        info.put("request_id", requestId);
        info.put("code_id", codeId);
        if (userData != null) {
            info.put("user_data", userData);
        }
        return info;
    }

    /**
     * The ad as one view (picture and title), made on first use and the same view afterwards.
     */
    public View getAdView() {
        if (adView == null && context != null) {
            LinearLayout layout = new LinearLayout(context);
            layout.setOrientation(LinearLayout.VERTICAL);
            ImageView image = new ImageView(context);
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            float density = context.getResources().getDisplayMetrics().density;
            layout.addView(image, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    (int) (height * density)));
            Picasso.with(context).load(imageUrl(width, height)).into(image);
            TextView title = new TextView(context);
            title.setText(getTitle());
            layout.addView(title);
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    click(v, false);
                }
            });
            watchShow(layout);
            adView = layout;
        }
        return adView;
    }

    public void registerViewForInteraction(ViewGroup container, List<View> clickViews, List<View> creativeViews,
                                           AdInteractionListener listener) {
        this.interactionListener = listener;
        setClicks(clickViews, false);
        setClicks(creativeViews, true);
        if (container != null) {
            watchShow(container);
        }
    }

    private void setClicks(List<View> views, final boolean creative) {
        if (views == null) {
            return;
        }
        for (View view : views) {
            if (view == null) {
                continue;
            }
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    click(v, creative);
                }
            });
        }
    }

    private void click(View view, boolean creative) {
        if (interactionListener == null) {
            return;
        }
        if (creative) {
            interactionListener.onAdCreativeClick(view, this);
        } else {
            interactionListener.onAdClicked(view, this);
        }
    }

    private void watchShow(View view) {
        if (view.isAttachedToWindow()) {
            show();
            return;
        }
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                v.removeOnAttachStateChangeListener(this);
                show();
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
    }

    private void show() {
        if (shown || interactionListener == null) {
            return;
        }
        shown = true;
        interactionListener.onAdShow(this);
    }

    private String imageUrl(int w, int h) {
        String name = "ad_" + codeId.replaceAll("[^A-Za-z0-9_]", "_");
        return UrlProvider.getBaseUrl() + "/image/" + name + ".png?w=" + w + "&h=" + h;
    }

    /**
     * Hears the ad's clicks and its show.
     */
    public interface AdInteractionListener {

        void onAdClicked(View view, TTNativeAd ad);

        void onAdCreativeClick(View view, TTNativeAd ad);

        void onAdShow(TTNativeAd ad);
    }
}
