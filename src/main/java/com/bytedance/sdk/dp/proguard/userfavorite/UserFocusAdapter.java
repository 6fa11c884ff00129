/*
 * Adapter for the list of followed authors on a user-profile page, where each row shows an avatar,
 * a name and a follow toggle. Row width comes from the params width in dp, or the full screen
 * width when that width is zero, and is applied to each inflated row. The follow button flips the
 * item's followed flag and its own look before sending follow or unfollow through FollowManager
 * with the scene name resolved at construction. Clicking a row opens the author page unless the
 * item is missing or cancelled. updateItems appends only authors whose user ids are not in the
 * list yet, and update(int) redraws one visible row's button from the item's current followed
 * state.
 */
package com.bytedance.sdk.dp.proguard.userfavorite;

import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bytedance.pangle.transform.ZeusTransformUtils;
import com.bytedance.sdk.dp.DPWidgetUserProfileParam;
import com.bytedance.sdk.dp.host.act.DPAuthor2Activity;
import com.bytedance.sdk.dp.host.core.buhomepage.viewmodel.DPHomePageViewModel;
import com.bytedance.sdk.dp.host.core.view.DPCircleImage;
import com.bytedance.sdk.dp.proguard.author.AuthorPageParams;
import com.bytedance.sdk.dp.proguard.follow.FollowManager;
import com.bytedance.sdk.dp.proguard.helper.AdUtils;
import com.bytedance.sdk.dp.proguard.helper.SceneUtils;
import com.bytedance.sdk.dp.proguard.helper.ToastHelper;
import com.bytedance.sdk.dp.proguard.image.ImageLoader;
import com.bytedance.sdk.dp.proguard.model.AuthorInfo;
import com.bytedance.sdk.dp.proguard.res.R;
import com.bytedance.sdk.dp.utils.InnerManager;
import com.bytedance.sdk.dp.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class UserFocusAdapter extends BaseListAdapter<AuthorInfo> {
    private final DPWidgetUserProfileParam params;
    private final Map<String, Object> extraParams;
    private RecyclerView recyclerView;
    private String sceneName;
    /**
     * Row width in pixels; rows are resized only when it is positive.
     */
    private int itemWidth = 0;

    public UserFocusAdapter(DPHomePageViewModel viewModel, DPWidgetUserProfileParam param, Map<String, Object> map) {
        super(viewModel, DPWidgetUserProfileParam.PageType.USER_FOCUS_PAGE);
        map = (Map<String, Object>) ZeusTransformUtils.wrapperContextForParams(map, Map.class, "com.byted.dpsdksp");
        this.params = param;
        extraParams = map;
        // Both calls read params, so they must run after it is assigned.
        initItemWidth();
        resolveSceneName();
    }

    private void initItemWidth() {
        int width = params.mWidth ;
        // Zero means full screen width; otherwise the value is in dp, so 360 becomes dp2px(360)
        // pixels.
        if (width == 0) {
            itemWidth = ScreenUtils.getScreenWidth(InnerManager.getContext());
        } else {
            itemWidth = ScreenUtils.dp2px(width);
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
    }

    @Override
    public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        final View view = ZeusTransformUtils.inflate(LayoutInflater.from(ZeusTransformUtils.getContext(parent, "com.byted.dpsdksp")),
                ZeusTransformUtils.mapRes(R.layout.ttdp_item_focus, "layout", "ttdp_item_focus"),
                parent, false, "com.byted.dpsdksp");
        if (itemWidth > 0) {
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            if (lp != null) {
                lp.width = itemWidth;
            } else {
                // Fallback when the inflated view carries no layout params: fixed width and
                // wrap-content height.
                lp = new ViewGroup.LayoutParams(itemWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            view.setLayoutParams(lp);
        }
        return new UserFocusViewHolder(view);
    }

    @Override
    public void onBindItemViewHolder(final RecyclerView.ViewHolder holder, int position) {
        UserFocusViewHolder viewHolder = (UserFocusViewHolder) ZeusTransformUtils.preCheckCast( holder, UserFocusViewHolder.class, "com.byted.dpsdksp");
        final AuthorInfo item = (AuthorInfo) ZeusTransformUtils.preCheckCast(items.get(position), AuthorInfo.class, "com.byted.dpsdksp");
        // A null item returns before any view text or listener is set.
        if (item == null) return;
        loadAvatar(viewHolder, item.getAvatarUrl());
        viewHolder.nameView.setText(item.getName());
        boolean followed = AdUtils.isFollowed(item);
        updateFollowButton(followed, viewHolder.followView);
        viewHolder.followView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read again at click time because the state may have changed since binding, for
                // example through an earlier click on this row.
                boolean followed = AdUtils.isFollowed(item);
                // If handleOffline returns true, the click stops here and neither the item nor the
                // button changes.
                if (FollowManager.getInstance().handleOffline(ZeusTransformUtils.getContext(v, "com.byted.dpsdksp"), !followed)) {
                    return;
                }
                // Skips the click while a request for this user id is still pending, so follow and
                // unfollow requests for one author do not overlap.
                if (FollowManager.getInstance().isRequesting(item.getUserId())) {
                    return;
                }
                if (!followed) {
                    // The item and button are updated before the request is sent; the 0L and 25
                    // arguments are passed through as they are.
                    item.setFollowed(true);
                    UserFocusAdapter.this.updateFollowButton(true, viewHolder.followView);
                    FollowManager.getInstance().cacheAuthor(item);
                    FollowManager.getInstance().follow(0L, item.getUserId(), 25, sceneName);
                } else {
                    item.setFollowed(false);
                    UserFocusAdapter.this.updateFollowButton(false, viewHolder.followView);
                    FollowManager.getInstance().cacheAuthor(item);
                    FollowManager.getInstance().unfollow(0L, item.getUserId(), 25, sceneName);
                }
            }
        });
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the holder's current adapter position rather than the bound position, so it
                // picks the item now at this row.
                AuthorInfo it = (AuthorInfo) ZeusTransformUtils.preCheckCast(items.get(holder.getAdapterPosition()), AuthorInfo.class, "com.byted.dpsdksp");
                if (it == null || it.isCancelled()) {
                    // Shows a fixed toast message instead of opening the page.
                    ToastHelper.show(ZeusTransformUtils.getContext(v, "com.byted.dpsdksp"),"该账号由于注销等原因，已失效");
                } else {
                    String scene = SceneUtils.findPreferredValue(params.mScene);
                    if (TextUtils.isEmpty(scene)) {
                        // Same fallback scene string that resolveSceneName uses.
                        scene = "hotsoon_video_detail_draw";
                    }
                    DPAuthor2Activity.launch(null, it, scene, params.mScene, AuthorPageParams.create()
                            .setProfileParams(params).setPageType(3).setSource("click_homepage"), extraParams);
                }
            }
        });
    }

    /**
     * Sets the followed or unfollowed background and text; a null view is ignored.
     */
    private void updateFollowButton(boolean followed, TextView textView) {
        if (textView == null){
            return;
        }
        if (followed) {
            textView.setBackgroundResource(ZeusTransformUtils.mapRes(R.drawable.ttdp_shape_author2_follow_yes, "drawable", "ttdp_shape_author2_follow_yes"));
            textView.setText(ZeusTransformUtils.mapRes(R.string.ttdp_home_page_focused_text, "string", "ttdp_home_page_focused_text"));
        } else {
            textView.setBackgroundResource(ZeusTransformUtils.mapRes(R.drawable.ttdp_shape_author2_follow, "drawable", "ttdp_shape_author2_follow"));
            textView.setText(ZeusTransformUtils.mapRes(R.string.ttdp_home_page_focus_text, "string", "ttdp_home_page_focus_text"));
        }
    }

    @Override
    public void updateItems(List<AuthorInfo> newItems) {
        newItems = (List<AuthorInfo>) ZeusTransformUtils.wrapperContextForParams(newItems, List.class, "com.byted.dpsdksp");
        // The first load passes the list straight to the base class. Later calls with a null or
        // empty list change nothing.
        if (items.isEmpty()) {
            super.updateItems(newItems);
        } else if (newItems != null && !newItems.isEmpty()) {
            // Only authors not yet in the list are appended, in their incoming order.
            LinkedHashMap<String, AuthorInfo> newMap = new LinkedHashMap<>();
            int size = newItems.size();

            int index;
            // Keyed by user id, so duplicates inside newItems collapse: [A, B, A2] with A2 sharing
            // A's id gives {A: A2, B}, with A2 kept in A's first slot because re-putting a key
            // keeps its insertion order.
            for(index = 0; index <= size - 1; ++index) {
                AuthorInfo item = (AuthorInfo) ZeusTransformUtils.preCheckCast(newItems.get(index), AuthorInfo.class, "com.byted.dpsdksp");
                if (item != null) {
                    newMap.put(item.getUserId(), item);
                }
            }

            Set set = newMap.keySet();
            size = items.size();

            // Drops ids already in the list. For example, with items [A, C] and newItems [A, B],
            // only B is left to append.
            for(index = 0; index <= size - 1; ++index) {
                AuthorInfo item = (AuthorInfo) ZeusTransformUtils.preCheckCast(items.get(index), AuthorInfo.class, "com.byted.dpsdksp");
                if (item != null && set.contains(item.getUserId())) {
                    newMap.remove(item.getUserId());
                }
            }

            ArrayList<AuthorInfo> list = new ArrayList<>();
            for(Object o : newMap.entrySet()){
                Map.Entry entry = (Map.Entry) ZeusTransformUtils.preCheckCast(o, Map.Entry.class, "com.byted.dpsdksp");
                list.add((AuthorInfo) entry.getValue());
            }
            // Hands the filtered list to the base class, which may be empty if every incoming
            // author was already present.
            super.updateItems(list);
        }
    }

    public void update(int selectFocus) {
        if (recyclerView == null) {
            return;
        }
        // Any Throwable is swallowed, for example from getItem with an out-of-range position.
        try {
            // Returns null when that position is not laid out; then the instanceOf check fails and
            // nothing changes.
            RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(selectFocus);
            if (ZeusTransformUtils.instanceOf(holder, UserFocusViewHolder.class)) {
                UserFocusViewHolder vh = (UserFocusViewHolder) ZeusTransformUtils.preCheckCast(holder, UserFocusViewHolder.class, "com.byted.dpsdksp");
                AuthorInfo item = (AuthorInfo) ZeusTransformUtils.preCheckCast( getItem(selectFocus), AuthorInfo.class, "com.byted.dpsdksp");
                boolean followed = AdUtils.isFollowed( item);
                updateFollowButton(followed, vh.followView);
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Takes the preferred value from params.mScene, or the fixed fallback when that is empty.
     * Since sceneName starts null, the constructor call is what sets it.
     */
    private String resolveSceneName() {
        if (TextUtils.isEmpty(sceneName)) {
            sceneName = SceneUtils.findPreferredValue(params.mScene);
        }
        if (TextUtils.isEmpty(sceneName)) {
            sceneName = "hotsoon_video_detail_draw";
        }
        return sceneName;
    }

    private void loadAvatar(UserFocusViewHolder viewHolder, String avatarUrl) {
        // A null or empty URL skips loading and leaves the avatar view as it is.
        if (!TextUtils.isEmpty(avatarUrl)) {
            ImageLoader.with(ZeusTransformUtils.getContext(viewHolder.itemView, "com.byted.dpsdksp"))
                    .load(avatarUrl)
                    .tag("home_page")
                    .config(Bitmap.Config.RGB_565)
                    .placeholder(ZeusTransformUtils.mapRes(R.drawable.ttdp_head, "drawable", "ttdp_head"))
                    .circleCrop()
                    .into(viewHolder.avatarView);
        }
    }

    /**
     * Looks up the avatar, name and follow views once per inflated row, so binding does not have
     * to search for them again.
     */
    private static class UserFocusViewHolder extends RecyclerView.ViewHolder {
        private final DPCircleImage avatarView;
        private final TextView nameView;
        private final TextView followView;

        public UserFocusViewHolder(View v) {
            super(v);
            avatarView = (DPCircleImage) ZeusTransformUtils.preCheckCast(v.findViewById(ZeusTransformUtils.mapRes(R.id.ttdp_user_avatar, "id", "ttdp_user_avatar")), DPCircleImage.class, "com.byted.dpsdksp");
            nameView = (TextView) ZeusTransformUtils.preCheckCast(v.findViewById(ZeusTransformUtils.mapRes(R.id.ttdp_user_name, "id", "ttdp_user_name")), TextView.class, "com.byted.dpsdksp");
            followView = (TextView) ZeusTransformUtils.preCheckCast(v.findViewById(ZeusTransformUtils.mapRes(R.id.ttdp_user_follow_text, "id", "ttdp_user_follow_text")), TextView.class, "com.byted.dpsdksp");
        }
    }
}
