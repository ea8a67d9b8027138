/*
 * Stand-in for the data-object runtime (written from its callers).
 */
package org.enhydra.dods.statistics;

/** Counters of one table's data object class; cache statistics by index 0 data, 1 simple, 2 complex, 3 multi-join. */
public class Statistics {

    private int insertNum, updateNum, deleteNum, lazyLoadingNum, queryNum, queryByOIdNum;
    private long queryTime, queryByOIdTime, queryByOIdCount;
    private final CacheStatistics[] cacheStatistics;

    public Statistics(CacheStatistics[] cacheStatistics) {
        this.cacheStatistics = cacheStatistics;
    }

    public CacheStatistics getCacheStatistics(int index) {
        return (index >= 0 && index < cacheStatistics.length) ? cacheStatistics[index] : null;
    }

    public synchronized void incrementInsertNum() {
        insertNum++;
    }

    public synchronized void incrementUpdateNum() {
        updateNum++;
    }

    public synchronized void incrementDeleteNum() {
        deleteNum++;
    }

    public synchronized void incrementLazyLoadingNum() {
        lazyLoadingNum++;
    }

    public synchronized void incrementQueryNum() {
        queryNum++;
    }

    public synchronized void incrementQueryByOIdNum() {
        queryByOIdNum++;
    }

    public synchronized void updateQueryAverageTime(int millis) {
        queryTime += millis;
    }

    public synchronized void updateQueryByOIdAverageTime(int millis, int objects) {
        queryByOIdTime += millis;
        queryByOIdCount += objects;
    }

    /** Average milliseconds per object loaded by its id. */
    public synchronized int getQueryByOIdAverageTime() {
        return (queryByOIdCount == 0) ? 0 : (int) (queryByOIdTime / queryByOIdCount);
    }

    public synchronized void clear() {
        insertNum = updateNum = deleteNum = lazyLoadingNum = queryNum = queryByOIdNum = 0;
        queryTime = queryByOIdTime = queryByOIdCount = 0;
        for (int i = 0; i < cacheStatistics.length; i++) {
            cacheStatistics[i].clear();
        }
    }
}
