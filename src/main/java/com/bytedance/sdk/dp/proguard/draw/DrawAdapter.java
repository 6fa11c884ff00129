/*
 * Pager adapter that turns each list item into a page holder: getItemViewType sorts items into ad,
 * native-ad, live and default types, and createHolder builds the matching holder with the stored
 * params, ad configs and callbacks. Every list-setting path (addData, insertItems, setItems, and
 * through them setData and reload) drops items whose author is the blocked user id. The selected
 * page is tracked through onPageSelected, which drives that holder's leave, select and pause
 * calls; setData leaves and clears it around the list swap. Removed ad, live and extra items are
 * recorded so getTotalCount still counts them, and markAdRefresh defers ad removal until
 * applyPendingRefresh runs.
 */
package com.bytedance.sdk.dp.proguard.draw;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.pangle.transform.ZeusTransformUtils;
import com.bytedance.sdk.dp.proguard.ad.AdConfig;
import com.bytedance.sdk.dp.DPWidgetDrawParams;
import com.bytedance.sdk.dp.host.core.view.RecyclingPagerAdapter;
import com.bytedance.sdk.dp.proguard.helper.AdUtils;
import com.bytedance.sdk.dp.proguard.model.AuthorInfo;
import com.bytedance.sdk.dp.proguard.model.FeedItem;
import com.bytedance.sdk.dp.proguard.model.GuideData;
import com.bytedance.sdk.dp.utils.LG;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DrawAdapter extends RecyclingPagerAdapter {

    /**
     * Its ad code ids choose between types 2002 and 2003, and it is handed to every new holder;
     * getItemViewType tolerates null here.
     */
    private DPWidgetDrawParams drawParams;

    /**
     * Holder of the selected page: onPageSelected replaces it, setData clears it, and resumePlay
     * and pausePlay act only on it.
     */
    private BaseDrawHolder currentHolder;
    /**
     * -1 means no page is selected. setData resets it, so selecting the same index after
     * a refresh is handled again.
     */
    private int lastSelectedPosition = -1;

    // 接口回调
    private AdapterCallback adapterCallback;
    // 需要屏蔽的作者 userId
    private String blockedUserId;
    private String channel;
    private String sceneName;
    /**
     * Set by setFeedPriority and given as the first argument to every holder createHolder builds.
     */
    private int headerCount = 0;
    /**
     * Set by setGroupType and passed only to the default page holder.
     */
    private int footerCount = 0;
    private int pageMode;
    private AdConfig topAd;
    private AdConfig bannerAd;
    private AdConfig middleAd;
    private AdConfig bottomAd;
    // 外部传入的参数
    private Map<String, Object> extraParams;
    /**
     * One entry per ad, live or extra item taken out through removeItem, holding its index at the
     * moment of removal; getTotalCount adds their number to the live count.
     */
    private List<RemovedItem> placeholders = new ArrayList<>();
    /**
     * Set by markAdRefresh, cleared and acted on by applyPendingRefresh.
     */
    private boolean adRefreshPending;

    public DrawAdapter(Context context, Map<String, Object> extraParams) {
        super((Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class, "com.byted.dpsdksp"));
        this.extraParams = (Map) ZeusTransformUtils.wrapperContextForParams(extraParams, Map.class, "com.byted.dpsdksp");
    }

    @Override
    public void bindItemView(RecyclingPagerAdapter.ViewHolder holder, Object item, int position, boolean isSelected) {
        // The holder is cast to BaseDrawHolder, the return type of createHolder.
        bindHolder((BaseDrawHolder) ZeusTransformUtils.preCheckCast(holder, BaseDrawHolder.class, "com.byted.dpsdksp"), item, position, isSelected);
    }

    @Override
    public RecyclingPagerAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int type, int position) {
        return createHolder(parent, type, position);
    }

    @Override
    public int getItemViewType(int position) {
        // An ad FeedItem is tested before isLive, so an item reporting both gets an ad type.
        Object object = getItemData(position);
        if (ZeusTransformUtils.instanceOf(object, DrawAdItemPlaceholder.class)) {
            return 2000;
        }
        if (ZeusTransformUtils.instanceOf(object, DrawNativeAdPlaceholder.class)) {
            return 2001;
        }
        if (ZeusTransformUtils.instanceOf(object, FeedItem.class)) {
            FeedItem item = (FeedItem) ZeusTransformUtils.preCheckCast(object, FeedItem.class, "com.byted.dpsdksp");
            if (item.isAd()) {
                String nativeCodeId = null;
                String drawCodeId;
                // With no params both code ids stay null, and AdUtils.isNativeAd chooses between
                // 2003 and 2002 on those nulls.
                if (drawParams == null) {
                    drawCodeId = null;
                } else {
                    drawCodeId = drawParams.mAdCodeId;
                }
                if (drawParams != null) {
                    nativeCodeId = drawParams.mNativeAdCodeId;
                }
                if (AdUtils.isNativeAd(drawCodeId, nativeCodeId)) {
                    return 2003;
                }
                return 2002;
            } else if (item.isLive()) {
                return 1001;
            }
        }
        // Plain FeedItems and any other object fall through to the default page type 1000.
        return 1000;
    }

    /**
     * Read when a type or holder is created, so a change reaches only holders built afterwards.
     */
    public void setWidgetParams(DPWidgetDrawParams drawParams) {
        this.drawParams = drawParams;
    }

    /**
     * This and the following setters only store values that createHolder hands to new holders;
     * holders already built keep the old ones.
     */
    public void setCategory(String channel) {
        this.channel = channel;
    }

    public void setScene(String sceneName) {
        this.sceneName = sceneName;
    }

    public void setFeedPriority(int headerCount) {
        this.headerCount = headerCount;
    }

    public void setGroupType(int footerCount) {
        this.footerCount = footerCount;
    }

    public void setPageType(int pageMode) {
        this.pageMode = pageMode;
    }

    /**
     * Counts current items plus every record left by removeItem, e.g. 8 items after 2 ads were
     * removed gives 10.
     */
    public int getTotalCount() {
        return this.getCount() + this.placeholders.size();
    }

    public void setCallback(AdapterCallback callback) {
        // itemCallback reads this field on each call, so a late set still reaches ad and live
        // holders; default holders keep the value present when they were created.
        this.adapterCallback = (AdapterCallback) ZeusTransformUtils.wrapperContextForParams(callback, AdapterCallback.class, "com.byted.dpsdksp");
    }

    /**
     * Argument order differs from field order: the second goes to bannerAd, the third to middleAd,
     * the fourth to bottomAd.
     */
    public void setAdConfigs(AdConfig topStyle, AdConfig bannerStyle, AdConfig middleBannerStyle, AdConfig endcardStyle) {
        topAd = topStyle;
        middleAd = middleBannerStyle;
        bottomAd = endcardStyle;
        bannerAd = bannerStyle;
    }

    public void setBlockedUserId(String userId) {
        blockedUserId = userId;
    }

    /**
     * Passes the current list through setData again, which re-applies the blocked-author filter
     * (for example after setBlockedUserId) and resets the selection.
     */
    public void reload() {
        setData(getData(), null);
    }

    @Override
    public Object removeItem(int index) {
        // Only ad, live and extra FeedItems and the two placeholder types leave a record; removing
        // a plain FeedItem or any other object lowers getTotalCount.
        Object item = super.removeItem(index);
        if (ZeusTransformUtils.instanceOf(item, FeedItem.class)) {
            FeedItem feedItem = (FeedItem) ZeusTransformUtils.preCheckCast(item, FeedItem.class, "com.byted.dpsdksp");
            if (feedItem.isAd()) {
                placeholders.add(RemovedItem.ofAd(index));
            } else if (feedItem.isLive()) {
                placeholders.add(RemovedItem.ofLive(index));
            } else if (feedItem.isExtra()) {
                placeholders.add(RemovedItem.ofExtra(index));
            }
        } else if (ZeusTransformUtils.instanceOf(item, DrawNativeAdPlaceholder.class) || ZeusTransformUtils.instanceOf(item, DrawAdItemPlaceholder.class)) {
            placeholders.add(RemovedItem.ofAd(index));
        }
        return item;
    }

    @Override
    public void addData(List list) {
        // Each of the three list-adding overrides filters out the blocked author's items before
        // the superclass sees the list.
        super.addData(filterBlockedList((List) ZeusTransformUtils.wrapperContextForParams(list, List.class, "com.byted.dpsdksp")));
    }

    @Override
    public void insertItems(int position, List list) {
        super.insertItems(position, filterBlockedList((List) ZeusTransformUtils.wrapperContextForParams(list, List.class, "com.byted.dpsdksp")));
    }

    @Override
    public void setItems(List list) {
        super.setItems(filterBlockedList((List) ZeusTransformUtils.wrapperContextForParams(list, List.class, "com.byted.dpsdksp")));
    }

    public int removeItemsFrom(int position) {
        int removeCount = 0;
        int count = getCount();
        // Example: count 10 and position 4 keep items 0 to 3, remove 6 and report
        // onRangeRemoved(4, 6); position 9 or higher removes nothing and returns 0.
        if (count > 0 && position < count - 1) {
            List<Object> newItems = new ArrayList<>();
            // Null entries before position are dropped too. The list is rewritten directly, so no
            // RemovedItem is recorded and no blocked filter runs.
            for (int i = 0; i < count && i < position; i++) {
                Object item = getItemData(i);
                if (item != null) {
                    newItems.add(item);
                }
            }
            items.clear();
            items.addAll(newItems);
            removeCount = count - position;
            onRangeRemoved(position, removeCount);
        }
        return Math.max(removeCount, 0);
    }

    /**
     * The current holder gets onLeave(true) while the old list is still in place, then the
     * callback runs, then the list is swapped through the filtering setItems.
     */
    public void setData(List<Object> items, Runnable callback) {
        List wrappedItems = (List) ZeusTransformUtils.wrapperContextForParams(items, List.class, "com.byted.dpsdksp");
        Runnable wrappedCallback = (Runnable) ZeusTransformUtils.wrapperContextForParams(callback, Runnable.class, "com.byted.dpsdksp");
        if (currentHolder != null) {
            currentHolder.onLeave(true);
        }
        if (wrappedCallback != null) {
            wrappedCallback.run();
        }
        setItems(wrappedItems);
        lastSelectedPosition = -1;
        // The old holder is unselected and dropped only after the new list is set, so the next
        // onPageSelected starts from no holder.
        if (currentHolder != null) {
            currentHolder.onUnselected();
            currentHolder = null;
        }
    }

    public void resumePlay() {
        if (currentHolder != null) {
            currentHolder.resume();
        }
    }

    public void pausePlay() {
        if (currentHolder != null) {
            currentHolder.pause();
            LG.i("DrawAdapter2", "onUserInvisible holder pause");
        }
    }

    public void onPageSelected(int position, BaseDrawHolder holder, boolean isNeedPause) {
        // A repeat of the last position is ignored entirely, even when a different holder is
        // passed.
        if (position == lastSelectedPosition) {
            return;
        }
        lastSelectedPosition = position;
        // The same holder at a new position only updates the stored position; a null holder leaves
        // the current one and clears it.
        if (currentHolder != holder) {
            if (currentHolder != null) {
                currentHolder.onLeave(false);
                currentHolder.onUnselected();
                currentHolder = null;
            }
            currentHolder = holder;
            if (holder != null) {
                holder.onSelected();
                // Pause is issued after onSelected, so the selected holder ends paused when
                // isNeedPause is true.
                if (isNeedPause) {
                    holder.pause();
                    LG.i("DrawAdapter2", "DrawAdapter2 onPageSelected holder pause, pos = " + position + " , holder = " + holder + " ,isNeedPause = true");
                }
            }
        }
    }

    /**
     * Items from the position to the end; 0 past the end.
     */
    public int getRemainCount(int position) {
        // Example: 10 items and position 3 give 7; position -5 counts as 0 and gives 10; position
        // 12 gives 0.
        return Math.max(0, getCount() - Math.max(0, position));
    }

    /**
     * The video items in the list.
     */
    public int getVideoCount() {
        int count = 0;
        // Placeholders, non-FeedItems and FeedItems whose isVideo is false are not counted.
        for (Object item : items) {
            if (ZeusTransformUtils.instanceOf(item, FeedItem.class)
                    && ((FeedItem) ZeusTransformUtils.preCheckCast(item, FeedItem.class, "com.byted.dpsdksp")).isVideo()) {
                count++;
            }
        }
        return count;
    }

    /**
     * Marks the ads shown so far as due for a refresh, which {@link #applyPendingRefresh()} makes.
     */
    public void markAdRefresh(Object data) {
        // Only the flag is set; data appears just in the log line, and nothing is removed until
        // applyPendingRefresh.
        adRefreshPending = true;
        LG.d("DrawAdapter2", "ad refresh marked: " + data);
    }

    /**
     * Takes the ad items out of the list when a refresh was marked, so the next pages bring fresh
     * ones; the current holder is left first.
     */
    public void applyPendingRefresh() {
        if (!adRefreshPending) {
            return;
        }
        // Cleared before removing, so a second call does nothing until markAdRefresh runs again.
        adRefreshPending = false;
        // Walks from the end so removing index i doesn't shift items still to be visited; each
        // removal goes through removeItem and is recorded, so 5 items with ads at 1 and 3 leave 3
        // items and 2 records, and getTotalCount stays 5. The current holder isn't touched here.
        for (int i = getCount() - 1; i >= 0; i--) {
            Object item = getItemData(i);
            if ((ZeusTransformUtils.instanceOf(item, FeedItem.class)
                    && ((FeedItem) ZeusTransformUtils.preCheckCast(item, FeedItem.class, "com.byted.dpsdksp")).isAd())
                    || ZeusTransformUtils.instanceOf(item, DrawAdItemPlaceholder.class)
                    || ZeusTransformUtils.instanceOf(item, DrawNativeAdPlaceholder.class)) {
                removeItem(i);
            }
        }
    }

    public BaseDrawHolder createHolder(ViewGroup parent, int type, int position) {
        // Types 2000 and 2001 share DrawAdItemHolder; ad and live holders get itemCallback, while
        // the default holder gets adapterCallback itself plus all four ad configs.
        if (type == 2000) {
            return new DrawAdItemHolder(headerCount, topAd, itemCallback, drawParams);
        }
        if (type == 2001) {
            return new DrawAdItemHolder(headerCount, topAd, itemCallback, drawParams);
        }
        if (type == 2002) {
            return new DrawAdHolder(headerCount, topAd, itemCallback, drawParams);
        }
        if (type == 2003) {
            return new DrawAdHolder2(headerCount, topAd, itemCallback, drawParams);
        }
        if (type == 1001) {
            return new DrawLiveHolder(headerCount, itemCallback, drawParams, pageMode, sceneName, channel, extraParams);
        }
        return new InterstitialPage(headerCount, footerCount, adapterCallback, drawParams, pageMode, sceneName, channel, topAd, bannerAd, extraParams, middleAd, bottomAd);
    }

    public void bindHolder(BaseDrawHolder holder, Object item, int position, boolean isSelected) {
    }

    // 作者为被屏蔽用户时返回 null
    private Object filterBlocked(Object item) {
        // Non-FeedItems, items without an author, and every item when no user id is blocked pass
        // through unchanged.
        if (TextUtils.isEmpty(blockedUserId) || !ZeusTransformUtils.instanceOf(item, FeedItem.class)) {
            return item;
        }
        AuthorInfo authorInfo = ((FeedItem) ZeusTransformUtils.preCheckCast(item, FeedItem.class, "com.byted.dpsdksp")).getAuthor();
        if (authorInfo == null || !TextUtils.equals(authorInfo.getUserId(), blockedUserId)) {
            return item;
        }
        // The decision rests only on the user id match; isBlocked is read only for this log line.
        LG.d("DrawAdapter2", "userId = " + authorInfo.getUserId() + " isBlocked = " + authorInfo.isBlocked());
        return null;
    }

    private List<Object> filterBlockedList(List<Object> items) {
        items = (List) ZeusTransformUtils.wrapperContextForParams(items, List.class, "com.byted.dpsdksp");
        // With no blocked id the list is returned as given, possibly null; otherwise a new list is
        // built, which is empty for null or empty input.
        if (TextUtils.isEmpty(blockedUserId)) {
            return items;
        }
        List<Object> result = new ArrayList();
        if (items == null || items.isEmpty()) {
            return result;
        }
        // Example: blocked id u1 and [A by u1, B by u2, an ad placeholder] give [B, placeholder].
        for (int i = 0; i < items.size(); i++) {
            Object item = items.get(i);
            if (filterBlocked(item) != null) {
                result.add(item);
            }
        }
        return result;
    }

    /**
     * The ad and live cells' side of the page, told through the page's {@link AdapterCallback}:
     * the ad's first frame is the page's first frame, a shown cell is the page's first render,
     * the end of an ad moves the feed on. The page listens to no ad play states.
     */
    private final DrawItemCallback itemCallback = new DrawItemCallback() {
        @Override
        public int getCurrentPosition() {
            // -1 means no known position while no adapter callback is set.
            return adapterCallback == null ? -1 : adapterCallback.getCurrentPosition();
        }

        @Override
        public void onAdRenderStart() {
            if (adapterCallback != null) {
                adapterCallback.onFirstFrame();
            }
        }

        @Override
        public void onItemShow(Object item) {
            if (adapterCallback != null) {
                adapterCallback.onFirstRender(item);
            }
        }

        @Override
        public void scrollToNext(boolean force) {
            if (adapterCallback != null) {
                adapterCallback.onPlayComplete(force);
            }
        }

        @Override
        public PlayStateListener getPlayStateListener() {
            return null;
        }
    };

    /**
     * What the ad and live cells tell the page (their first frame, that they show, that an ad
     * wants the next page) and ask of it (the current page, a listener of the ad's play states,
     * null when none).
     */
    public interface DrawItemCallback {

        int getCurrentPosition();

        void onAdRenderStart();

        void onItemShow(Object item);

        void scrollToNext(boolean force);

        PlayStateListener getPlayStateListener();
    }

    /**
     * Hears an ad cell's video: start, pause, continue, end and error.
     */
    public interface PlayStateListener {

        void onPlayStart();

        void onPlayPause();

        void onPlayContinue();

        void onPlayComplete();

        void onPlayError();
    }

    /**
     * One callback instance is shared by every holder this adapter creates: the page's side of its
     * cells (first frame, comment, more and mix taps, end of a video, guide data) and what they need
     * to know of it.
     */
    public interface AdapterCallback {

        void onFirstFrame();

        void onCommentClick(View v, FeedItem item);

        void onMoreClick(View v, FeedItem item);

        void onGuideDataUpdate(GuideData data);

        /**
         * The current video ended; {@code enable} moves on even when auto-play-next is off.
         */
        void onPlayComplete(boolean enable);

        int getCurrentPosition();

        DrawAdHelper getAdHelper();

        Context getContext();

        void setInteractionLocked(boolean lock);

        void onFirstRender(Object item);

        String getVideoSource(FeedItem item);

        String getRenderTag();

        int getMixProgress();

        long getTargetGroupId();

        void onMixClick(View view, FeedItem item);
    }

}
