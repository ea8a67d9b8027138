/*
 * Stand-in for the data-object runtime (written from its callers).
 */
package org.enhydra.dods.cache;

/**
 * Cached query results by (database, SQL with parameters): simple queries, complex ones
 * (ordering, OR, parentheses, matches) and multi-table joins.
 */
public interface QueryCache extends DataStructCache {
    QueryCacheItem newQueryCacheItemInstance(String database);

    void addSimpleQuery(QueryCacheItem item);

    void addComplexQuery(QueryCacheItem item);

    void addMultiJoinQuery(QueryCacheItem item);

    QueryCacheItem getSimpleQueryCacheItem(String database, String queryId);

    QueryCacheItem getComplexQueryCacheItem(String database, String queryId);

    QueryCacheItem getMultiJoinQueryCacheItem(String database, String queryId);

    QueryResult getSimpleQueryResults(String database, String queryId, int limit, int maxRows);

    QueryResult getSimpleQueryResults(String database, String queryId, int limit, int maxRows, boolean unique);

    QueryResult getComplexQueryResults(String database, String queryId, int limit, int maxRows);

    QueryResult getComplexQueryResults(String database, String queryId, int limit, int maxRows, boolean unique);

    QueryResult getMultiJoinQueryResults(String database, String queryId, int limit, int maxRows);

    QueryResult getMultiJoinQueryResults(String database, String queryId, int limit, int maxRows, boolean unique);

    void makeVisible(String cacheHandle);

    void makeInvisible(String cacheHandle);
}
