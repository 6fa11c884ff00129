package com.bytedance.sdk.dp;

/**
 * Content level a card asks the server for; {@link #ALL} puts no limit.
 */
public enum DPArticleLevel {
    ALL(0),
    LEVEL_1(1),
    LEVEL_2(2),
    LEVEL_3(3);

    private final int mLevel;

    DPArticleLevel(int level) {
        mLevel = level;
    }

    /** @return the level sent with the feed request */
    public int getLevel() {
        return mLevel;
    }
}
