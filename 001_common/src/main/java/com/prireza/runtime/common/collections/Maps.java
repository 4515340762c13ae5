/*
 * Small map helpers: one builds a one-entry map, and one checks emptiness so that null counts as
 * empty.
 */
package com.prireza.runtime.common.collections;

import java.util.HashMap;
import java.util.Map;

public class Maps {

    /**
     * Returns a mutable HashMap, so callers may add more entries afterwards, and a null key or
     * value is accepted.
     */
    public static <K, V> Map<K, V> single(K key, V value) {
        Map<K, V> map = new HashMap<>();
        map.put(key, value);
        return map;
    }

    public static boolean isEmpty(Map<?, ?> map) {
        return null == map || map.isEmpty();
    }
}
