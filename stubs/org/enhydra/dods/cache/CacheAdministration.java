/*
 * Stand-in for the data-object runtime (written from its callers).
 */
package org.enhydra.dods.cache;

/** One of a table's caches: 0 data structs, 1 simple, 2 complex, 3 multi-join queries. */
public interface CacheAdministration {
    int getCacheSize();

    /** 0 = no caching, negative = unlimited. */
    int getMaxCacheSize();

    /** Empties the cache. */
    void refresh();

    void disable();

    void enable();
}
