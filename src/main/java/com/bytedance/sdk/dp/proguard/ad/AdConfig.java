package com.bytedance.sdk.dp.proguard.ad;

import java.util.Map;

/**
 * The settings of one ad slot as a widget asks for it: the scene, the code id, the content
 * category the ads sit in, the size in dp (height 0 leaves it open), the hash of the widget that
 * owns the slot, extra and common params passed on with each load, whether the luck view may
 * react to the ads, and, for the draw feed, the offset kept free above the page's bottom bar.
 */
public class AdConfig {

    private final String scene;
    private String codeId;
    private String category;
    private int width;
    private int height;
    private int widgetHash;
    private Map<String, ?> extra;
    private Map<String, ?> commonParams;
    private boolean luckEnabled;
    private int bottomOffset = -1;

    private AdConfig(String scene) {
        this.scene = scene;
    }

    public static AdConfig create(String scene) {
        return new AdConfig(scene);
    }

    public AdConfig setCodeId(String codeId) {
        this.codeId = codeId;
        return this;
    }

    public AdConfig setCategory(String category) {
        this.category = category;
        return this;
    }

    public AdConfig setWidth(int width) {
        this.width = width;
        return this;
    }

    public AdConfig setHeight(int height) {
        this.height = height;
        return this;
    }

    public AdConfig setWidgetHash(int widgetHash) {
        this.widgetHash = widgetHash;
        return this;
    }

    public AdConfig setExtra(Map<String, ?> extra) {
        this.extra = extra;
        return this;
    }

    public AdConfig setCommonParams(Map<String, ?> commonParams) {
        this.commonParams = commonParams;
        return this;
    }

    public AdConfig setLuckEnabled(boolean luckEnabled) {
        this.luckEnabled = luckEnabled;
        return this;
    }

    public AdConfig setBottomOffset(int bottomOffset) {
        this.bottomOffset = bottomOffset;
        return this;
    }

    public String getScene() {
        return scene;
    }

    public String getCodeId() {
        return codeId;
    }

    public String getCategory() {
        return category;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getWidgetHash() {
        return widgetHash;
    }

    public Map<String, ?> getExtra() {
        return extra;
    }

    public Map<String, ?> getCommonParams() {
        return commonParams;
    }

    public boolean isLuckEnabled() {
        return luckEnabled;
    }

    /**
     * Only the draw feed keeps an offset above its bottom bar, so a slot given one is a draw slot.
     */
    public boolean isDraw() {
        return bottomOffset >= 0;
    }
}
