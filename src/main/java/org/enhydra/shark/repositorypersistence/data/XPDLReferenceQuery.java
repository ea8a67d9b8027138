/*
 * Builds and runs filtered searches over the SHKXPDLReferences table and turns matching rows into
 * XPDLReferenceDO objects, consulting several caches before it goes to the database. Callers add
 * conditions through the setQuery, oid_setQuery, setDBMatch, order-by and or/paren methods. These
 * append to one shared QueryBuilder and record Conditions in a QueryCacheItem, and under full
 * caching they also prune an in-memory list of cached rows. The first getNextDO, getDOArray,
 * getCount or writeXML call triggers runQuery. It tries the transaction cache, the full
 * data-struct cache or the query caches, then falls back to a DBQuery that calls back
 * executeQuery. Results are kept in an array read through a cursor, and reset clears most
 * per-query state so the object can be reused.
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
import java.math.BigDecimal;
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

/******************************************************************** 
 * This class provides the representation of a particular search  
 * of the XPDLReference Table. Of course any kind of search condition 
 * can be provided via the setQueryXXX methods, and the query returns 
 * a referenced XPDLReference DO. 
 */ 
public class XPDLReferenceQuery implements ExtendedQuery { 

    // the builder 
    private QueryBuilder builder; 

  /**
   * Logical database the query runs against; it falls back to the manager's default database
   * whenever the vendor type can't be resolved. It is also the first part of every cache handle,
   * which has the form "db.SHKXPDLReferences.oid".
   */
  private String logicalDatabase;
  // Saves the result set from the database
  private ResultSet resultSet = null;

  // Flag to signify that only 1 instance should exist
  private boolean uniqueInstance = false;
  /**
   * When true, all columns are selected and the transaction-cache and lazy shortcuts are skipped,
   * so each returned DO is loaded in full; reset sets it back to false.
   */
  private boolean loadData = false;

  // Holds the actual data objects created from the result set.
  private XPDLReferenceDO[] DOs = null;
  /**
   * Cursor into DOs for getNextDO; it is -1 before a run and 0 once a result array has been
   * stored.
   */
  private int arrayIndex = -1;
  /**
   * True until a run starts; getNextDO, getDOArray and getCount check it so the query runs at most
   * once between resets.
   */
  private boolean needToRun = true;

  // Variables-properties used for checking QueryCache
  private Vector cacheHits = null; 
  /**
   * Set by setQueryOId. Together with hasNonOidCond being false, it selects the direct
   * lookup-by-handle path in _runQuery.
   */
  private boolean isQueryByOId = false; 
  /**
   * Set by every non-OId condition and by a second OId condition, which turns off the pure
   * lookup-by-handle path.
   */
  private boolean hasNonOidCond = false; 
  /**
   * True when the query can't be answered from the simple caches: ordering, OR, parentheses,
   * wildcard matches, operators x/X/u/U, direct builder access, or the simple cache not being
   * used. It also routes lookups to the complex query cache.
   */
  private boolean hitDb = false;
  /**
   * Set only by hitDatabase; it sends _runQuery to the database even when a cached answer was
   * found.
   */
  private boolean userHitDb = false;
  /**
   * Maximum rows to read, where 0 means no limit; it comes from the configured default (negatives
   * become 0) or from setMaxRows.
   */
  private int maxDBrows = 0;
  /**
   * When false, a cached query result is reused even if the cached item is marked as modified.
   */
  private boolean orderRelevant = true; 
  /**
   * Collects this query's conditions and the data structs it read so the result can be stored in
   * the query cache. It is created in reset only when the level of caching is 2.
   */
  private QueryCacheItem queryItem = null; 
  /**
   * Handle of the first OId condition, used for direct lookups in the transaction cache and the
   * data-struct cache.
   */
  private String currentHandle = null; 

  /**
   * Fetch size passed to the builder in executeQuery; a negative value means the builder default,
   * as get_FetchSize reports.
   */
  private int iCurrentFetchSize = -1;
  /**
   * Statement timeout passed to the builder in executeQuery.
   */
  private int iCurrentQueryTimeout = 0;

  /**
   * May be null. Wherever cache methods are needed, it is cast to CachedDBTransaction through
   * _tr_.
   */
  DBTransaction transaction = null;

  // Time in milisecons specify restriction on maximum query execution time.
  // If this time is exceeded query execution is forced to stop and exception is thrown.
  private int queryTimeLimit = 0;
  /**
   * When positive and exceeded by a run, a level-4 message logs the SQL and its time; executeQuery
   * also passes it to the builder.
   */
  private int maxExecuteTime = 0;

  /**
   * Set when the transaction reports changes to the table. Until reset, the full cache can't
   * answer this query and cacheHits stays cleared.
   */
  private boolean tableModified = false;

  /**
   * When true, rows are de-duplicated by handle, both in the database loop and in the full-cache
   * path.
   */
  private boolean unique = false;
  /**
   * Number of leading matches dropped before results are kept.
   */
  private int readSkip = 0;
  /**
   * Maximum number of DOs kept after readSkip, where 0 means no limit.
   */
  private int databaseLimit = 0;
  /**
   * Set when more matching rows existed beyond databaseLimit, whether this is seen from the result
   * set or from the query cache's row count.
   */
  private boolean databaseLimitExceeded = false;


  /**
   * Reads the table configuration (time limit, maximum execute time, timeout, fetch size, maximum
   * rows), resolves the logical database and vendor, and calls reset to prepare an empty query.
   */
  public XPDLReferenceQuery( DBTransaction transaction) 
    {
      builder = new QueryBuilder( "SHKXPDLReferences", 
        XPDLReferenceDO.columnsNameString );

      Integer configuredTimeLimit = XPDLReferenceDO.getConfigurationAdministration().getTableConfiguration().getQueryTimeLimit();
      // A missing time limit is stored as 0, which turns off every time-limit check.
      if (configuredTimeLimit!=null) queryTimeLimit = (configuredTimeLimit).intValue();
      else queryTimeLimit = 0;

      maxExecuteTime = XPDLReferenceDO.getConfigurationAdministration().getTableConfiguration().getMaxExecuteTime();

      iCurrentQueryTimeout = XPDLReferenceDO.getConfigurationAdministration().getTableConfiguration().getQueryTimeout();
      iCurrentFetchSize = XPDLReferenceDO.getConfigurationAdministration().getTableConfiguration().getDefaultFetchSize();

      String dbName = null;
      // A transaction supplies its own database name; without one, the DO class's default logical
      // database is used.
      if (transaction!=null)  {
        dbName = transaction.getDatabaseName();
      }
      else {
        dbName = XPDLReferenceDO.get_logicalDBName();
      }
        
      try  {    
                
        this.transaction = transaction;
        // An unknown vendor and any exception in this block both fall back to the builder's
        // default vendor and the manager's default database.
        String vendor = DODS.getDatabaseManager().logicalDatabaseType(dbName);
        if (vendor != null)  {
          builder.setDatabaseVendor(vendor);
          logicalDatabase = dbName;
        }
        else  {
          builder.setDatabaseVendor();
          logicalDatabase = DODS.getDatabaseManager().getDefaultDB();
        }

      }
      catch (Exception e)  {
        builder.setDatabaseVendor();
        logicalDatabase = DODS.getDatabaseManager().getDefaultDB();    
      }

      // By default, user search strings get no wildcard appended and are not trimmed.
      builder.setUserStringAppendWildcard(false);
      builder.setUserStringTrim(false);
      
      // Must come after logicalDatabase is set, because reset creates the query cache item for
      // that database and fills cacheHits.
      reset();    
 
      int tmpMaxRows  =  XPDLReferenceDO.getConfigurationAdministration().getTableConfiguration().getDefaultMaxRows();
      // For example, a configured default of -1 gives maxDBrows 0 (no limit) while the builder
      // still receives -1 unchanged.
      maxDBrows = (tmpMaxRows>-1) ? tmpMaxRows : 0;
      builder.setMaxRows(tmpMaxRows);

    } 

    
  public String getLogicalDatabase()  {
    return logicalDatabase;    
  }
 
  public PreparedStatement getStatement()  {
    return builder.getStatement();
  }

  /**
   * Switches databases the same way the constructor does, then calls reset, so any conditions
   * added earlier are discarded.
   */
  public void setLogicalDatabase(String dbName) throws SQLException, DatabaseManagerException  {
    String vendor = DODS.getDatabaseManager().logicalDatabaseType(dbName);
    if (vendor != null)  {
      builder.setDatabaseVendor(vendor);
      logicalDatabase = dbName;
    }
    else  {
      builder.setDatabaseVendor();
      logicalDatabase = DODS.getDatabaseManager().getDefaultDB();
    }
    // The new query cache item has to belong to the new database, which is why the reset follows
    // the switch.
    reset();
  }

  public void setUnique(boolean newUnique)  {
    unique = newUnique;    
  }

  public boolean getUnique()  {
    return unique;
  }

  public void setReadSkip(int newReadSkip)  {
    // For example, readSkip 10 with databaseLimit 5 returns matches 11 to 15 in order.
    readSkip = newReadSkip;
  }

  public int getReadSkip()  {    
    return readSkip;
  }

  public void setDatabaseLimit(int newLimit)  {
    databaseLimit = newLimit;
  }

  public int getDatabaseLimit()  {
    return databaseLimit;
  }

  public boolean getDatabaseLimitExceeded()  {
    // Only meaningful after a run; it is written both by the database path and by the query-cache
    // path of _runQuery.
    return databaseLimitExceeded;
  }


    /**
     * Forces the next run to read from the database even when a cache could answer. reset does not
     * clear the flag it sets.
     */
    public void hitDatabase() {
      userHitDb = true;

    }

  /**
   * The wildcard and trim setters and getters here only delegate to the builder, which applies
   * them in convertUserSearchValue and containsWildcards.
   */
  public void setUserStringWildcard(String newUserStringWildcard)
  {
    builder.setUserStringWildcard(newUserStringWildcard);
  }

  public void setUserStringSingleWildcard(String newUserStringSingleWildcard)
  {
    builder.setUserStringSingleWildcard(newUserStringSingleWildcard);
  }

  public void setUserStringSingleWildcardEscape(String newUserStringSingleWildcardEscape)
  {
    builder.setUserStringSingleWildcardEscape(newUserStringSingleWildcardEscape);
  }

  public void setUserStringWildcardEscape(String newUserStringWildcardEscape)
  {
    builder.setUserStringWildcardEscape(newUserStringWildcardEscape);
  }

  public void setUserStringAppendWildcard(boolean userStringAppendWildcard)
  {
    builder.setUserStringAppendWildcard(userStringAppendWildcard);
  }

  public void setUserStringTrim(boolean userStringTrim)
  {
    builder.setUserStringTrim(userStringTrim);
  }

  public String getUserStringWildcard()
  {
    return builder.getUserStringWildcard();
  }

  public String getUserStringSingleWildcard()
  {
    return builder.getUserStringSingleWildcard();
  }

  public String getUserStringSingleWildcardEscape()
  {
    return builder.getUserStringSingleWildcardEscape();
  }

  public String getUserStringWildcardEscape()
  {
    return builder.getUserStringWildcardEscape();
  }

  public boolean getUserStringAppendWildcard()
  {
    return builder.getUserStringAppendWildcard();
  }

  public boolean getUserStringTrim()
  {
    return builder.getUserStringTrim();
  }

  /**
   * Resolves each lazy DOShell by running a separate unique OId query in the same transaction and
   * storing the found DO in the shell. An empty vector returns at once without touching
   * statistics.
   */
  private void getQueryByOIds(Vector dataObjects, Date mainQueryStartTime) throws DataObjectException
  {

    if (dataObjects.size()==0) return;

    XPDLReferenceDO DO = null;
    DOShell shell = null;
    XPDLReferenceQuery tmpQuery = null;

    Date startQueryTime = new Date();
    long queryTime = 0; 
    boolean queryTimeLimitError = false;
    
    // Shells are filled in place, so a caller holding the same vector sees the loaded DOs
    // afterwards.
    for (int i = 0; i < dataObjects.size(); i++)
    {
      shell = (DOShell)(dataObjects.elementAt(i));
      tmpQuery = new XPDLReferenceQuery(transaction);
      try
      {
        tmpQuery.setQueryHandle(shell.handle);
        // With a unique instance required, more than one row makes the inner query throw instead
        // of returning a DO.
        tmpQuery.requireUniqueInstance();
        DO = tmpQuery.getNextDO();                                 
                                                 
        Date currentQueryTime = new Date();                                          
        long passedQueryTime = currentQueryTime.getTime() - mainQueryStartTime.getTime();
        // Elapsed time is measured from the main query's start, so time already spent before lazy
        // loading also counts toward queryTimeLimit.
        if (queryTimeLimit > 0 && passedQueryTime > queryTimeLimit) {
          XPDLReferenceDO.printMsg(4, "Forced QueryByOIds Query interrupt, query time limit exceeded (errID=30).");
          XPDLReferenceDO.printMsg(7, "Forced QueryByOIds Query interrupt, query time limit exceeded (errID=30)( QueryTimeLimit = "+queryTimeLimit+" : PassedQueryTime = "+passedQueryTime+" ) SQL = "+tmpQuery.builder.getSQLwithParms());
          queryTimeLimitError = true;
          throw new SQLException("Froced query interrupt in QueryByOIds (errID=30).");
        }
        
        if (null == DO)
        {
          throw new DataObjectException("XPDLReferenceDO DO not found for id="+shell.handle);
        }

      }
      catch (Exception e)
      {
        // A time-limit failure keeps its message. Every other failure, the not-found case
        // included, is rethrown with the message "Duplicate ObjectId".
        if (queryTimeLimitError) {
          throw new DataObjectException(e.getMessage());        
        }
        else {
          throw new DataObjectException("Duplicate ObjectId");
        }
      }
      shell.dataObject = DO;
    }
    
    Date stopQueryTime = new Date();
    queryTime = stopQueryTime.getTime()-startQueryTime.getTime(); 
    // Total time and count feed the per-OId average time, which _runQuery compares with a cached
    // query's time to decide whether lazy loading is cheaper.
    XPDLReferenceDO.statistics.updateQueryByOIdAverageTime(new Long(queryTime).intValue(), dataObjects.size());

  }  

  /**
   * Returns true only when the query may be checked against the transaction's own cache: no forced
   * database access, a transaction that is holding, and no multi-table join. Any Throwable, such
   * as a null or non-cached transaction failing in _tr_ or isHolding, gives false.
   */
  private boolean executeQueryInsideTxCache()  {

    try  {
      return 
        !hitDb && 
        _tr_(transaction).isHolding() && 
        !builder.isMultiTableJoin();
    }
    catch (Throwable e)  {
      return false;
    }  
  }


  /**
   * Wraps _runQuery with the transaction cache. DOs changed inside the open transaction can answer
   * a unique query directly, and they are merged into ordinary results afterwards.
   */
  private void runQuery() throws DataObjectException, NonUniqueQueryException  {

    boolean eqitc = executeQueryInsideTxCache();
    
    // For a unique query with real conditions, checkChanged with null DOs returns DOs changed in
    // the transaction that match queryItem. The first one is used and the database is skipped.
    if (eqitc && uniqueInstance && hasNonOidCond)  {
      // same query can be already executed inside transaction 
      List changedDOs = _tr_(transaction).checkChanged("SHKXPDLReferences", queryItem, null);
      if (!changedDOs.isEmpty())  {
        DOs = new XPDLReferenceDO[]{(XPDLReferenceDO)changedDOs.get(0)};
        needToRun = false;
        arrayIndex = 0;
        return;
      }
    }

    // If query executed in tx cache is not successfull then use normal way
    _runQuery();

    // The merge happens only without paging (databaseLimit and readSkip both 0) and only when the
    // cached query ID contains no " OR ". The merged list replaces DOs entirely.
    if (eqitc &&
        databaseLimit == 0 && readSkip==0 && (queryItem.getQueryId() == null || 0>queryItem.getQueryId().indexOf(" OR "))) {
      List localDOs = _tr_(transaction).checkChanged("SHKXPDLReferences", queryItem, DOs);
      DOs = new XPDLReferenceDO[localDOs.size()];
      localDOs.toArray(DOs);
    }    
  }

  /** 
   * Call this method to have the query built on the 
   * setQueryXXX methods run. 
   * 
   */ 
  private void _runQuery() throws DataObjectException, NonUniqueQueryException
  {      
    XPDLReferenceDO.printMsg(7, "_runQuery() 4 SHKXPDLReferences "+builder.getSQLwithParms()); 
           
    // Cleared before any work, so a run that throws is not repeated by later getNextDO or
    // getDOArray calls.
    needToRun = false;
    arrayIndex = -1;

    DBQuery dbQuery = null;
    Date startQueryTime = new Date();
    long queryTime = 0;

    boolean readDOs = false;
    boolean canUseQueryCache = true;
    CacheStatistics stat = null;
    boolean resultsFromQCache = false;
    QueryCacheItem queryCachedItem = null;

    // Data objects can't be built from UNION results, so such a query is rejected before any
    // database or cache work.
    if (builder.isUnionTableJoin()) {
      throw new DataObjectException("Could not use 'UNION [ALL]' statement in query witch retrieve data object.");
    }

    // With auto-write on, pending changes are written first so the query sees them; modification
    // aggregation is then turned off for the transaction.
    if ((transaction != null) && (transaction instanceof CachedDBTransaction)) {    
      if (((CachedDBTransaction) transaction).getAutoWrite()) {
        try {
          transaction.write();
        }
        catch(SQLException sqle)  {
          sqle.printStackTrace();
          throw new DataObjectException("Couldn't write transaction: "+sqle);
        }
      }
      ((CachedDBTransaction) transaction).dontAggregateDOModifications(); 
    }

    // Table changes made in this transaction make the full-cache copy stale for this query, so
    // cacheHits is emptied and tableModified blocks the full-cache path.
    if (XPDLReferenceDO.cache.isFull() && 
        XPDLReferenceDO.isFullCacheNeeded && !tableModified && 
        transaction != null && _tr_(transaction).isTableModified("SHKXPDLReferences")) {
      tableModified = true;
      cacheHits.clear(); 
    }
 
    try
    {
      QueryResult results = null;
      DOShell shell = null;

      // Pure OId lookup. The transaction cache is tried first (unless loadData is set), then the
      // data-struct cache. An empty struct is accepted only when loadData is off.
      if (isQueryByOId && !hasNonOidCond) {
        // At most one row can match a primary-key lookup, so the fetch size is set to 1.
        builder.setCurrentFetchSize(1);
        results = new QueryResult();
        if (currentHandle != null) {
          if (transaction != null && _tr_(transaction).getTransactionCache()!=null && !loadData) {
            XPDLReferenceDO DO = (XPDLReferenceDO) _tr_(transaction).getTransactionCache().
                                              getDOByHandle(currentHandle);
            if (DO != null) {                                                          
              shell = new DOShell(DO);
              results.DOs.add(shell);
              resultsFromQCache = true;
            }
          }
          if (!resultsFromQCache) {
            XPDLReferenceDataStruct DS = (XPDLReferenceDataStruct)XPDLReferenceDO.cache.
                              getDataStructByHandle(currentHandle);
            if (DS != null && (!DS.isEmpty() || !loadData)) {
              XPDLReferenceDO DO = XPDLReferenceDO.ceInternal (DS.get_OId(), transaction);              
              shell = new DOShell(DO);
              results.DOs.add(shell);
              resultsFromQCache = true;
            }
          }
        }
      }
      // cache is full    
      else if (XPDLReferenceDO.cache.isFull() && 
          XPDLReferenceDO.isFullCacheNeeded && !hitDb && 
          maxDBrows == 0 && databaseLimit==0 && readSkip==0 && !builder.isMultiTableJoin() && !tableModified) { 
          resultsFromQCache = true;
      }
      // cache not full  
      else {
        // At caching level 2, the access counter is bumped in one of three statistics slots: 3 for
        // multi-table joins, 2 for queries that need the database, and 1 for simple ones.
        if (XPDLReferenceDO.cache.getLevelOfCaching()==2) {
          if (builder.isMultiTableJoin()) {
            stat = null;
            stat = XPDLReferenceDO.statistics.getCacheStatistics(3);
            if (stat!=null) stat.incrementCacheAccessNum(1);
          }
          else if (hitDb) {
            stat = null;
            stat = XPDLReferenceDO.statistics.getCacheStatistics(2);
            if (stat!=null) stat.incrementCacheAccessNum(1);           
          }  
          else {
            stat = null;
            stat = XPDLReferenceDO.statistics.getCacheStatistics(1);
            if (stat!=null) stat.incrementCacheAccessNum(1);
          }
        }
        
        // A transaction can refuse query caching, in which case the query caches are bypassed for
        // this run.
        if (transaction!=null) canUseQueryCache = !transaction.preventCacheQueries();

        if (XPDLReferenceDO.cache.getLevelOfCaching()==2 && canUseQueryCache) {
          // The SQL text with its parameters is the key for the cached query item.
          String queryID = builder.getSQLwithParms();
          int resNum = 0;
          int evaluateNo = 0;

          if (builder.isMultiTableJoin()) {
            queryCachedItem = ((QueryCache)XPDLReferenceDO.cache).getMultiJoinQueryCacheItem(logicalDatabase, queryID);
          }
          else if (hitDb) {
            queryCachedItem = ((QueryCache)XPDLReferenceDO.cache).getComplexQueryCacheItem(logicalDatabase, queryID);
          }  
          else {
            queryCachedItem = ((QueryCache)XPDLReferenceDO.cache).getSimpleQueryCacheItem(logicalDatabase, queryID);
          }          

          // queryItem gets the same key, so it can be stored or replace the cached entry after a
          // database read.
          queryItem.setQueryId(queryID);

          // The first time a query is seen, queryItem is registered empty; the database loop below
          // then fills it with the data structs it reads.
          if (queryCachedItem == null) {
            if (builder.isMultiTableJoin()) {
              ((QueryCache)XPDLReferenceDO.cache).addMultiJoinQuery(queryItem);
            }
            else if (hitDb) {
              ((QueryCache)XPDLReferenceDO.cache).addComplexQuery(queryItem);
            }  
            else {
              ((QueryCache)XPDLReferenceDO.cache).addSimpleQuery(queryItem);
            }
          }
          else {
            // A cached result is reused unless the cached item is modified and order matters for
            // this query.
            if (!isOrderRelevant() || !queryCachedItem.isModifiedQuery()) { 
              if (builder.isMultiTableJoin()) {
                stat = null;
                stat = XPDLReferenceDO.statistics.getCacheStatistics(3);
                if (stat!=null) stat.incrementCacheHitsNum(1);
              }
              else if (hitDb) {
                stat = null;
                stat = XPDLReferenceDO.statistics.getCacheStatistics(2);
                if (stat!=null) stat.incrementCacheHitsNum(1);
              }  
              else {
                stat = null;
                stat = XPDLReferenceDO.statistics.getCacheStatistics(1);
                if (stat!=null) stat.incrementCacheHitsNum(1);
              }

              int limitOfRes;

              // For example, readSkip 10 with databaseLimit 5 asks the cache for at most 15
              // handles; 0 asks for all of them.
              if (databaseLimit==0) limitOfRes = 0;
              else limitOfRes = readSkip+databaseLimit;

              if (!unique) {
                if (builder.isMultiTableJoin()) {                                       
                  results = ((QueryCache)XPDLReferenceDO.cache).getMultiJoinQueryResults(logicalDatabase, queryID, limitOfRes, maxDBrows);
                }
                else if (hitDb) {
                  results = ((QueryCache)XPDLReferenceDO.cache).getComplexQueryResults(logicalDatabase, queryID, limitOfRes, maxDBrows);
                }  
                else {
                  results = ((QueryCache)XPDLReferenceDO.cache).getSimpleQueryResults(logicalDatabase, queryID, limitOfRes, maxDBrows);
                }
              }
              else {
                if (builder.isMultiTableJoin()) {                                       
                  results = ((QueryCache)XPDLReferenceDO.cache).getMultiJoinQueryResults(logicalDatabase, queryID, limitOfRes, maxDBrows, true);
                }
                else if (hitDb) {
                  results = ((QueryCache)XPDLReferenceDO.cache).getComplexQueryResults(logicalDatabase, queryID, limitOfRes, maxDBrows, true);
                }  
                else {
                  results = ((QueryCache)XPDLReferenceDO.cache).getSimpleQueryResults(logicalDatabase, queryID, limitOfRes, maxDBrows, true);
                }
              }

              if (results != null) {
                resNum = results.DOs.size();
                // The skipped prefix is removed from the handle list. For example, 15 handles with
                // readSkip 10 leave 5, while 8 handles with readSkip 10 leave none.
                if (readSkip>0) {
                  if (results.DOs.size()>readSkip) {
                    for (int i=0; i<readSkip; i++) results.DOs.remove(0);
                  }
                  else results.DOs.clear();
                }
                // Turns the handles into shells; shells whose DO is not cached go into
                // results.lazy.
                results = getCachedResults(results);
                // The limit counts as exceeded when the cache knows more rows than were requested,
                // or exactly that many without the result being complete.
                if (databaseLimit!=0 && resNum==readSkip+databaseLimit) {
                  int cachedResultsNum = queryCachedItem.getResultNum();
                  if (resNum < cachedResultsNum) databaseLimitExceeded = true;
                  else if (resNum == cachedResultsNum && !queryCachedItem.isCompleteResult()) {
                    databaseLimitExceeded = true;
                  }
                }

                // The cached rows are used only if they filled the requested window, reached
                // maxDBrows, or form a complete result; otherwise the database is queried.
                if ( (databaseLimit!=0 && resNum==readSkip+databaseLimit) || 
                     (maxDBrows!=0 && resNum+results.skippedUnique == maxDBrows) || 
                     queryCachedItem.isCompleteResult()) {
                  // Lazy-loading cost is estimated against the cached query's recorded time. For
                  // example, 2 ms average times 30 lazy shells is 60 ms, which exceeds a 40 ms
                  // query time, so the database is used instead.
                  int lazyTime = XPDLReferenceDO.statistics.getQueryByOIdAverageTime()*
                                results.lazy.size();
                  if (lazyTime<= queryCachedItem.getTime()) {
                    resultsFromQCache = true;
                    getQueryByOIds(results.lazy, startQueryTime);
                  }
                  else databaseLimitExceeded = false;
                }
                else {
                  databaseLimitExceeded = false;
                }
              }
            }
          }
        }  
      }    

      // Cached answers are used only when hitDatabase was not called; otherwise the database
      // branch below runs.
      if (!userHitDb && resultsFromQCache) {
 
        // Full-cache path: DOs come straight from cacheHits, which the setQuery methods have
        // already narrowed to the matching rows.
        if (XPDLReferenceDO.cache.isFull() && 
            XPDLReferenceDO.isFullCacheNeeded && !hitDb && 
            maxDBrows == 0 && databaseLimit == 0 && readSkip==0 && !builder.isMultiTableJoin() && 
            (currentHandle == null || !isQueryByOId || hasNonOidCond)) {
          // go through datastructs and read/make DOs
          results = new QueryResult();
          if (readSkip<cacheHits.size()) {
            results.DOs = new Vector();
            XPDLReferenceDO DO = null;
            XPDLReferenceDataStruct DS = null;
            
            String cachePrefix = getLogicalDatabase() + "." + "SHKXPDLReferences" + ".";
            int resNumber = 0;
            Vector uniqueResults = new Vector();

            for (int i=0; i<cacheHits.size(); i++) {

              boolean findInTransactionCache = false;

              DS = (XPDLReferenceDataStruct) cacheHits.get(i);
              // An instance already in the transaction cache is preferred, so changes made in the
              // transaction are seen.
              if (transaction != null && _tr_(transaction).getTransactionCache()!=null && !loadData) {
                DO = (XPDLReferenceDO) _tr_(transaction).getTransactionCache().
                                                  getDOByHandle(cachePrefix+DS.get_Handle());
                if (DO != null) { findInTransactionCache = true; }
              }
              if (!findInTransactionCache) {
                DO = XPDLReferenceDO.ceInternal(DS.get_OId(), transaction);
              }
              // In unique mode, a handle already seen is skipped; duplicates are tracked by their
              // prefixed handle.
              if (unique) {
                if (!uniqueResults.contains(cachePrefix+DS.get_Handle())) {
                  uniqueResults.add(cachePrefix+DS.get_Handle());
                  results.DOs.add(DO);
                  resNumber++;
                }
              }
              else  {
                results.DOs.add(DO);
                resNumber++;
              }          
            }
            // Marks that results.DOs holds DOs rather than DOShells, which changes how the array
            // is filled below.
            readDOs = true;
          }
        }
      }
      else {
                   
        XPDLReferenceDO.printMsg(7, "...going to db... resultsFromQCache:"+resultsFromQCache);
        // Database path; the query object must be released in the finally block below.
        dbQuery = XPDLReferenceDO.createQuery(transaction);

          // The actual guess as to whether the max returned rows will be 1.
          if (uniqueInstance)
          {
            builder.setCurrentFetchSize(1);
          }

        results = new QueryResult();
        int resultCount = 0;
        boolean bHasMoreResults = false;

        // All columns are selected when lazy loading and caching are both off, when primary-key
        // selection is prevented, or when loadData is set. Otherwise only the OId and version are
        // read and DOs are created from the OId.
        if( ( !XPDLReferenceDO.getConfigurationAdministration().getTableConfiguration().isLazyLoading() && !isCaching() ) ||     
            builder.getPreventPrimaryKeySelect() || loadData )
        {
          builder.setSelectClause( XPDLReferenceDO.columnsNameString );
        }
        else {
          builder.resetSelectedFields();
          builder.setSelectClause("SHKXPDLReferences."+XPDLReferenceDO.get_OIdColumnName()+
                ", "+"SHKXPDLReferences."+XPDLReferenceDO.get_versionColumnName());
        }

        // Do the query, store the result set under the hood, and get a `lock' on
        // the pool.
          dbQuery.query( this );

          if (!unique) {
            // Loop through the result set, and create all the appropriate data
            // objects. The next() method is used to keep control of the
            // db connection under the control of this object.
            int iteration = 0;
            try {
              // next() is evaluated before the limit test, so one row past the limit is consumed.
              // For example, limit 3 over 5 rows exits with 3 DOs and bHasMoreResults true.
              while( ( bHasMoreResults = resultSet.next() ) &&
                     ( databaseLimit==0 || results.DOs.size()<databaseLimit ) )
              {

                Date currentQueryTime = new Date();                                          
                long passedQueryTime = currentQueryTime.getTime() - startQueryTime.getTime();
                // The time limit is checked once per row, measured from the start of this run.
                if (queryTimeLimit > 0 && passedQueryTime > queryTimeLimit) {
                  XPDLReferenceDO.printMsg(4, "Forced query interrupt, query time limit exceeded (errID=10).");
                  XPDLReferenceDO.printMsg(7, "Forced query interrupt, query time limit exceeded (errID=10)( QueryTimeLimit = "+queryTimeLimit+" : PassedQueryTime = "+passedQueryTime+" ) SQL = "+builder.getSQLwithParms());
                  throw new SQLException("Forced query interrupt (errID=10).");
                }
                XPDLReferenceDO newDO;
                if( ( XPDLReferenceDO.getConfigurationAdministration().getTableConfiguration().isLazyLoading() ||                     
                      isCaching() ) && !builder.getPreventPrimaryKeySelect() && !loadData )
                {
                  // Only the key and version were selected here, so the DO is created from its OId
                  // and the version is set explicitly.
                  newDO = XPDLReferenceDO.ceInternal(new ObjectId(resultSet.getBigDecimal( CoreDO.get_OIdColumnName())), transaction);
                  newDO.set_Version(resultSet.getInt(XPDLReferenceDO.get_versionColumnName()));  
                }                      
                else {
                  newDO = XPDLReferenceDO.ceInternal(resultSet, transaction);
                }

                // With transaction checking on, a DO created without a transaction is logged at
                // level 4 together with a stack trace.
                if (transaction == null && newDO != null && newDO.isTransactionCheck()) {
                  XPDLReferenceDO.printMsg(4, 
                    "DO without transaction context is created : "+
                    "Database: " + newDO.get_OriginDatabase() + 
                    " XPDLReferenceDO class, oid: " + newDO.get_Handle() + 
                    ", version: " + newDO.get_Version() + " \n");
                  new Throwable().printStackTrace(DODS.getLogChannel().getLogWriter(4));
                }                        

                // Every row read, skipped ones included, is recorded in queryItem so the cached
                // query covers the whole prefix.
                if (queryItem != null) {
                  queryItem. add((XPDLReferenceDataStruct) newDO.originalData_get());
                }
                  
                  
                // Rows before readSkip are counted but not returned.
                if (resultCount>=readSkip) {
                  shell = new DOShell(newDO); 
                  results.DOs.add( shell );
                }
                  resultCount++;
                iteration++;
              }
            }
            catch(SQLException e) {
              DODS.getLogChannel().write(3,
                "(SQLError):" +
                "(ReadingResultSet):" +
                "(errID=50):" +
                "(" + e.getMessage() + ")");
              DODS.getLogChannel().write(7,
                "(SQLError):" +
                "(ReadingResultSet):" +
                "(errID=50):" +
                "(element-at:" + iteration + ") " +
                "sql = "+builder.getSQLwithParms());
              throw e;
            }
          }
          else {
            // Loop through the result set, and create all the appropriate data
            // objects. The next() method is used to keep control of the
            // db connection under the control of this object.
            int iteration = 0;
            // Handles already seen are ignored and are not counted toward readSkip either.
            HashSet hsResult = new HashSet(readSkip+databaseLimit);
            try {
              while( ( bHasMoreResults = resultSet.next() ) &&
                     ( databaseLimit==0 || results.DOs.size()<databaseLimit ) )
              {

                Date currentQueryTime = new Date();                                          
                long passedQueryTime = currentQueryTime.getTime() - startQueryTime.getTime();
                if (queryTimeLimit > 0 && passedQueryTime > queryTimeLimit) {
                  XPDLReferenceDO.printMsg(4, "Forced query interrupt, query time limit exceeded (errID=20).");
                  XPDLReferenceDO.printMsg(7, "Forced query interrupt, query time limit exceeded (errID=20)( QueryTimeLimit = "+queryTimeLimit+" : PassedQueryTime = "+passedQueryTime+" ) SQL = "+builder.getSQLwithParms());
                  throw new SQLException("Forced query interrupt (errID=20).");
                }
                XPDLReferenceDO newDO;
                if( ( XPDLReferenceDO.getConfigurationAdministration().getTableConfiguration().isLazyLoading() ||                     
                      isCaching() ) && !builder.getPreventPrimaryKeySelect() && !loadData )
                {
                  newDO = XPDLReferenceDO.ceInternal(new ObjectId(resultSet.getBigDecimal( CoreDO.get_OIdColumnName())), transaction);
                  newDO.set_Version(resultSet.getInt(XPDLReferenceDO.get_versionColumnName()));  
                }                      
                else {
                  newDO = XPDLReferenceDO.ceInternal(resultSet, transaction);
                }

                if (transaction == null && newDO != null && newDO.isTransactionCheck()) {
                  XPDLReferenceDO.printMsg(4, 
                    "DO without transaction context is created : "+
                    "Database: " + newDO.get_OriginDatabase() + 
                    " XPDLReferenceDO class, oid: " + newDO.get_Handle() + 
                    ", version: " + newDO.get_Version() + " \n");
                  new Throwable().printStackTrace(DODS.getLogChannel().getLogWriter(4));
                }                         

                if (queryItem != null) {
                  queryItem.add((XPDLReferenceDataStruct) newDO.originalData_get());
                }
                if (!hsResult.contains(newDO.get_Handle())) {
                  hsResult.add(newDO.get_Handle());
                  if (resultCount>=readSkip) {
                    shell = new DOShell(newDO); 
                    results.DOs.add( shell );                    
                  }
                  resultCount++;
                }
                iteration++;
              }
            }
            catch(SQLException e) {
              DODS.getLogChannel().write(3,
                "(SQLError):" +
                "(ReadingResultSet):" +
                "(errID=40)(" + e.getMessage() + ")");
              DODS.getLogChannel().write(7,
                "(SQLError):" +
                "(ReadingResultSet):" +
                "(errID=40):" +
                "(element-at:" + iteration + ") " +
                "sql = "+builder.getSQLwithParms());  
              throw e;
            }
          }
          
          // Hitting the limit while rows remain closes the result set early and sets
          // databaseLimitExceeded.
          if (results.DOs.size() == databaseLimit && bHasMoreResults)  {
            resultSet.close();
            databaseLimitExceeded = true; 
          }  

         // With maxDBrows set, the result is complete only if it ended before a databaseLimit that
         // is smaller than maxDBrows. Without maxDBrows, reading every row makes it complete.
         if (maxDBrows>0) {
          if (!bHasMoreResults && databaseLimit>0 && databaseLimit<maxDBrows) {
            queryItem.setCompleteResult(true);
          }
        }
        else if (!bHasMoreResults) {
          queryItem.setCompleteResult(true);
        }

        Date stopQueryTime = new Date();
        queryTime = stopQueryTime.getTime()-startQueryTime.getTime(); 

        if (queryItem!=null) {
          queryItem.setTime(new Long(queryTime).intValue());
          
          if (queryCachedItem != null) {

            // The cached entry is replaced when the new result is complete, when the old one is
            // modified and order matters, or when the new one holds more rows.
            if (queryItem.isCompleteResult() || 
                (queryCachedItem.isModifiedQuery() && isOrderRelevant()) || 
                queryCachedItem.getResultNum() < queryItem.getResultNum())  {
              
              if (builder.isMultiTableJoin()) {
                ((QueryCache)XPDLReferenceDO.cache).addMultiJoinQuery(queryItem);
              }
              else if (hitDb) {
                ((QueryCache)XPDLReferenceDO.cache).addComplexQuery(queryItem);
              }  
              else {
                ((QueryCache)XPDLReferenceDO.cache).addSimpleQuery(queryItem); 
              }
            } 
            else if (queryCachedItem.getResultNum() < readSkip+databaseLimit && 
                     queryCachedItem.getResultNum() < maxDBrows) {
              queryCachedItem.setCompleteResult(true);
            }

              if (queryItem.getResultNum() < readSkip+databaseLimit && 
                  queryItem.getResultNum() < maxDBrows) 
              {
                queryItem.setCompleteResult(true);
              }
            
          }
        }

      // A run slower than the configured maximum execute time is only logged; it is not stopped.
      if (maxExecuteTime>0 && queryTime>maxExecuteTime)  {
        XPDLReferenceDO.printMsg(4, "sql = "+builder.getSQLwithParms()+" execute time = "+queryTime+"max table execute time = "+maxExecuteTime);          
      }
      }
           
      if (results != null) {      
        // More than one result for a unique query logs the results and the four cache sizes, then
        // throws NonUniqueQueryException.
        if (results.DOs.size()>1 && uniqueInstance) {  
          XPDLReferenceDO.printMsg(4, "==================");
          XPDLReferenceDO.printMsg(4, "will throw non-unique exception");
          XPDLReferenceDO.printMsg(4, "results.DO.size()="+results.DOs.size());
          XPDLReferenceDO.printMsg(4, "results.DO="+results.DOs);
          XPDLReferenceDO.printMsg(4, "datastruct cache size "+XPDLReferenceDO.cache.getCacheAdministration(0).getCacheSize());
          XPDLReferenceDO.printMsg(4, "simple qry cache size "+XPDLReferenceDO.cache.getCacheAdministration(1).getCacheSize());
          XPDLReferenceDO.printMsg(4, "complex qy cache size "+XPDLReferenceDO.cache.getCacheAdministration(2).getCacheSize());
          XPDLReferenceDO.printMsg(4, "multij qry cache size "+XPDLReferenceDO.cache.getCacheAdministration(3).getCacheSize());
          XPDLReferenceDO.printMsg(4, "cache content "+XPDLReferenceDO.cache.getCacheContent());
          XPDLReferenceDO.printMsg(4, "==================");
          throw new NonUniqueQueryException( "Too many\trows returned from database" );
        }
        DOs = new XPDLReferenceDO[results.DOs.size()];
        // readDOs tells whether results.DOs holds DOs (full-cache path) or DOShells (every other
        // path).
        if (readDOs) {
          for (int i=0; i<results.DOs.size(); i++) {
            DOs[i] = (XPDLReferenceDO) results.DOs.elementAt(i);
          } 
        }
        else {
          for (int i=0; i<results.DOs.size(); i++) {
            DOs[i] = (XPDLReferenceDO) ((DOShell) results.DOs.elementAt(i)).dataObject;
          }
        } 
        arrayIndex = 0;
      }
      else {
        // With no results, DOs becomes an empty array, so getNextDO returns null right away.
        DOs = new XPDLReferenceDO[]{};
      }

      // Pure OId lookups update separate statistics from general queries.
      if (isQueryByOId && !hasNonOidCond) {
        XPDLReferenceDO.statistics.incrementQueryByOIdNum();
        XPDLReferenceDO.statistics.updateQueryByOIdAverageTime(new Long(queryTime).intValue(), 1);
      }
      else {
        XPDLReferenceDO.statistics.incrementQueryNum();
        XPDLReferenceDO.statistics.updateQueryAverageTime(new Long(queryTime).intValue());
      }
    }
    catch( SQLException se )
    {
      // SQL errors are mapped to DataObjectException messages using the SQL state and the vendor
      // error code; a missing state maps to "Unknown SQLException".
      if (null == se.getSQLState())
      {
        throw new DataObjectException( "Unknown SQLException", se );
      }
      else if (se.getSQLState().startsWith("02") &&
                (se.getErrorCode() == 100))
      {
        throw new DataObjectException( "Update or delete\tDO is out of synch", se );
      }
      else if (se.getSQLState().equals("S1000") &&
                (se.getErrorCode() == -268))
      {
        throw new DataObjectException( "Integrity constraint\tviolation", se );
      }
      else
      {
        throw new DataObjectException( "Data Object\tError", se );
      }
    }
    catch( ObjectIdException oe )
    {
      throw new DataObjectException( "Object ID Error", oe );
    }
    catch( DatabaseManagerException de )
    {
      throw new DataObjectException( "Database connection\tError", de );
    }
    finally
    {
        if( null != dbQuery )
        {
          // The query is released on every path, including errors, so its connection goes back to
          // the pool.
          dbQuery.release();
        }
    }
  }

   /**
    * Sets both the value used for cache decisions and the builder's row limit; 0 means unlimited.
    */
   public void setMaxRows( int maxRows ) throws DataObjectException, NonUniqueQueryException
   {
        maxDBrows = maxRows;
        builder.setMaxRows(maxRows);
   } 
    
    
    public int getMaxRows( )
    {
      return maxDBrows;
    }
    public boolean isOrderRelevant()
    { 
      return orderRelevant; 
    }
     
    /**
     * Decides whether a cached result marked as modified may still be reused.
     */
    public void setOrderRelevant(boolean newOrderRelevant)
    { 
      orderRelevant = newOrderRelevant;
    }
                             
    protected void setQueryTimeLimit(int qTimeLimit) {  
      queryTimeLimit = qTimeLimit;
    }

    protected void setMaxExecuteTime(int maxExeTime) {    
      maxExecuteTime = maxExeTime;
    }

    /**
     * Takes a QueryResult whose DOs holds handle strings and returns the same object with DOs
     * replaced by DOShells. Shells without a cached DO are also added to lazy. A null DOs returns
     * null, and null handles are dropped.
     */
    public QueryResult getCachedResults(QueryResult result) 
      throws DataObjectException
    {    
      Vector cachedHandles = result.DOs;
      if (cachedHandles == null)   return null;       

      result.DOs = new Vector();

      result.lazy = new Vector();
      DOShell shell = null;
      XPDLReferenceDO cacheDO = null;
      XPDLReferenceDataStruct cacheDS = null;
      String handle = "";

      String cachePrefix = getLogicalDatabase() + "." + "SHKXPDLReferences" + ".";
      
      for (int i = 0; i < cachedHandles.size(); i++) {
            
        if (cachedHandles.get(i) != null) {
          cacheDO = null;
          cacheDS = null;
          handle = (String)cachedHandles.get(i);
          shell = new DOShell(handle);

          // The lookup order is the transaction cache (skipped when loadData is set), then the
          // data-struct cache. Lookup exceptions are swallowed, so the shell simply stays lazy.
          if (transaction != null && _tr_(transaction).getTransactionCache()!=null &&!loadData) {        
            try { 
              cacheDO = (XPDLReferenceDO) _tr_(transaction).getTransactionCache().getDOByHandle(cachePrefix+handle);
            }
            catch(Exception e) {}
          }

          if (cacheDO == null) {
            cacheDS = (XPDLReferenceDataStruct) XPDLReferenceDO.cache.getDataStructByHandle(cachePrefix + handle);    
            if (cacheDS != null) {
              try {
                cacheDO = XPDLReferenceDO.ceInternal (cacheDS.get_OId(), transaction);
              }
              catch(Exception e) {}
            }
          }

          if (cacheDO == null) {
            result.lazy.add(shell);
          }
          else {
            shell.dataObject = cacheDO;
          }
          result.DOs.add(shell);
        }
      }
      return result;
    }
                                               
 /** 
   * Writes all the queried objects as a WebRowSet xml to the writer 
   * provided. If no search has been run it runs it then does the write. 
   * 
   * @param writer the output writer to which the XML will be sent 
   */ 
  public void writeXML( Writer writer ) 
    throws DataObjectException, NonUniqueQueryException
  {
    XPDLReferenceDO[] arr = getDOArray();
    try 
    {
      Writer w = new StringWriter();
      XPDLReferenceDataStruct.writeXMLhead(w);
      writeXMLProperties(w);
      XPDLReferenceDataStruct.writeXMLMetadata(w);
      w.write("  <wrs:data>\n");
      for (int i=0; i<arr.length; i++) {
        arr[i].get_DataStruct().writeXMLData(w);     
      }
      w.write("  </wrs:data>\n</wrs:webRowSet>\n");
      writer.write(w.toString());            
    } 
    catch (DataObjectException e)
    {
      // A DataObjectException passes through unchanged; any other failure is wrapped.
      throw e;    
    }
    catch (Exception e)
    {
      throw new DataObjectException("Writing of WebRowSet", e);
    }
  }
  
  /**
   * Only the command (the SQL with parameters), the table name and the sync provider fields are
   * filled in; all other property elements are written empty.
   */
  private void writeXMLProperties(Writer output)
    throws DataObjectException 
  {
    try {
      output.write("  <wrs:properties>\n");
      output.write("    <wrs:command>"+builder.getSQLwithParms()+"</wrs:command>\n");
      output.write("    <wrs:concurrency></wrs:concurrency>\n");
      output.write("    <wrs:datasource></wrs:datasource>\n");
      output.write("    <wrs:escape-processing></wrs:escape-processing>\n");
      output.write("    <wrs:fetch-direction></wrs:fetch-direction>\n");
      output.write("    <wrs:fetch-size></wrs:fetch-size>\n");
      output.write("    <wrs:isolation-level></wrs:isolation-level>\n");
      output.write("    <wrs:key-columns></wrs:key-columns>\n");
      output.write("    <wrs:map></wrs:map>\n");
      output.write("    <wrs:max-field-size></wrs:max-field-size>\n");
      output.write("    <wrs:max-rows></wrs:max-rows>\n");
      output.write("    <wrs:query-timeout></wrs:query-timeout>\n");
      output.write("    <wrs:read-only></wrs:read-only>\n");
      output.write("    <wrs:rowset-type></wrs:rowset-type>\n");
      output.write("    <wrs:show-deleted></wrs:show-deleted>\n");
      output.write("    <wrs:table-name>"+"SHKXPDLReferences"+"</wrs:table-name>\n");
      output.write("    <wrs:url></wrs:url>\n");
      output.write("    <wrs:sync-provider>\n");
      output.write("      <wrs:sync-provider-name>"+
        this.getClass().getName()+"</wrs:sync-provider-name>\n");
      output.write("      <wrs:sync-provider-vendor>"+
        "Together Relational Objects"+"</wrs:sync-provider-vendor>\n");
      output.write("      <wrs:sync-provider-version>"+
        "7.0-5"+"</wrs:sync-provider-version>\n");
      output.write("      <wrs:sync-provider-grade>"+
        "LOW"+"</wrs:sync-provider-grade>\n");
      output.write("      <wrs:data-source-lock></wrs:data-source-lock>\n");
      output.write("    </wrs:sync-provider>\n");            
      output.write("  </wrs:properties>\n");
    }
    catch (Exception e)
    {
      throw new DataObjectException("Writing of WebRowSet", e);
    }  
  }
  
  /** 
   * Return all of the DOs in an array of type XPDLReferenceDO. 
   * 
   * @return an array of the queried DOs 
   */ 
    
  public XPDLReferenceDO[] getDOArray() 
    throws DataObjectException, NonUniqueQueryException
  {
    if( needToRun )
    {
      runQuery();
    }
          
      return DOs;
    }

  /** 
   * Get the next XPDLReference DO from the result set. If the 
   * search has not been run, it is run by this method before the DO is
   * extracted.
   * 
   * @return the next XPDLReferenceDO that matched the query 
   */ 

   public XPDLReferenceDO getNextDO() throws DataObjectException, NonUniqueQueryException        
   {        
     if( needToRun )        
     {            
       runQuery();        
     }
     if ( null == DOs )        
     {            
       return null;        
     }        

     if( arrayIndex < DOs.length )        
     {            
       return DOs[arrayIndex++];        
     }        
     else        
     {               
        return null;        
     }    
   }
 

  /** 
   * Set the objectID for the object that should be queried. The handle set
   * here must match the one for the create of the object that you wish to 
   * retrieve.
   * 
   * @param oid the object id of the object to be retrieved.
   */ 
    
  public void setQueryOId( ObjectId oid )
  {
    String handle = getLogicalDatabase() + "." + "SHKXPDLReferences" + "." +oid.toString();        
    if (XPDLReferenceDO.cache.isFull() && XPDLReferenceDO.isFullCacheNeeded) {
      XPDLReferenceDataStruct DS = null;
      for(int i = 0; i < cacheHits.size(); i++) {
        DS = (XPDLReferenceDataStruct) cacheHits.elementAt(i);
        String cacheHandle = null;
        try  {  
          cacheHandle = DS.get_CacheHandle();
        }
        catch(Exception e) {}         
        // Entries whose cache handle is null or can't be read are kept rather than removed.
        if (cacheHandle != null && !cacheHandle.equals(handle)) {
          // Decrementing i makes the element that shifts into the removed slot get checked next.
          cacheHits.removeElementAt(i--);
        }  
      }
    }

    // The first OId becomes currentHandle. A second one is treated as an ordinary condition, so
    // the direct lookup is not used.
    if (isQueryByOId) {
      hasNonOidCond = true;
    }
    else {
      currentHandle = handle;
    }

    isQueryByOId = true;

    try {      
      // If the condition can't be added to the query cache item, this is only logged at level 7.
      queryItem.addCond(new Condition(3,handle,"="));
    } catch (Exception e) {
      XPDLReferenceDO.printMsg(7, " XPDLReferenceQuery class\n : condition are not added");
    }
    
    builder.addWhere( XPDLReferenceDO.PrimaryKey, oid.toBigDecimal(), "=" );
  }

  public void setQueryHandle( String handle )
        throws ObjectIdException
    {
        // The handle string must parse as an ObjectId, or ObjectIdException propagates.
        setQueryOId( new ObjectId( handle ) );
    }

  /** 
   * Set the uniqueInstance flag.  When the runQuery method is run this 
   * flag can recognize that the search is for a particular instance. If 
   * this is the case, and the DO can be found in the cache, then this
   * method prevents a database access from occuring during the runQuery method.
   */ 
    
  public void requireUniqueInstance()
  {
    uniqueInstance = true;
  }

/**
  * This method should be used before a query is run. When this method is set
  * <code>true</code> the data will be loaded entirely for all data objects in
  * the query result even if lazy loading is used.
  *
  * @param newValue boolean value
 */ 
    
  public void setLoadData(boolean newValue)
  {
    loadData = newValue;
  }

  /**
  * Check if the loadData flag is set to <code>true</code>
 */
  public boolean getLoadData()
  {
    if( loadData ) return true;

    return XPDLReferenceDO.getConfigurationAdministration().getTableConfiguration().isLazyLoading()
           || isCaching();
   
  }


  /** 
   * Reset the query so it can be re-used.
   */ 

  public void reset()
  {
    
    // When the data-struct cache grows past the configured full-cache count limit, full caching is
    // turned off through a static flag for every query of this table.
    if (XPDLReferenceDO.cache.isFull() && XPDLReferenceDO.isFullCacheNeeded && 
        XPDLReferenceDO.cache.getTableConfiguration().getFullCacheCountLimit() > 0 && 
        XPDLReferenceDO.cache.getCacheAdministration(0).getCacheSize()> 
        XPDLReferenceDO.cache.getTableConfiguration().getFullCacheCountLimit()) 
    {
      XPDLReferenceDO.isFullCacheNeeded = false;
    }

    tableModified = false;

    if (XPDLReferenceDO.cache.isFull() && XPDLReferenceDO.isFullCacheNeeded) { 
      cacheHits = new Vector();


      // While the cache is still loading asynchronously, the query goes to the database.
      if (XPDLReferenceDO.isAsynchCacheLoadNeeded()) {
          hitDatabase();        }
      else if (transaction!=null && _tr_(transaction).isTableModified("SHKXPDLReferences")) {
        tableModified = true;                       
      }
      else {
        Map cacheContent = XPDLReferenceDO.cache.getCacheContent();
        if (null != cacheContent)  {
          // The cache map is locked while its values are copied, so concurrent updates can't
          // interleave with the copy.
          synchronized(cacheContent) {
            cacheHits.addAll(cacheContent.values());
          }
        }
      }

    }

    // Clearing DOs and setting needToRun makes the next read run the query again.
    DOs = null;    
    uniqueInstance = false;
    needToRun = true;
   
    isQueryByOId = false;
    hasNonOidCond = false;
    loadData=false;

    builder.reset();
    if (XPDLReferenceDO.cache.getLevelOfCaching()==2) {
      // Each reset needs a fresh item, since conditions and read rows accumulate in it.
      queryItem = ((QueryCache)XPDLReferenceDO.cache).newQueryCacheItemInstance(logicalDatabase);
    }

    // Without the simple cache, every query is treated as needing the database or the complex
    // cache.
    if (!XPDLReferenceDO.isSimpleCacheUsed()) hitDb = true;

  }

  private boolean exactFlag(boolean exact)
  {
    return exact;
  }
 
  /**
   * Called back by DBQuery.query. It applies the fetch size, timeout and maximum execute time,
   * then stores the result set that _runQuery and selectCount read.
   */
  public ResultSet executeQuery( DBConnection conn )    throws SQLException
  {
    builder.setCurrentFetchSize(iCurrentFetchSize);
    builder.setCurrentQueryTimeout(iCurrentQueryTimeout);
	builder.setMaxExecuteTime(maxExecuteTime);

    resultSet = builder.executeQuery( conn );

    return resultSet;
  }

  /**
   * Rows are consumed directly from resultSet in _runQuery, so this callback always throws.
   */
  public Object next( ResultSet rs )    throws SQLException, ObjectIdException
  {
    // We don't intend for this to ever be called now.
    throw new ObjectIdException( "next()\tshould not be used.\t Use getNextDO() instead." );
  }

  public String convertUserSearchValue( String userSearchValue )
  {
    return builder.convertUserSearchValue( userSearchValue );
  }

  public boolean containsWildcards( String dbSearchValue )
  {
    return builder.containsWildcards( dbSearchValue );
  }

    /** 
     * Run the query and get the number of rows that match. 
     *  
     */ 
    
  public int getCount() throws NonUniqueQueryException, DataObjectException, SQLException, DatabaseManagerException {

    int rowCount = 0;
    if( needToRun && databaseLimit==0) {
      rowCount = selectCount();
    }
    else {
      if( needToRun ) {
        runQuery();
      }
      rowCount = DOs.length;
    }
    return rowCount;
  }

    public void set_CursorType(int resultSetType, int resultSetConcurrency)
    {
        builder.setCursorType(resultSetType, resultSetConcurrency);
    }

    /**
      * sets the fetch size.  The value is used for the current query 
      * execution.  The query need to be run again in order for this value to take
    * affect.
    */
    public void set_FetchSize(int iCurrentFetchSizeIn) {
      iCurrentFetchSize = iCurrentFetchSizeIn;
   }

   public int get_FetchSize() {
      return iCurrentFetchSize < 0 ? QueryBuilder.getDefaultFetchSize() : iCurrentFetchSize;
   }

    
   /**
      * returns the query timeout period.  The value is used for the current query 
      * execution.

    */
   public int get_QueryTimeout() {
      return iCurrentQueryTimeout;
   }

   /**
    * A negative timeout is replaced by the builder's default.
    */
   public void set_QueryTimeout(int iQueryTimeoutIn) {
      iCurrentQueryTimeout = iQueryTimeoutIn < 0 ? QueryBuilder.getDefaultQueryTimeout() : iQueryTimeoutIn;
   }

   /**
    * Temporarily swaps the select clause for count(*), then restores it in finally and closes the
    * builder's statement. needToRun and DOs are left unchanged.
    */
   public int selectCount() throws SQLException, DatabaseManagerException  {
      int      rowCount       = 0;
      String   tempClause     = builder.getSelectClause( );

      builder.setSelectClause(  " count(*) as \"counter\" " );
      DBQuery dbQuery = XPDLReferenceDO.createQuery( transaction );

      try {
         dbQuery.query( this );
         // A count query always returns exactly one row, so a single next() is enough.
         resultSet.next( );
         rowCount = resultSet.getInt( "counter" );  
      } finally {
         dbQuery.release( );     

         builder.close(); 
         resultSet = null;

         builder.setSelectClause( tempClause );
      }
      return rowCount;
   }  

    /**
     * Decides whether only keys are selected. A cache percentage of -1 means never, 0 means
     * always, and otherwise it checks whether the used percentage exceeds the fraction times 100.
     * For example, 0.5 gives a threshold of 50, so 60 percent used returns true.
     */
    private boolean isCaching()  {    
      double cachePercentage = XPDLReferenceDO.cache.getCachePercentage();
      
      double usedPercentage=0.0;
      
      if( cachePercentage == -1.0 )
      {
        return false;
      }
      else if( cachePercentage == 0.0 )
      {
        return true;
      }
      
      try
      {
        usedPercentage = XPDLReferenceDO.getConfigurationAdministration().getStatistics().getCacheStatistics(0).getUsedPercents();
      }
      catch( Exception ex )
      {
        // Missing statistics count as not caching.
        return false;
      }
      
      if( usedPercentage > (XPDLReferenceDO.cache.getCachePercentage()*100) )
      {
       return true;
      }
      else {
        return false;
      }
    }

  /**
   * Casts without checking; a transaction of another type throws ClassCastException, which
   * executeQueryInsideTxCache relies on catching.
   */
  private static CachedDBTransaction _tr_(DBTransaction dbt) {
    return (CachedDBTransaction)dbt;
  }

  /**
   * For a case-sensitive table, the lowercase operator codes are mapped to their uppercase forms
   * and "%xxxx" becomes "="; any other operator is returned unchanged.
   */
  private String fixCaseSensitiveCondition(String cmp_op) {
    if (XPDLReferenceDO.getConfigurationAdministration().
        getTableConfiguration().isCaseSensitive()) {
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
     * Adds a ReferredXPDLId condition. Operators x, X, u and U force the database path; other
     * operators, under full caching, also filter cacheHits through QueryBuilder.compare.
     */
    public void setQueryReferredXPDLId(String x, String cmp_op)
        throws DataObjectException, QueryException
    {
      String cachePrefix = getLogicalDatabase()
                            + "." + "SHKXPDLReferences" + ".";

      hasNonOidCond = true;
      cmp_op = fixCaseSensitiveCondition(cmp_op);
      queryItem.addCond(new Condition(XPDLReferenceDO.COLUMN_REFERREDXPDLID,x, cmp_op));

        if (cmp_op.equals("x") || cmp_op.equals("X") || cmp_op.equals("U") || cmp_op.equals("u")) {
          hitDb = true;
        } else {
          if (XPDLReferenceDO.cache.isFull() && XPDLReferenceDO.isFullCacheNeeded) {
             XPDLReferenceDO DO = null;
             XPDLReferenceDataStruct DS = null;

            // Table changes in the transaction make cacheHits stale, so the list is emptied and
            // filtering is skipped.
            if (!tableModified && transaction!=null && _tr_(transaction).isTableModified("")) {
              tableModified = true;
              cacheHits.clear();
            } 

            if (!tableModified) {
              for (int i = 0; i < cacheHits.size(); i++) {
                try {

                   boolean findInTransactionCache = false;

                   DS = (XPDLReferenceDataStruct) cacheHits.elementAt(i);
                   // Each cached row is compared through its transaction-cache instance when there
                   // is one, so values changed in the transaction are used.
                   if (transaction != null && _tr_(transaction).getTransactionCache() != null) {
                     DO = (XPDLReferenceDO) _tr_(transaction).getTransactionCache().
                                                      getDOByHandle(cachePrefix+DS.get_Handle());
                     if (DO != null) { findInTransactionCache = true; }
                   }
                   if (!findInTransactionCache) {
                     DO = XPDLReferenceDO.ceInternal(DS.get_OId(), transaction);
                   }
                } catch (Exception ex) {
                    System.out.println("Error in query member stuff");
                    // Any failure to resolve a cached row aborts the condition with
                    // DataObjectException before the builder is changed.
                    throw new DataObjectException("Error in query member stuff", ex);
                }
                  if (!QueryBuilder.compare(DO.getReferredXPDLId(), x, cmp_op)) {
                    // Decrementing i after removal keeps the loop on the element that shifted into
                    // this slot.
                    cacheHits.removeElementAt(i--);
                  }
              }
            }
          }
        }
      
      builder.addWhere(XPDLReferenceDO.ReferredXPDLId, x, cmp_op);
    }


    public void setQueryReferredXPDLId(String x)
      throws DataObjectException, QueryException
    {
      setQueryReferredXPDLId( x, "=" );
    }



  /**
   * Sorting needs the database or the complex cache, so hitDb is set.
   */
  public void addOrderByReferredXPDLId( boolean direction_flag )
  {
    hitDb = true;
    builder.addOrderByColumn( "ReferredXPDLId", direction_flag ? "ASC" : "DESC" );
  }

  public void addOrderByReferredXPDLId( )
  {
    hitDb = true;
    builder.addOrderByColumn( "ReferredXPDLId", "ASC" );
  }

    /**
     * Converts a user search string with the builder's wildcard settings before matching.
     */
    public void setUserMatchReferredXPDLId( String x )
        throws DataObjectException, QueryException
    {
        setDBMatchReferredXPDLId(convertUserSearchValue(x));
    }

    public void setDBMatchReferredXPDLId( String x )
        throws DataObjectException, QueryException
    {
        // Wildcards, or append-wildcard mode, produce a match clause that must go to the database;
        // otherwise this becomes an exact "=" condition that the caches can still evaluate.
        if (containsWildcards(x) || builder.getUserStringAppendWildcard())
        {
          builder.addMatchClause(XPDLReferenceDO.ReferredXPDLId, x);
          hitDb = true;
        }
        else setQueryReferredXPDLId(x, "=");
    }


    /**
     * Adds a ReferringXPDL condition from an XPDLDO, which may be null. The referenced DO must
     * belong to the same transaction when both have one, otherwise DataObjectException is thrown.
     */
    public void setQueryReferringXPDL(XPDLDO x, String cmp_op)
        throws DataObjectException, QueryException
    {
      String cachePrefix = getLogicalDatabase()
                            + "." + "SHKXPDLReferences" + ".";

      if (transaction != null && x != null && x.get_transaction()!=null &&
          !transaction.equals(x.get_transaction())) {
        throw new DataObjectException("Referenced DO doesn't belong the same transaction.");          
      }

      hasNonOidCond = true;
      cmp_op = fixCaseSensitiveCondition(cmp_op);
      Condition cond = null;
      
      // The condition stores the referenced DO's data struct, or null when no DO is given.
      if (x != null) {
        cond = new Condition(XPDLReferenceDO.COLUMN_REFERRINGXPDL,x.get_DataStruct(), cmp_op);
      }
      else {
        cond = new Condition(XPDLReferenceDO.COLUMN_REFERRINGXPDL,x, cmp_op);
      }      
      queryItem.addCond(cond);

        if (cmp_op.equals("x") || cmp_op.equals("X") || cmp_op.equals("U") || cmp_op.equals("u")) {
          hitDb = true;
        } else {
          if (XPDLReferenceDO.cache.isFull() && XPDLReferenceDO.isFullCacheNeeded) {
             XPDLReferenceDO DO = null;
             XPDLReferenceDataStruct DS = null;

            if (!tableModified && transaction!=null && _tr_(transaction).isTableModified("")) {
              tableModified = true;
              cacheHits.clear();
            } 

            if (!tableModified) {
              for (int i = 0; i < cacheHits.size(); i++) {
                try {

                   boolean findInTransactionCache = false;

                   DS = (XPDLReferenceDataStruct) cacheHits.elementAt(i);
                   if (transaction != null && _tr_(transaction).getTransactionCache() != null) {
                     DO = (XPDLReferenceDO) _tr_(transaction).getTransactionCache().
                                                      getDOByHandle(cachePrefix+DS.get_Handle());
                     if (DO != null) { findInTransactionCache = true; }
                   }
                   if (!findInTransactionCache) {
                     DO = XPDLReferenceDO.ceInternal(DS.get_OId(), transaction);
                   }
                } catch (Exception ex) {
                    System.out.println("Error in query member stuff");
                    throw new DataObjectException("Error in query member stuff", ex);
                }
                  // Cached rows are compared on the referenced XPDLDO itself, not on its key.
                  if (!QueryBuilder.compare(DO.getReferringXPDL(), x, cmp_op)) {
                    cacheHits.removeElementAt(i--);
                  }
              }
            }
          }
        }
      
      builder.addWhere(XPDLReferenceDO.ReferringXPDL, x, cmp_op);
    }


    /**
     * When the referenced XPDL row is in the transaction cache under "db.SHKXPDLS.oid", this
     * delegates to the DO variant. Otherwise it compares object ids and passes the builder the
     * id's string form, or null.
     */
    public void oid_setQueryReferringXPDL( ObjectId x, String cmp_op )
        throws DataObjectException, QueryException
    {
      String cachePrefix = getLogicalDatabase()
                            + "." + "SHKXPDLReferences" + ".";

      String xStr = null;
      XPDLDO fkDO = null;
      if (x!=null) {
          xStr = x.toString();          
          String fkCachePrefix = getLogicalDatabase()
                                + "." + "SHKXPDLS" + "."+xStr;
          if (transaction != null && _tr_(transaction).getTransactionCache() != null) {
            fkDO = (XPDLDO) _tr_(transaction).getTransactionCache().
                           getDOByHandle(fkCachePrefix);                                            
          }
      }

      if (x!=null && fkDO!=null) {
        setQueryReferringXPDL(fkDO, cmp_op);
      }
      else {

      hasNonOidCond = true;
      cmp_op = fixCaseSensitiveCondition(cmp_op);
      queryItem.addCond(new Condition(XPDLReferenceDO.COLUMN_REFERRINGXPDL, x , cmp_op));

      if (cmp_op.equals("x") || cmp_op.equals("X") || cmp_op.equals("U") || cmp_op.equals("u")) {
          hitDb = true;
      } else {
        if (XPDLReferenceDO.cache.isFull() && XPDLReferenceDO.isFullCacheNeeded) {
           XPDLReferenceDO DO = null;
           XPDLReferenceDataStruct DS = null;
              if (!tableModified && transaction!=null && _tr_(transaction).isTableModified("")) {
              tableModified = true;
              cacheHits.clear();
            } 

            if (!tableModified) {
              for (int i = 0; i < cacheHits.size(); i++) {
                try {

                   boolean findInTransactionCache = false;

                   DS = (XPDLReferenceDataStruct) cacheHits.elementAt(i);
                   if (transaction != null && _tr_(transaction).getTransactionCache() != null) {
                     DO = (XPDLReferenceDO) _tr_(transaction).getTransactionCache().
                                                      getDOByHandle(cachePrefix+DS.get_Handle());
                     if (DO != null) { findInTransactionCache = true; }
                   }
                   if (!findInTransactionCache) {
                     DO = XPDLReferenceDO.ceInternal(DS.get_OId(), transaction);
                   }
                } catch (Exception ex) {
                    System.out.println("Error in query member stuff");
                    throw new DataObjectException("Error in query member stuff", ex);
                }
                  // Cached rows are compared on the key of the referenced row.
                  if (!QueryBuilder.compare(DO.objectId_getReferringXPDL(), x, cmp_op)) {
                    cacheHits.removeElementAt(i--);
                  }

              }
            }
          }
        }
      
      builder.addWhere(XPDLReferenceDO.ReferringXPDL, xStr , cmp_op);
      }
    }


  /**
   * Converts the number into an ObjectId; a conversion failure becomes DataObjectException "Failed
   * to set".
   */
  public void oid_setQueryReferringXPDL( BigDecimal x, String cmp_op )
        throws DataObjectException, QueryException
  {
    try
    {
            oid_setQueryReferringXPDL( new ObjectId(x), cmp_op );
        }
        catch( ObjectIdException oe )
        {
            throw new DataObjectException( "Failed to set", oe );
        }
    }

    /**
     * Converts the string into an ObjectId; a conversion failure becomes DataObjectException
     * "Failed to set".
     */
    public void oid_setQueryReferringXPDL( String x, String cmp_op )
        throws DataObjectException, QueryException
    {
        try
        {
            oid_setQueryReferringXPDL( new ObjectId(x), cmp_op );
        }
        catch( ObjectIdException oe )
        {
            throw new DataObjectException( "Failed to set", oe );
        }
    }

    public void oid_setQueryReferringXPDL(ObjectId x)
      throws DataObjectException, QueryException
  {
    oid_setQueryReferringXPDL( x, "=" );
  }

  public void oid_setQueryReferringXPDL( String x )
      throws DataObjectException, QueryException
  {
    oid_setQueryReferringXPDL( x, "=" );
  }

  public void oid_setQueryReferringXPDL( BigDecimal x )
        throws DataObjectException, QueryException
  {
    oid_setQueryReferringXPDL( x, "=" );
  }

    public void setQueryReferringXPDL(XPDLDO x)
      throws DataObjectException, QueryException
    {
      setQueryReferringXPDL( x, "=" );
    }

  public void addOrderByReferringXPDL( boolean direction_flag )
  {
    hitDb = true;
    builder.addOrderByColumn( "ReferringXPDL", direction_flag ? "ASC" : "DESC" );
  }

  public void addOrderByReferringXPDL( )
  {
    hitDb = true;
    builder.addOrderByColumn( "ReferringXPDL", "ASC" );
  }

    /**
     * Adds a ReferredXPDLNumber condition, following the same cache-filtering and database-forcing
     * rules as the ReferredXPDLId version.
     */
    public void setQueryReferredXPDLNumber(int x, String cmp_op)
        throws DataObjectException, QueryException
    {
      String cachePrefix = getLogicalDatabase()
                            + "." + "SHKXPDLReferences" + ".";

      hasNonOidCond = true;
      cmp_op = fixCaseSensitiveCondition(cmp_op);
      queryItem.addCond(new Condition(XPDLReferenceDO.COLUMN_REFERREDXPDLNUMBER,x, cmp_op));

        if (cmp_op.equals("x") || cmp_op.equals("X") || cmp_op.equals("U") || cmp_op.equals("u")) {
          hitDb = true;
        } else {
          if (XPDLReferenceDO.cache.isFull() && XPDLReferenceDO.isFullCacheNeeded) {
             XPDLReferenceDO DO = null;
             XPDLReferenceDataStruct DS = null;

            if (!tableModified && transaction!=null && _tr_(transaction).isTableModified("")) {
              tableModified = true;
              cacheHits.clear();
            } 

            if (!tableModified) {
              for (int i = 0; i < cacheHits.size(); i++) {
                try {

                   boolean findInTransactionCache = false;

                   DS = (XPDLReferenceDataStruct) cacheHits.elementAt(i);
                   if (transaction != null && _tr_(transaction).getTransactionCache() != null) {
                     DO = (XPDLReferenceDO) _tr_(transaction).getTransactionCache().
                                                      getDOByHandle(cachePrefix+DS.get_Handle());
                     if (DO != null) { findInTransactionCache = true; }
                   }
                   if (!findInTransactionCache) {
                     DO = XPDLReferenceDO.ceInternal(DS.get_OId(), transaction);
                   }
                } catch (Exception ex) {
                    System.out.println("Error in query member stuff");
                    throw new DataObjectException("Error in query member stuff", ex);
                }
                  if (!QueryBuilder.compare(DO.getReferredXPDLNumber(), x, cmp_op)) {
                    cacheHits.removeElementAt(i--);
                  }
              }
            }
          }
        }
      
      builder.addWhere(XPDLReferenceDO.ReferredXPDLNumber, x, cmp_op);
    }


    public void setQueryReferredXPDLNumber(int x)
      throws DataObjectException, QueryException
    {
      setQueryReferredXPDLNumber( x, "=" );
    }



  /**
   * Sorting needs the database or the complex cache, so hitDb is set.
   */
  public void addOrderByReferredXPDLNumber( boolean direction_flag )
  {
    hitDb = true;
    builder.addOrderByColumn( "ReferredXPDLNumber", direction_flag ? "ASC" : "DESC" );
  }

  public void addOrderByReferredXPDLNumber( )
  {
    hitDb = true;
    builder.addOrderByColumn( "ReferredXPDLNumber", "ASC" );
  }



  /**
   * Rebuilds a condition on q from a column constant, a string value and an operator. Unknown
   * columns are ignored, and any exception (such as a non-numeric number) is only printed to
   * standard output.
   */
  public static void _helperReconstrQuery(XPDLReferenceQuery q, int col, String value, String op)
  {

    try
    {
      switch (col) 
      {
      case XPDLReferenceDO.COLUMN_REFERREDXPDLID :    q.setQueryReferredXPDLId(value, op);
                  break;
      // A null value becomes a null ObjectId condition; otherwise the value must parse as a
      // BigDecimal.
      case XPDLReferenceDO.COLUMN_REFERRINGXPDL :    if (null == value) {
                    q.oid_setQueryReferringXPDL(( ObjectId ) null, op);
                  }
                  else  {
                    q.oid_setQueryReferringXPDL(new BigDecimal(value), op);
                  }
                  break;
      case XPDLReferenceDO.COLUMN_REFERREDXPDLNUMBER :    q.setQueryReferredXPDLNumber(Integer.valueOf(value).intValue(), op);
                  break;
      } // end switch
    } 
    catch (Exception e) 
    {
      System.out.println("**************************  _helperReconstrQuery catch blok");
    } 
  }
  

  /**
   * The caller may add clauses that the caches can't evaluate, so handing out the builder forces
   * the database path.
   */
  public QueryBuilder getQueryBuilder()  {
    hitDb = true;  
    return builder;
  }               

    /**
     * OR and grouping can't be evaluated against the cached row list, so each of these sets hitDb.
     */
    public void or()
    {
      hitDb = true;
      builder.addWhereOr();
    }

    public void openParen()
    {
      hitDb = true;    
      builder.addWhereOpenParen();
    }

    public void closeParen()
    {
      hitDb = true;
      builder.addWhereCloseParen();
    }

    /**
     * Static, so it saves the cache shared by every query of this table.
     */
    public static void saveCache(String root) 
    {       
     String path = "org.enhydra.shark.repositorypersistence.data.XPDLReference";
     // With '/' as separator and root "r", this gives
     // "r/org/enhydra/shark/repositorypersistence/data/XPDLReference/XPDLReference". Only a
     // QueryCacheImpl cache is saved or loaded.
     String fullPath = root + File.separatorChar + path.replace('.', File.separatorChar) + 
                       File.separatorChar + "XPDLReference";

     if(XPDLReferenceDO.cache instanceof QueryCacheImpl) {  
       ((QueryCacheImpl)XPDLReferenceDO.cache).
         saveCache(XPDLReferenceDO.class, 
                   fullPath);
     }
   }

   /**
    * Uses the same path rule as saveCache, so a cache saved under a root can be loaded back from
    * that root.
    */
   public static void loadCache(String root) 
   {       
     String path = "org.enhydra.shark.repositorypersistence.data.XPDLReference";
     String fullPath = root + File.separatorChar + path.replace('.', File.separatorChar) + 
                       File.separatorChar + "XPDLReference";
     
     if(XPDLReferenceDO.cache instanceof QueryCacheImpl) {       
       ((QueryCacheImpl)XPDLReferenceDO.cache).
          loadCache(XPDLReferenceDO.class,
           XPDLReferenceQuery.class, 
          fullPath);
     }
   }

}
