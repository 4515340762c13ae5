/*
 * Routes connection requests to the master or slave target by a per-thread key that useMaster or
 * useSlave sets. reset removes the key, so lookups fall back to the default target, and a pooled
 * thread keeps its key until reset is called.
 */
package com.prireza.runtime.database.datasource;

import org.springframework.jdbc.datasource.lookup.AbstractRoutingDataSource;

/**
 * 主从数据源路由：目标数据源以 "master"、"slave" 为键，未选择时使用默认数据源
 */
public class DynamicDataSource extends AbstractRoutingDataSource {

    public static final String MASTER = "master";

    public static final String SLAVE = "slave";

    private static final ThreadLocal<String> CURRENT = new ThreadLocal<>();

    public static void useMaster() {
        CURRENT.set(MASTER);
    }

    public static void useSlave() {
        CURRENT.set(SLAVE);
    }

    public static void reset() {
        CURRENT.remove();
    }

    @Override
    protected Object determineCurrentLookupKey() {
        return CURRENT.get();
    }
}
