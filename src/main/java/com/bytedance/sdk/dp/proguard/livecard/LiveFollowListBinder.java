/*
 * Binds the live follow-list header row by hosting a view built by LiveFollowHelper inside a
 * FrameLayout. On a container's first bind it creates the helper and observes its empty flag: when
 * empty it hides the view and removes padding, otherwise it shows the view with 16dp of vertical
 * padding. It then refreshes and adds the helper's view. On later binds it recovers the helper
 * from the container's first child, adds empty and follow observers only while the container is
 * untagged, and refreshes again. Observers use observeForever, so they stay registered without a
 * lifecycle owner, and this code removes none of them.
 */
package com.bytedance.sdk.dp.proguard.livecard;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.view.View;
import android.widget.FrameLayout;

import com.bytedance.pangle.transform.ZeusTransformUtils;
import com.bytedance.sdk.dp.host.core.bulivecard.LiveCardHeaderData;
import com.bytedance.sdk.dp.host.core.bulivecard.LiveFollowHelper;
import com.bytedance.sdk.dp.proguard.recycler.BaseItem;
import com.bytedance.sdk.dp.proguard.recycler.ItemViewFinder;
import com.bytedance.sdk.dp.proguard.res.R;
import com.bytedance.sdk.dp.utils.InnerManager;
import com.bytedance.sdk.dp.utils.LG;
import com.bytedance.sdk.dp.utils.ScreenUtils;

/**
 * The LiveCardHeaderData is handed to the base item; onBind does not read it.
 */
public class LiveFollowListBinder extends BaseItem<LiveCardHeaderData> {

    public LiveFollowListBinder(LiveCardHeaderData params) {
        super(params);
    }

    @Override
    public int getItemType() {
        return ZeusTransformUtils.mapRes(R.layout.ttdp_item_live_follow_list, "layout", "ttdp_item_live_follow_list");
    }

    @Override
    public void onBind(ItemViewFinder holder) {
        final FrameLayout container = (FrameLayout) ZeusTransformUtils.preCheckCast(holder.findView(ZeusTransformUtils.mapRes(R.id.ttdp_live_follow_list_frame, "id", "ttdp_live_follow_list_frame")), FrameLayout.class, "com.byted.dpsdksp");
        // The child count tells a freshly inflated container apart from a recycled one that
        // already holds the helper's view.
        if (container.getChildCount() == 0) {
            // The channel string, the two colour ints and the 13dp size are passed to create
            // unchanged; their use is up to the helper.
            final LiveFollowHelper helper = LiveFollowHelper.create(InnerManager.getContext(), "live_channel", -460552, -45517, ScreenUtils.dp2px(13.0F));
            LiveData<Boolean> emptyData = helper.getEmptyData();
            if (emptyData != null) {
                emptyData.observeForever(new Observer() {
                    @Override
                    public void onChanged(Object o) {
                        updateVisibility((Boolean) ZeusTransformUtils.preCheckCast(o, Boolean.class, "com.byted.dpsdksp"));
                    }

                    public void updateVisibility(Boolean v) {
                        // A null value is logged and ignored, so visibility and padding stay as
                        // they were.
                        if (v == null) {
                            LG.d("LiveCardFollowItemView onChanged: isEmpty value = null");
                            return;
                        }
                        if (v) {
                            if (helper.getView() != null) {
                                helper.getView().setVisibility(View.GONE);
                                container.setPadding(0, 0, 0, 0);
                            }
                        } else {
                            if (helper.getView() != null) {
                                helper.getView().setVisibility(View.VISIBLE);
                                container.setPadding(0, ScreenUtils.dp2px(16.0F), 0, ScreenUtils.dp2px(16.0F));
                            }
                        }
                    }
                });
            }
            // Refreshes before the view is added; the empty observer registered above receives
            // whatever value the refresh posts.
            helper.refresh();
            // If the helper has no view, nothing is added, so the next bind takes this first
            // branch again.
            if (helper.getView() != null) {
                container.addView(helper.getView());
            }
        } else {
            final LiveFollowHelper helper = LiveFollowHelper.fromView(container.getChildAt(0));
            // The observers below are added once per container; later binds reuse them.
            final boolean observed = container.getTag() != null;
            // The tag is set on every reuse bind, so only the first reuse bind of a container sees
            // observed as false.
            container.setTag(Boolean.TRUE);
            LiveData<Boolean> emptyData = helper.getEmptyData();
            if (emptyData != null && !observed) {
                emptyData.observeForever(new Observer() {
                    @Override
                    public void onChanged(Object o) {
                        updateVisibility((Boolean) ZeusTransformUtils.preCheckCast(o, Boolean.class, "com.byted.dpsdksp"));
                    }

                    public void updateVisibility(Boolean v) {
                        if (v == null) {
                            return;
                        }
                        if (v) {
                            // This branch calls getView without the null check used in the first
                            // branch.
                            helper.getView().setVisibility(View.GONE);
                            container.setPadding(0, 0, 0, 0);
                        } else {
                            helper.getView().setVisibility(View.VISIBLE);
                            container.setPadding(0, ScreenUtils.dp2px(16.0F), 0, ScreenUtils.dp2px(16.0F));
                        }
                    }
                });
            }
            LiveData<Boolean> followData = helper.getFollowData();
            if (followData != null && !observed) {
                followData.observeForever(new Observer() {
                    @Override
                    public void onChanged(Object o) {
                        updateVisibility((Boolean) ZeusTransformUtils.preCheckCast(o, Boolean.class, "com.byted.dpsdksp"));
                    }

                    public void updateVisibility(Boolean isFollowing) {
                        if (isFollowing == null) {
                            return;
                        }
                        // Only true hides the view and removes the padding; false leaves both
                        // unchanged, so showing the view again depends on the empty observer.
                        if (isFollowing) {
                            if (helper.getView() != null) {
                                helper.getView().setVisibility(View.GONE);
                            }
                            container.setPadding(0, 0, 0, 0);
                        }
                    }
                });
            }
            // Refreshes on every reuse bind, whether or not observers were added this time.
            helper.refresh();
        }
    }
}
