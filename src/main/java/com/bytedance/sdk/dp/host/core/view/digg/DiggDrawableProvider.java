/*
 * Supplies the images for the multi-digg row: random face images, a level image picked by click
 * count, one image per digit, and the total width that row needs. Each getter first asks
 * MultiDiggResManager for downloaded images and falls back to bundled resource ids only when that
 * returns null or an empty list. The fallback ids are gathered once, in the constructor, by
 * handing three empty collections to MultiDiggResManager.notifyEmojiData, which passes them to the
 * registered listener to fill. Whatever that listener adds at that moment is all this instance
 * ever uses.
 */
package com.bytedance.sdk.dp.host.core.view.digg;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.support.v4.util.ArrayMap;

import com.bytedance.pangle.transform.ZeusTransformUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class DiggDrawableProvider {

    /**
     * Fallback level thresholds for the branch taken when no level ids were supplied;
     * getLevelDrawable reads the key one above each (2, 21, 41), so a count of 25 reads key 21.
     */
    private static final int DEFAULT_LEVEL_1 = 1;
    private static final int DEFAULT_LEVEL_2 = 20;
    private static final int DEFAULT_LEVEL_3 = 40;
    /**
     * Both margins are in dp and go through dpToPx; the digit margin is multiplied by the digit
     * count before conversion.
     */
    private static final int MARGIN_CLICK_ICON_LEFT = 20;
    private static final int MARGIN_DIGITS_INTERNAL = 20;

    private List<Integer> emojiResIds;
    private ArrayMap<Integer, Integer> levelResIds;
    private ArrayMap<Integer, Integer> wordResIds;
    /**
     * Keys of levelResIds sorted from high to low, so a forward scan stops at the largest
     * threshold not above the count.
     */
    private List<Integer> sortedLevels;
    /**
     * True when the listener supplied no level ids; this selects the fixed-threshold branch of
     * getLevelDrawable.
     */
    private boolean noLevels;

    public DiggDrawableProvider() {
        loadLevels();
    }

    /**
     * The collections must exist before notifyEmojiData runs, because the listener adds into them.
     * Loading happens only here, so ids registered after construction are not seen by this
     * instance.
     */
    private void loadLevels() {
        wordResIds = new ArrayMap<>();
        levelResIds = new ArrayMap<>();
        emojiResIds = new ArrayList<>();
        sortedLevels = new ArrayList<>();
        MultiDiggResManager.getInstance().notifyEmojiData(emojiResIds, levelResIds, wordResIds);
        if (levelResIds.size() == 0) {
            noLevels = true;
        } else {
            for (Iterator iterator = levelResIds.entrySet().iterator(); iterator.hasNext(); ) {
                sortedLevels.add(((Map.Entry<Integer, Integer>) ZeusTransformUtils.preCheckCast(iterator.next(), Map.Entry.class, "com.byted.dpsdksp")).getKey());
            }
            // sort level thresholds in descending order
            Collections.sort(sortedLevels, new Comparator<Integer>() {
                @Override
                public int compare(Integer o1, Integer o2) {
                    o1 = (Integer) ZeusTransformUtils.preCheckCast(o1, Integer.class, "com.byted.dpsdksp");
                    o2 = (Integer) ZeusTransformUtils.preCheckCast(o2, Integer.class, "com.byted.dpsdksp");
                    return compareDesc(o1, o2);
                }

                // Subtracting the first value from the second puts larger thresholds first:
                // compare(20, 40) gives 20, so 40 sorts ahead of 20.
                public int compareDesc(Integer i, Integer k) {
                    return k - i;
                }
            });
            noLevels = false;
        }
    }

    /**
     * Sums the left margin, a per-digit margin, the emoji width, one level-icon width per digit
     * and the level image's intrinsic width (0 when there is none). For example, at density 2 with
     * digCount 5 (2 digits), the margins are 40.5 + 80.5 = 121 px, before the widths are added.
     */
    public float getDiggWidth(Context context, float emojiWidth, float levelIconWidth, int digCount) {
        context = (Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class, "com.byted.dpsdksp");
        Drawable levelDrawable = getLevelDrawable(context, digCount);
        int digitCount = getDigitCount(digCount);
        float margin = dpToPx(context, MARGIN_CLICK_ICON_LEFT) + dpToPx(context, MARGIN_DIGITS_INTERNAL * digitCount);
        float sum = margin + emojiWidth + levelIconWidth * digitCount + (levelDrawable == null ? 0 : levelDrawable.getIntrinsicWidth());
        return sum;
    }

    /**
     * Counts below 10 are treated as two digits. Otherwise ceil(log10(count + 1)) is used: 10
     * gives log10(11) ≈ 1.04, so 2; 99 gives exactly 2; 100 gives log10(101), so 3.
     */
    private int getDigitCount(int count) {
        if (count < 10) {
            return 2;
        } else {
            int digitCount = (int) Math.ceil(Math.log10(count + 1));
            return digitCount;
        }
    }

    /**
     * Returns downloaded faces when the manager has any. Otherwise it picks bundled emoji ids at
     * random, with repeats allowed, and returns an empty list when no ids were registered.
     */
    public List<Drawable> getFaceDrawables(Context context, int count) {
        context = (Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class, "com.byted.dpsdksp");
        List<Drawable> result = MultiDiggResManager.getInstance().getRandomFaceDrawables(count);
        if (result != null && !result.isEmpty()) {
            return result;
        }

        result = new ArrayList<>();
        Random random = new Random();
        // 10 images for a positive multiple of 10 (10, 20, ...), 5 for every other count,
        // including 0.
        int drawableCount = (count > 0 && count % 10 == 0) ? 10 : 5;
        int emojiCount = emojiResIds.size();
        if (emojiCount > 0) {
            for (int i = 0; i < drawableCount; i++) {
                int rand = random.nextInt(emojiCount);
                // mutate() gives each drawable its own state, so changing one does not affect
                // others loaded from the same id. A failed load is skipped, so the list can hold
                // fewer than drawableCount items.
                try {
                    result.add(ZeusTransformUtils.getResources(context, "com.byted.dpsdksp").getDrawable(((Integer) ZeusTransformUtils.preCheckCast(emojiResIds.get(rand), Integer.class, "com.byted.dpsdksp")).intValue()).mutate());
                } catch (Exception e) {
                    // ignore
                }
            }
        }

        return result;
    }

    /**
     * Prefers the manager's downloaded word-level image. Otherwise it maps the count to a bundled
     * resource id and returns null when no id matches or the load fails.
     */
    public Drawable getLevelDrawable(Context context, int count) {
        context = (Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class, "com.byted.dpsdksp");
        Drawable levelDrawable = MultiDiggResManager.getInstance().getWordLevelDrawable(count);
        if (levelDrawable != null) {
            return levelDrawable;
        }

        int res = 0;
        if (noLevels) {
            if (levelResIds != null && !levelResIds.isEmpty()) {
                if (count > DEFAULT_LEVEL_3) {
                    res = (Integer) ZeusTransformUtils.preCheckCast(levelResIds.get(DEFAULT_LEVEL_3 + 1), Integer.class, "com.byted.dpsdksp");
                } else if (count > DEFAULT_LEVEL_2) {
                    res = (Integer) ZeusTransformUtils.preCheckCast(levelResIds.get(DEFAULT_LEVEL_2 + 1), Integer.class, "com.byted.dpsdksp");
                } else {
                    res = (Integer) ZeusTransformUtils.preCheckCast(levelResIds.get(DEFAULT_LEVEL_1 + 1), Integer.class, "com.byted.dpsdksp");
                }
            }
        } else {
            res = 0;
            // Thresholds are scanned from high to low. With levels {40, 20, 1}, a count of 25
            // passes 40, matches 20 and takes that id; a count of 0 matches none, leaving res at
            // 0.
            for (int i = 0; i < sortedLevels.size(); i++) {
                int lv = (Integer) ZeusTransformUtils.preCheckCast(sortedLevels.get(i), Integer.class, "com.byted.dpsdksp");
                if (count >= lv) {
                    res = (Integer) ZeusTransformUtils.preCheckCast(levelResIds.get(lv), Integer.class, "com.byted.dpsdksp");
                    break;
                }
            }
        }

        // res stays 0 when no threshold matched, and that ends in null.
        if (res != 0) {
            try {
                return ZeusTransformUtils.getResources(context, "com.byted.dpsdksp").getDrawable(res);
            } catch (Exception e) {
                // ignore
            }
        }
        return null;
    }

    /**
     * Uses downloaded digits when the manager has a full set. Otherwise it builds the list from
     * wordResIds, one entry per decimal digit.
     */
    public List<Drawable> getNumberDrawables(Context context, int count) {
        context = (Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class, "com.byted.dpsdksp");
        List<Drawable> result = MultiDiggResManager.getInstance().getNumberDrawables(count);
        if (result != null && result.size() > 0) {
            return result;
        }

        result = new ArrayList<>();
        while (count > 0) {
            // Digits come out least significant first and are inserted at index 0, so 305 yields
            // 5, then 0, then 3 and ends as [3, 0, 5]. Counts of 0 or below give an empty list,
            // and a digit with no registered id is skipped.
            Integer drawableRes = (Integer) ZeusTransformUtils.preCheckCast(wordResIds.get(count % 10), Integer.class, "com.byted.dpsdksp");
            if (drawableRes != null) {
                try {
                    result.add(0, ZeusTransformUtils.getResources(context, "com.byted.dpsdksp").getDrawable(drawableRes));
                } catch (Resources.NotFoundException e) {
                    // ignore
                }
            }
            count /= 10;
        }
        return result;
    }

    /**
     * Multiplies by the display density and adds 0.5 without truncating, so 20 dp at density 3
     * gives 60.5.
     */
    private float dpToPx(Context context, float dp) {
        return (dp * ZeusTransformUtils.getResources((Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class, "com.byted.dpsdksp"), "com.byted.dpsdksp").getDisplayMetrics().density) + 0.5f;
    }

}
