/*
 * Null-safe emptiness check in which a null list counts as empty, just as a list with no elements
 * does.
 */
package com.prireza.runtime.common.collections;

import java.util.List;

public class Lists {

    public static boolean isEmpty(List<?> list) {
        return null == list || list.isEmpty();
    }
}
