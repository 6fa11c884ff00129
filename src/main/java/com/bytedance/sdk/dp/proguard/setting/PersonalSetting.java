package com.bytedance.sdk.dp.proguard.setting;

import com.bytedance.sdk.dp.utils.LG;
import com.bytedance.sdk.dp.utils.StoreHelper;

/**
 * The user's content settings, kept in the SDK's global store so they outlast the process. The
 * personalised-recommendation choice is 1 (on, the default until the user turns it off) or 0
 * (off); the privacy screen, the host's update calls (through the media service) and the content
 * requests all read and write it here. The same store keeps the colours of the list chrome (the
 * refresh frame and the toasts), and the news detail pages' switches (which bottom-bar buttons
 * show, forced ads, snapshots, the related cap, the expand button's colours), each with its
 * default while the store holds no value.
 */
public class PersonalSetting {

    private static final String TAG = "PersonalSetting";
    private static final String KEY_PERSONAL_RECOMMEND = "personal_recommend";
    private static final String KEY_LIKE_ENABLED = "news_like_enabled";
    private static final String KEY_FAVOR_ENABLED = "news_favor_enabled";
    private static final String KEY_SHARE_ENABLED = "news_share_enabled";
    private static final String KEY_COMMENT_BAR_ENABLED = "news_comment_bar_enabled";
    private static final String KEY_AD_FORCED = "news_ad_forced";
    private static final String KEY_SNAPSHOT_ENABLED = "news_snapshot_enabled";
    private static final String KEY_RELATED_MAX_SHOW = "news_related_max_show";
    private static final String KEY_EXPAND_BG_COLOR = "news_expand_bg_color";
    private static final String KEY_EXPAND_FONT_COLOR = "news_expand_font_color";
    private static final String KEY_LAYOUT_CLOSE_ICON = "draw_layout_close_icon";

    private static final class Holder {
        private static final PersonalSetting INSTANCE = new PersonalSetting();
    }

    public static PersonalSetting getInstance() {
        return Holder.INSTANCE;
    }

    private PersonalSetting() {
    }

    /** 1 when personalised recommendation is on, 0 when the user turned it off. */
    public int getPersonalRecommend() {
        return StoreHelper.getInstance().getGlobalStore().getInt(KEY_PERSONAL_RECOMMEND, 1);
    }

    /** Keeps the choice: 1 turns personalised recommendation on, anything else turns it off. */
    public void setPersonalRecommend(int personalRecommend) {
        int value = personalRecommend == 1 ? 1 : 0;
        StoreHelper.getInstance().getGlobalStore().putInt(KEY_PERSONAL_RECOMMEND, value);
        LG.d(TAG, "personal recommend = " + value);
    }

    /**
     * Whether the draw page's title bar keeps its layout's own close icon (default on); off, it
     * shows the plain close cross.
     */
    public boolean useLayoutCloseIcon() {
        return StoreHelper.getInstance().getGlobalStore().getBoolean(KEY_LAYOUT_CLOSE_ICON, true);
    }

    /** Whether the detail pages show the like button (default on). */
    public boolean isLikeEnabled() {
        return StoreHelper.getInstance().getGlobalStore().getBoolean(KEY_LIKE_ENABLED, true);
    }

    /** Whether the detail pages show the favourite button (default on). */
    public boolean isFavorEnabled() {
        return StoreHelper.getInstance().getGlobalStore().getBoolean(KEY_FAVOR_ENABLED, true);
    }

    /** Whether the detail pages show the share button (default on). */
    public boolean isShareEnabled() {
        return StoreHelper.getInstance().getGlobalStore().getBoolean(KEY_SHARE_ENABLED, true);
    }

    /** Whether the detail pages show the comment input in their bottom bar (default on). */
    public boolean isCommentBarEnabled() {
        return StoreHelper.getInstance().getGlobalStore().getBoolean(KEY_COMMENT_BAR_ENABLED, true);
    }

    /** Whether ads show even in channels listed as ad-free (default off). */
    public boolean isAdForced() {
        return StoreHelper.getInstance().getGlobalStore().getBoolean(KEY_AD_FORCED, false);
    }

    /** Whether a read article leaves a snapshot for the list (default off). */
    public boolean isSnapshotEnabled() {
        return StoreHelper.getInstance().getGlobalStore().getBoolean(KEY_SNAPSHOT_ENABLED, false);
    }

    /** How many related items a video page shows before "look more" (default 3; -1 all). */
    public int getRelatedMaxShow() {
        return StoreHelper.getInstance().getGlobalStore().getInt(KEY_RELATED_MAX_SHOW, 3);
    }

    /** The background colour of the article's expand button, as #RRGGBB (default light grey). */
    public String getExpandBtnBgColor() {
        return StoreHelper.getInstance().getGlobalStore().getString(KEY_EXPAND_BG_COLOR, "#F2F3F5");
    }

    /** The text colour of the article's expand button, as #RRGGBB (default blue). */
    public String getExpandBtnFontColor() {
        return StoreHelper.getInstance().getGlobalStore().getString(KEY_EXPAND_FONT_COLOR, "#406599");
    }

    /**
     * The colour (a colour string) of the news refresh frame; kept under "theme_color", default red.
     */
    public String getThemeColor() {
        return color("theme_color", "#F04142");
    }

    /** The text colour of the network error toast; kept under "error_toast_text_color". */
    public String getErrorToastTextColor() {
        return color("error_toast_text_color", "#FFFFFF");
    }

    /** The background colour of the network error toast; kept under "error_toast_bg_color". */
    public String getErrorToastBgColor() {
        return color("error_toast_bg_color", "#F04142");
    }

    /** The text colour of the update toasts; kept under "update_toast_text_color". */
    public String getUpdateToastTextColor() {
        return color("update_toast_text_color", "#1A74FF");
    }

    /** The background colour of the update toasts; kept under "update_toast_bg_color". */
    public String getUpdateToastBgColor() {
        return color("update_toast_bg_color", "#E6F3FF");
    }

    private static String color(String key, String def) {
        return StoreHelper.getInstance().getGlobalStore().getString(key, def);
    }
}
