/*
 * Stand-in for the data-object runtime (written from its callers).
 */
package org.enhydra.dods.cache;

import com.lutris.appserver.server.sql.CoreDO;
import com.lutris.appserver.server.sql.CoreDataStruct;

/** One query's conditions and the handles of its result rows. */
public interface QueryCacheItem {
    void add(CoreDataStruct data);

    void addCond(Condition cond);

    String getQueryId();

    void setQueryId(String queryId);

    int getResultNum();

    int getTime();

    void setTime(int millis);

    boolean isCompleteResult();

    void setCompleteResult(boolean complete);

    boolean isModifiedQuery();

    /** Whether the object meets every condition of the item. */
    boolean matches(CoreDO obj);
}
