/*
 * Builds and runs queries over the SHKXPDLData table and returns the matching XPDLDataDO objects,
 * trying caches before the database. Callers add conditions through the setQuery and oid_setQuery
 * methods. Each one appends an SQL WHERE clause to a QueryBuilder and records a matching Condition
 * on a QueryCacheItem, and in full-cache mode it also filters a snapshot of cached rows in memory.
 * The first getNextDO, getDOArray or getCount call runs the query: runQuery overlays the
 * transaction's own changes on what _runQuery finds in an OId lookup, the full cache, the query
 * cache or the database, where executeQuery produces the ResultSet. Flags such as hitDb,
 * tableModified and needToRun carry state from the condition setters to the run, and reset clears
 * conditions and results so the next read runs again.
 */
package org.enhydra.shark.repositorypersistence.data;

import com.lutris.appserver.server.sql.CachedDBTransaction;
import com.lutris.appserver.server.sql.CoreDO;
import com.lutris.appserver.server.sql.DBConnection;
import com.lutris.appserver.server.sql.DBQuery;
import com.lutris.appserver.server.sql.DBTransaction;
import com.lutris.appserver.server.sql.DatabaseManagerException;
import com.lutris.appserver.server.sql.ExtendedQuery;
import com.lutris.appserver.server.sql.ObjectId;
import com.lutris.appserver.server.sql.ObjectIdException;
import com.lutris.dods.builder.generator.query.DataObjectException;
import com.lutris.dods.builder.generator.query.NonUniqueQueryException;
import com.lutris.dods.builder.generator.query.QueryBuilder;
import com.lutris.dods.builder.generator.query.QueryException;

import java.io.File;
import java.io.StringWriter;
import java.io.Writer;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.enhydra.dods.DODS;
import org.enhydra.dods.cache.Condition;
import org.enhydra.dods.cache.DOShell;
import org.enhydra.dods.cache.QueryCache;
import org.enhydra.dods.cache.QueryCacheImpl;
import org.enhydra.dods.cache.QueryCacheItem;
import org.enhydra.dods.cache.QueryResult;
import org.enhydra.dods.statistics.CacheStatistics;

/**
 * Implements ExtendedQuery so that a DBQuery can execute it through executeQuery; next(ResultSet)
 * is refused, and results are read through getNextDO or getDOArray instead.
 */
public class XPDLDataQuery implements ExtendedQuery
{
    /**
     * Holds the SQL under construction for this table: WHERE conditions, ORDER BY, select clause,
     * row cap and wildcard settings; reset clears it.
     */
    private QueryBuilder builder;
    private String logicalDatabase;
    /**
     * Assigned only by executeQuery and read by _runQuery and selectCount right after their
     * DBQuery.query(this) call.
     */
    private ResultSet resultSet = null;
    /**
     * Set by requireUniqueInstance; when true, more than one result makes _runQuery throw
     * NonUniqueQueryException, and the database fetch size is forced to 1.
     */
    private boolean uniqueInstance = false;
    /**
     * When true, lookups skip the transaction cache and the database read selects full rows
     * instead of only OId and version.
     */
    private boolean loadData = false;
    /**
     * Results of the last run; together with arrayIndex it forms the cursor that getNextDO
     * advances.
     */
    private XPDLDataDO[] DOs = null;
    private int arrayIndex = -1;
    /**
     * True until the query has run; reset sets it back so the next read runs the query again.
     */
    private boolean needToRun = true;
    /**
     * Snapshot of data structs copied from the full cache by reset and then narrowed in memory by
     * each condition setter; only built while the full cache is in use.
     */
    private Vector cacheHits = null;
    /**
     * Set by the first OId condition; any column condition, or a second OId condition, sets
     * hasNonOidCond, which turns off the single-OId lookup path in _runQuery.
     */
    private boolean isQueryByOId = false;
    private boolean hasNonOidCond = false;
    // If condition is like "x" or "X"
    private boolean hitDb = false;
    // If db is forced by user
    private boolean userHitDb = false;
    /**
     * Row cap for the database query, where 0 means no cap; the constructor turns a negative
     * configured default into 0.
     */
    private int maxDBrows = 0;
    /**
     * When true, a cached query item marked as modified is not reused and the database is queried
     * instead.
     */
    private boolean orderRelevant = true;
    /**
     * Query-cache item for the current query: conditions are added to it as they are set and rows
     * as the database loop reads them. reset creates a fresh one when the caching level is 2.
     */
    private QueryCacheItem queryItem = null;
    /**
     * Full handle (logical database, table and OId joined by dots) of the first OId condition,
     * used by the single-OId path.
     */
    private String currentHandle = null;

    // new universal query parameters
    private int iCurrentFetchSize = -1;
    /**
     * Fetch size and query timeout start from the table configuration and are pushed into the
     * builder each time executeQuery runs.
     */
    private int iCurrentQueryTimeout = 0;

    /**
     * May be null; several paths check for that, and the cache-related calls cast it to
     * CachedDBTransaction.
     */
    DBTransaction transaction = null;

    // Query timeout limitations
    private int queryTimeLimit = 0; // 0 = unhandled
    /**
     * Exceeding maxExecuteTime only logs a message after the database read, while exceeding
     * queryTimeLimit aborts the read with an SQLException.
     */
    private int maxExecuteTime = 0; // milisecond, 0 = unhandled

    /**
     * Set when the transaction reports changes to this table while the full cache is in use; it
     * empties cacheHits and rules out answering from the full cache.
     */
    private boolean tableModified = false;

    /**
     * When true, rows with a repeated handle are dropped, both when reading from the database and
     * when answering from the full cache.
     */
    private boolean unique = false;

    /**
     * Number of leading results to skip; skipped rows are still recorded in the query-cache item.
     */
    private int readSkip = 0;

    /**
     * Maximum number of results returned after skipping, 0 meaning unlimited; when it is non-zero,
     * getCount loads the rows instead of running a count query.
     */
    private int databaseLimit = 0;

    /**
     * Set when more rows existed beyond databaseLimit, either seen in the result set or inferred
     * from a cached item.
     */
    private boolean databaseLimitExceeded = false;

    /**
     * Prepares a query bound to dbTrans, or to the table's default logical database when dbTrans
     * is null. The database vendor is looked up for that name; if it is unknown or the lookup
     * throws, the builder uses its default vendor and the manager's default database. Timeouts,
     * fetch size and max rows come from the table configuration. reset runs last because it needs
     * transaction and logicalDatabase to build the cache snapshot and the query-cache item.
     */
    public XPDLDataQuery(DBTransaction dbTrans)
    {
        this.builder = new QueryBuilder("SHKXPDLData", XPDLDataDO.columnsNameString);

        Integer configuredTimeLimit = null;
        // Set query time limit.
        configuredTimeLimit = XPDLDataDO.getConfigurationAdministration().getTableConfiguration().getQueryTimeLimit();

        // A missing configured limit means no time limit, stored as 0.
        if (configuredTimeLimit != null)
             this.queryTimeLimit = configuredTimeLimit.intValue();
        else
             this.queryTimeLimit = 0;

        this.maxExecuteTime = XPDLDataDO.getConfigurationAdministration().getTableConfiguration().getMaxExecuteTime();

        // Set default values for query timeout and fetch size
        this.iCurrentQueryTimeout = XPDLDataDO.getConfigurationAdministration().getTableConfiguration().getQueryTimeout();
        this.iCurrentFetchSize = XPDLDataDO.getConfigurationAdministration().getTableConfiguration().getDefaultFetchSize();

        String dbName = null;
        if (dbTrans != null) {
            dbName = dbTrans.getDatabaseName();
        } else {
            dbName = XPDLDataDO.get_logicalDBName();
        }

        String vendor;
        try {
            transaction = dbTrans;
            vendor = DODS.getDatabaseManager().logicalDatabaseType(dbName);
            if(vendor!=null)
            {
                builder.setDatabaseVendor(vendor);
                logicalDatabase = dbName;
            }
            else
            {
                this.builder.setDatabaseVendor();
                logicalDatabase = DODS.getDatabaseManager().getDefaultDB();
            }
        } catch (Exception e) {
        	this.builder.setDatabaseVendor();
        	logicalDatabase = DODS.getDatabaseManager().getDefaultDB();
        }
        
        // User search strings are used as given: no wildcard is appended and no trimming is done.
        this.builder.setUserStringAppendWildcard(false);
        this.builder.setUserStringTrim(false);
        reset();

        // Example: a configured default of -1 leaves maxDBrows at 0 (no cap), while the builder
        // still receives -1.
        int tmpMaxRows = XPDLDataDO.getConfigurationAdministration().getTableConfiguration().getDefaultMaxRows();
        maxDBrows = (tmpMaxRows > -1 ? tmpMaxRows : 0);
        this.builder.setMaxRows(tmpMaxRows);
    }

    public String getLogicalDatabase()
    {
        return this.logicalDatabase;
    }

    public PreparedStatement getStatement()
    {
        return this.builder.getStatement();
    }

    /**
     * Switches to another logical database; unlike in the constructor, lookup errors propagate to
     * the caller. reset runs afterwards, so any conditions already added are discarded and the
     * query will run again.
     */
    public void setLogicalDatabase(String dbName) throws java.sql.SQLException,
            com.lutris.appserver.server.sql.DatabaseManagerException
    {
        String vendor;
        vendor = DODS.getDatabaseManager().logicalDatabaseType(dbName);
        if(vendor!=null)
        {
            this.builder.setDatabaseVendor(vendor);
            this.logicalDatabase = dbName;
        }
        else
        {
            this.builder.setDatabaseVendor();
            this.logicalDatabase = DODS.getDatabaseManager().getDefaultDB();
        }
        reset();
    }

    public void setUnique(boolean newUnique)
    {
        unique = newUnique;
    }

    public boolean getUnique()
    {
        return unique;
    }

    public void setReadSkip(int newReadSkip)
    {
        readSkip = newReadSkip;
    }

    public int getReadSkip()
    {
        return readSkip;
    }

    public void setDatabaseLimit(int newLimit)
    {
        databaseLimit = newLimit;
    }

    public int getDatabaseLimit()
    {
        return databaseLimit;
    }

    public boolean getDatabaseLimitExceeded()
    {
        return databaseLimitExceeded;
    }

    /**
     * Forces _runQuery to read from the database even when a cache could answer; reset also calls
     * it while the cache is still being loaded asynchronously. Nothing in this class sets the flag
     * back to false.
     */
    public void hitDatabase()
    {
        userHitDb = true;
    }

    public void setUserStringWildcard(String newUserStringWildcard)
    {
        this.builder.setUserStringWildcard(newUserStringWildcard);
    }

    public void setUserStringSingleWildcard(String newUserStringSingleWildcard)
    {
        this.builder.setUserStringSingleWildcard(newUserStringSingleWildcard);
    }

    public void setUserStringSingleWildcardEscape(String newUserStringSingleWildcardEscape)
    {
        this.builder.setUserStringSingleWildcardEscape(newUserStringSingleWildcardEscape);
    }

    public void setUserStringWildcardEscape(String newUserStringWildcardEscape)
    {
        this.builder.setUserStringWildcardEscape(newUserStringWildcardEscape);
    }

    public void setUserStringAppendWildcard(boolean userStringAppendWildcard)
    {
        this.builder.setUserStringAppendWildcard(userStringAppendWildcard);
    }

    public void setUserStringTrim(boolean userStringTrim)
    {
        this.builder.setUserStringTrim(userStringTrim);
    }

    public String getUserStringWildcard()
    {
        return this.builder.getUserStringWildcard();
    }

    public String getUserStringSingleWildcard()
    {
        return this.builder.getUserStringSingleWildcard();
    }

    public String getUserStringSingleWildcardEscape()
    {
        return this.builder.getUserStringSingleWildcardEscape();
    }

    public String getUserStringWildcardEscape()
    {
        return this.builder.getUserStringWildcardEscape();
    }

    public boolean getUserStringAppendWildcard()
    {
        return this.builder.getUserStringAppendWildcard();
    }

    public boolean getUserStringTrim()
    {
        return this.builder.getUserStringTrim();
    }

    /**
     * Fills each lazy DOShell with its data object by running a separate single-OId query for its
     * handle in the same transaction. mainQueryStartTime is the start of the outer query, so the
     * time limit covers the whole run, not each lookup. Any failure aborts the whole load with a
     * DataObjectException, and the per-OId average time is then not updated.
     */
    private void getQueryByOIds(Vector dataObjects, Date mainQueryStartTime) throws DataObjectException
    {
    	// An empty list returns before the timing statistics are touched.
    	if (dataObjects.size() == 0)
    		return;
        XPDLDataDO DO = null;
        DOShell shell = null;
        XPDLDataQuery tmpQuery = null;

        Date startQueryTime = new Date();
        long queryTime = 0;
        boolean queryTimeLimitError = false;

        for (int i = 0; i < dataObjects.size(); i++) {
            shell = (DOShell) (dataObjects.elementAt(i));
            tmpQuery = new XPDLDataQuery(transaction);

            try {
                tmpQuery.setQueryHandle(shell.handle);
                tmpQuery.requireUniqueInstance();
                DO = tmpQuery.getNextDO();

                // Determines the query passed time in millisecond
                Date currentQueryTime = new Date();
                // Checked after each lookup: with a 1000 ms limit and the outer query started 1200
                // ms ago, the load stops here and no further handle is fetched.
                long passedQueryTime = currentQueryTime.getTime() - mainQueryStartTime.getTime();

                if(this.queryTimeLimit > 0 && passedQueryTime > this.queryTimeLimit)
                {
                    // If query execute time exceeds the "QueryExecuteTimeLimit"
                    
                    XPDLDataDO.printMsg(4,"Forced QueryByOIds Query interrupt, query time limit exceeded (errID=30).");
                    XPDLDataDO.printMsg(7,"Forced QueryByOIds Query interrupt, query time limit exceeded (errID=30)"
                                            + "( QueryTimeLimit = " + this.queryTimeLimit
                                            + " : PassedQueryTime = " + passedQueryTime + " )"
                                            + " SQL = " + tmpQuery.builder.getSQLwithParms());
                    queryTimeLimitError = true;
                    // Caught just below; queryTimeLimitError lets the catch keep this message
                    // instead of the generic one.
                    throw new java.sql.SQLException("Froced query interrupt in QueryByOIds (errID=30).");
                }

                if (null == DO) {
                    throw new DataObjectException("XPDLDataDO DO not found for id="
                                                    + shell.handle);
                }
            } catch (Exception e) {
                // A missing row, a non-unique result or any other error all end up with the same
                // fixed message.
                if (queryTimeLimitError) {
                    throw new DataObjectException(e.getMessage());
                } else {
                    throw new DataObjectException("Duplicate ObjectId");
                }
            }
            shell.dataObject  = DO;
        }

        Date stopQueryTime = new Date();
        queryTime = stopQueryTime.getTime() - startQueryTime.getTime();
        // The total time is recorded against the number of objects loaded. This feeds the per-OId
        // average that _runQuery uses to decide whether lazy loading from the query cache is worth
        // it.
        XPDLDataDO.statistics.updateQueryByOIdAverageTime((new Long(queryTime)).intValue(), dataObjects.size());
    }

    /**
     * Decides whether results are merged with the transaction's own changes. This happens only for
     * queries without hitDb, on a transaction that is holding, and without a multi-table join. A
     * null transaction, or one that is not a CachedDBTransaction, makes the cast or call throw,
     * which is caught and reported as false.
     */
    private boolean executeQueryInsideTxCache()
    {
        try {
            return  !hitDb && asCachedTransaction(transaction).isHolding() && !builder.isMultiTableJoin();
        } catch (Throwable e) {
            return false;
        }
    }

    /**
     * Runs the query and then overlays the transaction's uncommitted changes on the loaded
     * objects.
     */
    private void runQuery() throws DataObjectException, NonUniqueQueryException
    {
        boolean eqitc = executeQueryInsideTxCache();
        // For a unique-instance query with a column condition, a changed object in the transaction
        // that matches queryItem is returned directly with the cursor at 0, and the database is
        // not consulted.
        if (eqitc && uniqueInstance && hasNonOidCond) {
            List changedDOs = asCachedTransaction(transaction).checkChanged("SHKXPDLData", queryItem, null);
            if (!changedDOs.isEmpty()) {
                DOs = new XPDLDataDO[] { (XPDLDataDO)changedDOs.get(0) };
                needToRun = false;
                this.arrayIndex = 0;
                return;
            }
        }
        _runQuery();
        // checkChanged receives the loaded objects, and the list it returns replaces DOs, so
        // entries may be added or dropped. This happens only with no limit, no skip and no " OR "
        // in the query id.
        if (eqitc && databaseLimit == 0 && readSkip == 0 &&
            (queryItem.getQueryId() == null || 0 > queryItem.getQueryId().indexOf(" OR "))) {
            List localDOs = asCachedTransaction(transaction).checkChanged("SHKXPDLData", queryItem, DOs);
            DOs = new XPDLDataDO[localDOs.size()];
            localDOs.toArray(DOs);
        }
    }

	/**
	 * Fills DOs from the first source that can answer. Single-OId lookup in the transaction cache,
	 * then the data-struct cache; the cacheHits snapshot; the query cache at caching level 2, with
	 * missing handles loaded one by one; and finally the database. Whatever the source, the result
	 * is copied into DOs, the cursor is set to 0, uniqueness is enforced and statistics are
	 * updated. SQL, OId and database-manager errors are wrapped in DataObjectException, and the
	 * DBQuery is always released.
	 */
	private void _runQuery() throws DataObjectException, NonUniqueQueryException
    {
        XPDLDataDO.printMsg(7, "_runQuery() 4 SHKXPDLData " + this.builder.getSQLwithParms());
        // Marked as run before any work, so after an exception the next getNextDO finds DOs null
        // and returns null rather than retrying.
        needToRun = false;
        this.arrayIndex = -1;

        DBQuery dbQuery = null;

        Date startQueryTime = new Date();
        long queryTime = 0;

        boolean readDOs = false;
        boolean canUseQueryCache = true;
        CacheStatistics stat = null;
        boolean resultsFromQCache = false;
        QueryCacheItem queryCachedItem = null;

        // Queries that contain a UNION table join cannot be turned into data objects and are
        // rejected before any cache or database work.
        if (this.builder.isUnionTableJoin()) {
            throw new DataObjectException("Could not use 'UNION [ALL]' " +
                                "statement in query witch retrieve data object.");
        }

        // With auto-write on, pending changes are written first, so the database read runs after
        // them; a failed write aborts the query.
        if (transaction != null) {
            if (transaction instanceof CachedDBTransaction) {
                if (((CachedDBTransaction)transaction).getAutoWrite()) {
                    try {
                        transaction.write();
                    } catch (SQLException sqle) {
                        sqle.printStackTrace();
                        throw new DataObjectException("Couldn't write transaction: " + sqle);
                    }
                }
                ((CachedDBTransaction)transaction).dontAggregateDOModifications();
            }
        }

        // Once the transaction has modified this table, the flag is set and cacheHits is emptied.
        // That rules out the full-cache answer below for the rest of this query.
        if (XPDLDataDO.cache.isFull() && XPDLDataDO.isFullCacheNeeded && !this.tableModified && transaction != null &&
                asCachedTransaction(transaction).isTableModified("SHKXPDLData")) {
            this.tableModified = true;
            this.cacheHits.clear();
        }
        
        try {

            QueryResult results = null;
            DOShell shell = null;

            // Single-OId path: taken only when exactly one OId condition and no column condition
            // were set; one row is fetched at a time.
            if (this.isQueryByOId && !this.hasNonOidCond) {
                this.builder.setCurrentFetchSize(1);
                results = new QueryResult();
                if (currentHandle != null) {

                    if (transaction != null) {
                        // The transaction cache is skipped when loadData is set, so a full load is
                        // not answered by an object held there.
                        if (asCachedTransaction(transaction).getTransactionCache() !=null && !loadData) {
                            XPDLDataDO DO = (XPDLDataDO)asCachedTransaction(transaction).getTransactionCache().getDOByHandle(
                                                                                             currentHandle);
                            if (DO != null) {
                                shell = new DOShell(DO);
                                results.DOs.add(shell);
                                resultsFromQCache = true;
                            }
                        }
                    }

                    if (!resultsFromQCache) {
                        XPDLDataDataStruct DS = (XPDLDataDataStruct)XPDLDataDO.cache.getDataStructByHandle(
                                                                                         currentHandle);
                        if (DS != null) {
                            // An empty cached struct is accepted only when loadData is off;
                            // otherwise the row is read from the database.
                            if (!DS.isEmpty() || !loadData) {
                                XPDLDataDO DO = XPDLDataDO.ceInternal(DS.get_OId(), transaction);
                                shell = new DOShell(DO);
                                results.DOs.add(shell);
                                resultsFromQCache = true;
                            }
                        }
                    }
                }
            } else if (XPDLDataDO.cache.isFull() && XPDLDataDO.isFullCacheNeeded && !this.hitDb && this.maxDBrows == 0
                       && databaseLimit == 0 && readSkip == 0 && !builder.isMultiTableJoin() && !this.tableModified) {
                resultsFromQCache = true;
            } else {

                // Access counters use index 3 for multi-table joins, 2 for hitDb queries and 1 for
                // the rest. These are the same indexes whose cache sizes the non-unique log below
                // prints as multi-join, complex and simple.
                if (XPDLDataDO.cache.getLevelOfCaching() == 2) {
                    if (builder.isMultiTableJoin()) {
                        stat = null;
                        stat = XPDLDataDO.statistics.getCacheStatistics(3);
                        if (stat != null) stat.incrementCacheAccessNum(1);
                    } else if (this.hitDb) {
                        stat = null;
                        stat = XPDLDataDO.statistics.getCacheStatistics(2);
                        if (stat != null) stat.incrementCacheAccessNum(1);
                    } else {
                        stat = null;
                        stat = XPDLDataDO.statistics.getCacheStatistics(1);
                        if (stat != null) stat.incrementCacheAccessNum(1);
                    }
                }
                // If transaction objects is used
                if (transaction != null) {
                    // If transaction can't use QUERY CACHE (QUERY CACHE could contains old data)
                    canUseQueryCache = !transaction.preventCacheQueries();
                }

                // canUseQueryCache is false when the transaction asks to prevent cached queries.
                // The cache key is the SQL text with its parameters, so the same conditions in the
                // same order map to the same item.
                if (XPDLDataDO.cache.getLevelOfCaching() == 2 && canUseQueryCache) {
                    String queryID = this.builder.getSQLwithParms();
                    int resNum = 0;
                    int evaluateNo = 0;

                    if (builder.isMultiTableJoin()) {
                         queryCachedItem = ((QueryCache) XPDLDataDO.cache).getMultiJoinQueryCacheItem(
                                                                                 logicalDatabase, queryID);
                    } else if (this.hitDb) {
                         queryCachedItem = ((QueryCache) XPDLDataDO.cache).getComplexQueryCacheItem(
                                                                                 logicalDatabase, queryID);
                    } else {
                         queryCachedItem = ((QueryCache) XPDLDataDO.cache).getSimpleQueryCacheItem(
                                                                                 logicalDatabase, queryID);
                    }

                    // With no cached item yet, the new item is registered now and receives its
                    // rows as the database loop reads them.
                    queryItem.setQueryId(queryID);
                    if (queryCachedItem == null) {
                        if (builder.isMultiTableJoin()) {
                            ((QueryCache) XPDLDataDO.cache).addMultiJoinQuery(queryItem);
                        } else if (this.hitDb) {
                            ((QueryCache) XPDLDataDO.cache).addComplexQuery(queryItem);
                        } else {
                            ((QueryCache) XPDLDataDO.cache).addSimpleQuery(queryItem);
                        }
                    } else {
                        // A cached item is reused unless order matters and the item is marked
                        // modified; that case sets results to null and falls through to the
                        // database.
                        if (!isOrderRelevant() || !queryCachedItem.isModifiedQuery()) {

                            if (builder.isMultiTableJoin()) {
                                stat = null;
                                stat = XPDLDataDO.statistics.getCacheStatistics(3);
                                if (stat != null) stat.incrementCacheHitsNum(1);
                            } else if (this.hitDb) {
                                stat = null;
                                stat = XPDLDataDO.statistics.getCacheStatistics(2);
                                if (stat != null) stat.incrementCacheHitsNum(1);
                            } else {
                                stat = null;
                                stat = XPDLDataDO.statistics.getCacheStatistics(1);
                                if (stat != null) stat.incrementCacheHitsNum(1);
                            }
                            // limitOfRes is how many rows the cache must supply: with readSkip 10
                            // and databaseLimit 5 it is 15, and 0 means all rows.
                            int limitOfRes;
                            if (this.databaseLimit == 0) {
                                limitOfRes = 0;
                            } else {
                                limitOfRes = this.readSkip + this.databaseLimit;
                            }

                            if (!this.unique) {
                                if (builder.isMultiTableJoin()) {
                                    results = ((QueryCache) XPDLDataDO.cache).getMultiJoinQueryResults(
                                                                   logicalDatabase, queryID, limitOfRes, this.maxDBrows);
                                } else if (this.hitDb) {
                                    results = ((QueryCache) XPDLDataDO.cache).getComplexQueryResults(
                                                                   logicalDatabase, queryID, limitOfRes, this.maxDBrows);
                                } else {
                                    results = ((QueryCache) XPDLDataDO.cache).getSimpleQueryResults(
                                                                   logicalDatabase, queryID, limitOfRes, this.maxDBrows);
                                }
                            } else {
                                if (builder.isMultiTableJoin()) {
                                    results = ((QueryCache) XPDLDataDO.cache).getMultiJoinQueryResults(
                                                                   logicalDatabase, queryID, limitOfRes, this.maxDBrows, true);
                                } else if (this.hitDb) {
                                    results = ((QueryCache) XPDLDataDO.cache).getComplexQueryResults(
                                                                   logicalDatabase, queryID, limitOfRes, this.maxDBrows, true);
                                } else {
                                    results = ((QueryCache) XPDLDataDO.cache).getSimpleQueryResults(
                                                                   logicalDatabase, queryID, limitOfRes, this.maxDBrows, true);
                                }
                            }

                            if (results != null) {

                                resNum = results.DOs.size();

                                // Skipped rows are removed from the front, and if there are no
                                // more than readSkip rows, nothing remains. Example: 12 cached
                                // handles with readSkip 10 leave 2.
                                if (this.readSkip > 0) {
                                    if (results.DOs.size() > this.readSkip) {
                                        for (int i = 0; i < this.readSkip; i++) {
                                            results.DOs.remove(0);
                                        }
                                    } else {
                                        results.DOs.clear();
                                    }
                                }

                                // get data one by one - lazly
                                results = getCachedResults(results);

                                // ovio momenat kad mi je objekat poznat ali ne i
                                // serijalizovan
                                if (databaseLimit != 0 && (resNum == (readSkip + databaseLimit))) {
                                    // When the cache returned exactly readSkip + databaseLimit
                                    // rows, the limit counts as exceeded if the cached item holds
                                    // more rows, or holds the same number but is not a complete
                                    // result.
                                    int cachedResultsNum = queryCachedItem.getResultNum();
                                    if (resNum < cachedResultsNum) {
                                        databaseLimitExceeded = true;
                                    } else if (resNum == cachedResultsNum && !queryCachedItem.isCompleteResult()) {
                                        databaseLimitExceeded = true;
                                    }
                                }

                                // Tri uslova u if-u u slucaju da se opterecuje
                                // vise redova nego sto to zahteva upit
                                if ((databaseLimit != 0 && resNum == (readSkip + databaseLimit)) ||
                                    (this.maxDBrows != 0 && (resNum + results.skippedUnique) == this.maxDBrows) ||
                                    queryCachedItem.isCompleteResult()) {
                                    // Treba razmoti ako tako malo DO-ova preko
                                    // skipa vrto koji je prvi nije okej sa
                                    // average broljm treba resit
                                    int lazyTime = XPDLDataDO.statistics.getQueryByOIdAverageTime() * results.lazy.size();
                                    // The cache answers only if it delivered the whole requested
                                    // window, reached maxDBrows counting unique skips, or holds a
                                    // complete result. Even then, the estimate is the average
                                    // per-OId time times the lazy count, e.g. 5 ms × 4 = 20 ms.
                                    // Lazy handles are loaded only if that does not exceed the
                                    // cached query's recorded time, e.g. 30 ms; otherwise the
                                    // database is queried.
                                    if (lazyTime <= queryCachedItem.getTime()) {
                                        resultsFromQCache = true;
                                        getQueryByOIds(results.lazy, startQueryTime);
                                    }else {
                                        databaseLimitExceeded = false;
                                    }
                                }else {
                                    databaseLimitExceeded = false;
                                }
                            }
                        } else {
                            // resultsFromQCache stays false here, so the database is queried
                            // below.
                            results = null;
                        }
                    }
                }
            }

            // Database path, also taken whenever hitDatabase was called, in which case any results
            // a cache produced above are replaced.
            if (userHitDb || (!resultsFromQCache)) {
                XPDLDataDO.printMsg(7, "...going to db... resultsFromQCache:" + resultsFromQCache);
   
                // let's load data from db
                dbQuery = XPDLDataDO.createQuery(transaction);
                // A unique instance expects one row, so one row is fetched at a time.
                if (this.uniqueInstance) {
                    this.builder.setCurrentFetchSize(1);
                }

                results = new QueryResult();

                int resultCount = 0;
                boolean bHasMoreResults = false;

                // Full rows are selected when lazy loading and the cache threshold are both off,
                // primary-key selection is prevented, or loadData is set. Otherwise only the OId
                // and version columns are read, and each object is built from its OId.
                if(!(XPDLDataDO.getConfigurationAdministration().getTableConfiguration()
                     .isLazyLoading() ||  isCaching()) ||  builder.getPreventPrimaryKeySelect() || loadData){
                    this.builder.setSelectClause(XPDLDataDO.columnsNameString);
                }else{
                    builder.resetSelectedFields();
                    this.builder.setSelectClause("SHKXPDLData." + XPDLDataDO.get_OIdColumnName()
                                   + ", " + "SHKXPDLData." + XPDLDataDO.get_versionColumnName());
                }
                // resultSet is assigned only in executeQuery, so the loop below relies on this
                // call reaching executeQuery with a connection.
                dbQuery.query(this);
                
                if (!unique) {
                                    int iteration = 0;
                    try {
                        // next() is called before the limit test, so after the last wanted row one
                        // more call shows whether rows remain: with databaseLimit 3 and a fourth
                        // row present, bHasMoreResults ends true. Rows before readSkip are counted
                        // but not returned: with readSkip 2 and databaseLimit 3, rows 0 and 1 are
                        // skipped and rows 2 to 4 are kept.
                        while ((bHasMoreResults = resultSet.next()) && (databaseLimit == 0 || results.DOs.size() < databaseLimit)) {
                            // Determines the query passed time in millisecond
                            Date currentQueryTime = new Date();
                            long passedQueryTime = currentQueryTime.getTime() - startQueryTime.getTime();
        
                            // Elapsed time is measured on every row from the start of _runQuery,
                            // not of the SQL execution; exceeding queryTimeLimit aborts the read
                            // with an SQLException that is logged and mapped below.
                            if (queryTimeLimit > 0 && passedQueryTime > queryTimeLimit) {
                                // If query execute time exceeds the "QueryExecuteTimeLimit"
        
                                XPDLDataDO.printMsg(4,
                                                        "Forced query interrupt, query time limit exceeded (errID=10).");
                                XPDLDataDO.printMsg(7,
                                                        "Forced query interrupt, query time limit exceeded (errID=10)"
                                                        + "( QueryTimeLimit = " + queryTimeLimit
                                                        + " : PassedQueryTime = " + passedQueryTime + " )"
                                                        + " SQL = " + builder.getSQLwithParms());
                                throw new java.sql.SQLException("Forced query interrupt (errID=10).");
                            }
                            XPDLDataDO newDO;
                            if(!(XPDLDataDO.getConfigurationAdministration().getTableConfiguration()
                                .isLazyLoading() || isCaching()) || builder.getPreventPrimaryKeySelect() || loadData){
                                // Built either from the whole current row or, in the lazy case,
                                // from the OId column with the version copied from the row.
                                newDO = XPDLDataDO.ceInternal(resultSet, transaction);
                            }else{
                                newDO = XPDLDataDO.ceInternal(new ObjectId(
                                                                resultSet.getBigDecimal(CoreDO.get_OIdColumnName())),
                                                                transaction);
                                newDO.set_Version(resultSet.getInt(
                                                                XPDLDataDO.get_versionColumnName()));
                            }

                            // An object created without a transaction while transaction checking
                            // is on is logged together with a stack trace, but is still returned.
                            if (transaction == null && newDO != null && newDO.isTransactionCheck()) {
                                XPDLDataDO.printMsg(4, "DO without transaction " +
                                                        "context is created : Database: " + newDO.get_OriginDatabase() +
                                        " XPDLDataDO class, oid: " + newDO.get_Handle() + ", version: " +
                                        newDO.get_Version() + " \n");
                                new Throwable().printStackTrace(DODS.getLogChannel().getLogWriter(4));
                            }
                            // Add DO id in QueryCache item
                            if (this.queryItem != null) {
                                // Every row read, skipped or not, goes into the query-cache item,
                                // so the item describes the query from its first row on.
                                queryItem.add((XPDLDataDataStruct)newDO.originalData_get());
                            }
                            if (resultCount >= this.readSkip) {
                                shell = new DOShell(newDO);
                                results.DOs.add(shell);
                            }
                            resultCount++;
                            iteration++;
                        }
                    } catch (java.sql.SQLException e) {
                        DODS.getLogChannel().write( 3 ,
                            "(SQLError):" +
                            "(ReadingResultSet):" +
                            "(errID=50):" +
                            "(" + e.getMessage() + ")" );
                        DODS.getLogChannel().write( 7 ,
                            "(SQLError):" +
                            "(ReadingResultSet):" +
                            "(errID=50):" +
                            "(element-at:" + iteration + ") " +
                            "sql = " + builder.getSQLwithParms() );

                        // log and rethrow the exception
                        throw e;
                    }
                } else {
                    // Unique variant: a set of handles drops repeated rows, and only first
                    // occurrences count toward readSkip and the limit, while every row still goes
                    // into the query-cache item.
                    int iteration = 0;

                    // unique = true
                    HashSet hsResult = new HashSet(readSkip + databaseLimit);
                    try {
                        while ((bHasMoreResults = resultSet.next()) && (databaseLimit == 0 || results.DOs.size() < databaseLimit)) {
                            // Determines the query passed time in millisecond
                            Date currentQueryTime = new Date();
                            long passedQueryTime = currentQueryTime.getTime() - startQueryTime.getTime();
        
                            if (queryTimeLimit > 0 && passedQueryTime > queryTimeLimit) {
                                // If query execute time exceeds the "QueryExecuteTimeLimit"
        
                                XPDLDataDO.printMsg(4,
                                                        "Forced query interrupt, query time limit exceeded (errID=20).");
                                XPDLDataDO.printMsg(7,
                                                        "Forced query interrupt, query time limit exceeded (errID=20)"
                                                        + "( QueryTimeLimit = " + queryTimeLimit
                                                        + " : PassedQueryTime = " + passedQueryTime + " )"
                                                        + " SQL = " + builder.getSQLwithParms());
                                throw new java.sql.SQLException("Forced query interrupt (errID=20).");
                            }
                            XPDLDataDO newDO;
                            if(!(XPDLDataDO.getConfigurationAdministration().getTableConfiguration()
                                .isLazyLoading() || isCaching()) || builder.getPreventPrimaryKeySelect() || loadData){
                                newDO = XPDLDataDO.ceInternal(resultSet, transaction);
                            }else{
                                newDO = XPDLDataDO.ceInternal(new ObjectId(
                                                                resultSet.getBigDecimal(CoreDO.get_OIdColumnName())),
                                                                transaction);
                                newDO.set_Version(resultSet.getInt(
                                                                XPDLDataDO.get_versionColumnName()));
                            }

                            if (transaction == null && newDO != null && newDO.isTransactionCheck()) {
                                XPDLDataDO.printMsg(4, "DO without transaction " +
                                                        "context is created : Database: " + newDO.get_OriginDatabase() +
                                        " XPDLDataDO class, oid: " + newDO.get_Handle() + ", version: " +
                                        newDO.get_Version() + " \n");
                                new Throwable().printStackTrace(DODS.getLogChannel().getLogWriter(4));
                            }
                            // Add DO id in QueryCache item
                            if (this.queryItem != null) {
                                 queryItem.add((XPDLDataDataStruct)newDO.originalData_get());
                            }
                            if (!hsResult.contains(newDO.get_Handle())) {
                                hsResult.add(newDO.get_Handle());
                                if (resultCount >= this.readSkip) {
                                    shell = new DOShell(newDO);
                                    results.DOs.add(shell);
                                }
                                resultCount++;
                            }
                            iteration++;
                        }
                    } catch (java.sql.SQLException e) {
                        DODS.getLogChannel().write( 3 ,
                            "(SQLError):" +
                            "(ReadingResultSet):" +
                            "(errID=40)" +
                            "(" + e.getMessage() + ")" );
                        DODS.getLogChannel().write( 7 ,
                            "(SQLError):" +
                            "(ReadingResultSet):" +
                            "(errID=40):" +
                            "(element-at:" + iteration + ") " +
                            "sql = " + builder.getSQLwithParms() );

                        // log and rethrow the exception
                        throw e;
                    }
                }

                // Closes the result set early and flags the limit when rows remained past
                // databaseLimit. With databaseLimit 0 the loop only ends when next() returns
                // false, so this cannot fire.
                if (results.DOs.size() == databaseLimit && bHasMoreResults) {
                    resultSet.close();
                    databaseLimitExceeded = true;
                }

                // The item is marked complete when the result set ran out: always when there is no
                // row cap, but with maxDBrows set only if a non-zero databaseLimit below it was in
                // force. Example: maxDBrows 100, databaseLimit 20 and 15 rows read gives complete;
                // maxDBrows 100 and databaseLimit 0 leaves it incomplete.
                if (maxDBrows > 0) {
                    if (!bHasMoreResults) {
                       if (databaseLimit > 0 && databaseLimit < maxDBrows) {
                           queryItem.setCompleteResult(true);
                       }
                    }
                } else {
                    if (!bHasMoreResults) {
                        queryItem.setCompleteResult(true);
                    }
                }

                Date stopQueryTime = new Date();
                queryTime = stopQueryTime.getTime() - startQueryTime.getTime();

                // Finishes with QueryItem's values,
                if (queryItem != null) {
                     // The measured time becomes the item's cost, later compared with the
                     // lazy-loading estimate for this query id.
                     queryItem.setTime((new Long(queryTime)).intValue());

                    if (queryCachedItem != null)
                    {
                        // An existing cached item is kept when this run is incomplete, the cached
                        // item is usable and it holds at least as many rows; it is then marked
                        // complete if its count is below both readSkip + databaseLimit and
                        // maxDBrows. Otherwise this run's item is registered over it.
                        if (!queryItem.isCompleteResult() && (!queryCachedItem.isModifiedQuery() ||
                                 !this.isOrderRelevant()) && 
                                 queryCachedItem.getResultNum() >= queryItem.getResultNum()) { 
                            if (queryCachedItem.getResultNum() < this.readSkip + databaseLimit
                                    && queryCachedItem.getResultNum() < this.maxDBrows) {
                                queryCachedItem.setCompleteResult(true);
                            }
                        } else {
                            if (builder.isMultiTableJoin()) {
                                ((QueryCache) XPDLDataDO.cache).addMultiJoinQuery(queryItem);
                            } else if (this.hitDb) {
                                ((QueryCache) XPDLDataDO.cache).addComplexQuery(queryItem);
                            } else {
                                ((QueryCache) XPDLDataDO.cache).addSimpleQuery(queryItem);
                            }
                        }

                        // Example: readSkip 0, databaseLimit 50, maxDBrows 100 and 30 rows
                        // recorded; 30 is below both 50 and 100, so the item is marked complete.
                        if (queryItem.getResultNum() < this.readSkip + databaseLimit
                                && queryItem.getResultNum() < this.maxDBrows) {
                             queryItem.setCompleteResult(true);
                        }
                    }

                }

                // If execute time exceeds MAX_QUERY_TIME
                if (maxExecuteTime > 0) {
                    // Exceeding maxExecuteTime only logs the SQL and the times; the results are
                    // still returned.
                    if(queryTime > maxExecuteTime) {
                        XPDLDataDO.printMsg(4,
                                    "sql = " + builder.getSQLwithParms() + " execute time = "
                                    + queryTime + "max table execute time = "
                                    + maxExecuteTime);
                    }
                }

            } else {
                // results are built from the full data struct cache
                if (XPDLDataDO.cache.isFull() && XPDLDataDO.isFullCacheNeeded && !this.hitDb && this.maxDBrows == 0
                        && databaseLimit == 0 && readSkip == 0 && !builder.isMultiTableJoin()
                        && (currentHandle == null || !this.isQueryByOId || this.hasNonOidCond)) {
                    // Builds the result from cacheHits when the full-cache conditions hold; the
                    // single-OId case is excluded so that its lookup result above is kept. Since
                    // readSkip must be 0 here, the size test only requires a non-empty snapshot.
                    results = new QueryResult();
                    if (readSkip < cacheHits.size()) {
                        results.DOs = new Vector();
                        XPDLDataDO DO = null;
                        XPDLDataDataStruct DS = null;
                        String cachePrefix = getLogicalDatabase() + "." + "SHKXPDLData" + ".";
                        int resNumber = 0;
                        Vector uniqueResults = new Vector();

                        for (int i = 0; i < cacheHits.size(); i++) {
                            boolean findInTransactionCache = false;
                            DS = (XPDLDataDataStruct)cacheHits.get(i);
                            if (transaction != null) {
                                // Objects present in the transaction cache are used as they are,
                                // so the transaction's own changes show through; others are built
                                // from the cached struct's OId.
                                if (asCachedTransaction(transaction).getTransactionCache() != null && !loadData) {
                                    DO = (XPDLDataDO)asCachedTransaction(transaction).getTransactionCache().getDOByHandle(
                                            cachePrefix + DS.get_Handle());
                                    if (DO != null) {
                                        findInTransactionCache = true;
                                    }
                                }
                            }
                            if (!findInTransactionCache) {
                                DO = XPDLDataDO.ceInternal(DS.get_OId(), transaction);
                            }
                            // Duplicates are detected by the full handle, so the same row listed
                            // twice in the snapshot is returned once.
                            if (unique) {
                                if (!uniqueResults.contains(cachePrefix + DS.get_Handle())) {
                                    uniqueResults.add(cachePrefix + DS.get_Handle());
                                    results.DOs.add(DO);
                                    resNumber++;
                                }
                            } else {
                                results.DOs.add(DO);
                                resNumber++;
                            }
                        }
                        // Here results.DOs holds data objects instead of DOShells, which readDOs
                        // tells the copy loop below.
                        readDOs = true;
                    }
                }
            }

            if (results != null) {
                // The cache sizes and content are logged before throwing, so a non-unique result
                // can be traced to the cache state that produced it.
                if ((results.DOs.size() > 1) && (this.uniqueInstance)) {
                    XPDLDataDO.printMsg(4, "==================");
                    XPDLDataDO.printMsg(4, "will throw non-unique exception");
                    XPDLDataDO.printMsg(4, "results.DO.size()=" + results.DOs.size());
                    XPDLDataDO.printMsg(4, "results.DO=" + results.DOs);
                    XPDLDataDO.printMsg(4, "datastruct cache size "
                            + XPDLDataDO.cache.getCacheAdministration(0).getCacheSize());
                    XPDLDataDO.printMsg(4, "simple qry cache size "
                        + XPDLDataDO.cache.getCacheAdministration(1).getCacheSize());
                    XPDLDataDO.printMsg(4, "complex qy cache size "
                        + XPDLDataDO.cache.getCacheAdministration(2).getCacheSize());
                    XPDLDataDO.printMsg(4, "multij qry cache size "
                        + XPDLDataDO.cache.getCacheAdministration(
                            3).getCacheSize());
                    XPDLDataDO.printMsg(4, "cache content " + XPDLDataDO.cache.getCacheContent());
                    XPDLDataDO.printMsg(4, "==================");
                    throw new NonUniqueQueryException("Too many\trows returned from database");
                }
                // Copies the results into DOs, unwrapping DOShells except on the full-cache path,
                // and puts the cursor on the first object.
                DOs = new XPDLDataDO[results.DOs.size()];
                if (readDOs) {
                    for (int i = 0; i < results.DOs.size(); i++) {
                        DOs[i] = (XPDLDataDO)results.DOs.elementAt(i);
                    }
                } else {
                    for (int i = 0; i < results.DOs.size(); i++) {
                        DOs[i] = (XPDLDataDO)((DOShell)results.DOs.elementAt(i)).dataObject;
                    }
                }

                this.arrayIndex = 0;
            } else {
                // results == null
                DOs = new XPDLDataDO[0];
            }
            // OId-only queries feed the per-OId count and average that the lazy-loading estimate
            // uses, and all others feed the general query statistics. queryTime stays 0 when no
            // database read took place.
            if (this.isQueryByOId && !this.hasNonOidCond) {
                XPDLDataDO.statistics.incrementQueryByOIdNum();
                XPDLDataDO.statistics.updateQueryByOIdAverageTime((new Long(queryTime)).intValue(), 1);
            } else {
                XPDLDataDO.statistics.incrementQueryNum();
                XPDLDataDO.statistics.updateQueryAverageTime((new Long(queryTime)).intValue());
            }
        } catch (SQLException se) {
            // SQL errors are turned into DataObjectException messages chosen by SQL state and
            // vendor error code; a null state gets a generic message and unmatched ones a default.
            if (null == se.getSQLState())
                throw new DataObjectException("Unknown SQLException", se);
            if (se.getSQLState().startsWith("02") && se.getErrorCode() == 100)
                throw new DataObjectException("Update or delete\tDO is out of synch", se);
            if (se.getSQLState().equals("S1000") && se.getErrorCode() == -268)
                throw new DataObjectException("Integrity constraint\tviolation", se);
            // default
            throw new DataObjectException("Data Object\tError", se);
        } catch (ObjectIdException oe) {
            throw new DataObjectException("Object ID Error", oe);
        } catch (DatabaseManagerException de) {
            throw new DataObjectException("Database connection\tError", de);
        } finally {
            // The DBQuery is released on success and on every error path once it has been created.
            if (null != dbQuery) {
                dbQuery.release();
            }
        }
    }


    /**
     * Sets the cap on both this query and the builder; unlike in the constructor, a negative value
     * is stored unchanged.
     */
    public void setMaxRows(int maxRows) throws DataObjectException, NonUniqueQueryException
    {
         this.maxDBrows = maxRows;
         this.builder.setMaxRows(maxRows);
    }

    public int getMaxRows()
    {
        return this.maxDBrows;
    }

    public boolean isOrderRelevant()
    {
         return orderRelevant;
    }

    public void setOrderRelevant(boolean newOrderRelevant)
    {
        orderRelevant = newOrderRelevant;
    }

    protected void setQueryTimeLimit(int qTimeLimit) {
        this.queryTimeLimit = qTimeLimit;
    }

    protected void setMaxExecuteTime(int maxExeTime) {
        this.maxExecuteTime = maxExeTime;
    }

    /**
     * Turns a query-cache result whose DOs vector holds handle strings into one holding DOShells.
     * Each handle is looked up in the transaction cache, unless loadData is set, and then in the
     * data-struct cache; lookup errors are ignored. Unresolved shells stay in place in DOs and are
     * also listed in lazy, so getQueryByOIds can fill them later without changing the order. Null
     * handles are dropped, and the same result object is returned.
     */
    public QueryResult getCachedResults(QueryResult result) throws DataObjectException
    {
        Vector cachedHandles;

        cachedHandles = result.DOs;
        if (cachedHandles == null) {
            return null;
        }

        result.DOs = new Vector();
        result.lazy = new Vector();
        DOShell shell = null;
        XPDLDataDO cacheDO = null;
        XPDLDataDataStruct cacheDS = null;
        String handle = "";
        // Cached handles are relative to this database and table; for a logical database named db,
        // a handle h is looked up as db.SHKXPDLData.h.
        String cachePrefix = getLogicalDatabase() + "." + "SHKXPDLData" + ".";

        for (int i = 0; i < cachedHandles.size(); i++) {

            if (cachedHandles.get(i) != null) {
                cacheDO = null;
                cacheDS = null;

                handle = (String)cachedHandles.get(i);

                shell = new DOShell(handle);
                if (transaction != null) {
                    if (asCachedTransaction(transaction).getTransactionCache() !=null && !loadData) {
                        try {
                            cacheDO = (XPDLDataDO)asCachedTransaction(transaction).getTransactionCache().getDOByHandle(
                                    cachePrefix + handle);
                        } catch (Exception e) {
                            // do nothing
                        }
                    }
                }
                if (cacheDO == null) {
                    cacheDS = (XPDLDataDataStruct)XPDLDataDO.cache.getDataStructByHandle(cachePrefix + handle);
                    if (cacheDS != null) {
                        try {
                            cacheDO = XPDLDataDO.ceInternal(cacheDS.get_OId(), transaction);
                        } catch (Exception e) {
                            // do nothing
                        }
                    }
                }
                if (cacheDO == null) {
                    // Nema ga ni u transakcionom kesu ni u cache-u datih
                    // podataka
                    // ovo je uslov za lazy loading
                    // Kada su svi lazy obradjeni i nije prekinuto izvrsavanje,
                    // onda je cely result u kesu
                    result.lazy.add(shell);
                } else {
                    shell.dataObject = cacheDO;
                }
                result.DOs.add(shell);
            }
        }

        return result;
    }

    /**
     * Runs the query if needed and writes its rows as a WebRowSet XML document: head, properties,
     * metadata, then one data entry per object. The text is built in a StringWriter and handed to
     * ow in a single write, so ow receives nothing if building fails. DataObjectExceptions pass
     * through unchanged and other failures are wrapped.
     */
    public void writeXML(Writer ow) throws DataObjectException, NonUniqueQueryException
    {
        XPDLDataDO[] arr = getDOArray();
        try {
            Writer w = new StringWriter();
            XPDLDataDataStruct.writeXMLhead(w);
            writeXMLProperties(w);
            XPDLDataDataStruct.writeXMLMetadata(w);
            w.write("  <wrs:data>\n");

            for (int i = 0; i < arr.length; i++) {
                arr[i].get_DataStruct().writeXMLData(w);
            }
            w.write("  </wrs:data>\n" + "</wrs:webRowSet>\n");
            ow.write(w.toString());

        } catch (DataObjectException e) {
            // Don't wrap DataObjectExceptions.
            throw e;
        } catch (Exception e) {
            throw new DataObjectException("Writing of WebRowSet", e);
        }
   }

    /**
     * Writes the properties block; only the command (the SQL with its parameters), table name and
     * sync-provider entries carry values, and the rest are written empty.
     */
    private void writeXMLProperties(Writer w) throws DataObjectException 
    {
        try {
            w.write("  <wrs:properties>\n");
            w.write("    <wrs:command>" + this.builder.getSQLwithParms()
                            + "</wrs:command>\n");
            w.write("    <wrs:concurrency></wrs:concurrency>\n");
            w.write("    <wrs:datasource></wrs:datasource>\n");
            w.write("    <wrs:escape-processing></wrs:escape-processing>\n");
            w.write("    <wrs:fetch-direction></wrs:fetch-direction>\n");
            w.write("    <wrs:fetch-size></wrs:fetch-size>\n");
            w.write("    <wrs:isolation-level></wrs:isolation-level>\n");
            w.write("    <wrs:key-columns></wrs:key-columns>\n");
            w.write("    <wrs:map></wrs:map>\n");
            w.write("    <wrs:max-field-size></wrs:max-field-size>\n");
            w.write("    <wrs:max-rows></wrs:max-rows>\n");
            w.write("    <wrs:query-timeout></wrs:query-timeout>\n");
            w.write("    <wrs:read-only></wrs:read-only>\n");
            w.write("    <wrs:rowset-type></wrs:rowset-type>\n");
            w.write("    <wrs:show-deleted></wrs:show-deleted>\n");
            w.write("    <wrs:table-name>" + "SHKXPDLData" 
                                + "</wrs:table-name>\n");
            w.write("    <wrs:url></wrs:url>\n");
            w.write("    <wrs:sync-provider>\n");
            w.write("      <wrs:sync-provider-name>" 
                    + this.getClass().getName() + "</wrs:sync-provider-name>\n");
            w.write("      <wrs:sync-provider-vendor>Together Relational Objects" 
                    + "</wrs:sync-provider-vendor>\n");
            w.write("      <wrs:sync-provider-version>7.0-5" 
                    + "</wrs:sync-provider-version>\n");
            w.write("      <wrs:sync-provider-grade>LOW"
                    + "</wrs:sync-provider-grade>\n");
            w.write("      <wrs:data-source-lock></wrs:data-source-lock>\n");
            w.write("    </wrs:sync-provider>\n");
            w.write("  </wrs:properties>\n");
        } catch (Exception e) {
            throw new DataObjectException("Writing of WebRowSet", e);
        }
    }

    /**
     * Runs the query on first use and returns the whole result array without moving the getNextDO
     * cursor; later calls return the same array until reset.
     */
    public XPDLDataDO[] getDOArray() throws DataObjectException, NonUniqueQueryException
    {
        if (needToRun)
        {
            runQuery();
	    }
	    return DOs;
    }

    /**
     * Cursor over the results: each call returns the next object, and null once all are consumed.
     * A null DOs, left after a run that threw, also yields null.
     */
    public XPDLDataDO getNextDO() throws DataObjectException, NonUniqueQueryException
    {
        if (needToRun)
        {
            runQuery();
        }
        if (null == DOs)
        {
            return null;
        }
        if (this.arrayIndex < DOs.length)
        {
            return DOs[arrayIndex++];
        } else
        {
            return null;
        }
    }

    /**
     * Adds an OId equality condition, with the handle built from logical database, table name and
     * OId joined by dots. In full-cache mode, cacheHits keeps only entries whose cache handle
     * equals it, or whose handle cannot be read. The first OId condition is remembered in
     * currentHandle for the single-OId path, and a second one marks the query as having other
     * conditions, so both go through the general path.
     */
    public void setQueryOId(ObjectId oid)
    {
        String handle = getLogicalDatabase() + "." + "SHKXPDLData" + "." + oid.toString();

        if (XPDLDataDO.cache.isFull() && XPDLDataDO.isFullCacheNeeded) {
            XPDLDataDataStruct DS = null;

            for (int i = 0; i < cacheHits.size(); i++) {
                DS = (XPDLDataDataStruct)cacheHits.elementAt(i);
                String cacheHandle = null;
                try {
                    cacheHandle = DS.get_CacheHandle();
                } catch (Exception e) {
                }
                if (cacheHandle == null || cacheHandle.equals(handle)) {
                    continue;
                }

                // Decrementing i makes the loop re-examine the slot that the next element shifts
                // into.
                cacheHits.removeElementAt(i--);
            }
        }
        
        // ako su vec postavljeni upiti nad nekom od kolona ili ako vec ima
        // upita nad oid-ovima onda je to non oid upit i vanoid flag dizem
        if (this.isQueryByOId) {
            this.hasNonOidCond = true;
        } else {
            // ako jos nista nema zapamti currentHandle i idi dalje u slucaju da
            // ima jos upita po oid-u ovaj ce biti izgacjen
            this.currentHandle = handle;
        }

        // nad oid-om se moze pitati samo jednom !!!!
        this.isQueryByOId = true;

        try {
            // A failure to record the condition, including a missing query-cache item, is only
            // logged; the SQL condition is still added below.
            queryItem.addCond(new Condition(4, handle, "="));
        } catch (Exception e) {
            XPDLDataDO.printMsg(7, " XPDLDataQuery class\n : condition are not added");
        }
        this.builder.addWhere(XPDLDataDO.PrimaryKey, oid.toBigDecimal(), "=");
    }

    /**
     * The handle string is parsed into an ObjectId, so a malformed string throws ObjectIdException
     * before any condition is added.
     */
    public void setQueryHandle(String handle) throws ObjectIdException
    {
        setQueryOId(new ObjectId(handle));
    }

    public void requireUniqueInstance()
    {
        this.uniqueInstance = true;
    }

    public void setLoadData(boolean newValue)
    {
        this.loadData = newValue;
    }

    /**
     * Reports true not only when loadData is set but also when lazy loading is configured or
     * isCaching is true, so it does not simply mirror setLoadData.
     */
    public boolean getLoadData()
    {
        if (this.loadData) {
            return true;
        } else {
            return XPDLDataDO.getConfigurationAdministration().getTableConfiguration()
                    .isLazyLoading() || isCaching();
        }
    }

    /**
     * Prepares the instance for a fresh query: checks the full-cache size limit, refreshes the
     * cacheHits snapshot, clears results and flags, empties the builder and creates a new
     * query-cache item. hitDb is only ever set to true here, and userHitDb, unique, readSkip,
     * databaseLimit, orderRelevant and currentHandle are not touched.
     */
    public void reset()
    {
        // When the full cache holds more data structs than the configured count limit,
        // isFullCacheNeeded is switched off for the whole table, not just this query; a limit of 0
        // disables the check.
        if (XPDLDataDO.cache.isFull() && XPDLDataDO.isFullCacheNeeded
                && XPDLDataDO.cache.getTableConfiguration().getFullCacheCountLimit() > 0
                && XPDLDataDO.cache.getCacheAdministration(0)
                        .getCacheSize() > XPDLDataDO.cache.getTableConfiguration().getFullCacheCountLimit()) {
            XPDLDataDO.isFullCacheNeeded = false;
        }

        this.tableModified = false;

        if (XPDLDataDO.cache.isFull() && XPDLDataDO.isFullCacheNeeded) {
            this.cacheHits = new Vector();
            // While the cache is still loading asynchronously the snapshot stays empty and the
            // query is forced to the database; a table already modified in the transaction also
            // leaves it empty.
            if (XPDLDataDO.isAsynchCacheLoadNeeded()) {
                hitDatabase();
            } else if (transaction != null && asCachedTransaction(transaction).isTableModified("SHKXPDLData")) {
                this.tableModified = true;
            } else {
                Map cacheContent = XPDLDataDO.cache.getCacheContent();
                if (null != cacheContent) {
                    // The cache content map is locked while its values are copied, so the copy is
                    // taken from a consistent view of the map.
                    synchronized (cacheContent) {
                        cacheHits.addAll(cacheContent.values());
                    }
                }
            }
        }

        this.DOs = null;
        this.uniqueInstance = false;
        this.needToRun = true;
        this.isQueryByOId = false;
        this.hasNonOidCond = false;
        this.loadData = false;
        this.builder.reset();

        // Kreira se currentQuery u query cache-u (query u nastajanju)
        if (XPDLDataDO.cache.getLevelOfCaching() == 2) {
            // A new item is created for each reset, so conditions and rows from an earlier query
            // never reach the next one.
            queryItem = ((QueryCache) XPDLDataDO.cache).newQueryCacheItemInstance(this.logicalDatabase);
        }
        // Without the simple cache every query is treated as a hitDb query.
        if (!XPDLDataDO.isSimpleCacheUsed()) {
            this.hitDb = true;
        }
    }

    private boolean exactFlag(boolean exact)
    {
        return exact;
    }

    /**
     * Entry point through which a DBQuery executes this query: applies this query's fetch size,
     * timeout and execute-time tracking to the builder, runs it and keeps the ResultSet for the
     * caller to read.
     */
    public ResultSet executeQuery(DBConnection conn) throws SQLException
    {
        // set DBConnection current Fetch Size
        builder.setCurrentFetchSize(this.iCurrentFetchSize);
        // set DBConnection current Query timeout
        builder.setCurrentQueryTimeout(this.iCurrentQueryTimeout);
        // set MaxExecuteTime to builder for tracking
        builder.setMaxExecuteTime(this.maxExecuteTime);
        // execute query
        resultSet = builder.executeQuery(conn);
        return resultSet;
    }

    /**
     * Always throws, so a DBQuery that tries to read results row by row through this interface
     * fails instead of getting objects.
     */
    public Object next(ResultSet rs) throws SQLException, ObjectIdException
    {
        throw new ObjectIdException("next()\tshould not be used.\t Use" + " getNextDO() instead.");
    }

    public String convertUserSearchValue(String userSearchValue)
    {
        return this.builder.convertUserSearchValue(userSearchValue);
    }

    public boolean containsWildcards(String dbSearchValue)
    {
        return this.builder.containsWildcards(dbSearchValue);
    }

    /**
     * Before a run and with no databaseLimit, issues a SELECT count(*) and loads nothing.
     * Otherwise it runs the query if needed and counts the loaded objects, which reflects readSkip
     * and databaseLimit. Example: 30 matching rows with readSkip 10 and databaseLimit 15 give 15.
     */
    public int getCount() throws NonUniqueQueryException, DataObjectException, java.sql.SQLException,
            DatabaseManagerException
    {
        int rowCount = 0;

        if (this.needToRun && this.databaseLimit == 0) {
            rowCount = selectCount();
        } else {
            if (this.needToRun) {
                runQuery();
            }
            rowCount = this.DOs.length;
        }
        return rowCount;
    }

    // Utility methods added for new universal	query

    public void set_CursorType(int resultSetType, int resultSetConcurrency)
    {
        this.builder.setCursorType(resultSetType, resultSetConcurrency);
    }

    public void set_FetchSize(int iCurrentFetchSizeIn)
    {
        this.iCurrentFetchSize = iCurrentFetchSizeIn;
    }

    /**
     * A negative stored value means the builder's default fetch size is reported.
     */
    public int get_FetchSize()
    {
        return (this.iCurrentFetchSize < 0 ? QueryBuilder
               .getDefaultFetchSize() : this.iCurrentFetchSize);
    }

    public int get_QueryTimeout()
    {
        return this.iCurrentQueryTimeout;
    }

    /**
     * A negative timeout is replaced by the builder's default.
     */
    public void set_QueryTimeout(int iQueryTimeoutIn)
    {
        this.iCurrentQueryTimeout = (iQueryTimeoutIn < 0
                ? QueryBuilder.getDefaultQueryTimeout()
                : iQueryTimeoutIn);
    }

    /**
     * Temporarily replaces the select clause with a count, runs it through the same DBQuery path
     * and reads the counter column. In finally it releases the query, closes the builder, clears
     * resultSet and restores the previous clause even if the read fails. Conditions already added
     * stay in effect.
     */
    public int selectCount() throws java.sql.SQLException, DatabaseManagerException
    {
        int rowCount = 0;
        // Set the selectClause to count(*) and then replace it.
        String tempClause = this.builder.getSelectClause();
        this.builder.setSelectClause(" count(*) as \"counter\" ");

        DBQuery dbQuery = XPDLDataDO.createQuery(transaction);
        try {
            dbQuery.query(this);

            this.resultSet.next();
            rowCount = resultSet.getInt("counter");
        } finally {
            dbQuery.release();
            this.builder.close();
            // Now mark result set as closed
            this.resultSet = null;
            // Set the select clause back to it's previous value.
            this.builder.setSelectClause(tempClause);
        }

        return rowCount;
    }

    /**
     * A configured cache percentage of -1 gives false and 0 gives true. Otherwise the data-struct
     * cache's used percentage is compared with the configured value times 100: with 0.5
     * configured, 60 percent used gives true and 40 gives false. A failure reading the statistics
     * gives false.
     */
    private boolean isCaching()
    {
        double cachePercentage = XPDLDataDO.cache.getCachePercentage();
        double usedPercentage = 0;
        if (cachePercentage == -1) return false;
        if (cachePercentage == 0) return true;

        try
        {
            //we check the percentage of data struct cache only
            //and thats what interest us.
            usedPercentage =
                    XPDLDataDO.getConfigurationAdministration().getStatistics().getCacheStatistics(
                            0).getUsedPercents();
        } catch (Exception ex)
        {
            return false;
        }
        if (usedPercentage > XPDLDataDO.cache.getCachePercentage() * 100)
        {
            return true;
        } else
        {
            return false;
        }
    }

    /**
     * Plain cast: a transaction that is not a CachedDBTransaction makes it throw
     * ClassCastException, and null passes through as null.
     */
    private static CachedDBTransaction asCachedTransaction(DBTransaction dbt)
    {
        return (CachedDBTransaction)dbt;
    }

   /**
    * Re-applies one recorded condition to q by its column constant; only the XPDL column is
    * handled and other columns are ignored. A non-null value is parsed as a BigDecimal OId, and
    * null sets a null reference. Any error, such as an unparsable number, is swallowed after
    * printing a line to standard output.
    */
   public static void _helperReconstrQuery(XPDLDataQuery q, int col, String value, String op)
   {
       try {
           switch (col) {
               case XPDLDataDO.COLUMN_XPDL:
                   if (null != value) {
                       q.oid_setQueryXPDL(new java.math.BigDecimal(value), op);
                   } else {
                       q.oid_setQueryXPDL((ObjectId)null, op);
                   }
                   break;
               default:
                   break;
               }
           }
           catch (Exception e)
           {
               System.out.println("**************************  _helperReconstrQuery catch blok");
           }
    }

    // table columns

    private String fixCaseSensitiveCondition(String cmp_op)
    {
    	// On a case-sensitive table the lower-case operator codes x, x%, %x, %x% and u become
    	// their upper-case forms, and %xxxx becomes =. Any other operator, and every operator on a
    	// table that is not case-sensitive, passes through unchanged.
    	if (XPDLDataDO.getConfigurationAdministration().getTableConfiguration().isCaseSensitive()) {
    		if (cmp_op.equals("%x%")) return "%X%";
    		if (cmp_op.equals("x%")) return "X%";
    		if (cmp_op.equals("%x")) return "%X";
    		if (cmp_op.equals("%xxxx")) return "=";
    		if (cmp_op.equals("x")) return "X";
    		if (cmp_op.equals("u")) return "U";
    	}
        return cmp_op;
    }
   /**
    * Adds a condition on the XPDL reference column against the given XPDLDO, which must belong to
    * this query's transaction when both have one. The condition is recorded in the query-cache
    * item. The operators x, X, u and U send the query to the database. With other operators in
    * full-cache mode, cacheHits is filtered by comparing each cached object's XPDL reference with
    * x using the same operator.
    */
   public void setQueryXPDL(XPDLDO x, String cmp_op) throws DataObjectException, QueryException
    {
        String cachePrefix = getLogicalDatabase() + "." + "SHKXPDLData" + ".";

        if (transaction != null) {
            if ((x != null) && (x.get_transaction() != null) && (!transaction.equals(x.get_transaction()))) {
                throw new DataObjectException("Referenced DO doesn't " + "belong the same transaction.");
            }
        }

        // Any column condition disables the single-OId path.
        this.hasNonOidCond = true;
        // The operator is normalised before the query-cache condition, the hitDb test and the SQL
        // condition use it.
        cmp_op = fixCaseSensitiveCondition(cmp_op);

        Condition cond = null;
        if (x != null) {
            cond = new Condition(XPDLDataDO.COLUMN_XPDL, x.get_DataStruct(), cmp_op);
        } else {
            cond = new Condition(XPDLDataDO.COLUMN_XPDL, x, cmp_op);
        }
        queryItem.addCond(cond);

        // If simple caching has been used and query condition is 'like' operator
        // then execute query on DB (cause that query isn't added in QueryCache)
        if (cmp_op.equals("x") || cmp_op.equals("X") || cmp_op.equals("U") || cmp_op.equals("u")) {
            hitDb = true;
        } else {
            if (XPDLDataDO.cache.isFull() && XPDLDataDO.isFullCacheNeeded) {
                XPDLDataDO DO = null;
                XPDLDataDataStruct DS = null;

                // If the transaction reports a modification, the snapshot is emptied and the
                // in-memory filter is skipped for the rest of this query.
                if (!tableModified && transaction != null
                        && asCachedTransaction(transaction).isTableModified("")) {
                    tableModified = true;
                    this.cacheHits.clear();
                }

                if (!tableModified) {
                    for (int i = 0; i < cacheHits.size(); i++) {
                        try {
                            boolean findInTransactionCache = false;

                            DS = (XPDLDataDataStruct)cacheHits.elementAt(i);
                            if (transaction != null) {
                                if (asCachedTransaction(transaction).getTransactionCache() != null) {
                                    // Objects from the transaction cache take precedence, so the
                                    // filter compares against the transaction's own values.
                                    DO = (XPDLDataDO)asCachedTransaction(transaction).getTransactionCache().getDOByHandle(
                                            cachePrefix + DS.get_Handle());
                                    if (DO != null) {
                                        // nasao tj kada je bio modifikovan u
                                        // TRC, to vazi
                                        findInTransactionCache = true;
                                    }
                                }
                            }
                            if (!findInTransactionCache) {
                                // jedina mana ovoga je sto mu nije jasna veza
                                // sa transakcijom !!!!
                                // Ne mogu da lockujem nista u OODS ako koristim
                                // CoreDO!!!!
                                DO = XPDLDataDO.ceInternal(DS.get_OId(), transaction);
                            }
                        } catch (Exception ex) {
                            System.out.println("Error in query member stuff");
                            throw new DataObjectException("Error in query member stuff", ex);
                        }

                        // Entries that fail the comparison are removed, and i is stepped back to
                        // re-check the shifted slot.
                        if (!QueryBuilder.compare(DO.getXPDL(), x, cmp_op)) {
                            cacheHits.removeElementAt(i--);
                        }
                    }
                }
            }
        }
        // The SQL condition is added in every case, so the database path applies the same filter.
        this.builder.addWhere(XPDLDataDO.XPDL,x,cmp_op);
    }

    /**
     * Adds the same XPDL condition given only the referenced OId. If the transaction cache holds
     * that XPDLDO under database.SHKXPDLS.oid, the call delegates to setQueryXPDL with the object.
     * Otherwise it records the OId itself, filters cacheHits by each object's XPDL OId and adds
     * the SQL condition with the OId's string form. A null OId skips the lookup and adds a
     * condition with a null value.
     */
    public void oid_setQueryXPDL(ObjectId x, String cmp_op) throws DataObjectException, QueryException
    {
        String cachePrefix = getLogicalDatabase() + "." + "SHKXPDLData" + ".";
        String xStr = null;
        XPDLDO fkDO = null;

        if (x != null) {
            xStr = x.toString();
            String fkCachePrefix = getLogicalDatabase() + "." + "SHKXPDLS" + "." + xStr;
            if (transaction != null && asCachedTransaction(transaction).getTransactionCache() != null) {
                fkDO = (XPDLDO)(asCachedTransaction(transaction).getTransactionCache().getDOByHandle(fkCachePrefix));
            }
        }

        if (x != null && fkDO != null) {
            setQueryXPDL(fkDO, cmp_op);
        } else {

            this.hasNonOidCond = true;
            cmp_op = fixCaseSensitiveCondition(cmp_op);
            // xStr nije zihr vidi gde ga koristis
            queryItem.addCond(new Condition(XPDLDataDO.COLUMN_XPDL, x, cmp_op));

            // If simple caching has been used and query condition is 'like' operator
            // then execute query on DB (cause that query isn't added in QueryCache)
            if (cmp_op.equals("x") || cmp_op.equals("X") || cmp_op.equals("U") || cmp_op.equals("u")) {
                hitDb = true;
            } else {
                if (XPDLDataDO.cache.isFull() && XPDLDataDO.isFullCacheNeeded) {
                    XPDLDataDO DO = null;
                    XPDLDataDataStruct DS = null;

                    if (!tableModified && transaction != null
                            && asCachedTransaction(transaction).isTableModified("")) {
                        tableModified = true;
                        this.cacheHits.clear();
                    }

                    if (!tableModified) {
                        for (int i = 0; i < cacheHits.size(); i++) {
                            try {
                                boolean findInTransactionCache = false;

                                DS = (XPDLDataDataStruct)cacheHits.elementAt(i);
                                if (transaction != null) {
                                    if (asCachedTransaction(transaction).getTransactionCache() != null) {
                                        DO = (XPDLDataDO)asCachedTransaction(transaction).getTransactionCache().getDOByHandle(
                                                cachePrefix + DS.get_Handle());
                                        if (DO != null) {
                                            // nasao tj kada je bio modifikovan u
                                            // TRC, to vazi
                                            findInTransactionCache = true;
                                        }
                                    }
                                }
                                if (!findInTransactionCache) {
                                    // jedina mana ovoga je sto mu nije jasna
                                    // veza	 sa transakcijom	!!!!
                                    // Ne mogu da lockujem nista u OODS ako
                                    // koristim	CoreDO	!!!!
                                    DO = XPDLDataDO.ceInternal(DS.get_OId(), transaction);
                                }
                            } catch (Exception ex) {
                                System.out.println("Error in query member stuff");
                                throw new DataObjectException("Error in query member stuff", ex);
                            }

                            // Compares the OId form of each object's reference, since no XPDLDO is
                            // available to compare against.
                            if (!QueryBuilder.compare(DO.objectId_getXPDL(), x, cmp_op)) {
                                cacheHits.removeElementAt(i--);
                            }
                        }
                    }
                }
            }
            this.builder.addWhere(XPDLDataDO.XPDL,xStr,cmp_op);
        }
    }

    /**
     * An invalid value surfaces as a DataObjectException wrapping the ObjectIdException; the
     * String overload below behaves the same way.
     */
    public void oid_setQueryXPDL(java.math.BigDecimal x, String cmp_op) throws DataObjectException, QueryException
    {
        try {
            oid_setQueryXPDL(new ObjectId(x), cmp_op);
        } catch(ObjectIdException e) {
            throw new DataObjectException("Failed to set",e);
        }
    }

    public void oid_setQueryXPDL(String x, String cmp_op) throws DataObjectException, QueryException
    {
        try {
            oid_setQueryXPDL(new ObjectId(x), cmp_op);
        } catch(ObjectIdException e) {
            throw new DataObjectException("Failed to set",e);
        }
    }

    /**
     * The single-argument overloads apply an equality condition.
     */
    public void oid_setQueryXPDL(ObjectId x) throws DataObjectException, QueryException
    {
        oid_setQueryXPDL(x,"=");
    }

    public void oid_setQueryXPDL(String x) throws DataObjectException, QueryException
    {
        oid_setQueryXPDL(x,"=");
    }

    public void oid_setQueryXPDL(java.math.BigDecimal x) throws DataObjectException, QueryException
    {
        oid_setQueryXPDL(x, "=");
    }
    public void setQueryXPDL(XPDLDO x) throws DataObjectException, QueryException
    {
        setQueryXPDL(x, "=");
    }
    /**
     * Ordering sets hitDb, so the query uses the complex query cache, skips the full-cache answer
     * and the transaction merge; true means ascending.
     */
    public void addOrderByXPDL(boolean direction_flag)
    {
        this.hitDb = true;
    	this.builder.addOrderByColumn("XPDL", ((direction_flag)?"ASC":"DESC"));

    }

    public void addOrderByXPDL()
    {
        this.hitDb = true;
    	this.builder.addOrderByColumn("XPDL", "ASC");
    }


    /**
    * Returns the query builder used in QUERY. Values set there influences
    * the query that is exectued.
    *
    * @return QueryBuilder the query builder used in QUERY
    */
    public QueryBuilder getQueryBuilder() {
      // Handing out the builder sets hitDb, because anything added to it directly bypasses the
      // query-cache conditions and the in-memory filtering.
      this.hitDb = true;
      return this.builder;
    }

    /**
     * OR and parentheses set hitDb, since the in-memory filters in the setters can only narrow
     * cacheHits and cannot express alternatives or grouping.
     */
    public void or() { 
    	this.hitDb = true;
    	this.builder.addWhereOr();
    }    
    public void openParen() { 
    	this.hitDb = true;
    	this.builder.addWhereOpenParen(); 
    }    
    public void closeParen() { 
    	this.hitDb = true;
    	this.builder.addWhereCloseParen(); 
    }    

    /**
     * Saves the query cache under root plus the package path as directories plus XPDLData, e.g.
     * root/org/enhydra/shark/repositorypersistence/data/XPDLData/XPDLData; nothing happens unless
     * the cache is a QueryCacheImpl.
     */
    public static void saveCache(String root) {

        String path = "org.enhydra.shark.repositorypersistence.data.XPDLData";
        String fullPath = root + File.separatorChar + path.replace('.', File.separatorChar)
                + File.separatorChar + "XPDLData";

        if (XPDLDataDO.cache instanceof QueryCacheImpl) {
            ((QueryCacheImpl)XPDLDataDO.cache).saveCache(XPDLDataDO.class,
                                                 fullPath);
        }
    }

    /**
     * Reads from the same path saveCache writes, passing both the DO and query classes; nothing
     * happens unless the cache is a QueryCacheImpl.
     */
    public static void loadCache(String root) {

        String path = "org.enhydra.shark.repositorypersistence.data.XPDLData";
        String fullPath = root +  File.separatorChar + path.replace('.', File.separatorChar)
                    + File.separatorChar + "XPDLData";

        if (XPDLDataDO.cache instanceof QueryCacheImpl) {
            ((QueryCacheImpl)XPDLDataDO.cache).loadCache(XPDLDataDO.class, 
                                                 XPDLDataQuery.class, 
                                                 fullPath);
        }
    }

}
