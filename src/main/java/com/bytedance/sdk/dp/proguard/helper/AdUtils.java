package com.bytedance.sdk.dp.proguard.helper;

import android.text.TextUtils;

import com.bytedance.sdk.dp.proguard.config.AdConfig;
import com.bytedance.sdk.dp.proguard.event.CommentEvent;
import com.bytedance.sdk.dp.proguard.follow.FollowManager;
import com.bytedance.sdk.dp.proguard.interstitial.InterstitialService;
import com.bytedance.sdk.dp.proguard.model.AuthorInfo;
import com.bytedance.sdk.dp.proguard.model.FeedItem;
import com.bytedance.sdk.dp.proguard.settings.DPSettings;
import com.bytedance.sdk.dp.utils.service.ServiceManager;

/**
 * Rules the feeds share: which ad kind a widget's codes ask for, which pages preload feed ads or
 * show interstitials, which categories show no ads (by the SDK settings), and an author's follow
 * state as the feeds show it.
 */
public final class AdUtils {

    private AdUtils() {
    }

    /**
     * True when a native ad code is given: it then stands in for the draw ad code.
     */
    public static boolean isNativeAd(String drawCodeId, String nativeCodeId) {
        return !TextUtils.isEmpty(nativeCodeId);
    }

    /**
     * True when the SDK settings give the draw page's self-rendered (mix) ad code id, which the
     * watch-together roles show their ads with.
     */
    public static boolean isMixAdSet() {
        return !TextUtils.isEmpty(AdConfig.getInstance().getDrawNativeAdCodeId());
    }

    /**
     * Pages that show a list they were given (2, 16), a mix (19, 20) or live (100) preload no feed
     * ads.
     */
    public static boolean isNoPreloadPage(int pageType) {
        return pageType == 2 || pageType == 16 || pageType == 19 || pageType == 20 || pageType == 100;
    }

    /**
     * Interstitials show on the main feed and the pages that open it from outside (0, 17, 18), when
     * an interstitial service is registered.
     */
    public static boolean isInterstitialPage(int pageType) {
        return (pageType == 0 || pageType == 17 || pageType == 18)
                && ServiceManager.getInstance().getService(InterstitialService.class) != null;
    }

    /**
     * Whether the user follows the author: while a follow request is on its way the tapped state
     * counts, else a follow made in this process or the author's own flag.
     */
    public static boolean isFollowed(AuthorInfo author) {
        return author != null && (FollowStateStore.getInstance().isFollowing(author.getUserId())
                || !FollowManager.getInstance().isRequesting(author.getUserId()) && author.isFollowed());
    }

    /**
     * Sets the item's author to the follow state a follow result leaves: the requested one on
     * success, the one before the request on failure.
     */
    public static void updateFollow(FeedItem item, CommentEvent event) {
        if (item == null || item.getAuthor() == null || event == null || event.isIgnore()) {
            return;
        }
        item.getAuthor().setFollowed(event.isSuccess() != event.isUnfollow());
    }

    /**
     * Sets the author to the follow state a follow result leaves, as for an item's author.
     */
    public static void updateFollow(AuthorInfo author, CommentEvent event) {
        if (author == null || event == null || event.isIgnore()) {
            return;
        }
        author.setFollowed(event.isSuccess() != event.isUnfollow());
    }

    /**
     * True when lists of the category show no ads (the settings list it as ad-free).
     */
    public static boolean isAdDisabled(String category) {
        return category != null && DPSettings.getInstance().getAdDisabledCategories().contains(category);
    }

    /**
     * True when the player opened by the page type (e.g. 3, from a video card) plays only the
     * video tapped, not the list from it on (the settings list the page as single-mode).
     */
    public static boolean isSingleMode(int pageType) {
        return DPSettings.getInstance().getSingleModePages().contains(pageType);
    }

    /**
     * True unless the settings list the page type (e.g. 3, from a video card) as ad-free; then the
     * ads among its items are left out of what the player gets.
     */
    public static boolean isAdEnabled(int pageType) {
        return !DPSettings.getInstance().getAdDisabledPages().contains(pageType);
    }
}
