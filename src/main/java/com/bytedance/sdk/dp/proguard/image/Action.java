/*
 * Base for one pending image load: it holds the request settings, a weakly held target, and the
 * cancel and replay flags. Subclasses supply complete and error to deliver a bitmap or a failure
 * to the target.
 */
package com.bytedance.sdk.dp.proguard.image;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;

/**
 * 图片加载动作抽象基类
 * 封装图片加载请求的执行逻辑和结果回调。
 */
abstract class Action<T> {

    /**
     * A weak reference that also remembers its owning action, so a reference polled from the
     * loader's queue after its target is collected leads back to the action.
     */
    static class ActionReference<M> extends WeakReference<M> {
        final Action action;

        public ActionReference(Action referent, M q, ReferenceQueue<? super M> queue) {
            super(q, queue);
            action = referent;
        }
    }

    final ImageLoader picasso;
    final Request request;
    final WeakReference<T> target;
    final boolean noFade;
    final int errorResId;
    final int resourceId;
    final int memoryPolicy;
    final Drawable placeholder;
    final String key;
    final Object tag;

    boolean willReplay;
    boolean cancelled;

    Action(ImageLoader picasso, T target, Request request, int memoryPolicy,
           int errorResId, int resourceId, Drawable placeholder, String key, Object tag, boolean noFade) {
        this.picasso = picasso;
        this.request = request;
        // The reference is registered on the loader's referenceQueue, which ties target collection
        // to that queue; a null target stores no reference at all.
        this.target = target == null ? null : new ActionReference<>(this, target, picasso.referenceQueue);
        this.memoryPolicy = memoryPolicy;
        this.errorResId = errorResId;
        this.noFade = noFade;
        this.resourceId = resourceId;
        this.placeholder = placeholder;
        this.key = key;
        // Without a caller tag, the action itself serves as the tag.
        this.tag = (tag != null ? tag : this);
    }

    abstract void complete(Bitmap result, ImageLoader.LoadedFrom from);

    abstract void error();

    void cancel() {
        cancelled = true;
    }

    Request getRequest() {
        return request;
    }

    T getTarget() {
        // Returns null both when no target was given and when the target has been garbage
        // collected.
        return target == null ? null : target.get();
    }

    String getKey() {
        return key;
    }

    boolean isCancelled() {
        return cancelled;
    }

    boolean willReplay() {
        return willReplay;
    }

    int getMemoryPolicy() {
        return memoryPolicy;
    }

    int getErrorResId() {
        return errorResId;
    }

    ImageLoader getPicasso() {
        return picasso;
    }

    ImageLoader.Priority getPriority() {
        return request.priority;
    }

    Object getTag() {
        return tag;
    }
}
