/*
 * Stand-in for the data-object runtime (written from its callers).
 */
package com.lutris.appserver.server.sql;

public class DatabaseManagerConfiguration {

    private final String cachePersistenceRoot;
    private final boolean cachePersistenceOnDisableCaching;

    public DatabaseManagerConfiguration(String cachePersistenceRoot, boolean cachePersistenceOnDisableCaching) {
        this.cachePersistenceRoot = cachePersistenceRoot;
        this.cachePersistenceOnDisableCaching = cachePersistenceOnDisableCaching;
    }

    public String getCachePersistenceRoot() {
        return cachePersistenceRoot;
    }

    public boolean isCachePersistenceOnDisableCaching() {
        return cachePersistenceOnDisableCaching;
    }
}
