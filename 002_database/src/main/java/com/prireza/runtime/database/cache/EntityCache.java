/*
 * Bounded least-recently-used map from string keys to lists of ColumnField, with locked put and
 * get wrappers.
 */
package com.prireza.runtime.database.cache;

import com.prireza.runtime.database.emuns.ColumnField;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

public class EntityCache extends LinkedHashMap<String, List<ColumnField>> {

    private static final long serialVersionUID = 1L;

    private int capacity = 16;

    public EntityCache(int capacity) {
        // Access order makes reads as well as writes mark an entry most recent.
        super(16, 0.75f, true);
        if (capacity > 0) this.capacity = capacity;
    }

    @Override
    protected boolean removeEldestEntry(Map.Entry<String, List<ColumnField>> eldest) {
        return super.size() > capacity;
    }

    public synchronized void putCache(String key, List<ColumnField> value) {
        this.put(key, value);
    }

    public synchronized List<ColumnField> getCache(String key) {
        List<ColumnField> value = this.get(key);
        // A hit is written back under the same key; a miss returns null and adds nothing.
        Optional.ofNullable(value).ifPresent(data -> this.put(key, data));
        return value;
    }

}
