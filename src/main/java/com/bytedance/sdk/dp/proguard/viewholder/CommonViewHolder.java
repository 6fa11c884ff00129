/*
 * ViewHolder that keeps its item view, a context and a cache of child views looked up by id, and
 * offers chainable setters for text, images, backgrounds, visibility, tags and listeners on those
 * children. The two create methods build a holder from either a ready View or a layout resource
 * inflated against the parent, matching the two layout forms an ItemViewDelegate can supply. Every
 * setter reaches its child through findView, so later binds of a recycled holder skip repeated
 * findViewById searches. onItemClick and onItemLongClick are empty hooks that the adapter calls on
 * item clicks.
 */
package com.bytedance.sdk.dp.proguard.viewholder;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bytedance.pangle.transform.ZeusTransformUtils;
import com.bytedance.sdk.dp.proguard.image.ImageLoader;
import com.bytedance.sdk.dp.proguard.image.ImageRequest;
import com.bytedance.sdk.dp.proguard.res.R;

/**
 * Item 布局通用类
 */
public class CommonViewHolder extends RecyclerView.ViewHolder {

    private Context context;
    private View rootView;
    /**
     * Child views keyed by view id, filled lazily by findView and kept for the life of the holder.
     */
    private SparseArray<View> views;

    public CommonViewHolder(Context context, View itemView) {
        super(itemView);
        context = (Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class, "com.byted.dpsdksp");
        this.context = ZeusTransformUtils.wrapperContext(context, "com.byted.dpsdksp");
        this.rootView = itemView;
        this.views = new SparseArray<>();
    }

    public static CommonViewHolder create(Context context, View view) {
        context = (Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class, "com.byted.dpsdksp");
        return new CommonViewHolder(context, view);
    }

    public static CommonViewHolder create(Context context, ViewGroup parent, int layoutId) {
        context = (Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class, "com.byted.dpsdksp");
        // As with LayoutInflater.inflate, the false flag leaves the new view unattached, while
        // parent still supplies layout params; RecyclerView attaches item views itself.
        View view = ZeusTransformUtils.inflate(LayoutInflater.from(context), layoutId, parent, false,
                "com.byted.dpsdksp");
        return new CommonViewHolder(context, view);
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T findView(int viewId) {
        View view = views.get(viewId);
        // A null result is stored too, but SparseArray.get cannot tell it apart from a missing
        // key, so an absent id is searched again on every call; the cast to T is unchecked, so a
        // wrong type fails where the caller uses the result.
        if (view == null) {
            view = rootView.findViewById(viewId);
            views.put(viewId, view);
        }
        return (T) view;
    }

    public View getRootView() {
        return rootView;
    }

    /**
     * Returns this so calls can chain, for example holder.setText2(a, s).setVisible(b, true); the
     * other setters do the same.
     */
    public CommonViewHolder setText2(int viewId, String text) {
        ((TextView) ZeusTransformUtils.preCheckCast(findView(viewId), TextView.class, "com.byted.dpsdksp"))
                .setText(text);
        return this;
    }

    public CommonViewHolder setTextRes(int viewId, int resId) {
        ((TextView) ZeusTransformUtils.preCheckCast(findView(viewId), TextView.class, "com.byted.dpsdksp"))
                .setText(resId);
        return this;
    }

    public CommonViewHolder setTextSize2(int viewId, float size) {
        ((TextView) ZeusTransformUtils.preCheckCast(findView(viewId), TextView.class, "com.byted.dpsdksp"))
                .setTextSize(size);
        return this;
    }

    public CommonViewHolder setTextColor2(int viewId, int color) {
        ((TextView) ZeusTransformUtils.preCheckCast(findView(viewId), TextView.class, "com.byted.dpsdksp"))
                .setTextColor(color);
        return this;
    }

    /**
     * RGB_565 stores 2 bytes per pixel and has no alpha, half the memory of ARGB_8888.
     */
    public CommonViewHolder loadImage(int viewId, String url, int width, int height) {
        ImageView view = (ImageView) ZeusTransformUtils.preCheckCast(findView(viewId), ImageView.class,
                "com.byted.dpsdksp");
        ImageRequest request = ImageLoader.with(context)
                .load(url)
                .tag("draw_video")
                .config(Bitmap.Config.RGB_565)
                .placeholder(ZeusTransformUtils.mapRes(R.drawable.ttdp_grid_item_bg, "drawable",
                        "ttdp_grid_item_bg"))
                .build();
        // Both sizes must be positive to resize; if either is zero or negative, for example width
        // 0 with height 120, the request uses fit() instead.
        if (width > 0 && height > 0) {
            request.resize(width, height);
        } else {
            request.fit();
        }
        request.into(view);
        return this;
    }

    public CommonViewHolder setBackgroundRes(int viewId, int resId) {
        View view = findView(viewId);
        view.setBackgroundResource(resId);
        return this;
    }

    public CommonViewHolder setVisible(int viewId, boolean visible) {
        View view = findView(viewId);
        // GONE rather than INVISIBLE, so a hidden child also gives up its layout space.
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
        return this;
    }

    public CommonViewHolder setTag2(int viewId, Object tag) {
        findView(viewId).setTag(tag);
        return this;
    }

    public CommonViewHolder setOnClickListener2(int viewId, View.OnClickListener listener) {
        listener = (View.OnClickListener) ZeusTransformUtils.wrapperContextForParams(listener,
                View.OnClickListener.class, "com.byted.dpsdksp");
        findView(viewId).setOnClickListener(listener);
        return this;
    }

    public CommonViewHolder setOnLongClickListener2(int viewId, View.OnLongClickListener listener) {
        listener = (View.OnLongClickListener) ZeusTransformUtils.wrapperContextForParams(listener,
                View.OnLongClickListener.class, "com.byted.dpsdksp");
        findView(viewId).setOnLongClickListener(listener);
        return this;
    }

    /**
     * Called by the adapter's click listener after the delegate's onClick2.
     */
    public void onItemClick(int position, Object data) {
    }

    /**
     * Last in the adapter's long-click chain; returning true consumes the event.
     */
    public boolean onItemLongClick(int position, Object data) {
        return false;
    }
}
