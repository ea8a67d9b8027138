/*
 * Stand-in for the data-object runtime (written from its callers).
 */
package com.lutris.appserver.server.sql;

import java.util.Collection;
import java.util.List;

import org.enhydra.dods.cache.QueryCacheItem;

public interface CachedDBTransaction extends DBTransaction {
    TransactionCache getTransactionCache();

    boolean getAutoWrite();

    void dontAggregateDOModifications();

    boolean isHolding();

    boolean isTableModified(String table);

    List checkChanged(String table, QueryCacheItem item, CoreDO[] read);

    void addDeletedDO(CoreDO obj);

    Collection getDeletedDOs();

    void resetDeletedDOs();
}
