/*
 * Holds one of each of the five bounded caches, each capped at 100 entries, behind a lazily
 * created shared object.
 */
package com.prireza.runtime.database.cache;

import java.util.Optional;

public class SqlCache {

    private static SqlCache instance;

    private SqlCache() {
    }

    public static SqlCache instance() {
        // The first call stores a new instance; later calls return the stored one.
        instance = Optional.ofNullable(instance).orElse(new SqlCache());
        return instance;
    }

    /**
     * The caches are instance fields, so callers reach one set of them only through the shared
     * instance.
     */
    private EntityCache entityCache = new EntityCache(100);

    private InsertCache insertCache = new InsertCache(100);

    private UpdateCache updateCache = new UpdateCache(100);

    private DeleteCache deleteCache = new DeleteCache(100);

    private SelectCache selectCache = new SelectCache(100);

    public EntityCache getEntityCache() {
        return entityCache;
    }

    public InsertCache getInsertCache() {
        return insertCache;
    }

    public UpdateCache getUpdateCache() {
        return updateCache;
    }

    public DeleteCache getDeleteCache() {
        return deleteCache;
    }

    public SelectCache getSelectCache() {
        return selectCache;
    }
}
