/*
 * Bounded least-recently-used map from string keys to string values, with locked put and get
 * wrappers.
 */
package com.prireza.runtime.database.cache;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

public class DeleteCache extends LinkedHashMap<String, String> {

    private static final long serialVersionUID = 1L;
    private int capacity = 16;

    public DeleteCache(int capacity) {
        super(16, 0.75f, true);
        // A capacity of zero or less leaves the default of 16.
        if (capacity > 0) this.capacity = capacity;
    }

    @Override
    protected boolean removeEldestEntry(Map.Entry<String, String> eldest) {
        // Evicts once size exceeds capacity: with capacity 2, put a, put b, get a, put c drops b.
        return super.size() > capacity;
    }

    public synchronized void putCache(String key, String value) {
        this.put(key, value);
    }

    public synchronized String getCache(String key) {
        String value = this.get(key);
        Optional.ofNullable(value).ifPresent(data -> this.put(key, data));
        return value;
    }

}
