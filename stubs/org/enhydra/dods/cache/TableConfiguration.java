/*
 * Stand-in for the data-object runtime (written from its callers).
 */
package org.enhydra.dods.cache;

import java.sql.ResultSet;

import com.lutris.util.Config;
import com.lutris.util.ConfigException;

/** Settings of one table, from its DB.<db>.<table> section. */
public class TableConfiguration {

    private boolean readOnly = false;
    private boolean lazyLoading = false;
    private boolean caseSensitive = false;
    private int defaultFetchSize = -1;
    private int defaultMaxRows = -1;
    private int queryTimeout = 0;
    private Integer queryTimeLimit = null;
    private int maxExecuteTime = 0;
    private int fullCacheCountLimit = -1;
    private int objectIdentityType = 1;
    private int initCachesResultSetType = ResultSet.TYPE_FORWARD_ONLY;
    private int initCachesResultSetConcurrency = ResultSet.CONCUR_READ_ONLY;

    void read(Config table) throws ConfigException {
        readOnly = table.getBoolean("ReadOnly", readOnly);
        lazyLoading = table.getBoolean("LazyLoading", lazyLoading);
        caseSensitive = table.getBoolean("CaseSensitive", caseSensitive);
        defaultFetchSize = table.getInt("DefaultFetchSize", defaultFetchSize);
        defaultMaxRows = table.getInt("DefaultMaxRows", defaultMaxRows);
        queryTimeout = table.getInt("QueryTimeout", queryTimeout);
        int limit = table.getInt("QueryTimeLimit", 0);
        queryTimeLimit = (limit > 0) ? Integer.valueOf(limit) : null;
        maxExecuteTime = table.getInt("MaxExecuteTime", maxExecuteTime);
        fullCacheCountLimit = table.getInt("FullCacheCountLimit", fullCacheCountLimit);
        objectIdentityType = table.getInt("ObjectIdentityType", objectIdentityType);
        initCachesResultSetType = table.getInt("InitCachesResultSetType", initCachesResultSetType);
        initCachesResultSetConcurrency = table.getInt("InitCachesResultSetConcurrency", initCachesResultSetConcurrency);
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    public boolean isLazyLoading() {
        return lazyLoading;
    }

    public boolean isCaseSensitive() {
        return caseSensitive;
    }

    public int getDefaultFetchSize() {
        return defaultFetchSize;
    }

    /** Negative = unlimited. */
    public int getDefaultMaxRows() {
        return defaultMaxRows;
    }

    public int getQueryTimeout() {
        return queryTimeout;
    }

    public Integer getQueryTimeLimit() {
        return queryTimeLimit;
    }

    public int getMaxExecuteTime() {
        return maxExecuteTime;
    }

    /** 0 = never a full cache, more = only below that many rows, negative = always. */
    public int getFullCacheCountLimit() {
        return fullCacheCountLimit;
    }

    /** 1: the runtime allocates the object id and the insert writes it. */
    public int getObjectIdentityType() {
        return objectIdentityType;
    }

    public int getInitCachesResultSetType() {
        return initCachesResultSetType;
    }

    public int getInitCachesResultSetConcurrency() {
        return initCachesResultSetConcurrency;
    }
}
