package com.bytedance.sdk.dp.proguard.common;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Keeps the ad card each list item loaded, so a rebound item shows the same card instead of loading
 * a new one. It holds at most {@code maxSize} cards; storing one more drops the card used longest
 * ago.
 */
public class AdCardBinder<K, V> {

    private final LinkedHashMap<K, V> cards;

    public AdCardBinder(final int maxSize) {
        cards = new LinkedHashMap<K, V>(16, 0.75F, true) {
            @Override
            protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
                return size() > maxSize;
            }
        };
    }

    /** The card stored for the item, or null. */
    public synchronized V getAdCard(K item) {
        return cards.get(item);
    }

    public synchronized void setAdCard(K item, V card) {
        cards.put(item, card);
    }
}
