/*
 * Recycler row holder that binds a BaseItem to its view and offers chained setters for child
 * views. Each setter reaches its child through findView, which looks an id up with findViewById
 * once and caches the result per id. unbind only has an effect after a bind, since it forwards to
 * whichever item was last bound.
 */
package com.bytedance.sdk.dp.proguard.recycler;

import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bytedance.pangle.transform.ZeusTransformUtils;
import com.bytedance.sdk.dp.proguard.image.ImageLoader;
import com.bytedance.sdk.dp.proguard.image.ImageRequest;
import com.bytedance.sdk.dp.proguard.res.R;

import java.util.List;

public class ItemViewFinder extends RecyclerView.ViewHolder {

    /**
     * Maps view id to the child found for it; a null result is stored too but counts as a miss on
     * the next lookup.
     */
    private final SparseArray<View> views = new SparseArray<>();

    private BaseItem boundItem;

    public ItemViewFinder(View itemView) {
        super(itemView);
    }

    /**
     * A null item leaves any earlier bound item in place. Non-empty payloads go through
     * BaseItem.bind; otherwise onBind runs directly.
     */
    public void bind(BaseItem item, int position, List<Object> payloads) {
        payloads = (List<Object>) ZeusTransformUtils.wrapperContextForParams(payloads, List.class, "com.byted.dpsdksp");
        if (item == null) {
            return;
        }
        boundItem = item;
        if (payloads != null && !payloads.isEmpty()) {
            item.bind(this, payloads);
        } else {
            item.onBind(this);
        }
    }

    /**
     * boundItem is not cleared, so a second call runs onUnbind again on the same item.
     */
    public void unbind() {
        if (boundItem == null) {
            return;
        }
        boundItem.onUnbind(this);
    }

    public <T extends View> T findView(int viewId) {
        View view = (View) ZeusTransformUtils.preCheckCast(views.get(viewId), View.class, "com.byted.dpsdksp");
        if (view == null) {
            view = itemView.findViewById(viewId);
            views.put(viewId, view);
        }
        return (T) view;
    }

    /**
     * The id must name a TextView inside this row; otherwise findView gives null and setText
     * fails.
     */
    public ItemViewFinder setText(int viewId, String text) {
        TextView tv = (TextView) ZeusTransformUtils.preCheckCast(findView(viewId), TextView.class, "com.byted.dpsdksp");
        tv.setText(text);
        return this;
    }

    public ItemViewFinder setTextSize(int viewId, float size) {
        TextView tv = (TextView) ZeusTransformUtils.preCheckCast(findView(viewId), TextView.class, "com.byted.dpsdksp");
        tv.setTextSize(size);
        return this;
    }

    public ItemViewFinder setTextColor(int viewId, int color) {
        TextView tv = (TextView) ZeusTransformUtils.preCheckCast(findView(viewId), TextView.class, "com.byted.dpsdksp");
        tv.setTextColor(color);
        return this;
    }

    /**
     * Loads as RGB_565 with a placeholder and center crop. Both sizes must be positive to resize:
     * 300x200 resizes to that, while 300x0 falls back to fit().
     */
    public ItemViewFinder loadImage(int viewId, String url, int width, int height) {
        ImageView imageView = (ImageView) ZeusTransformUtils.preCheckCast(findView(viewId), ImageView.class, "com.byted.dpsdksp");
        ImageRequest request = ImageLoader.with(ZeusTransformUtils.getContext(itemView, "com.byted.dpsdksp")).load(url)
                .tag("draw_video")
                .config(Bitmap.Config.RGB_565)
                .placeholder(ZeusTransformUtils.mapRes(R.drawable.ttdp_grid_item_bg, "drawable", "ttdp_grid_item_bg"))
                .centerCrop();
        if (width > 0 && height > 0) {
            request.resize(width, height);
        } else {
            request.fit();
        }
        request.into(imageView);
        return this;
    }

    /**
     * Hidden views use GONE, so they take no layout space, unlike INVISIBLE.
     */
    public ItemViewFinder setVisible(int viewId, boolean visible) {
        findView(viewId).setVisibility(visible ? View.VISIBLE : View.GONE);
        return this;
    }

    public ItemViewFinder setTag(int viewId, Object tag) {
        findView(viewId).setTag(tag);
        return this;
    }

    public ItemViewFinder setOnClickListener(int viewId, View.OnClickListener listener) {
        listener = (View.OnClickListener) ZeusTransformUtils.wrapperContextForParams(listener,
                View.OnClickListener.class, "com.byted.dpsdksp");
        View v = findView(viewId);
        v.setOnClickListener(listener);
        return this;
    }
}
