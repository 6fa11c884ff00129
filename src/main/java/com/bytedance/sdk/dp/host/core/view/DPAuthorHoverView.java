/*
 * Header for an author page that inflates its layout into itself and forwards taps on its close,
 * menu and follow controls to one AuthorHoverListener. bindAuthor() fills in the name and follow
 * state from an AuthorInfo, and setWorksCount() fills in the works line. The two visibility
 * setters coordinate the title row with the works text. Clicks are dropped until a listener is
 * set.
 */
package com.bytedance.sdk.dp.host.core.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bytedance.pangle.transform.ZeusTransformUtils;
import com.bytedance.sdk.dp.proguard.helper.AdUtils;
import com.bytedance.sdk.dp.proguard.model.AuthorInfo;
import com.bytedance.sdk.dp.proguard.res.R;

/*
    作者 Header，显示关注、作者信息、菜单
 */
public class DPAuthorHoverView extends LinearLayout {

    private RelativeLayout titleLayout;
    private TextView nameText;
    private TextView worksText;
    private ImageView closeButton;
    private ImageView menuButton;
    private TextView followButton;
    private AuthorHoverListener listener;

    public DPAuthorHoverView(Context context, AttributeSet attrs) {
        super((Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class, "com.byted.dpsdksp"), (AttributeSet) ZeusTransformUtils.wrapperContextForParams(attrs, AttributeSet.class, "com.byted.dpsdksp"));

        initView(context);
    }

    private void initView(Context context) {
        Context wrappedContext = (Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class, "com.byted.dpsdksp");
        setOrientation(VERTICAL);
        setClickable(true);
        setFocusable(true);
        // Inflating with this as root attaches the layout's views as children, which must happen
        // before the findViewById lookups below.
        inflate(wrappedContext, ZeusTransformUtils.mapRes(R.layout.ttdp_view_author_hover, "layout", "ttdp_view_author_hover"), this);

        titleLayout = (RelativeLayout) ZeusTransformUtils.preCheckCast(findViewById(ZeusTransformUtils.mapRes(R.id.ttdp_author2_hover_layout, "id", "ttdp_author2_hover_layout")), RelativeLayout.class, "com.byted.dpsdksp");
        closeButton = (ImageView) ZeusTransformUtils.preCheckCast(findViewById(ZeusTransformUtils.mapRes(R.id.ttdp_author2_hover_close, "id", "ttdp_author2_hover_close")), ImageView.class, "com.byted.dpsdksp");
        menuButton = (ImageView) ZeusTransformUtils.preCheckCast(findViewById(ZeusTransformUtils.mapRes(R.id.ttdp_author2_hover_menu, "id", "ttdp_author2_hover_menu")), ImageView.class, "com.byted.dpsdksp");
        nameText = (TextView) ZeusTransformUtils.preCheckCast(findViewById(ZeusTransformUtils.mapRes(R.id.ttdp_author2_hover_name, "id", "ttdp_author2_hover_name")), TextView.class, "com.byted.dpsdksp");
        followButton = (TextView) ZeusTransformUtils.preCheckCast(findViewById(ZeusTransformUtils.mapRes(R.id.ttdp_author2_hover_follow, "id", "ttdp_author2_hover_follow")), TextView.class, "com.byted.dpsdksp");
        worksText = (TextView) ZeusTransformUtils.preCheckCast(findViewById(ZeusTransformUtils.mapRes(R.id.ttdp_author2_hover_works, "id", "ttdp_author2_hover_works")), TextView.class, "com.byted.dpsdksp");

        // Each handler checks listener at tap time, so setListener() can be called after
        // construction or swapped later, and a null listener silently ignores taps.
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onClose(view);
                }
            }
        });
        menuButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onMenu(v);
                }
            }
        });
        followButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onFollow(v);
                }
            }
        });
    }

    public void setListener(AuthorHoverListener listener) {
        this.listener = (AuthorHoverListener) ZeusTransformUtils.wrapperContextForParams(listener, AuthorHoverListener.class, "com.byted.dpsdksp");
    }

    /**
     * Returns 0 until the view has been laid out, because getHeight() is only set by layout.
     */
    public int getTitleHeight() {
        return titleLayout.getHeight();
    }

    /**
     * Hiding the title also hides the works text, while showing the title leaves the works text as
     * it was.
     */
    public void setTitleVisible(boolean visible) {
        titleLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        if (!visible) {
            worksText.setVisibility(GONE);
        }
    }

    /**
     * Showing the works text forces the title row visible too. Together with setTitleVisible, this
     * keeps the works text from showing while the title row is gone.
     */
    public void setWorksVisible(boolean visible) {
        worksText.setVisibility(visible ? View.VISIBLE : View.GONE);
        if (visible) {
            titleLayout.setVisibility(VISIBLE);
        }
    }

    /**
     * A null author leaves every field as it was. The followed state picks the background
     * drawable, label and text color, but the button is visible only when isVenus is false and the
     * author is not followed. For example, a followed author gets the followed styling but the
     * button stays hidden.
     */
    public void bindAuthor(AuthorInfo author, boolean isVenus) {
        if (author == null) {
            return;
        }
        nameText.setText(author.getName());

        boolean isFollowed = AdUtils.isFollowed(author);
        followButton.setBackgroundResource(isFollowed ? ZeusTransformUtils.mapRes(R.drawable.ttdp_shape_author2_follow_yes, "drawable", "ttdp_shape_author2_follow_yes") : ZeusTransformUtils.mapRes(R.drawable.ttdp_shape_author2_follow, "drawable", "ttdp_shape_author2_follow"));
        followButton.setText(isFollowed ? "已关注" : "+关注");
        followButton.setTextColor(isFollowed ? ZeusTransformUtils.getResources(this, "com.byted.dpsdksp").getColor(ZeusTransformUtils.mapRes(R.color.ttdp_white_e6, "color", "ttdp_white_e6")) : Color.WHITE);
        followButton.setVisibility(!isVenus && !isFollowed ? VISIBLE : GONE);
    }

    /**
     * The count goes in as a string argument to the ttdp_author_works_count format resource, so a
     * count of 12 fills it with "12".
     */
    public void setWorksCount(int count) {
        worksText.setText(ZeusTransformUtils.getResources(this, "com.byted.dpsdksp").getString(ZeusTransformUtils.mapRes(R.string.ttdp_author_works_count, "string", "ttdp_author_works_count"), String.valueOf(count)));
    }

    /**
     * Each method receives the tapped view itself.
     */
    public interface AuthorHoverListener {
        void onFollow(View view);

        void onClose(View view);

        void onMenu(View view);
    }
}
