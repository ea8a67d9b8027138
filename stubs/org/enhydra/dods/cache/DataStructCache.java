/*
 * Stand-in for the data-object runtime (written from its callers).
 */
package org.enhydra.dods.cache;

import java.util.Map;

import com.lutris.appserver.server.sql.CoreDataStruct;
import com.lutris.util.Config;
import org.enhydra.dods.exceptions.CacheObjectException;

/** The read-only data structs of one table, by cache handle "<db>.<table>.<oid>". */
public interface DataStructCache extends ConfigurationAdministration {
    DataStructCache newInstance();

    void readConfiguration(Config tableConfig, Config cacheConfig, String database) throws CacheObjectException;

    void addDataStruct(CoreDataStruct data);

    CoreDataStruct updateDataStruct(CoreDataStruct data);

    void deleteDataStruct(CoreDataStruct data);

    CoreDataStruct removeDataStruct(CoreDataStruct data);

    void removeDataStruct(String cacheHandle);

    CoreDataStruct getDataStructByHandle(String cacheHandle);

    Map getCacheContent();

    boolean isFull();

    void checkFull();

    int getLevelOfCaching();

    double getCachePercentage();

    String getInitialQueryCache();

    int getInitialCacheFetchSize();

    int getInitialDSCacheSize();

    int getMaxExecuteTimeCacheInit();

    int getQueryTimeLimitCacheInit();

    int getQueryTimeoutCacheInit();

    int getSimpleCacheRowCountLimit();

    int getSynchLoadRowCountLimit();

    void refreshStatistics();
}
