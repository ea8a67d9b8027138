/*
 * Stand-in for the data-object runtime (written from its callers).
 */
package org.enhydra.dods.statistics;

/** Accesses and hits of one cache, and how full it is. */
public class CacheStatistics {

    private int accessNum = 0;
    private int hitsNum = 0;
    private final org.enhydra.dods.cache.CacheAdministration cache;

    public CacheStatistics(org.enhydra.dods.cache.CacheAdministration cache) {
        this.cache = cache;
    }

    public synchronized void incrementCacheAccessNum(int n) {
        accessNum += n;
    }

    public synchronized void incrementCacheHitsNum(int n) {
        hitsNum += n;
    }

    public synchronized int getCacheHitsNum() {
        return hitsNum;
    }

    /** Percent of the cache's maximum size in use; 0 for an unlimited or switched-off cache. */
    public double getUsedPercents() {
        int max = cache.getMaxCacheSize();
        return (max > 0) ? 100.0 * cache.getCacheSize() / max : 0;
    }

    public synchronized void clear() {
        accessNum = 0;
        hitsNum = 0;
    }
}
