package com.bytedance.sdk.dp.host.core.view.digg;

import java.util.List;
import java.util.Map;

/**
 * What the like burst asks of the app: whether it is on, the bundled images to use (emoji, level
 * and number images, filled into the collections given), the click counts it reaches, and its
 * timing.
 */
public interface DiggListener {

    void notifyCountChanged(int clickCount);

    void notifyEmojiData(List<Integer> emojiResIds, Map<Integer, Integer> levelResIds, Map<Integer, Integer> wordResIds);

    boolean isDiggEnabled();

    boolean isEmojiEnabled();

    boolean isAutoPlay();

    void reset();

    /** How long after a tap the next tap still continues the burst, in ms. */
    long getDelayMillis();
}
