/*
 * Stand-in for the data-object runtime (written from its callers).
 */
package org.enhydra.dods.cache;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.lutris.appserver.server.sql.CoreDO;
import com.lutris.appserver.server.sql.CoreDataStruct;
import com.lutris.appserver.server.sql.DatabaseManagerException;
import com.lutris.util.Config;
import com.lutris.util.ConfigException;
import org.enhydra.dods.DODS;
import org.enhydra.dods.exceptions.CacheObjectException;
import org.enhydra.dods.statistics.CacheStatistics;
import org.enhydra.dods.statistics.Statistics;

/**
 * A table's caches: the read-only data structs by cache handle (least recently used first out),
 * and three query caches holding, per (database, SQL with parameters), the handles of the result
 * rows. Sizes come from the table's .cache settings section: MaxCacheSize (data structs),
 * MaxSimpleCacheSize, MaxComplexCacheSize, MaxMultiJoinCacheSize (queries); 0 keeps nothing,
 * a negative size is unlimited. Further keys: InitialQuery ("*" = all rows, or a WHERE text),
 * LevelOfCaching (2 = query caching, which the query classes need), CachePercentage,
 * AsynchLoadPriority, InitialCacheFetchSize, InitialDSCacheSize, QueryTimeoutCacheInit,
 * QueryTimeLimitCacheInit, MaxExecuteTimeCacheInit, SimpleCacheRowCountLimit,
 * SynchLoadRowCountLimit. With no settings nothing is cached.
 */
public class QueryCacheImpl implements QueryCache {

    private final Admin data = new Admin(0);
    private final Admin[] admins = {data, new Admin(1), new Admin(2), new Admin(3)};
    private final Map content = Collections.synchronizedMap(new LinkedHashMap(16, 0.75f, true));
    private final Set invisible = Collections.synchronizedSet(new HashSet());
    private final Statistics statistics;
    private final TableConfiguration tableConfiguration = new TableConfiguration();
    private boolean disabled = false;
    private boolean full = false;
    private String initialQuery = null;
    private int levelOfCaching = 2;
    private double cachePercentage = -1;
    private int asynchLoadPriority = -1;
    private int initialCacheFetchSize = 0, initialDSCacheSize = 0;
    private int queryTimeoutCacheInit = 0, queryTimeLimitCacheInit = 0, maxExecuteTimeCacheInit = 0;
    private int simpleCacheRowCountLimit = 0, synchLoadRowCountLimit = 0;

    public QueryCacheImpl() {
        CacheStatistics[] cs = new CacheStatistics[admins.length];
        for (int i = 0; i < admins.length; i++) {
            cs[i] = new CacheStatistics(admins[i]);
        }
        statistics = new Statistics(cs);
    }

    /** One cache's size limit and switch; for 1..3 also its query items. */
    public final class Admin implements CacheAdministration {
        private final int index;
        private int maxSize = 0;
        private boolean off = false;
        final Map items = Collections.synchronizedMap(new LinkedHashMap(16, 0.75f, true));

        Admin(int index) {
            this.index = index;
        }

        public int getCacheSize() {
            return (index == 0) ? content.size() : items.size();
        }

        public int getMaxCacheSize() {
            return off ? 0 : maxSize;
        }

        public void setMaxCacheSize(int size) {
            maxSize = size;
            trim();
        }

        public void refresh() {
            if (index == 0) {
                content.clear();
                for (int i = 1; i < admins.length; i++) {
                    admins[i].items.clear();
                }
            } else {
                items.clear();
            }
        }

        /** Switching off the data cache switches off the whole table cache. */
        public void disable() {
            off = true;
            if (index == 0) {
                disabled = true;
                for (int i = 1; i < admins.length; i++) {
                    admins[i].disable();
                }
            }
            refresh();
        }

        public void enable() {
            off = false;
            if (index == 0) {
                disabled = false;
                for (int i = 1; i < admins.length; i++) {
                    admins[i].enable();
                }
            }
        }

        void trim() {
            Map m = (index == 0) ? content : items;
            int max = getMaxCacheSize();
            synchronized (m) {
                Iterator it = m.keySet().iterator();
                while (max >= 0 && m.size() > max && it.hasNext()) {
                    it.next();
                    it.remove();
                }
            }
        }

        void add(QueryCacheItem item) {
            if (getMaxCacheSize() != 0 && null != item.getQueryId()) {
                items.put(key(((Item) item).database, item.getQueryId()), item);
                trim();
            }
        }
    }

    /** The conditions and result handles of one query run. */
    static final class Item implements QueryCacheItem {
        final String database;
        String queryId;
        final List conds = new ArrayList();
        final List handles = new ArrayList();
        boolean complete = false;
        boolean modified = false;
        int time = 0;

        Item(String database) {
            this.database = database;
        }

        public synchronized void add(CoreDataStruct data) {
            handles.add(data.get_Handle());
        }

        public synchronized void addCond(Condition cond) {
            conds.add(cond);
        }

        public String getQueryId() {
            return queryId;
        }

        public void setQueryId(String queryId) {
            this.queryId = queryId;
        }

        public synchronized int getResultNum() {
            return handles.size();
        }

        public int getTime() {
            return time;
        }

        public void setTime(int millis) {
            time = millis;
        }

        public boolean isCompleteResult() {
            return complete;
        }

        public void setCompleteResult(boolean complete) {
            this.complete = complete;
        }

        public boolean isModifiedQuery() {
            return modified;
        }

        /** An object-id condition holds the cache handle; the others the object evaluates. */
        public synchronized boolean matches(CoreDO obj) {
            String cacheHandle;
            try {
                cacheHandle = obj.get_CacheHandle();
            } catch (DatabaseManagerException e) {
                return false;
            }
            for (int i = 0; i < conds.size(); i++) {
                Condition c = (Condition) conds.get(i);
                if (!cacheHandle.equals(c.getValue()) && !obj.compareCond(c)) {
                    return false;
                }
            }
            return true;
        }
    }

    private static String key(String database, String queryId) {
        return database + "\n" + queryId;
    }

    public DataStructCache newInstance() {
        return new QueryCacheImpl();
    }

    public void readConfiguration(Config tableConfig, Config cacheConfig, String database) throws CacheObjectException {
        try {
            if (null != tableConfig) {
                tableConfiguration.read(tableConfig);
            }
            if (null != cacheConfig) {
                data.maxSize = cacheConfig.getInt("MaxCacheSize", 0);
                admins[1].maxSize = cacheConfig.getInt("MaxSimpleCacheSize", 0);
                admins[2].maxSize = cacheConfig.getInt("MaxComplexCacheSize", 0);
                admins[3].maxSize = cacheConfig.getInt("MaxMultiJoinCacheSize", 0);
                initialQuery = cacheConfig.getString("InitialQuery", null);
                levelOfCaching = cacheConfig.getInt("LevelOfCaching", 2);
                cachePercentage = cacheConfig.getDouble("CachePercentage", -1);
                asynchLoadPriority = cacheConfig.getInt("AsynchLoadPriority", -1);
                initialCacheFetchSize = cacheConfig.getInt("InitialCacheFetchSize", 0);
                initialDSCacheSize = cacheConfig.getInt("InitialDSCacheSize", 0);
                queryTimeoutCacheInit = cacheConfig.getInt("QueryTimeoutCacheInit", 0);
                queryTimeLimitCacheInit = cacheConfig.getInt("QueryTimeLimitCacheInit", 0);
                maxExecuteTimeCacheInit = cacheConfig.getInt("MaxExecuteTimeCacheInit", 0);
                simpleCacheRowCountLimit = cacheConfig.getInt("SimpleCacheRowCountLimit", 0);
                synchLoadRowCountLimit = cacheConfig.getInt("SynchLoadRowCountLimit", 0);
            }
        } catch (ConfigException e) {
            throw new CacheObjectException(e.getMessage());
        }
        checkFull();
    }

    /** Full: every row is loaded ("*" initial query) into an unlimited data cache. */
    public void checkFull() {
        full = "*".equals(initialQuery) && data.getMaxCacheSize() < 0;
    }

    public boolean isFull() {
        return full && !disabled;
    }

    public void addDataStruct(CoreDataStruct ds) {
        if (data.getMaxCacheSize() != 0) {
            content.put(ds.get_CacheHandle(), ds);
            data.trim();
        }
    }

    public CoreDataStruct updateDataStruct(CoreDataStruct ds) {
        addDataStruct(ds);
        return (CoreDataStruct) content.get(ds.get_CacheHandle());
    }

    public void deleteDataStruct(CoreDataStruct ds) {
        removeDataStruct(ds);
    }

    public CoreDataStruct removeDataStruct(CoreDataStruct ds) {
        return (CoreDataStruct) content.remove(ds.get_CacheHandle());
    }

    public void removeDataStruct(String cacheHandle) {
        content.remove(cacheHandle);
    }

    public CoreDataStruct getDataStructByHandle(String cacheHandle) {
        return invisible.contains(cacheHandle) ? null : (CoreDataStruct) content.get(cacheHandle);
    }

    public Map getCacheContent() {
        return content;
    }

    public void makeVisible(String cacheHandle) {
        invisible.remove(cacheHandle);
    }

    public void makeInvisible(String cacheHandle) {
        invisible.add(cacheHandle);
    }

    /**
     * After a commit: a deleted row leaves every cached result; a new or changed row joins or
     * leaves the simple query results by their conditions, and the complex and multi-join
     * results, whose conditions don't say everything, are dropped.
     */
    public void updateQueries(CoreDO obj, boolean deleted) {
        String handle = String.valueOf(obj.get_OId());
        for (int a = 1; a < admins.length; a++) {
            synchronized (admins[a].items) {
                for (Iterator it = admins[a].items.values().iterator(); it.hasNext();) {
                    Item item = (Item) it.next();
                    synchronized (item) {
                        boolean contains = item.handles.contains(handle);
                        if (deleted) {
                            item.handles.removeAll(Collections.singleton(handle));
                        } else if (a > 1) {
                            it.remove();
                        } else if (item.matches(obj) != contains) {
                            if (contains) {
                                item.handles.removeAll(Collections.singleton(handle));
                            } else {
                                item.handles.add(handle);
                            }
                        }
                    }
                }
            }
        }
    }

    public QueryCacheItem newQueryCacheItemInstance(String database) {
        return new Item(database);
    }

    public void addSimpleQuery(QueryCacheItem item) {
        admins[1].add(item);
    }

    public void addComplexQuery(QueryCacheItem item) {
        admins[2].add(item);
    }

    public void addMultiJoinQuery(QueryCacheItem item) {
        admins[3].add(item);
    }

    public QueryCacheItem getSimpleQueryCacheItem(String database, String queryId) {
        return (QueryCacheItem) admins[1].items.get(key(database, queryId));
    }

    public QueryCacheItem getComplexQueryCacheItem(String database, String queryId) {
        return (QueryCacheItem) admins[2].items.get(key(database, queryId));
    }

    public QueryCacheItem getMultiJoinQueryCacheItem(String database, String queryId) {
        return (QueryCacheItem) admins[3].items.get(key(database, queryId));
    }

    /**
     * The handles of a cached result, at most limit (0 = all) and maxRows (0 or less = all); in
     * unique mode repeated handles are dropped and counted.
     */
    private QueryResult results(int index, String database, String queryId, int limit, int maxRows, boolean unique) {
        Item item = (Item) admins[index].items.get(key(database, queryId));
        if (null == item) {
            return null;
        }
        QueryResult result = new QueryResult();
        Set seen = new HashSet();
        synchronized (item) {
            for (int i = 0; i < item.handles.size(); i++) {
                if ((limit > 0 && result.DOs.size() >= limit) || (maxRows > 0 && result.DOs.size() >= maxRows)) {
                    break;
                }
                Object handle = item.handles.get(i);
                if (unique && !seen.add(handle)) {
                    result.skippedUnique++;
                } else {
                    result.DOs.add(handle);
                }
            }
        }
        return result;
    }

    public QueryResult getSimpleQueryResults(String database, String queryId, int limit, int maxRows) {
        return results(1, database, queryId, limit, maxRows, false);
    }

    public QueryResult getSimpleQueryResults(String database, String queryId, int limit, int maxRows, boolean unique) {
        return results(1, database, queryId, limit, maxRows, unique);
    }

    public QueryResult getComplexQueryResults(String database, String queryId, int limit, int maxRows) {
        return results(2, database, queryId, limit, maxRows, false);
    }

    public QueryResult getComplexQueryResults(String database, String queryId, int limit, int maxRows, boolean unique) {
        return results(2, database, queryId, limit, maxRows, unique);
    }

    public QueryResult getMultiJoinQueryResults(String database, String queryId, int limit, int maxRows) {
        return results(3, database, queryId, limit, maxRows, false);
    }

    public QueryResult getMultiJoinQueryResults(String database, String queryId, int limit, int maxRows, boolean unique) {
        return results(3, database, queryId, limit, maxRows, unique);
    }

    /** Writes the cached data structs of the table to the file. */
    public void saveCache(Class doClass, String path) {
        List structs;
        synchronized (content) {
            structs = new ArrayList(content.values());
        }
        File file = new File(path);
        file.getParentFile().mkdirs();
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
            out.writeObject(structs);
        } catch (IOException e) {
            DODS.getLogChannel().write(3, "Cannot save the cache of " + doClass.getName() + " to " + path, e);
        }
    }

    /** Reads back the data structs that saveCache wrote; nothing when there is no file. */
    public void loadCache(Class doClass, Class queryClass, String path) {
        File file = new File(path);
        if (!file.exists()) {
            return;
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            List structs = (List) in.readObject();
            for (int i = 0; i < structs.size(); i++) {
                addDataStruct((CoreDataStruct) structs.get(i));
            }
        } catch (IOException | ClassNotFoundException e) {
            DODS.getLogChannel().write(3, "Cannot load the cache of " + doClass.getName() + " from " + path, e);
        }
    }

    public CacheAdministration getCacheAdministration(int index) {
        return admins[index];
    }

    public Statistics getStatistics() {
        return statistics;
    }

    public void refreshStatistics() {
        statistics.clear();
    }

    public TableConfiguration getTableConfiguration() {
        return tableConfiguration;
    }

    public boolean isDisabled() {
        return disabled;
    }

    public int getAsynchLoadPriority() {
        return asynchLoadPriority;
    }

    void setAsynchLoadPriority(int priority) {
        asynchLoadPriority = priority;
    }

    public int getLevelOfCaching() {
        return levelOfCaching;
    }

    public double getCachePercentage() {
        return cachePercentage;
    }

    public String getInitialQueryCache() {
        return initialQuery;
    }

    public int getInitialCacheFetchSize() {
        return initialCacheFetchSize;
    }

    public int getInitialDSCacheSize() {
        return initialDSCacheSize;
    }

    public int getMaxExecuteTimeCacheInit() {
        return maxExecuteTimeCacheInit;
    }

    public int getQueryTimeLimitCacheInit() {
        return queryTimeLimitCacheInit;
    }

    public int getQueryTimeoutCacheInit() {
        return queryTimeoutCacheInit;
    }

    public int getSimpleCacheRowCountLimit() {
        return simpleCacheRowCountLimit;
    }

    public int getSynchLoadRowCountLimit() {
        return synchLoadRowCountLimit;
    }
}
