package com.bytedance.sdk.dp.proguard.util;

import java.util.Collection;
import java.util.Iterator;

/**
 * Collection helpers of the event pipeline: an emptiness check that takes null, and removal of the
 * entries that match a key under a given rule.
 */
public final class EventUtils {

    private EventUtils() {
    }

    /**
     * Tells whether an entry belongs to a key.
     */
    public interface Matcher<T, K> {
        boolean matches(T item, K key);
    }

    /** True for null or an empty collection. */
    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    /**
     * Removes every entry the matcher pairs with key; returns how many went. A null collection
     * removes nothing.
     */
    public static <T, K> int removeMatching(Collection<T> collection, K key, Matcher<T, K> matcher) {
        if (collection == null || matcher == null) {
            return 0;
        }
        int removed = 0;
        for (Iterator<T> it = collection.iterator(); it.hasNext(); ) {
            if (matcher.matches(it.next(), key)) {
                it.remove();
                removed++;
            }
        }
        return removed;
    }
}
