/*
 * Builds and runs queries on the SHKXPDLHistory table and turns the rows into XPDLHistoryDO
 * objects. Before it goes to the database it can look in the transaction's own cache, in a full
 * in-memory copy of the table held in cacheHits, and in a query-result cache keyed by the SQL
 * text. Callers add conditions through the setQuery*, setDBMatch*, addOrderBy* and grouping
 * methods. Each of these extends the QueryBuilder's WHERE clause, and then either filters
 * cacheHits in memory or sets hitDb to force the database. The first getDOArray or getNextDO runs
 * the query once through runQuery and _runQuery, and the results stay in DOs until reset clears
 * them. DBQuery calls back into executeQuery, which stores the ResultSet that _runQuery and
 * selectCount then read.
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
 * Implements ExtendedQuery so that a DBQuery can drive it. DBQuery.query(this) calls executeQuery
 * to get the ResultSet, while next(ResultSet) is refused and rows are read through getNextDO
 * instead.
 */
public class XPDLHistoryQuery implements ExtendedQuery  {

    /**
     * Collects the SQL clauses and parameters. Its getSQLwithParms text is also used as the key
     * into the query-result cache and is recorded in queryItem.
     */
    private QueryBuilder builder;

    private String logicalDatabase;
    /**
     * Set by executeQuery while DBQuery.query is running, then read by the loops in _runQuery and
     * by selectCount; selectCount sets it back to null when done.
     */
    private ResultSet resultSet = null;
    /**
     * When true, _runQuery sets the fetch size to one row and throws NonUniqueQueryException if
     * more than one DO results. runQuery also uses it to return a DO changed inside the
     * transaction without a database read.
     */
    private boolean uniqueInstance = false;
    /**
     * When true, the full column list is selected and transaction-cache lookups are skipped. In
     * the by-OID path it also rejects a cached data struct that is empty.
     */
    private boolean loadData = false;

    /**
     * Result of the last run. It is null until a run finishes, and reset sets it back to null.
     */
    private XPDLHistoryDO[] DOs = null;

    /**
     * Cursor into DOs for getNextDO. It is -1 during a run and 0 once a result array has been
     * built.
     */
    private int arrayIndex = -1;

    /**
     * While true, getDOArray, getNextDO and getCount run the query. A run clears it and reset sets
     * it again, so each condition set is executed at most once.
     */
    private boolean needToRun = true;

    /**
     * Reads the time limit, max execute time, timeout, fetch size and max rows from the table
     * configuration, picks the logical database and resets the query. A null transaction is
     * accepted; every lookup that needs the transaction is then skipped or fails into false.
     */
    public XPDLHistoryQuery(
            com.lutris.appserver.server.sql.DBTransaction dbTrans
            ) 
            {
        this.builder = new QueryBuilder(
                "SHKXPDLHistory",  //table name
                XPDLHistoryDO.columnsNameString  //string contains table columns names
                );
        // A missing configured limit becomes 0, and the time-limit checks treat 0 as no limit.
        Integer configuredTimeLimit = XPDLHistoryDO.getConfigurationAdministration().getTableConfiguration().getQueryTimeLimit();
        if (configuredTimeLimit != null) {
            queryTimeLimit = configuredTimeLimit.intValue(); 
        } else {
            queryTimeLimit=0;
        }
        maxExecuteTime = XPDLHistoryDO.getConfigurationAdministration().getTableConfiguration().getMaxExecuteTime();
        iCurrentQueryTimeout = XPDLHistoryDO.getConfigurationAdministration().getTableConfiguration().getQueryTimeout();
        iCurrentFetchSize    = XPDLHistoryDO.getConfigurationAdministration().getTableConfiguration().getDefaultFetchSize();

        // The transaction's database name comes first; without a transaction the DO class's
        // logical database name is used.
        String dbName = null;
        if (dbTrans != null) {
                dbName = dbTrans.getDatabaseName();        
        } else {
           dbName = XPDLHistoryDO.get_logicalDBName();
        }

        try {
            // Assigned before the vendor lookup, so the transaction is kept even when the lookup
            // throws and the catch falls back to the default database. reset below depends on it.
            transaction = dbTrans;
            String vendor = DODS.getDatabaseManager().logicalDatabaseType(dbName);
            // A null vendor means the name is not a known logical database. The builder then gets
            // the default vendor and logicalDatabase becomes the default database, so it can
            // differ from dbName.
            if (vendor != null) {
                this.builder.setDatabaseVendor(vendor);
                this.logicalDatabase = dbName;
            } else {
                this.builder.setDatabaseVendor();
                this.logicalDatabase = DODS.getDatabaseManager().getDefaultDB();
            }
        } catch (Exception e) {
            this.builder.setDatabaseVendor();
            this.logicalDatabase = DODS.getDatabaseManager().getDefaultDB();
        }
        // User search strings get no trailing wildcard and no trimming by default. setDBMatch*
        // reads the append flag to choose between an equality condition and a match clause.
        this.builder.setUserStringAppendWildcard(false);
        this.builder.setUserStringTrim(false);

        // Must run after logicalDatabase is known, because reset creates the query-cache item for
        // that database.
        this.reset();

        int tmpMaxRows = XPDLHistoryDO.getConfigurationAdministration().getTableConfiguration().getDefaultMaxRows();

        // A negative configured maximum is stored as 0 in maxDBrows, where 0 means no cap in the
        // cache checks, but it is passed to the builder unchanged. For example, -1 gives maxDBrows
        // 0 and builder max rows -1.
        this.maxDBrows =  tmpMaxRows > -1 ? tmpMaxRows : 0;
        builder.setMaxRows(tmpMaxRows);
    }

    public String getLogicalDatabase() {
        return logicalDatabase;
    }
    
    public PreparedStatement getStatement() {
    	return builder.getStatement();
    }
    
    public void setLogicalDatabase(String dbName)
            throws SQLException, DatabaseManagerException {
        // Uses the same vendor fallback as the constructor, but here exceptions propagate. The
        // reset that follows discards every condition already added, so switch databases before
        // adding conditions.
        String vendor = DODS.getDatabaseManager().logicalDatabaseType(dbName);
        if (vendor != null) {
            this.builder.setDatabaseVendor(vendor);
            this.logicalDatabase = dbName;
        } else {
            this.builder.setDatabaseVendor();
            this.logicalDatabase = DODS.getDatabaseManager().getDefaultDB();
        }
        reset();
    }

    /**
     * This method can be used to set a property that specifies if dupicate rows
     * should be skipped from the query result.
     * <p>
     * The default value is false, and therefore duplicates will be returned.
     *
     * @param newUnique The new Unique value
     */
    public void setUnique(boolean newUnique) {
        // Read in _runQuery for both sources: cached results use the unique variants of the cache
        // lookups, and database reads filter duplicate handles through a HashSet.
        this.unique = newUnique;
    }

    /**
     * This method can be called to get the current unique property.
     *
     * @return The current unique property.
     */
    public boolean getUnique() {
        return unique;
    }

    /**
     * This method can be used to set the readSkip property.
     * With this property we can skip first readSkip rows from the query result.
     *
     * @param newReadSkip The new readSkip value
     */
    public void setReadSkip(int newReadSkip) {
        // Applied in memory after fetching. With a databaseLimit the query cache is asked for
        // readSkip + databaseLimit handles and the first readSkip are dropped. A non-zero value
        // also stops runQuery from merging transaction-local changes.
        readSkip = newReadSkip;
    }

    /**
     * This method can be used to get the current readSkip property.
     *
     * @return The current readSkip property
     */
    public int getReadSkip() {
        return readSkip;
    }

    /**
     * This method can be used to set the databaseLimit property.
     * If we read up to "databaseLimit" rows from the database we can forced
     * to close the database result set.  This can be used with readSkip property.
     * Setting databaseLimit to 0 will read all rows from database result set.
     *
     * @param newLimit The new databaseLimit value
     */
    public void setDatabaseLimit(int newLimit) {
        // Counts rows kept after readSkip. The read loop stops once this many DOs are collected,
        // and a non-zero value also stops runQuery from merging transaction-local changes.
        databaseLimit = newLimit;
    }

    /**
     * This method returns the current databasLimit property.
     *
     * @return The current databaseLimit property.
     */
    public int getDatabaseLimit() {
        return databaseLimit;
    }

    /**
     * Returns true if the last query hit the database limit.
     * @return Return true if the last query hit the database limit, otherwise it returns false.
     */
    public boolean getDatabaseLimitExceeded() {
        // Set in _runQuery when rows remained past the limit in the database, or when a cached
        // entry shows more rows existed. reset does not clear it, so it reflects the most recent
        // run that assigned it.
        return databaseLimitExceeded;
    }

    /** 
     * This method can be used to force the query to hit the database, even if the query result
     * is already in the cache.
     */ 
    public void hitDatabase() {
        // Unlike hitDb, this does not change which cache is searched. It only sends the final
        // branch of _runQuery to the database even when resultsFromQCache was set. reset calls it
        // while the table's full cache is still loading asynchronously.
        userHitDb = true;
    }

    /**
     * set the wildcard character for searches.
     */
    public void setUserStringWildcard(String newUserStringWildcard) {
        // Pass-throughs to the builder, which holds all the wildcard settings; this class keeps no
        // copy of them.
        this.builder.setUserStringWildcard(newUserStringWildcard);
    }
  
    public void setUserStringSingleWildcard(String newUserStringSingleWildcard) {
        this.builder.setUserStringSingleWildcard(newUserStringSingleWildcard);
    }    

    public void setUserStringSingleWildcardEscape(String newUserStringSingleWildcardEscape) {
        this.builder.setUserStringSingleWildcardEscape(newUserStringSingleWildcardEscape);
    }

    /**
     * set the wildcard escape character.
     */
    public void setUserStringWildcardEscape(String newUserStringWildcardEscape) {
        this.builder.setUserStringWildcardEscape(newUserStringWildcardEscape);
    }    

    public void setUserStringAppendWildcard(boolean userStringAppendWildcard) {
        this.builder.setUserStringAppendWildcard(userStringAppendWildcard);
    }
    
    public void setUserStringTrim(boolean userStringTrim) {
        this.builder.setUserStringTrim(userStringTrim);
    }

    /**
     * get the wildcard character for searches.
     */
    public String getUserStringWildcard() {
        // These getters read the builder's current values, so until a setter is called they return
        // the constructor defaults.
        return this.builder.getUserStringWildcard();
    }
  
    public String getUserStringSingleWildcard() {
        return this.builder.getUserStringSingleWildcard();
    }  

    public String getUserStringSingleWildcardEscape() {
        return this.builder.getUserStringSingleWildcardEscape();
    }
  
    public String getUserStringWildcardEscape() {
        return this.builder.getUserStringWildcardEscape();
    }    

    public boolean getUserStringAppendWildcard() {
        return this.builder.getUserStringAppendWildcard();
    }
    
    public boolean getUserStringTrim() {
        return this.builder.getUserStringTrim();
    }

    /**
	 * This method will receive the cache results vector and the main query start time so it can be used
	 * to avoid exceeding any query time limit
	 */	
    private void getQueryByOIds(Vector dataObjects,  Date mainQueryStartTime) throws DataObjectException {
    	
        // Fills each lazy shell's dataObject by running a separate unique-instance query per
        // handle, each with this query's transaction. An empty vector returns before any timing or
        // statistics update.
        if (dataObjects.size()==0) {
            return;
        }
        XPDLHistoryDO DO = null;
        DOShell shell = null;
        
    	XPDLHistoryQuery tmpQuery = null;
		// Query time limit check -------------------------------------------
    	Date startQueryTime = new java.util.Date();
    	long queryTime = 0;
    	boolean queryTimeLimitError = false;
        	
        // N lazy shells cost N queries. Elapsed time is measured from the main query's start, so
        // time already spent in _runQuery counts toward queryTimeLimit. For example, with a 500 ms
        // limit and 400 ms already spent, the loop aborts once the lookups take more than another
        // 100 ms.
        for (int i=0;i<dataObjects.size();i++) {
            shell = (DOShell) dataObjects.elementAt(i);
            tmpQuery = new XPDLHistoryQuery(this.transaction);
            try {
                tmpQuery.setQueryHandle(shell.handle);
                tmpQuery.requireUniqueInstance();                
                DO = tmpQuery.getNextDO();
                Date currentQueryTime = new java.util.Date();
                long passedQueryTime = currentQueryTime.getTime() - mainQueryStartTime.getTime();
                if ((queryTimeLimit > 0) && (passedQueryTime > queryTimeLimit)) {
                    XPDLHistoryDO.printMsg(4, "Forced QueryByOIds Query interrupt, query time limit exceeded (errID=30).");
                    XPDLHistoryDO.printMsg(7, "Forced QueryByOIds Query interrupt, query time limit exceeded (errID=30)( QueryTimeLimit = " + queryTimeLimit + " : PassedQueryTime = " + passedQueryTime + " ) SQL = " + tmpQuery.builder.getSQLwithParms());
                    queryTimeLimitError = true;
                    throw new SQLException("Froced query interrupt in QueryByOIds (errID=30).");
                }
        
                if (null == DO) {
                    throw new DataObjectException("XPDLHistoryDO DO not found for id=" 
                            + shell.handle);
                }
            } catch (Exception e) {
				// Every failure is rewrapped as a DataObjectException. Only the time-limit case
				// keeps its own message; any other exception, including the not-found case above,
				// gets the fixed text.
				if (queryTimeLimitError) {
                    throw new DataObjectException(e.getMessage());
				} else {
                	throw new DataObjectException("Duplicate ObjectId");
				}                    
            }
            // Reached only after the DO was found, so the method either fills every shell or
            // throws.
            shell.dataObject = DO;
        }
    	Date stopQueryTime = new java.util.Date();
    	queryTime = stopQueryTime.getTime() - startQueryTime.getTime();    
        // Reports the total time together with the number of shells to the per-OID average.
        // _runQuery multiplies that average by the lazy count to decide whether cached results are
        // worth resolving.
        XPDLHistoryDO.statistics.updateQueryByOIdAverageTime(new Long(queryTime).intValue(), dataObjects.size());            
    }
    private boolean executeQueryInsideTxCache() {
        try {
            // True only when the query may use the transaction's local view: no forced database
            // hit, a holding cached transaction and no multi-table join. Any throwable, such as a
            // null transaction or a failed cast, gives false.
            return !hitDb && _tr_(transaction).isHolding() && !builder.isMultiTableJoin();
        } catch (Throwable e) {
            return false;
        }
    }

    private void runQuery() throws DataObjectException, NonUniqueQueryException {
        boolean eqitc = executeQueryInsideTxCache();
        // For a unique-instance query with a non-OID condition, a matching DO changed inside the
        // transaction is returned directly and the database is skipped. The first match is taken,
        // and needToRun is cleared so later calls reuse it.
        if (eqitc && this.uniqueInstance) {
            if (this.hasNonOidCond) {
                List changedDOs = _tr_(transaction).checkChanged("SHKXPDLHistory", this.queryItem, null);
                if (!changedDOs.isEmpty()) {
                    this.DOs = new XPDLHistoryDO[] { (XPDLHistoryDO) changedDOs.get(0) };
                    needToRun = false;
                    this.arrayIndex = 0;
                    return;
                }
            }
        }
        _runQuery();
        // After the run, changes made inside the transaction are merged into DOs through
        // checkChanged. This happens only when there is no databaseLimit or readSkip and the
        // recorded cache key has no " OR ". Otherwise DOs stays as read.
        if (eqitc && this.databaseLimit == 0 && this.readSkip == 0 && (this.queryItem.getQueryId() == null || 0 > this.queryItem.getQueryId().indexOf(" OR "))) {
            List localDOs = _tr_(transaction).checkChanged("SHKXPDLHistory", this.queryItem, this.DOs);
            this.DOs = new XPDLHistoryDO[localDOs.size()];
            localDOs.toArray(this.DOs);
        }
    }
    
    private void _runQuery() throws DataObjectException, NonUniqueQueryException {
        XPDLHistoryDO.printMsg(7, "_runQuery() 4 SHKXPDLHistory " + builder.getSQLwithParms());

        // Cleared before anything can fail, so a run that throws is not repeated by later calls.
        // DOs keeps its previous value, which is null after reset.
        needToRun = false;

        arrayIndex = -1;

        DBQuery dbQuery = null;
        
        // Query time limit check -------------------------------------------
        Date startQueryTime = new java.util.Date();
        long queryTime = 0;
        
        // local flag for avoid queryByOIds
        boolean readDOs = false;
        
        // find cache stat
        CacheStatistics stat = null;
        
        // Stays true unless the transaction vetoes query caching. resultsFromQCache records
        // whether some cache produced the answer, which decides the database branch further down.
        boolean canUseQueryCache = true;
        // variable to indicate is results from cache
        boolean resultsFromQCache = false;

        QueryCacheItem queryCachedItem = null;  
        
        // A UNION query cannot be turned into data objects, so it is rejected before any cache or
        // transaction work.
        if (builder.isUnionTableJoin()) {
            throw new DataObjectException("Could not use 'UNION [ALL]' statement in query witch retrieve data object.");
        }

        // In auto-write mode the cached transaction's pending changes are written first, so the
        // database query sees them; a write failure becomes a DataObjectException.
        // dontAggregateDOModifications is called for every cached transaction, auto-write or not.
        if(transaction != null) {
            if(transaction instanceof CachedDBTransaction) {
                if (((CachedDBTransaction)this.transaction).getAutoWrite()) {
                    try {
                        this.transaction.write();
                    } catch(SQLException sqle) {
                        sqle.printStackTrace();
                        throw new DataObjectException("Couldn't write transaction: " + sqle);
                    }
                }
                ((CachedDBTransaction)this.transaction).dontAggregateDOModifications();
            }
        }
        
        // A full-cache query changes course once the transaction reports this table as modified.
        // tableModified is set and cacheHits is emptied, which turns off the full-cache branches
        // below until the next reset.
        if (XPDLHistoryDO.cache.isFull() && XPDLHistoryDO.isFullCacheNeeded && !tableModified) {
    		if (this.transaction != null && _tr_(this.transaction).isTableModified("SHKXPDLHistory")) {
    			tableModified = true;
    			this.cacheHits.clear();
    		}
        }
        
        try {
            QueryResult results = null;
            DOShell shell = null;

            // check for use of query-by-oid only
            if ((isQueryByOId) && (!hasNonOidCond)) {
                builder.setCurrentFetchSize(1);
                results = new QueryResult();
                if (currentHandle != null) {
                    if ((transaction != null) && (_tr_(transaction).getTransactionCache() != null) && (!loadData)) {
                        XPDLHistoryDO DO = ((XPDLHistoryDO) _tr_(transaction).getTransactionCache().getDOByHandle(currentHandle));
                        if (DO != null) {
                            shell = new DOShell(DO);
                            results.DOs.addElement(shell);
                            resultsFromQCache = true;
                        }              
                    }
                    if (!resultsFromQCache) {
                        XPDLHistoryDataStruct DS = (XPDLHistoryDataStruct) XPDLHistoryDO.cache.getDataStructByHandle(currentHandle);
                        // A cached struct is usable unless it is empty and loadData asks for full
                        // data; the DO is then created from its OID.
                        if ((DS != null) && ((!DS.isEmpty()) || (!loadData))) {
                            XPDLHistoryDO DO = XPDLHistoryDO.ceInternal(DS.get_OId(), transaction);
                            shell = new DOShell(DO);
                            results.DOs.addElement(shell);
                            resultsFromQCache = true;
                        }  
                    }
                }
            } else {
                // Full-table shortcut. It applies when the whole table is cached and nothing has
                // set hitDb, such as ordering or pattern matching, and there are no maxima,
                // paging, joins or table modifications. The answer is then built further down from
                // cacheHits, which each setQuery* call has already narrowed.
                if (XPDLHistoryDO.cache.isFull() && XPDLHistoryDO.isFullCacheNeeded  && !hitDb && maxDBrows == 0 && databaseLimit == 0 && readSkip == 0 && !builder.isMultiTableJoin()  && !tableModified) {
                    resultsFromQCache = true;
                } else {
                    // get the multiplicity query statistic
                    if (XPDLHistoryDO.cache.getLevelOfCaching() == 2) {
                        if (builder.isMultiTableJoin()) {
                            stat = null;
                            stat = XPDLHistoryDO.statistics.getCacheStatistics(3);
                            if (stat != null) {
                                stat.incrementCacheAccessNum(1);
                            }
                        } else if (hitDb) {
                            stat = null;
                            stat = XPDLHistoryDO.statistics.getCacheStatistics(2);
                            if (stat != null) {
                                stat.incrementCacheAccessNum(1);
                            }
                        } else {
                            stat = null;
                            stat = XPDLHistoryDO.statistics.getCacheStatistics(1);
                            if (stat != null) {
                                stat.incrementCacheAccessNum(1);
                            }
                        }
                    }
                    if (transaction != null) {
                        canUseQueryCache = !transaction.preventCacheQueries();
                    }
                    if (XPDLHistoryDO.cache.getLevelOfCaching() == 2 && canUseQueryCache) {
                        // The SQL text with parameters is the cache key. It is stored in queryItem
                        // so that runQuery can check it for " OR " after the run.
                        String queryID = builder.getSQLwithParms();
                        int resNum = 0;
                        int evaluateNo = 0;
                        if (builder.isMultiTableJoin()) {
                            queryCachedItem = ((QueryCache) XPDLHistoryDO.cache).getMultiJoinQueryCacheItem(logicalDatabase, queryID);
                        } else if (hitDb) {
                            queryCachedItem = ((QueryCache) XPDLHistoryDO.cache).getComplexQueryCacheItem(logicalDatabase, queryID);
                        } else {
                            queryCachedItem = ((QueryCache) XPDLHistoryDO.cache).getSimpleQueryCacheItem(logicalDatabase, queryID);
                        }
                        queryItem.setQueryId(queryID);
                        
                        // No entry under this key: queryItem is registered and control falls
                        // through to the database, whose read loop adds each row to queryItem.
                        if (queryCachedItem == null) {
						// make new empty cacheItem for query
                            if (builder.isMultiTableJoin()) {
                                ((QueryCache) XPDLHistoryDO.cache).addMultiJoinQuery(queryItem);
                            } else if (hitDb) {
                                ((QueryCache) XPDLHistoryDO.cache).addComplexQuery(queryItem);
                            } else {
                                ((QueryCache) XPDLHistoryDO.cache).addSimpleQuery(queryItem);
                            }
                        } else if (!isOrderRelevant() || !queryCachedItem.isModifiedQuery()) {
						// query results is in query cache
                            if (builder.isMultiTableJoin()) {
                                stat = null;
                                stat = XPDLHistoryDO.statistics.getCacheStatistics(3);
                                if (stat != null) {
                                    stat.incrementCacheHitsNum(1);
                                }
                            } else if (hitDb) {
                                stat = null;
                                stat = XPDLHistoryDO.statistics.getCacheStatistics(2);
                                if (stat != null) {
                                    stat.incrementCacheHitsNum(1);
                                }
                            } else {
                                stat = null;                                
                                stat = XPDLHistoryDO.statistics.getCacheStatistics(1);
                                if (stat != null) {
                                    stat.incrementCacheHitsNum(1);
                                }
                            }                            
                            int limitOfRes;
                            // limitOfRes asks the cache for enough handles to cover the skipped
                            // rows as well, and 0 means all of them. For example, readSkip 20 and
                            // databaseLimit 10 ask for 30.
                            if (databaseLimit == 0) {
                                limitOfRes = 0;
                            } else {
                                limitOfRes = readSkip + databaseLimit;
                            }

                            if (!unique) {
                                if (builder.isMultiTableJoin()) {
                                    results = ((QueryCache) XPDLHistoryDO.cache).getMultiJoinQueryResults(logicalDatabase, queryID, limitOfRes, maxDBrows);
                                } else if (hitDb) {
                                    results = ((QueryCache) XPDLHistoryDO.cache).getComplexQueryResults(logicalDatabase, queryID, limitOfRes, maxDBrows);
                                } else {
                                    results = ((QueryCache) XPDLHistoryDO.cache).getSimpleQueryResults(logicalDatabase, queryID, limitOfRes, maxDBrows);
                                }
                            } else {
                                if (builder.isMultiTableJoin()) {
                                    results = ((QueryCache) XPDLHistoryDO.cache).getMultiJoinQueryResults(logicalDatabase, queryID, limitOfRes, maxDBrows, true);
                                } else if (hitDb) {
                                    results = ((QueryCache) XPDLHistoryDO.cache).getComplexQueryResults(logicalDatabase, queryID, limitOfRes, maxDBrows, true);
                                } else {
                                    results = ((QueryCache) XPDLHistoryDO.cache).getSimpleQueryResults(logicalDatabase, queryID, limitOfRes, maxDBrows, true);
                                }
                            }
                            if (results != null) {
                                // resNum counts the handles before skipping, so the limit checks
                                // below compare against readSkip + databaseLimit.
                                resNum = results.DOs.size();
			        
			        // Drops the first readSkip handles, or all of them when there are no more than
			        // readSkip. For example, 30 handles with readSkip 20 leave 10, and 15 handles
			        // leave none.
			        if (readSkip > 0) {
                                    if (results.DOs.size() > readSkip) {
                                        for (int i = 0; i < readSkip; i++) {
                                            results.DOs.removeElementAt(0);
                                        }
                                    } else {
                                   	results.DOs.clear();
                                    } 
                                }
                                // Turns the handles into shells resolved from the transaction
                                // cache or the data-structure cache. Unresolved shells are also
                                // listed in results.lazy.
                                results = getCachedResults(results);

		        // The cache returned exactly the requested page. If the entry holds more results
		        // than that, or exactly that many but is not complete, more rows exist beyond the
		        // limit. For example, asking for 30 from an entry holding 45 sets the flag.
		        if (databaseLimit != 0 && resNum == readSkip + databaseLimit) {
                                    int cachedResultsNum = queryCachedItem.getResultNum();
                                    if (resNum < cachedResultsNum) {
                                        this.databaseLimitExceeded = true;
                                    } else if (resNum == cachedResultsNum && (!queryCachedItem.isCompleteResult())) {
                                        this.databaseLimitExceeded = true;
                                    }
                                }
                                // Cached results are accepted only if they fill the page, or fill
                                // maxDBrows counting uniques skipped, or the entry is complete.
                                // Otherwise the database is queried.
                                if ((databaseLimit != 0 && resNum == readSkip + databaseLimit) || (this.maxDBrows != 0 && resNum + results.skippedUnique == maxDBrows) || queryCachedItem.isCompleteResult()) {
                                    // estimated time for loading the lazy DOs one by one
                                    int lazyTime = XPDLHistoryDO.statistics.getQueryByOIdAverageTime() * results.lazy.size();
                                    
                                	// Loading the lazy shells one by one is estimated as average
                                	// per-OID time times their count, and compared with the time
                                	// the original query took. For example, 5 ms times 40 lazy
                                	// shells is 200 ms, which is more than a 150 ms query, so the
                                	// database is used instead.
                                	if(lazyTime <= queryCachedItem.getTime()) {									
                                        resultsFromQCache = true;
                                        getQueryByOIds(results.lazy, startQueryTime);
                                    }else {
                                        // The cache answer is rejected and the database path
                                        // follows, so the flag is cleared and the read below sets
                                        // it again.
                                        this.databaseLimitExceeded = false;
                                    }	
                                } else {
                                    this.databaseLimitExceeded = false;
                                }
                            }
                        }
                    }
                }
            }
            // Takes the cached result unless hitDatabase was called, in which case the database
            // branch runs even after a cache hit.
            if ((userHitDb == false) && resultsFromQCache) {                
                // Builds the result from cacheHits for the full-table shortcut. A pure by-OID
                // lookup is excluded because its result is already in place.
                if (XPDLHistoryDO.cache.isFull() && XPDLHistoryDO.isFullCacheNeeded && !hitDb && maxDBrows == 0 && databaseLimit == 0 && readSkip == 0 && !builder.isMultiTableJoin()  && ((currentHandle == null) || (!isQueryByOId) || hasNonOidCond)) {
                    results = new QueryResult();                
                    // readSkip is always 0 here, so this block is skipped only when cacheHits is
                    // empty.
                    if (readSkip < cacheHits.size()) {
                        results.DOs = new Vector();
                        XPDLHistoryDO DO = null;
                        XPDLHistoryDataStruct DS = null;
                        // Transaction-cache handles are written as database.table.handle, so each
                        // bare struct handle gets this prefix before the lookup.
                        String cachePrefix = new StringBuffer().append(getLogicalDatabase()).append(".").append("SHKXPDLHistory").append(".").toString();
                        int resNumber = 0;
                        Vector uniqueResults = new Vector();
                        for (int i = 0; i < cacheHits.size(); i++) {      
                            boolean findInTransactionCache = false;
                            DS = (XPDLHistoryDataStruct) cacheHits.get(i);

                            if ((transaction != null) && (_tr_(transaction).getTransactionCache() != null) && (!loadData)) {
                                DO = ((XPDLHistoryDO) _tr_(transaction).getTransactionCache().getDOByHandle(new StringBuffer().append(cachePrefix).append(DS.get_Handle()).toString()));
                                if (DO != null) {
                                    findInTransactionCache = true;
                                }               
                            }
                            if (!findInTransactionCache) {
                                DO = XPDLHistoryDO.ceInternal(DS.get_OId(), transaction);
                            }
                            // With unique set, a handle already seen is skipped. uniqueResults is
                            // a Vector, so each check is a linear scan over the handles kept so
                            // far.
                            if (unique) {                                                
                                if (!uniqueResults.contains(new StringBuffer().append(cachePrefix).append(DS.get_Handle()).toString())) {
                                    uniqueResults.add(new StringBuffer().append(cachePrefix).append(DS.get_Handle()).toString());
                                    results.DOs.addElement(DO);
                                    resNumber++;
                                }
                            } else {                                                                        
                                results.DOs.addElement(DO);
                                resNumber++;                                            
                            }
                        }
                        // results.DOs now holds the DOs themselves rather than DOShells, and the
                        // copy into DOs below depends on this flag.
                        readDOs = true;
                    }
                } 
            } else {
                XPDLHistoryDO.printMsg(7, "...going to db... resultsFromQCache:" + resultsFromQCache );
                dbQuery = XPDLHistoryDO.createQuery(transaction);        

                // A unique-instance query needs at most one row, so only one row is fetched per
                // round trip.
                if (uniqueInstance) {
                    builder.setCurrentFetchSize(1);
                }
                results = new QueryResult();
                int resultCount = 0;
                boolean bHasMoreResults = false;

                // Selects every column when lazy loading is off and caching is not in use, when
                // the primary-key select is prevented, or when loadData is set. Otherwise only the
                // OID and version columns are selected, and each DO is created from its OID by
                // ceInternal.
                if (!XPDLHistoryDO.getConfigurationAdministration().getTableConfiguration().isLazyLoading() && !isCaching() || builder.getPreventPrimaryKeySelect() || loadData) {
                    builder.setSelectClause(XPDLHistoryDO.columnsNameString);
                } else {
                    builder.resetSelectedFields();
                    builder.setSelectClause(new StringBuffer("SHKXPDLHistory").append(".").append(XPDLHistoryDO.get_OIdColumnName())
								.append(", SHKXPDLHistory").append(".").append(XPDLHistoryDO.get_versionColumnName()).toString());
                }
                // Calls back into executeQuery, which stores the ResultSet read below.
                dbQuery.query(this);
                if (!unique) {
                    int iteration = 0;
                    try {
                        // resultSet.next() is evaluated before the limit test. So when the limit
                        // is reached, one more row has already been advanced, and bHasMoreResults
                        // tells whether it existed.
                        while ((bHasMoreResults = resultSet.next()) &&
                                ((this.databaseLimit == 0) || (results.DOs.size() < this.databaseLimit))) {
                            Date currentQueryTime = new java.util.Date();
                            long passedQueryTime = currentQueryTime.getTime() - startQueryTime.getTime();
                            // The limit is checked on each row against the start of _runQuery. The
                            // SQLException is logged by the catch below, rethrown and then mapped
                            // by the outer catch.
                            if ((queryTimeLimit > 0) && (passedQueryTime > queryTimeLimit)) {
                                XPDLHistoryDO.printMsg(4, "Forced query interrupt, query time limit exceeded (errID=10).");
                                XPDLHistoryDO.printMsg(7, "Forced query interrupt, query time limit exceeded (errID=10)( QueryTimeLimit = " + queryTimeLimit + " : PassedQueryTime = " + passedQueryTime + " ) SQL = " + builder.getSQLwithParms());
                                throw new SQLException("Forced query interrupt (errID=10).");
                            }

                            XPDLHistoryDO newDO ;

                            if (!XPDLHistoryDO.getConfigurationAdministration().getTableConfiguration().isLazyLoading() && !isCaching() || builder.getPreventPrimaryKeySelect() || loadData) {
                                newDO = XPDLHistoryDO.ceInternal(resultSet, transaction);
                            } else {
                                newDO = XPDLHistoryDO.ceInternal(new ObjectId(resultSet.getBigDecimal(CoreDO.get_OIdColumnName())), transaction);
                                newDO.set_Version(resultSet.getInt(XPDLHistoryDO.get_versionColumnName()));
                            }
                            if (this.transaction == null && newDO != null && newDO.isTransactionCheck()) {
                                XPDLHistoryDO.printMsg(4, "DO without transaction context is created : Database: " + newDO.get_OriginDatabase() + " XPDLHistoryDO class, oid: " + newDO.get_Handle() + ", version: " + newDO.get_Version() + " \n" );
                                (new Throwable()).printStackTrace(DODS.getLogChannel().getLogWriter(4));
                            }
                            // adding query condition into cache query
                            if (this.queryItem != null) {
                                // Every row read, including the skipped ones, is added to
                                // queryItem, so the cache entry covers the skipped prefix. This is
                                // why cache lookups ask for readSkip + databaseLimit handles.
                                this.queryItem.add((XPDLHistoryDataStruct)newDO.originalData_get());
                            }
                            // Rows before readSkip are counted but not kept. For example, with
                            // readSkip 2, rows 0 and 1 are dropped and row 2 becomes the first
                            // result.
                            if (resultCount >= readSkip) {
                                shell = new DOShell(newDO);

                                results.DOs.addElement(shell);
                            }
                            resultCount ++;                      
                            iteration++;
                        }
                    } catch (SQLException e) {
			DODS.getLogChannel().write(3, "(SQLError):(ReadingResultSet):(errID=50):("
			+ e.getMessage() + ")");
			DODS.getLogChannel().write(7, "(SQLError):(ReadingResultSet):(errID=50):(element-at:"
			+ iteration + ") sql = " + builder.getSQLwithParms());
                        throw e;
                    }
                } else {
                    int iteration = 0;
                    // for unique query we need to remove duplicate results
                    java.util.HashSet hsResult = new java.util.HashSet(readSkip + databaseLimit);
                    try {
                        while ((bHasMoreResults = resultSet.next()) &&
                                ((this.databaseLimit == 0) || (results.DOs.size() < this.databaseLimit))) {

                            Date currentQueryTime = new java.util.Date();
                            long passedQueryTime = currentQueryTime.getTime() - startQueryTime.getTime();
                            if ((queryTimeLimit > 0) && (passedQueryTime > queryTimeLimit)) {
                                XPDLHistoryDO.printMsg(4, "Forced query interrupt, query time limit exceeded (errID=20).");
                                XPDLHistoryDO.printMsg(7, "Forced query interrupt, query time limit exceeded (errID=20)( QueryTimeLimit = " + queryTimeLimit + " : PassedQueryTime = " + passedQueryTime + " ) SQL = " + builder.getSQLwithParms());
                                throw new SQLException("Forced query interrupt (errID=20).");
                            }

                            XPDLHistoryDO newDO ;

                            if (!XPDLHistoryDO.getConfigurationAdministration().getTableConfiguration().isLazyLoading() && !isCaching() || builder.getPreventPrimaryKeySelect() || loadData) {
                                newDO = XPDLHistoryDO.ceInternal(resultSet, transaction);
                            } else {
                                newDO = XPDLHistoryDO.ceInternal(new ObjectId(resultSet.getBigDecimal(CoreDO.get_OIdColumnName())), transaction);
                                newDO.set_Version(resultSet.getInt(XPDLHistoryDO.get_versionColumnName()));
                            }
                            if (this.transaction == null && newDO != null && newDO.isTransactionCheck()) {
                                XPDLHistoryDO.printMsg(4, "DO without transaction context is created : Database: " + newDO.get_OriginDatabase() + " XPDLHistoryDO class, oid: " + newDO.get_Handle() + ", version: " + newDO.get_Version() + " \n" );
                                (new Throwable()).printStackTrace(DODS.getLogChannel().getLogWriter(4));
                            }
                            // adding query condition into cache query
                            if (this.queryItem != null) {
                                this.queryItem.add((XPDLHistoryDataStruct)newDO.originalData_get());
                            }
                            // Duplicate handles are skipped before the readSkip count is advanced,
                            // so with unique set readSkip counts distinct rows.
                            if (!hsResult.contains(newDO.get_Handle())) {
                                // add into hashset of result to know is do already in result set
                                hsResult.add(newDO.get_Handle());
                                if (resultCount >= readSkip) {
                                    shell = new DOShell(newDO);

                                    results.DOs.addElement(shell);
                                }
                                resultCount ++;                                                                    
                            }                            

                            iteration++;
                        }
                    } catch (SQLException e) {
			DODS.getLogChannel().write(3, "(SQLError):(ReadingResultSet):(errID=40)("
			+ e.getMessage() + ")");
			DODS.getLogChannel().write(7, "(SQLError):(ReadingResultSet):(errID=40):(element-at:"
			+ iteration + ") sql = " + builder.getSQLwithParms());
                        throw e;
                    }
                }
                // if results.DOs.size() == databaseLimit and bHasMoreResults is true we have reached database limit exceeded
                if (results.DOs.size() == this.databaseLimit && bHasMoreResults == true) {
                    this.resultSet.close();
                    this.databaseLimitExceeded = true;
                }
                
                // if we have limit we don't add all primary key, so we need to save result
                // if maxDBrows == 0 and bHasMoreResults == false then also we have all results
                if (this.maxDBrows > 0) {
                    if (!bHasMoreResults && this.databaseLimit > 0 && this.databaseLimit < this.maxDBrows) {
                        queryItem.setCompleteResult(true);
                    }
                } else {
                    if (!bHasMoreResults) {
                        queryItem.setCompleteResult(true);
                    }
                }
                
                Date stopQueryTime = new java.util.Date();
                queryTime = stopQueryTime.getTime() - startQueryTime.getTime();

                if (this.queryItem != null) {
                    queryItem.setTime(new Long(queryTime).intValue());
                    // Runs only when an entry already existed under this key; a new key was
                    // registered before the read.
                    if (queryCachedItem != null) {
                        if (!queryItem.isCompleteResult() && ((!queryCachedItem.isModifiedQuery()) || (!isOrderRelevant())) &&
                                queryCachedItem.getResultNum() >= queryItem.getResultNum()) {
                            /* check if is some unresolve cases : problem with limits
                             * queryCachedItem.getResultNum() >= queryItem.getResultNum() this
                             * case is possible when we read-skip > 0 and we again don't read all
                             * primary keys. But if this is true we need to check limits:
                             * if queryCachedItem.getResultNum() < readSkip + databaseLimit we
                             * have to reset queryCachedItem.setCompleteResult(true) so it can
                             * be updated in cache. If this is not true don't do anything. 
                             */
                            if (queryCachedItem.getResultNum() < (readSkip + databaseLimit) && queryCachedItem.getResultNum() < maxDBrows ) {
                                queryCachedItem.setCompleteResult(true);
                            }
                            // we should not save this query
                        } else {
                            // add new item or replace old
                            if (builder.isMultiTableJoin()) {
                                ((QueryCache) XPDLHistoryDO.cache).addMultiJoinQuery(queryItem);
                            } else if (hitDb) {
                                ((QueryCache) XPDLHistoryDO.cache).addComplexQuery(queryItem);
                            } else {
                                ((QueryCache) XPDLHistoryDO.cache).addSimpleQuery(queryItem);
                            }      
                        }
                        // The fresh item is marked complete when it has fewer results than both
                        // readSkip + databaseLimit and maxDBrows. For example, readSkip 0,
                        // databaseLimit 10, maxDBrows 50 and 6 results qualify.
                        if (queryItem.getResultNum() < (readSkip + databaseLimit) && queryItem.getResultNum() < maxDBrows) {
                            queryItem.setCompleteResult(true);
                        }
                    }
                }
                
                // Only logs slow queries; 0 turns the log off.
                if (maxExecuteTime > 0 && queryTime > maxExecuteTime) {
                    XPDLHistoryDO.printMsg(4, "sql = " + builder.getSQLwithParms()  + " execute time = " + queryTime + "max table execute time = " + maxExecuteTime);
                }

            } 
            // results is null only if no branch produced one, and DOs then becomes an empty array.
            if (results != null) {
                // A unique instance allows zero or one result. The cache sizes and contents are
                // logged before the exception is thrown.
                if (results.DOs.size() > 1 && uniqueInstance) {
                    XPDLHistoryDO.printMsg(4, "==================");
                    XPDLHistoryDO.printMsg(4, "will throw non-unique exception");
                    XPDLHistoryDO.printMsg(4, "results.DO.size()=" + results.DOs.size());
                    XPDLHistoryDO.printMsg(4, "results.DO=" + results.DOs);
                    XPDLHistoryDO.printMsg(4, "datastruct cache size " + XPDLHistoryDO.cache.getCacheAdministration(0).getCacheSize());
                    XPDLHistoryDO.printMsg(4, "simple qry cache size " +  XPDLHistoryDO.cache.getCacheAdministration(1).getCacheSize());
                    XPDLHistoryDO.printMsg(4, "complex qy cache size " + XPDLHistoryDO.cache.getCacheAdministration(2).getCacheSize());
                    XPDLHistoryDO.printMsg(4, "multij qry cache size " + XPDLHistoryDO.cache.getCacheAdministration(3).getCacheSize());
                    XPDLHistoryDO.printMsg(4, "cache content " +  XPDLHistoryDO.cache.getCacheContent());
                    XPDLHistoryDO.printMsg(4, "==================");
                    throw new NonUniqueQueryException("Too many\trows returned from database");
				}
			    
			    this.DOs = new XPDLHistoryDO[results.DOs.size()];

                // The full-cache branch stored DOs directly, and every other branch stored
                // DOShells whose dataObject is copied out.
                if (readDOs) {
				    for (int i=0;i<results.DOs.size();i++) {
				        this.DOs[i] = (XPDLHistoryDO) results.DOs.elementAt(i);
				    }
				} else {
				    for (int i=0;i<results.DOs.size();i++) {
				        this.DOs[i] = (XPDLHistoryDO)((DOShell)results.DOs.elementAt(i)).dataObject;
				    }
				}
                this.arrayIndex = 0;
            } else {
                this.DOs = new XPDLHistoryDO[0];
            }
            // Statistics go to the by-OID counters only for a pure single-OID query; every other
            // query updates the general counters.
            if ((isQueryByOId) && (!hasNonOidCond)) {
                XPDLHistoryDO.statistics.incrementQueryByOIdNum();
                XPDLHistoryDO.statistics.updateQueryByOIdAverageTime(new Long(queryTime).intValue(), 1);
            } else {
                XPDLHistoryDO.statistics.incrementQueryNum();
                XPDLHistoryDO.statistics.updateQueryAverageTime(new Long(queryTime).intValue());
            }
        } catch (SQLException se) {
            // Each pair of SQL state and error code is mapped to its own message, and a null state
            // gives the unknown-error message.
            if (null == se.getSQLState()) {
                throw new DataObjectException("Unknown SQLException", se);
            } else if (se.getSQLState().startsWith("02") 
                         && se.getErrorCode() == 100) {
                throw new DataObjectException("Update or delete" 
                     + "\tDO is out of synch", se);
            } else if (se.getSQLState().equals("S1000") 
                         && se.getErrorCode() == -268) {
                throw new DataObjectException("Integrity constraint" 
                   		+"\tviolation", se);
            } else {
                throw new DataObjectException("Data Object"
                       	+"\tError", se);
            }
        } catch (ObjectIdException oe) {
            throw new DataObjectException("Object ID Error", oe);
        } catch (DatabaseManagerException de) {
            throw new DataObjectException("Database connection"
             	+"\tError", de);
        } finally {
            // Releases the DBQuery on every path, including the exceptions thrown above.
            if (null != dbQuery) {
                dbQuery.release();
            }
        }
    }

    public void setMaxRows(int maxRows) throws DataObjectException, NonUniqueQueryException {
        // maxDBrows also drives the cache completeness checks, where 0 means unbounded; the
        // builder receives the same value.
        this.maxDBrows = maxRows;
        builder.setMaxRows(maxRows);
    }

    public int getMaxRows() {
        return this.maxDBrows;
    }
    
    
    
    /**
     * Does this query returns data in the same order in the next consecutive call
     * or ordering defined by order by condition.
     * @return the relevance on ordering data
     */ 
    public boolean isOrderRelevant() {
        return orderRelevant;
    }
          
    /**
     * Defines if ordering of returned rows is relevant for query.
     * @param newOrderRelevant define if order of returned rows specified 
     * by order by condition is relevant
     */ 
    public void setOrderRelevant(boolean newOrderRelevant) {
        // When true, a query-cache entry flagged as modified is not reused, and a smaller
        // incomplete result may still replace it.
        orderRelevant = newOrderRelevant;
    }
    
    
    /**
     * Sets the time limit for the query.
     * If not set or set to zero, the query could run unlimited time.
     */ 
    protected void setQueryTimeLimit(int qTimeLimit) {
        // Checked on each row in _runQuery and on each lookup in getQueryByOIds, in milliseconds
        // since the query started.
        queryTimeLimit = qTimeLimit;
    }
    protected void setMaxExecuteTime(int maxExeTime) {
        // Used for the slow-query log in _runQuery and passed to the builder in executeQuery.
        maxExecuteTime = maxExeTime;
    }
    
    /**
     * Resolves the handles in the result to cached data objects; shells whose
     * data object is not found in a cache are collected in the lazy vector.
     */
    public QueryResult getCachedResults (QueryResult result) throws DataObjectException {
        // A null handle vector returns null. Otherwise the vector is replaced, and each non-null
        // handle becomes a DOShell while null handles are dropped.
        Vector cachedHandles = result.DOs;
        if (cachedHandles == null) return null;
        else result.DOs = new Vector();
        
        result.lazy = new Vector();
        
        DOShell shell = null;
        XPDLHistoryDO cacheDO = null;
        XPDLHistoryDataStruct cacheDS = null;
        
        String handle = "";
        String cachePrefix = new StringBuffer().append(getLogicalDatabase()).append(".").append("SHKXPDLHistory").append(".").toString();
        
        for (int i = 0; i < cachedHandles.size(); i++) {
            if (cachedHandles.get(i) != null) {
                cacheDO = null;
                cacheDS = null;
                
                handle = (String) cachedHandles.get(i);
                shell = new DOShell(handle);

                // A failed transaction-cache lookup is ignored so the data-structure cache is
                // tried next. A shell whose DO is still missing stays lazy.
                if ((transaction != null) && (_tr_(transaction).getTransactionCache() != null) && (!loadData)) {
                    try {
                        cacheDO = ((XPDLHistoryDO) _tr_(transaction).getTransactionCache().getDOByHandle(new StringBuffer().append(cachePrefix).append(handle).toString()));
                    } catch (Exception e) {
                    }
                }               
                if (cacheDO == null)
                {
                    cacheDS = (XPDLHistoryDataStruct)XPDLHistoryDO.cache.getDataStructByHandle(new StringBuffer().append(cachePrefix).append(handle).toString());
                    if (cacheDS != null)
                    {
                        try
                        {
                            cacheDO = XPDLHistoryDO.ceInternal(cacheDS.get_OId(),transaction);
                        }
                        catch (Exception e) { }
                    }
                }
                if (cacheDO == null) {
                    result.lazy.add(shell);
                } else {
                    shell.dataObject = cacheDO;
                }
                // Every shell, resolved or lazy, keeps its place, so the order matches the cached
                // handle order.
                result.DOs.add(shell);
            }
        }
        return result;
    }    
 
    public void writeXML (Writer ow) throws DataObjectException, NonUniqueQueryException {
        
        // Runs the query if it has not run yet, and every row is written with its data struct.
        XPDLHistoryDO[] arr = getDOArray();
        try {
            // The document is built in a StringWriter and written to ow in a single call, so a
            // failure partway through writes nothing to ow.
            Writer w = new StringWriter();

            XPDLHistoryDataStruct.writeXMLhead(w);

            writeXMLProperties(w);
            
            XPDLHistoryDataStruct.writeXMLMetadata(w);
            
            w.write("  <wrs:data>\n");
            for (int i = 0; i < arr.length; i++) {
                arr[i].get_DataStruct().writeXMLData(w);
            }
            
            w.write("  </wrs:data>\n" + "</wrs:webRowSet>\n");
            
            ow.write(w.toString());
        }
        catch (DataObjectException e) { throw e; }
        catch (Exception e) { throw new DataObjectException("Writing of WebRowSet", e); }
    }

    private void writeXMLProperties (Writer w) throws DataObjectException {
        try {            
            w.write("  <wrs:properties>\n");            
            // Only the command, the table name and the sync-provider fields carry values; the
            // other WebRowSet properties are written empty.
            w.write("    <wrs:command>"+builder.getSQLwithParms()+"</wrs:command>\n");            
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
            w.write("    <wrs:table-name>SHKXPDLHistory</wrs:table-name>\n");            
            w.write("    <wrs:url></wrs:url>\n");            
            w.write("    <wrs:sync-provider>\n");            
            // Uses the runtime class name of this object.
            w.write("      <wrs:sync-provider-name>"+this.getClass().getName()+"</wrs:sync-provider-name>\n");            
            w.write("      <wrs:sync-provider-vendor>Together Relational "
			+"Objects</wrs:sync-provider-vendor>\n");            
            w.write("      <wrs:sync-provider-version>7.0-5</wrs:sync-provider-version>\n");            
            w.write("      <wrs:sync-provider-grade>LOW</wrs:sync-provider-grade>\n");            
            w.write("      <wrs:data-source-lock></wrs:data-source-lock>\n");          
            w.write("    </wrs:sync-provider>\n");          
            w.write("  </wrs:properties>\n");
        }
        catch (Exception e) { throw new DataObjectException("Writing of WebRowSet", e); }
    }
            
    
    /** Get an array of DOs that contains the results of the query. */
    public XPDLHistoryDO[] getDOArray() throws DataObjectException, NonUniqueQueryException {
        // If an earlier run threw, needToRun is already false, so this returns DOs as it was,
        // which is null after reset.
        if (needToRun) {
            runQuery();
        }
        return DOs;
    }

    /** Get one DO from the result set. */
    public XPDLHistoryDO getNextDO() throws DataObjectException, NonUniqueQueryException {
        if (needToRun) {
            runQuery();
        }
        // Returns null both when no run has produced an array and when every DO has been handed
        // out; each call advances the cursor by one.
        if (null == DOs) {
            return null;
        } else if (arrayIndex < DOs.length) {
            return DOs[arrayIndex++];
        } else {
            return null;
        }
    }
    
   	/**
	 * Indicates that this query is based on a unique identifier for an object.
	 * @param oid   	   The unique identifier for the object.
	 */	
	public void setQueryOId(ObjectId oid) {
		// The handle is database.table.oid, the same form used for the cache lookups.
		String handle = new StringBuffer().append(getLogicalDatabase()).append(".").append("SHKXPDLHistory").append(".").append(oid.toString()).toString(); 

        // Narrows the full-cache candidates to the row with this handle. Candidates whose cache
        // handle cannot be read are kept, and i-- corrects the index after each removal.
        if (XPDLHistoryDO.cache.isFull() && XPDLHistoryDO.isFullCacheNeeded) {
            XPDLHistoryDataStruct DS = null;
            for (int i = 0; i < this.cacheHits.size(); i++) {
                DS = (XPDLHistoryDataStruct) this.cacheHits.elementAt(i);
                
                String cacheHandle = null;
                try {
                    cacheHandle = DS.get_CacheHandle();
                } catch (Exception e) {
                }
                
                if (cacheHandle != null){ 
                    if (!cacheHandle.equals(handle)) {
                        this.cacheHits.removeElementAt(i--);
                    }
                }
            }
        }

        // The first OID sets currentHandle for the by-OID lookup. A second OID marks the query as
        // having other conditions, so it takes the general path.
        if (isQueryByOId) {
            hasNonOidCond = true;
        } else {
            this.currentHandle = handle;
        }
        this.isQueryByOId = true;
        
        try {
            // Failing to add the cache condition is only logged; the SQL WHERE clause below is
            // still added.
            queryItem.addCond(new Condition(5, handle, "="));
        } catch (Exception e) {
            XPDLHistoryDO.printMsg(7, " XPDLHistoryQuery class\n : condition are not added");
        }

		builder.addWhere(XPDLHistoryDO.PrimaryKey, oid.toBigDecimal(), "=");
	}

    /**
     * Indicates that this query is based on a unique identifier for an object.
     *
     * @param handle   The unique identifier for the object.
     */
    public void setQueryHandle(String handle) throws ObjectIdException {
        // The handle string is parsed as an ObjectId. An unparsable value throws ObjectIdException
        // before any state changes.
        this.setQueryOId(new ObjectId(handle));
    }

    /**
     * Indicate that query should only be performed if a unique 
     * instance will be returned
     */
    public void requireUniqueInstance() {
        this.uniqueInstance = true;
    }

    public void setLoadData(boolean newValue) {
		this.loadData = newValue;
    }

    public boolean getLoadData() {
        // True when loadData is set, or when lazy loading or caching is in use.
        if (this.loadData) {
            return true;
        } else {
            return XPDLHistoryDO.getConfigurationAdministration().getTableConfiguration().isLazyLoading() || isCaching();
        }
    }
 	/**
	 * Resets the query to a new state where nothing has been set.
	 */
	public void reset() {
        // Full-table caching is turned off through the static flag once the data-structure cache
        // grows past the configured count limit. This affects every later query of this class.
        if (XPDLHistoryDO.cache.isFull() && XPDLHistoryDO.isFullCacheNeeded) {
            if (((XPDLHistoryDO.cache.getTableConfiguration().getFullCacheCountLimit() > 0)) && (XPDLHistoryDO.cache.getCacheAdministration(0).getCacheSize() > XPDLHistoryDO.cache.getTableConfiguration().getFullCacheCountLimit())) {
                XPDLHistoryDO.isFullCacheNeeded = false;
            }
        }
        tableModified = false;
        if (XPDLHistoryDO.cache.isFull() && XPDLHistoryDO.isFullCacheNeeded) {
            // cacheHits starts as every cached data struct, copied while holding the cache map's
            // lock, and the setQuery* methods remove the ones that do not match. While the cache
            // is still loading asynchronously the database is forced instead. If the transaction
            // has already changed the table, cacheHits stays empty and tableModified is set.
            this.cacheHits = new Vector();
            if (XPDLHistoryDO.isAsynchCacheLoadNeeded()) {
                hitDatabase();
            } else {
                if (transaction != null && _tr_(transaction).isTableModified("SHKXPDLHistory")) {
                    tableModified = true;
                } else {
                    Map cacheContent = XPDLHistoryDO.cache.getCacheContent();
                    if (null != cacheContent) {
                        synchronized (cacheContent) {
                            cacheHits.addAll(cacheContent.values());
                        }
                    }
                }
            }
        }
        // hitDb, userHitDb, unique, readSkip, databaseLimit, maxDBrows and orderRelevant are not
        // cleared here, so they carry over to the next query on this object.
        this.DOs = null;
        this.uniqueInstance = false;
		this.needToRun = true;
        this.isQueryByOId = false;
        this.hasNonOidCond = false;        
        this.loadData = false;
        builder.reset();
        // A fresh queryItem is created only at caching level 2; otherwise the previous one stays.
        if (XPDLHistoryDO.cache.getLevelOfCaching() == 2) {
            this.queryItem = ((QueryCache)XPDLHistoryDO.cache).newQueryCacheItemInstance(logicalDatabase);
        }        
        // Without the simple cache every query goes to the database.
        if (!XPDLHistoryDO.isSimpleCacheUsed()) {
            this.hitDb = true;
        }
	}

    private boolean exactFlag (boolean exact) {
        return exact;
    }

    public ResultSet executeQuery(DBConnection conn) throws SQLException {
        // Called by DBQuery.query. It applies the fetch size, timeout and max execute time, then
        // keeps the ResultSet for the read loop.
        builder.setCurrentFetchSize(iCurrentFetchSize);       
        builder.setCurrentQueryTimeout(iCurrentQueryTimeout);
        builder.setMaxExecuteTime(maxExecuteTime);
        resultSet = this.builder.executeQuery(conn);
        return resultSet;
    }

    public Object next(ResultSet rs) throws SQLException, ObjectIdException {
        // Always throws; rows are read through getNextDO.
        throw new ObjectIdException("next()\tshould not be used.\t Use getNextDO() instead.");
    }


    public String convertUserSearchValue(String userSearchValue) {
        return this.builder.convertUserSearchValue(userSearchValue);
    }

    public boolean  containsWildcards(String dbSearchValue) {
        return this.builder.containsWildcards(dbSearchValue);
    }    

    public int getCount() throws NonUniqueQueryException, DataObjectException, SQLException, DatabaseManagerException
    {
        int rowCount = 0;
        // With no databaseLimit, a query that has not run is counted with SELECT count(*) instead
        // of loading DOs. readSkip does not apply on that path: for example, 50 matching rows with
        // readSkip 10 give 50 here but 40 from getDOArray.
        if (this.needToRun && this.databaseLimit == 0) {            
            rowCount = selectCount();
        } else {
            if (this.needToRun) {
                runQuery();
            }
            rowCount = DOs.length;
        }
        return rowCount;
    }

    /** Query cursor type for the current query. */
    public void set_CursorType(int resultSetType, int resultSetConcurrency) {
        builder.setCursorType(resultSetType, resultSetConcurrency);
    }

    /** Fetch size for the current query. */
    public void set_FetchSize(int iCurrentFetchSizeIn) {
        this.iCurrentFetchSize = iCurrentFetchSizeIn;
    }    
    public int get_FetchSize() {
        // A negative value means the builder's default fetch size is used.
        return iCurrentFetchSize < 0 ? QueryBuilder.getDefaultFetchSize() : iCurrentFetchSize;
    }

    /** Query time out limit for the current query. */
    public int get_QueryTimeout() {
        return iCurrentQueryTimeout;
    }
    public void set_QueryTimeout(int iQueryTimeoutIn) {
        // A negative timeout is replaced by the builder's default, while 0 is kept.
        this.iCurrentQueryTimeout = iQueryTimeoutIn < 0 ? QueryBuilder.getDefaultQueryTimeout() : iQueryTimeoutIn;
    }    

    public int selectCount() throws SQLException, DatabaseManagerException {
        int rowCount = 0;
        // Swaps in a count select clause temporarily. The finally block restores the old clause
        // and closes the builder, so the real query can still run afterwards.
        String tempClause = this.builder.getSelectClause();
        this.builder.setSelectClause(" count(*) as \"counter\" ");
        DBQuery dbQuery = XPDLHistoryDO.createQuery(transaction);
        try {
            dbQuery.query(this);
            resultSet.next();
            rowCount = resultSet.getInt("counter");
        } finally {
            dbQuery.release();
            this.builder.close();
            this.resultSet = null;
            this.builder.setSelectClause(tempClause);
        }
        return rowCount;
    }

    // private methods

    private boolean isCaching() {
        // A percentage of -1 disables caching and 0 always enables it. Otherwise caching is on
        // once the data-structure cache's used percentage is above the configured fraction times
        // 100; for example, 0.5 means above 50 percent. A failure to read the statistics gives
        // false.
        double cachePercentage = XPDLHistoryDO.cache.getCachePercentage();
        double usedPercentage = 0;

        if (cachePercentage == -1) {
            return false;
        } else if (cachePercentage == 0) {
            return true;
        }
        
        try {
            usedPercentage = XPDLHistoryDO.getConfigurationAdministration().getStatistics().getCacheStatistics(0).getUsedPercents();
        } catch (Exception ex) {
            return false;
        }
        if (usedPercentage > XPDLHistoryDO.cache.getCachePercentage() * 100) {
            return true;
        } else {
            return false;
        }
    }    
    
    //cache related
    private boolean         unique = false;      // should duplicates be removed
    /**
     * Set only by hitDatabase, including the call made by reset during asynchronous loading. It
     * decides the final branch in _runQuery.
     */
    private boolean         userHitDb = false;
    private boolean			isQueryByOId = false;
    
    /**
     * Set by every column condition and by a second OID. It turns off the pure by-OID path and
     * allows runQuery's transaction-change shortcut.
     */
    private boolean         hasNonOidCond = false;
    /**
     * Set by ordering, OR, parentheses, pattern matches, getQueryBuilder, the x/X/u/U operators,
     * or when the simple cache is unused.
     */
    private boolean			hitDb = false;               //this will be set of query needs to go to database
    private int				maxDBrows = 0;
    private int				readSkip = 0;
    private int				databaseLimit = 0;
    private boolean         orderRelevant = true;
    private boolean         tableModified = false;
    /**
     * Candidate data structs for the full-table shortcut, narrowed by each setQuery* call.
     */
    private Vector			cacheHits;
    /**
     * Collects the conditions and the rows read, and becomes the query-cache entry for this SQL
     * key.
     */
    private QueryCacheItem	queryItem = null;
	private String currentHandle = null;
    private boolean databaseLimitExceeded = false;
    private int iCurrentFetchSize    = -1;
    private int iCurrentQueryTimeout =  0;

    private int queryTimeLimit=0;
    private int maxExecuteTime=0;
    
    private static CachedDBTransaction _tr_(com.lutris.appserver.server.sql.DBTransaction dbt) {
        // The cast throws ClassCastException for a transaction that is not cached. Only
        // executeQueryInsideTxCache catches that.
        return (CachedDBTransaction)dbt;
    }

    DBTransaction transaction = null;

    private String fixCaseSensitiveCondition(String cmp_op) {
        // When the table is configured as case sensitive, the lower-case operator codes are
        // swapped for upper-case forms and one code becomes "="; all other operators pass through
        // unchanged.
        if(XPDLHistoryDO.getConfigurationAdministration().getTableConfiguration().isCaseSensitive()) {
            if (cmp_op.equals("%x%")) return "%X%";
            if (cmp_op.equals("x%")) return "X%";
            if (cmp_op.equals("%x")) return "%X";
            if (cmp_op.equals("%xxxx")) return "=";
            if (cmp_op.equals("x")) return "X";
            if (cmp_op.equals("u")) return "U";
        }
        return cmp_op;
    }

    public void setQueryXPDLId(String x,String cmp_op) throws DataObjectException,
                                                       QueryException                                   {
        String cachePrefix = new StringBuffer().append(getLogicalDatabase()).append(".").append("SHKXPDLHistory").append(".").toString();
        // Any column condition rules out the pure by-OID path.
        hasNonOidCond = true;
        cmp_op = fixCaseSensitiveCondition(cmp_op);

        // The condition is recorded in queryItem so that transaction-change checks and the query
        // cache can match against it.
        queryItem.addCond(new Condition(XPDLHistoryDO.COLUMN_XPDLID, x, cmp_op));
  	
        // These operator codes skip the in-memory filter and force the database.
        if (cmp_op.equals("x") || cmp_op.equals("X") || cmp_op.equals("U") || cmp_op.equals("u")){
            hitDb = true;
        } else {
   	  
            if (XPDLHistoryDO.cache.isFull() && XPDLHistoryDO.isFullCacheNeeded) {
                XPDLHistoryDO DO = null;
                XPDLHistoryDataStruct DS = null;

                // Once the transaction reports a modification, cacheHits is emptied and
                // tableModified stops any further in-memory filtering.
                if (!tableModified && this.transaction != null && _tr_(this.transaction).isTableModified("")) {
                	tableModified = true;
                	this.cacheHits.clear();
                }
                if (!tableModified) {
                // Removes each candidate whose XPDLId fails QueryBuilder.compare with the same
                // operator. The transaction's copy of the DO is preferred when there is one, and
                // i-- corrects the index after each removal.
                for (int i=0;i<this.cacheHits.size();i++) {
                    try { 
			boolean findInTransactionCache = false;
                        DS = (XPDLHistoryDataStruct)this.cacheHits.elementAt(i);
			if ((transaction != null) && (_tr_(transaction).getTransactionCache() != null)) {
			  DO = ((XPDLHistoryDO) _tr_(transaction).getTransactionCache().getDOByHandle(new StringBuffer().append(cachePrefix).append(DS.get_Handle()).toString()));
			  if (DO != null) {
			    findInTransactionCache = true;
			  }		
                        }
			if (!findInTransactionCache) {
                          DO = XPDLHistoryDO.ceInternal(DS.get_OId(),transaction);
		        }
                    } catch (Exception ex) { System.out.println ("Error in query member stuff"); throw new DataObjectException("Error in query member stuff", ex); }

                    if (! QueryBuilder.compare(DO.getXPDLId(),x,cmp_op))
                        this.cacheHits.removeElementAt(i--);
                }
            }
        }
        }
        // The WHERE clause is always added, so the database path sees the same condition as the
        // in-memory filter.
        builder.addWhere(XPDLHistoryDO.XPDLId, x,cmp_op);
    }

    public void setQueryXPDLId(String x)
             throws DataObjectException, 
                    QueryException             {
        setQueryXPDLId(x,"=");
    }
    
    public void addOrderByXPDLId(boolean direction_flag) {
        // Ordering forces the database path; direction_flag true means ASC.
        hitDb = true;
        this.builder.addOrderByColumn("XPDLId"
			, (direction_flag) ? "ASC" : "DESC");
    }

    public void addOrderByXPDLId() {
        hitDb = true;
        this.builder.addOrderByColumn("XPDLId", "ASC");
    }

    public void setUserMatchXPDLId(String x) throws DataObjectException, QueryException {
        // The builder converts the user string first, and setDBMatchXPDLId then chooses the kind
        // of clause.
        setDBMatchXPDLId(this.convertUserSearchValue(x));
    }

    public void setDBMatchXPDLId(String x) throws DataObjectException, QueryException {
        // Without wildcards, and with appending off, this becomes an equality condition that the
        // caches can answer. Otherwise a match clause is added and the database is forced.
        if (!this.containsWildcards(x) && !this.builder.getUserStringAppendWildcard()) {
        	setQueryXPDLId(x,"=");
        } else {
        	this.builder.addMatchClause(XPDLHistoryDO.XPDLId, x);
        	hitDb = true;
        }
    }

    public void setQueryXPDLVersion(String x,String cmp_op) throws DataObjectException,
                                                       QueryException                                   {
        String cachePrefix = new StringBuffer().append(getLogicalDatabase()).append(".").append("SHKXPDLHistory").append(".").toString();
        // Follows the same flow as setQueryXPDLId, applied to the XPDLVersion column.
        hasNonOidCond = true;
        cmp_op = fixCaseSensitiveCondition(cmp_op);

        queryItem.addCond(new Condition(XPDLHistoryDO.COLUMN_XPDLVERSION, x, cmp_op));
  	
        if (cmp_op.equals("x") || cmp_op.equals("X") || cmp_op.equals("U") || cmp_op.equals("u")){
            hitDb = true;
        } else {
   	  
            if (XPDLHistoryDO.cache.isFull() && XPDLHistoryDO.isFullCacheNeeded) {
                XPDLHistoryDO DO = null;
                XPDLHistoryDataStruct DS = null;

                if (!tableModified && this.transaction != null && _tr_(this.transaction).isTableModified("")) {
                	tableModified = true;
                	this.cacheHits.clear();
                }
                if (!tableModified) {
                for (int i=0;i<this.cacheHits.size();i++) {
                    try { 
			boolean findInTransactionCache = false;
                        DS = (XPDLHistoryDataStruct)this.cacheHits.elementAt(i);
			if ((transaction != null) && (_tr_(transaction).getTransactionCache() != null)) {
			  DO = ((XPDLHistoryDO) _tr_(transaction).getTransactionCache().getDOByHandle(new StringBuffer().append(cachePrefix).append(DS.get_Handle()).toString()));
			  if (DO != null) {
			    findInTransactionCache = true;
			  }		
                        }
			if (!findInTransactionCache) {
                          DO = XPDLHistoryDO.ceInternal(DS.get_OId(),transaction);
		        }
                    } catch (Exception ex) { System.out.println ("Error in query member stuff"); throw new DataObjectException("Error in query member stuff", ex); }

                    // Candidates are kept only if their XPDLVersion passes compare with the given
                    // operator.
                    if (! QueryBuilder.compare(DO.getXPDLVersion(),x,cmp_op))
                        this.cacheHits.removeElementAt(i--);
                }
            }
        }
        }
        builder.addWhere(XPDLHistoryDO.XPDLVersion, x,cmp_op);
    }

    public void setQueryXPDLVersion(String x)
             throws DataObjectException, 
                    QueryException             {
        setQueryXPDLVersion(x,"=");
    }
    
    public void addOrderByXPDLVersion(boolean direction_flag) {
        hitDb = true;
        this.builder.addOrderByColumn("XPDLVersion"
			, (direction_flag) ? "ASC" : "DESC");
    }

    public void addOrderByXPDLVersion() {
        hitDb = true;
        this.builder.addOrderByColumn("XPDLVersion", "ASC");
    }

    public void setUserMatchXPDLVersion(String x) throws DataObjectException, QueryException {
        setDBMatchXPDLVersion(this.convertUserSearchValue(x));
    }

    public void setDBMatchXPDLVersion(String x) throws DataObjectException, QueryException {
        // Equality when there are no wildcards and appending is off; otherwise a match clause and
        // a database hit.
        if (!this.containsWildcards(x) && !this.builder.getUserStringAppendWildcard()) {
        	setQueryXPDLVersion(x,"=");
        } else {
        	this.builder.addMatchClause(XPDLHistoryDO.XPDLVersion, x);
        	hitDb = true;
        }
    }

    public void setQueryXPDLClassVersion(long x,String cmp_op) throws DataObjectException,
                                                       QueryException                                   {
        String cachePrefix = new StringBuffer().append(getLogicalDatabase()).append(".").append("SHKXPDLHistory").append(".").toString();
        // Follows the same flow as setQueryXPDLId, but the value is a long and is compared against
        // getXPDLClassVersion.
        hasNonOidCond = true;
        cmp_op = fixCaseSensitiveCondition(cmp_op);

        queryItem.addCond(new Condition(XPDLHistoryDO.COLUMN_XPDLCLASSVERSION, x, cmp_op));
  	
        if (cmp_op.equals("x") || cmp_op.equals("X") || cmp_op.equals("U") || cmp_op.equals("u")){
            hitDb = true;
        } else {
   	  
            if (XPDLHistoryDO.cache.isFull() && XPDLHistoryDO.isFullCacheNeeded) {
                XPDLHistoryDO DO = null;
                XPDLHistoryDataStruct DS = null;

                if (!tableModified && this.transaction != null && _tr_(this.transaction).isTableModified("")) {
                	tableModified = true;
                	this.cacheHits.clear();
                }
                if (!tableModified) {
                for (int i=0;i<this.cacheHits.size();i++) {
                    try { 
			boolean findInTransactionCache = false;
                        DS = (XPDLHistoryDataStruct)this.cacheHits.elementAt(i);
			if ((transaction != null) && (_tr_(transaction).getTransactionCache() != null)) {
			  DO = ((XPDLHistoryDO) _tr_(transaction).getTransactionCache().getDOByHandle(new StringBuffer().append(cachePrefix).append(DS.get_Handle()).toString()));
			  if (DO != null) {
			    findInTransactionCache = true;
			  }		
                        }
			if (!findInTransactionCache) {
                          DO = XPDLHistoryDO.ceInternal(DS.get_OId(),transaction);
		        }
                    } catch (Exception ex) { System.out.println ("Error in query member stuff"); throw new DataObjectException("Error in query member stuff", ex); }

                    if (! QueryBuilder.compare(DO.getXPDLClassVersion(),x,cmp_op))
                        this.cacheHits.removeElementAt(i--);
                }
            }
        }
        }
        builder.addWhere(XPDLHistoryDO.XPDLClassVersion, x,cmp_op);
    }

    public void setQueryXPDLClassVersion(long x)
             throws DataObjectException, 
                    QueryException             {
        setQueryXPDLClassVersion(x,"=");
    }
    
    public void addOrderByXPDLClassVersion(boolean direction_flag) {
        hitDb = true;
        this.builder.addOrderByColumn("XPDLClassVersion"
			, (direction_flag) ? "ASC" : "DESC");
    }

    public void addOrderByXPDLClassVersion() {
        hitDb = true;
        this.builder.addOrderByColumn("XPDLClassVersion", "ASC");
    }

	
    public static void _helperReconstrQuery(XPDLHistoryQuery q, int col, String value, String op) {
        try { 
            // Replays one stored condition onto q by column code, and the class-version text is
            // parsed as a long. Unknown column codes are ignored, and any failure only prints a
            // message, leaving q partly built.
            switch (col) {
                    
		case XPDLHistoryDO.COLUMN_XPDLID: q.setQueryXPDLId(value, op); break;
		case XPDLHistoryDO.COLUMN_XPDLVERSION: q.setQueryXPDLVersion(value, op); break;
		case XPDLHistoryDO.COLUMN_XPDLCLASSVERSION: q.setQueryXPDLClassVersion(Long.valueOf(value).longValue(), op); break;
            } 
        } catch (Exception e) { System.out.println ("**************************  _helperReconstrQuery catch blok"); }
   }
	public QueryBuilder getQueryBuilder() {
    	// Direct builder access forces the database path. Clauses added through the builder are
    	// not recorded in queryItem or applied to cacheHits.
    	hitDb = true;
		return this.builder;
	}

	public void or() {
    	// OR and grouping force the database, because the in-memory filter can only AND conditions
    	// by removing candidates.
    	hitDb = true;
		this.builder.addWhereOr();
	}

	public void openParen() {
    	hitDb = true;
		this.builder.addWhereOpenParen();
	}

	public void closeParen() {
    	hitDb = true;
		this.builder.addWhereCloseParen();
	}
    

    
    public static void saveCache(String root) { 
      String path = "org.enhydra.shark.repositorypersistence.data.XPDLHistory";
      // The file path is root, then the package path with each dot turned into a separator, then
      // XPDLHistory. For example, root r gives
      // r/org/enhydra/shark/repositorypersistence/data/XPDLHistory/XPDLHistory on a system whose
      // separator is a slash. Only a QueryCacheImpl cache is saved.
      String fullPath = new StringBuffer().append(root).append(File.separatorChar).append(path.replace('.', File.separatorChar)).append(File.separatorChar).append("XPDLHistory").toString();    
      if (XPDLHistoryDO.cache instanceof QueryCacheImpl) {
        ((QueryCacheImpl)XPDLHistoryDO.cache).saveCache(XPDLHistoryDO.class, fullPath); 
      }
    }
  
    public static void loadCache(String root) {
      String path = "org.enhydra.shark.repositorypersistence.data.XPDLHistory";
      // Builds the same path as saveCache, so a saved cache is found again. The query class is
      // passed along with the DO class.
      String fullPath = new StringBuffer().append(root).append(File.separatorChar).append(path.replace('.', File.separatorChar)).append(File.separatorChar).append("XPDLHistory").toString();
      if (XPDLHistoryDO.cache instanceof QueryCacheImpl) {
        ((QueryCacheImpl)XPDLHistoryDO.cache).loadCache(XPDLHistoryDO.class,
                                                    XPDLHistoryQuery.class,
                                                    fullPath);
      }
    }
    
  
}
