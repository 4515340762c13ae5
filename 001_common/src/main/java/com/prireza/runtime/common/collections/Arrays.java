/*
 * Static helpers that check whether an object array contains a value and whether an array is
 * empty.
 */
package com.prireza.runtime.common.collections;

import java.util.Objects;

import org.apache.http.util.Asserts;

public class Arrays {

    /**
     * Matches only elements of the exact same runtime class that are also equal, so Integer 1 does
     * not match Long 1; null elements are skipped, and a null argument fails the Asserts check and
     * throws.
     */
    public static boolean exits(Object object, Object[] objects) {
        Asserts.notNull(object, "object is null !");
        Asserts.notNull(objects, "objects is null !");
        return java.util.Arrays.stream(objects).anyMatch(data -> null != data && Objects.equals(data.getClass(), object.getClass()) && data.equals(object));
    }

    public static boolean absent(Object[] objects, Object object) {
        return !exits(object, objects);
    }

    /**
     * A null array counts as empty, the same as length zero.
     */
    public static boolean isEmpty(Object[] objects) {
        return null == objects || objects.length <= 0;
    }
}
