/*
 * Runs filtered reads of the SHKXPDLHistoryData table and returns the matching XPDLHistoryDataDO
 * objects. An answer can come from the transaction's own cache, a snapshot of the full-table
 * data-struct cache, the shared query cache or the database. The condition setters write each
 * filter into the QueryBuilder and into a QueryCacheItem. Some setters also prune the full-cache
 * snapshot in cacheHits, or set hitDb to force the complex cache path. The first call to
 * getNextDO, getDOArray or getCount runs the query once, through runQuery and then _runQuery, and
 * later calls read the stored array. Conditions must therefore be set before that first fetch, and
 * reset() makes the object reusable. The static cache and the isFullCacheNeeded flag on
 * XPDLHistoryDataDO are shared by every instance.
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

/**
 * Implements ExtendedQuery so that DBQuery.query(this) can call back executeQuery with a pooled
 * connection; the ResultSet produced there is kept in a field and read afterwards by _runQuery or
 * selectCount.
 */
public class XPDLHistoryDataQuery implements ExtendedQuery  {

  /**
   * Holds the SQL under construction: vendor dialect, where clauses, select list, order and row
   * limit; reset() clears its conditions.
   */
  private QueryBuilder builder;
  /**
   * Also the first part of every cache handle this class builds, in the form database +
   * ".SHKXPDLHistoryData." + oid.
   */
  private String logicalDatabase;
  /**
   * Written by executeQuery during dbQuery.query(this) and read immediately afterwards;
   * selectCount sets it back to null when done.
   */
  private ResultSet resultSet = null;
  /**
   * When set, a result with more than one object ends in NonUniqueQueryException, and database
   * reads use a fetch size of 1.
   */
  private boolean uniqueInstance = false;
  /**
   * When true, transaction-cache lookups are skipped and every column is selected, so the objects
   * come back with full data rather than just oid and version.
   */
  private boolean loadData = false;
  /**
   * Result array filled by _runQuery or by the transaction-cache shortcut in runQuery; null until
   * the query has run.
   */
  private XPDLHistoryDataDO DOs[] = null;
  /**
   * Cursor into DOs for getNextDO; it is -1 before a run and is set to 0 once results exist.
   */
  private int arrayIndex = -1;
  /**
   * True until the query has run once; reset() sets it again so the next fetch re-executes.
   */
  private boolean needToRun = true;
  /**
   * Snapshot of every data struct in the full-table cache, taken by reset(); each condition setter
   * removes the entries that do not match, so what remains is the full-cache answer.
   */
  private Vector cacheHits = null;
  /**
   * Set by setQueryOId; combined with hasNonOidCond it selects the direct lookup by handle in
   * _runQuery.
   */
  private boolean isQueryByOId = false;
  /**
   * Becomes true on a second oid condition or on any column condition, which turns off the lookup
   * by handle.
   */
  private boolean hasNonOidCond = false;
  /**
   * Forces the complex query cache, or the database, and turns off both the full-cache answer and
   * runQuery's merge with the transaction cache; it is set by ordering, or, parentheses,
   * getQueryBuilder and the x/X/u/U operators.
   */
  private boolean hitDb = false;
  /**
   * Set only by hitDatabase(); when true, _runQuery reads the database even if a cache produced
   * results, and reset() does not clear it.
   */
  private boolean userHitDb = false;
  /**
   * Row cap used by the cache logic, where 0 means no cap; the constructor turns a negative
   * configured value into 0.
   */
  private int maxDBrows = 0;
  /**
   * When false, a cached query item flagged as modified may still answer the query.
   */
  private boolean orderRelevant = true;

  /**
   * Collects the conditions and every row read, so the result can be stored in or checked against
   * the query cache; reset() replaces it only when the caching level is 2.
   */
  private QueryCacheItem queryItem = null;  

  /**
   * Full handle of the first oid condition; later oid conditions do not overwrite it.
   */
  private String currentHandle = null;
  /**
   * Passed to the builder in executeQuery; a negative value is stored as given and only
   * get_FetchSize substitutes the default.
   */
  private int iCurrentFetchSize = -1;
  private int iCurrentQueryTimeout = 0;
  /**
   * May be null; wherever the transaction cache is used it is cast to CachedDBTransaction by _tr_.
   */
  DBTransaction transaction = null;
 
  /**
   * Milliseconds allowed from the start of a run, checked once per row read; 0 disables the check.
   */
  private int queryTimeLimit = 0;
  /**
   * Runs longer than this many milliseconds are only logged; 0 disables the log.
   */
  private int maxExecuteTime = 0;
  /**
   * Set when the transaction has changed this table, which stops the full-cache snapshot from
   * answering.
   */
  private boolean tableModified = false;
  /**
   * Deduplicates the result by object handle, both when reading the database and when reading the
   * caches.
   */
  private boolean unique = false;
  /**
   * Number of leading matches to drop before results are returned.
   */
  private int readSkip = 0;
  /**
   * Maximum number of objects returned, counted after readSkip; 0 means no limit.
   */
  private int databaseLimit = 0;
  /**
   * Set when more matching rows exist beyond readSkip plus databaseLimit.
   */
  private boolean databaseLimitExceeded = false;

  /*
   * Constructs a new query object
   */
 
  public XPDLHistoryDataQuery(DBTransaction dbTrans) {
    // The builder starts with every column selected; _runQuery may later narrow this to oid and
    // version.
    builder = new QueryBuilder("SHKXPDLHistoryData", 
                               XPDLHistoryDataDO.columnsNameString);
    // A time limit that is not configured becomes 0, which disables the per-row time check.
    Integer configuredTimeLimit = XPDLHistoryDataDO.getConfigurationAdministration().getTableConfiguration().getQueryTimeLimit();
    if(configuredTimeLimit != null) {
      queryTimeLimit = configuredTimeLimit.intValue();
    }
    else {
      queryTimeLimit = 0;
    } 

    maxExecuteTime = XPDLHistoryDataDO.getConfigurationAdministration().getTableConfiguration().getMaxExecuteTime();
    iCurrentQueryTimeout = XPDLHistoryDataDO.getConfigurationAdministration().getTableConfiguration().getQueryTimeout();
    iCurrentFetchSize = XPDLHistoryDataDO.getConfigurationAdministration().getTableConfiguration().getDefaultFetchSize();

    // The database name comes from the transaction when one is given, and otherwise from the data
    // object's configured logical database.
    String dbName = null;
    if(dbTrans != null ) 
      dbName = dbTrans.getDatabaseName();
    else
      dbName = XPDLHistoryDataDO.get_logicalDBName();

    try {
      transaction = dbTrans;
      // An unknown vendor, or any exception during the lookup, falls back to the default database
      // with the builder's default dialect.
      String vendor = (DODS.getDatabaseManager()).logicalDatabaseType(dbName);
      if (vendor != null) {
        builder.setDatabaseVendor(vendor);
        logicalDatabase = dbName;
      }
      else {
        builder.setDatabaseVendor();
        logicalDatabase = (DODS.getDatabaseManager()).getDefaultDB();
      }
    }
    catch (Exception e) {
      builder.setDatabaseVendor();
      logicalDatabase = (DODS.getDatabaseManager()).getDefaultDB();
    }
    // Both are off by default, so user strings are matched as given: no wildcard is appended and
    // no trimming is done.
    builder.setUserStringAppendWildcard(false);
    builder.setUserStringTrim(false);

    // Needs logicalDatabase, which was set above, because the QueryCacheItem it creates is tied to
    // that database; it also takes the first cacheHits snapshot.
    reset();
   
 
    // initial number of rows
    int tmpMaxRows = XPDLHistoryDataDO.getConfigurationAdministration().getTableConfiguration().getDefaultMaxRows();
    // The builder receives the configured value unchanged, while the cache logic gets it clamped:
    // a configured -1 gives maxDBrows 0 (no cap) and builder max rows -1.
    maxDBrows = (tmpMaxRows > -1) ? tmpMaxRows : 0;
    builder.setMaxRows(tmpMaxRows);

  }
   public String getLogicalDatabase(){
    return logicalDatabase;
  }   
 

  public PreparedStatement getStatement()
  {
   return builder.getStatement();
  }  

  /**
   * Works like the constructor's database selection, but lookup exceptions reach the caller; the
   * closing reset() then drops every condition already set.
   */
  public void setLogicalDatabase(String dbName)
      throws SQLException, DatabaseManagerException{
    String vendor = (DODS.getDatabaseManager()).logicalDatabaseType(dbName);
    if (vendor != null) {
      builder.setDatabaseVendor(vendor);
      logicalDatabase = dbName;
    }
    else {
      builder.setDatabaseVendor();
      logicalDatabase = (DODS.getDatabaseManager()).getDefaultDB();
    }
    reset();
  }

  public void setUnique (boolean newUnique) {
    unique = newUnique;
  }

  public boolean getUnique () {
    return unique;
  }

  public void setReadSkip (int newReadSkip) {
    readSkip = newReadSkip;
  }

  public int getReadSkip () {
    return readSkip;
  }

  public void setDatabaseLimit (int newLimit) {
    databaseLimit = newLimit;
  }

  public int getDatabaseLimit () {
    return databaseLimit;
  }

  public boolean getDatabaseLimitExceeded() {
    return databaseLimitExceeded;
  }

  /**
   * Forces the next run to read the database even when caches could answer; reset() also calls
   * this while the asynchronous full-cache load is pending.
   */
  public void hitDatabase() {
    userHitDb = true;   
  }

  public void setUserStringWildcard(String newUserStringWildcard) {
    builder.setUserStringWildcard(newUserStringWildcard);
  }

  public void setUserStringSingleWildcard(String newUserStringSingleWildcard) {
    builder.setUserStringSingleWildcard(newUserStringSingleWildcard);
  }

  public void setUserStringSingleWildcardEscape(String newUserStringSingleWildcardEscape) {
    builder.setUserStringSingleWildcardEscape(newUserStringSingleWildcardEscape);
  }

  public void setUserStringWildcardEscape(String newUserStringWildcardEscape) {
    builder.setUserStringWildcardEscape(newUserStringWildcardEscape);
  }

  public void setUserStringAppendWildcard(boolean userStringAppendWildcard){
    builder.setUserStringAppendWildcard(userStringAppendWildcard);
  }

  public void setUserStringTrim(boolean userStringTrim){
    builder.setUserStringTrim(userStringTrim);
  }
  public String getUserStringWildcard() {
    return builder.getUserStringWildcard();
  }

  public String getUserStringSingleWildcard() {
    return builder.getUserStringSingleWildcard();
  }

  public String getUserStringSingleWildcardEscape() {
    return builder.getUserStringSingleWildcardEscape();
  }
  public String getUserStringWildcardEscape() {
    return builder.getUserStringWildcardEscape();
  }

  //2 additional methods
  public boolean getUserStringAppendWildcard(){
    return builder.getUserStringAppendWildcard();
  }

  public boolean getUserStringTrim(){
    return builder.getUserStringTrim();
  }

  /**
   * Fills in the lazy shells, meaning handles whose object was in neither cache. It does this by
   * running one unique query by handle per shell, in the same transaction. The averaged per-object
   * time is recorded in statistics, and _runQuery uses that average to judge whether lazy loading
   * beats a fresh database read.
   */
  private void getQueryByOIds(Vector dataObjects, Date mainQueryStartTime )
    throws DataObjectException {     

    // An empty list returns at once, so no statistics are updated.
    if(dataObjects.size()==0){
      return;
    }

    XPDLHistoryDataDO DO = null;
    DOShell shell = null;
    XPDLHistoryDataQuery tmpQuery = null;
    Date startQueryTime = new Date();
    long queryTime = 0;

    // to sign that query was interrupted because query time limit is exceeded
    boolean queryTimeLimitError = false;
    for (int i=0;i < dataObjects.size();i++) {

      shell = (DOShell) dataObjects.elementAt(i);

      // Each shell gets its own query object; because it filters by one oid only, it takes the
      // lookup-by-handle path in _runQuery.
      tmpQuery = new XPDLHistoryDataQuery(transaction); 

      try {
        tmpQuery.setQueryHandle(shell.handle);
        tmpQuery.requireUniqueInstance();
        DO = tmpQuery.getNextDO();

        // check if query time limit is exceeded
        Date currentQueryTime = new Date();
        long passedQueryTime = currentQueryTime.getTime() - mainQueryStartTime.getTime();
        // Elapsed time is measured from the start of the outer run, so the time already spent on
        // the cache lookups counts towards the limit.
        if ((queryTimeLimit > 0) && (passedQueryTime > queryTimeLimit)) {
          XPDLHistoryDataDO.printMsg(4, "Forced QueryByOIds Query interrupt, query time limit exceeded (errID=30).");
          XPDLHistoryDataDO.printMsg(7, "Forced QueryByOIds Query interrupt, query time limit exceeded (errID=30)( QueryTimeLimit = " + queryTimeLimit + " : PassedQueryTime = " + passedQueryTime + " ) SQL = " + tmpQuery.builder.getSQLwithParms());
          queryTimeLimitError = true;
          // Thrown inside the try on purpose; the flag lets the catch below keep this message
          // instead of the generic one.
          throw new SQLException("Froced query interrupt in QueryByOIds (errID=30).");
        }

        if (null == DO) {
          throw new DataObjectException("XPDLHistoryDataDO DO not found for id=" + shell.handle);
        }
      }
      catch (Exception e) {
        //if query time limit is exceeded throw correct DataObjectException
        if(queryTimeLimitError){
          throw new DataObjectException(e.getMessage());
        }else{
          // Any other failure, including a handle with no object, is reported under this one
          // message.
          throw new DataObjectException("Duplicate ObjectId");
        }
      }
      // Updates the shell in place, so the caller's results vector sees the loaded object.
      shell.dataObject = DO;
    }

    Date stopQueryTime = new Date();
    queryTime = stopQueryTime.getTime() - startQueryTime.getTime();
    // Statistics receive the total time and the object count; for example, 60 ms for 20 objects
    // contributes an average of 3 ms per object.
    XPDLHistoryDataDO.statistics.updateQueryByOIdAverageTime(((new Long(queryTime)).intValue()), dataObjects.size());

  }

 /**
  * Tells whether the query may be evaluated against the transaction cache.
  */
  private boolean executeQueryInsideTxCache() {
    // Any Throwable gives false: for example, a null transaction makes isHolding throw, and a
    // transaction that is not a CachedDBTransaction fails the cast.
    try {
      return 
      !hitDb &&
      _tr_(transaction).isHolding() &&
      !builder.isMultiTableJoin();
    }
    catch (Throwable e) {
      return false;
    }
  }

  /**
   * Wraps _runQuery with two uses of the transaction cache. Before the read, a unique-instance
   * query with column conditions can be answered straight from objects changed in the transaction.
   * After the read, those changes are merged into the result.
   */
  private void runQuery()
    throws DataObjectException, NonUniqueQueryException {

    boolean eqitc = executeQueryInsideTxCache();

    // checkChanged gets null in place of a result list and returns the transaction's changed
    // objects that match queryItem; the first one becomes the sole result, and the database is not
    // touched.
    if (eqitc &&
        uniqueInstance &&
        hasNonOidCond){
      List changedDOs = 
      _tr_(transaction).checkChanged("SHKXPDLHistoryData", queryItem, null);
      if (!(changedDOs.isEmpty())){
        DOs = new XPDLHistoryDataDO[1];
        DOs[0] = (XPDLHistoryDataDO)changedDOs.get(0);
        needToRun = false;
        arrayIndex = 0;
        return;
      }
    }

    // Reached when the transaction holds no matching changed object, or when the shortcut does not
    // apply.
    _runQuery(); 

    // to be caching
    if (eqitc &&
        databaseLimit == 0 &&
        readSkip == 0 && (queryItem.getQueryId() == null || 0 > queryItem.getQueryId().indexOf(" OR "))) {
      // The merge runs only without skip or limit and when the query id has no " OR ", because the
      // returned list replaces DOs wholesale.
      List localDOs = _tr_(transaction).checkChanged("SHKXPDLHistoryData", queryItem, DOs);
      DOs = new XPDLHistoryDataDO[localDOs.size()];
      localDOs.toArray(DOs);
    }
  } 


  /**
   * Chooses the source of the results in this order: lookup by handle, full-table snapshot, query
   * cache, then the database. It fills DOs and resets arrayIndex, and it translates SQL and id
   * errors into DataObjectException. The database connection is always released.
   */
  private void _runQuery()
    throws DataObjectException, NonUniqueQueryException {


    XPDLHistoryDataDO.printMsg(7, "_runQuery() 4 SHKXPDLHistoryData "+ builder.getSQLwithParms());
 
   // Cleared before any work, so after an exception the later getNextDO or getDOArray calls do not
   // run the query again.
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

      // UNION queries are refused, because their rows cannot be mapped to single objects of this
      // table.
      if (builder.isUnionTableJoin()) {
        throw new DataObjectException("Could not use 'UNION [ALL]' statement in query witch retrieve data object.");
      }

      // With auto-write enabled, pending changes in the transaction are written first, so the
      // database read sees them.
      if (transaction != null && transaction instanceof CachedDBTransaction) {
        if(((CachedDBTransaction)transaction).getAutoWrite()){
          try{
            transaction.write();
          } catch( SQLException sqle ) {
            sqle.printStackTrace(); //log me
            throw new DataObjectException( "Couldn't write transaction: " + sqle );
          }
        }
        ((CachedDBTransaction)transaction).dontAggregateDOModifications();
      }

      // If the transaction has changed the table, the snapshot is emptied and tableModified is
      // set, which blocks the full-cache answer below and sends the query on to the query cache or
      // the database.
      if(XPDLHistoryDataDO.cache.isFull() &&
         XPDLHistoryDataDO.isFullCacheNeeded &&
         !tableModified){
        if(transaction != null){
          if(_tr_(transaction).isTableModified("SHKXPDLHistoryData")){
            tableModified = true;
            cacheHits.clear();
          }
        }
      }
      

      try {

        QueryResult results = null;
        DOShell shell = null;

        // Pure lookup by handle: there is exactly one oid condition and nothing else, so the
        // object is looked for by handle in the transaction cache and then in the data-struct
        // cache.
        if (isQueryByOId && !hasNonOidCond) {
          builder.setCurrentFetchSize(1);
          results = new QueryResult();

          if(currentHandle != null){

            //find DO in transactionCache
            if(transaction != null && _tr_(transaction).getTransactionCache() != null && !loadData){
              XPDLHistoryDataDO DO = (XPDLHistoryDataDO)_tr_(transaction).
                getTransactionCache().
                getDOByHandle(currentHandle);
              if (DO != null){
                shell = new DOShell(DO);
                results.DOs.add(shell);
                resultsFromQCache = true;
              }
            }

            if(!resultsFromQCache){
              //if there is no DO in transaction cache, try to gat it from DS cache
              XPDLHistoryDataDataStruct DS = (XPDLHistoryDataDataStruct)
                XPDLHistoryDataDO.cache.getDataStructByHandle(currentHandle);
              // An empty cached struct is not enough when loadData requests full data, so that
              // case falls through to the database.
              if(DS != null && !(DS.isEmpty() && loadData)) {
                XPDLHistoryDataDO DO = XPDLHistoryDataDO.ceInternal(DS.get_OId(),transaction);

                shell = new DOShell(DO);
                results.DOs.add(shell);
                resultsFromQCache = true;
              }
            }
          }

        }
        else {
          //to be caching
          if(XPDLHistoryDataDO.cache.isFull() &&
             XPDLHistoryDataDO.isFullCacheNeeded &&
             !hitDb && maxDBrows == 0 &&
             databaseLimit == 0 && readSkip == 0 &&
             !builder.isMultiTableJoin() &&
             !tableModified
            ) {
            // The full-table snapshot can answer only for an unlimited, unskipped, single-table
            // query on an unmodified table; setting this flag skips the database, and the rows
            // themselves are built from cacheHits in the later else branch.
            resultsFromQCache = true;
          }
          else {
            //use query cache to read DOs
            if (XPDLHistoryDataDO.cache.getLevelOfCaching() == 2) {
              if(builder.isMultiTableJoin()) {
                stat = null;
                stat = XPDLHistoryDataDO.statistics.getCacheStatistics(3);
                if(stat != null) stat.incrementCacheAccessNum(1);
              } else if (hitDb) {
                stat = null;
                stat = XPDLHistoryDataDO.statistics.getCacheStatistics(2);
                if(stat != null) stat.incrementCacheAccessNum(1);
              } else {
                stat = null;
                stat = XPDLHistoryDataDO.statistics.getCacheStatistics(1);
                if(stat != null) stat.incrementCacheAccessNum(1);                
              }
            }
            if(transaction != null ) {
              // The transaction can forbid query-cache use, for example while its changes must be
              // seen; in that case only the database is used.
              canUseQueryCache = !transaction.preventCacheQueries();
            }         
            if(XPDLHistoryDataDO.cache.getLevelOfCaching() == 2 &&
               canUseQueryCache) {

              // The SQL text with its parameters inlined is the key in the query cache.
              String queryID = builder.getSQLwithParms();

              int resNum = 0;
              int evaluateNo = 0;

              if(builder.isMultiTableJoin()) {
                queryCachedItem = ((QueryCache)XPDLHistoryDataDO.cache).getMultiJoinQueryCacheItem(logicalDatabase, queryID);
              } else if (hitDb) {
                queryCachedItem = ((QueryCache)XPDLHistoryDataDO.cache).getComplexQueryCacheItem(logicalDatabase, queryID);
              } else {
                queryCachedItem = ((QueryCache)XPDLHistoryDataDO.cache).getSimpleQueryCacheItem(logicalDatabase, queryID);
              }

              // The id is set even on a miss, so that the item can later be stored and matched.
              queryItem.setQueryId(queryID);

              // On a miss the item is registered right away; the database loop below then fills it
              // with rows through queryItem.add.
              if (queryCachedItem == null) {
                if (builder.isMultiTableJoin()) {
                  ((QueryCache)XPDLHistoryDataDO.cache).addMultiJoinQuery(queryItem);
                } else if (hitDb) {
                  ((QueryCache)XPDLHistoryDataDO.cache).addComplexQuery(queryItem);
                } else {
                  ((QueryCache)XPDLHistoryDataDO.cache).addSimpleQuery(queryItem);
                }
              } else if (!isOrderRelevant() || !queryCachedItem.isModifiedQuery()) {

                //query item is in cache
                if(builder.isMultiTableJoin()) {
                  // Reached when a cached item exists and either order does not matter or the item
                  // is not flagged as modified; it counts a cache hit.
                  stat = null;
                  stat = XPDLHistoryDataDO.statistics.getCacheStatistics(3);
                  if(stat != null) stat.incrementCacheHitsNum(1);
                } else if (hitDb) {
                  stat = null;
                  stat = XPDLHistoryDataDO.statistics.getCacheStatistics(2);
                  if(stat != null) stat.incrementCacheHitsNum(1);
                } else {
                  stat = null;
                  stat = XPDLHistoryDataDO.statistics.getCacheStatistics(1);
                  if(stat != null) stat.incrementCacheHitsNum(1);
                }

                int limitOfRes;
                // Number of handles to request: 0 means all of them, otherwise skip plus limit.
                // For example, readSkip 10 and databaseLimit 5 ask for 15 handles, and the first
                // 10 are dropped below.
                if (databaseLimit == 0) {
                  limitOfRes = 0;
                }
                else {
                  limitOfRes = readSkip + databaseLimit;
                }

                // The variants with the extra true argument deduplicate the cached handles.
                if(!unique) {
                  if(builder.isMultiTableJoin()) {
                    results =  ((QueryCache)XPDLHistoryDataDO.cache).getMultiJoinQueryResults(logicalDatabase, queryID, limitOfRes, maxDBrows);
                  } else if (hitDb) {
                    results =  ((QueryCache)XPDLHistoryDataDO.cache).getComplexQueryResults(logicalDatabase, queryID, limitOfRes, maxDBrows);
                  } else {
                    results =  ((QueryCache)XPDLHistoryDataDO.cache).getSimpleQueryResults(logicalDatabase, queryID, limitOfRes, maxDBrows);
                  }
                } else {
                  if(builder.isMultiTableJoin()) {
                    results =  ((QueryCache)XPDLHistoryDataDO.cache).getMultiJoinQueryResults(logicalDatabase, queryID, limitOfRes, maxDBrows, true);
                  } else if (hitDb) {
                    results =  ((QueryCache)XPDLHistoryDataDO.cache).getComplexQueryResults(logicalDatabase, queryID, limitOfRes, maxDBrows, true);
                  } else {
                    results =  ((QueryCache)XPDLHistoryDataDO.cache).getSimpleQueryResults(logicalDatabase, queryID, limitOfRes, maxDBrows, true);
                  }
                }
                if (results != null) {

                  // resNum keeps the count before skipping; the limit checks below compare it with
                  // readSkip plus databaseLimit.
                  resNum = results.DOs.size();

                  // With 12 cached handles and readSkip 10, 2 remain; with 8 handles and readSkip
                  // 10 the list becomes empty.
                  if(readSkip > 0) {
                    if(results.DOs.size() > readSkip) {
                      for (int i=0;i<readSkip;i++) {
                        results.DOs.remove(0);
                      }
                    }
                    else {
                      results.DOs.clear();
                    }
                  }
                  // Turns handle strings into shells; the handles found in neither cache go into
                  // results.lazy.
                  results = getCachedResults(results);

                  // for asigning correct databaseLimitExceeded flag.
                  if (databaseLimit != 0 &&
                      resNum == readSkip + databaseLimit) {
                      // When the requested count was reached, the limit counts as exceeded if the
                      // cached item holds more rows, or holds exactly that many but is not known
                      // to be complete.
                      int cachedResultsNum = queryCachedItem.getResultNum();
                      if (resNum < cachedResultsNum) {
                        // so that method databaseLimitExceeded return true
                        // readSkip + databaseLimit is >= then real databaseLimitExceeded number
                        databaseLimitExceeded = true;
                      }
                      else if (resNum == cachedResultsNum && !queryCachedItem.isCompleteResult()) {
                        databaseLimitExceeded = true;
                      }
                  }

                  // The cached answer is used only if it covers the request: the limit was
                  // reached, the row cap was reached (counting duplicates skipped as non-unique),
                  // or the item is complete. Otherwise the database must be read.
                  if ((databaseLimit != 0 &&
                      resNum == readSkip + databaseLimit)        ||
                      (maxDBrows != 0 &&
                      resNum + results.skippedUnique == maxDBrows)  ||
                      queryCachedItem.isCompleteResult()) {
                    /* we must read lezy data from DB */

                    int lazyTime =
                      XPDLHistoryDataDO.statistics.getQueryByOIdAverageTime() *
                        results.lazy.size();
                    // Lazy loading is skipped when its estimate is slower than the item's recorded
                    // query time. For example, 20 lazy handles at 3 ms each give 60 ms, against a
                    // recorded 40 ms, so resultsFromQCache stays false and the database is read
                    // instead.
                    if (lazyTime > queryCachedItem.getTime()) {
                      //not worth to load data from db
                      databaseLimitExceeded = false;
                    }
                    else {
                      resultsFromQCache = true;
                      getQueryByOIds(results.lazy, startQueryTime );
                    }
                  }
                  else {
                    // The cached rows are not enough, so the database is read and the flag is
                    // cleared before that read sets it again.
                    databaseLimitExceeded = false; 
                  }
                }
              }
            }
          } // end of else
        } // end of else

        // The database is read when the caller forced it, or when no cache produced usable
        // results.
        if (userHitDb || !resultsFromQCache) {
          XPDLHistoryDataDO.printMsg(7, "...going to db... resultsFromQCache:"+resultsFromQCache);
          dbQuery = XPDLHistoryDataDO.createQuery( transaction );

          if (uniqueInstance) {
            builder.setCurrentFetchSize( 1 );
          }
          results = new QueryResult();
          int resultCount = 0;
          boolean bHasMoreResults = false;

          // With lazy loading or caching, only the oid and version columns are selected, and each
          // object is created from its oid; otherwise every column is read straight from the row.
          if ((XPDLHistoryDataDO.getConfigurationAdministration().getTableConfiguration().isLazyLoading() || isCaching()) && 
              ! builder.getPreventPrimaryKeySelect() &&
              ! loadData) {
            builder.resetSelectedFields();
            builder.setSelectClause("SHKXPDLHistoryData."+XPDLHistoryDataDO.get_OIdColumnName()+", SHKXPDLHistoryData."+XPDLHistoryDataDO.get_versionColumnName());
          }
          else {  // no lazy loading => select all columns from table
            builder.setSelectClause(XPDLHistoryDataDO.columnsNameString);
          }   

          // Through the ExtendedQuery callback this runs executeQuery, which sets resultSet.
          dbQuery.query(this);
          XPDLHistoryDataDO newDO;
          Date currentQueryTime;
          long passedQueryTime = 0 ;

          if (!unique) {
            int iteration = 0;
            try {
              // next() runs before the limit test, so once readSkip + databaseLimit rows are
              // taken, one further successful next() leaves bHasMoreResults true; the check after
              // the loop relies on that.
              while ((bHasMoreResults = resultSet.next()) &&
                     (databaseLimit == 0 || results.DOs.size() < databaseLimit)) {

                // check if query time limit is exceeded
                currentQueryTime = new Date();
                passedQueryTime = currentQueryTime.getTime() - startQueryTime.getTime();
                // Checked per row, so a slow query is only interrupted between rows and never
                // during execution.
                if ((queryTimeLimit > 0) && (passedQueryTime > queryTimeLimit)) {
                  XPDLHistoryDataDO.printMsg(4, "Forced query interrupt, query time limit exceeded (errID=10).");
                  XPDLHistoryDataDO.printMsg(7, "Forced query interrupt, query time limit exceeded (errID=10)( QueryTimeLimit = " + queryTimeLimit + " : PassedQueryTime = " + passedQueryTime + " ) SQL = " + builder.getSQLwithParms());
                  throw new SQLException("Forced query interrupt (errID=10).");
                } 

                if ((XPDLHistoryDataDO.getConfigurationAdministration().getTableConfiguration().isLazyLoading() || isCaching()) && 
                    ! builder.getPreventPrimaryKeySelect() &&
                    ! loadData) {
                  newDO = XPDLHistoryDataDO.ceInternal(new  ObjectId((resultSet.getBigDecimal(CoreDO.get_OIdColumnName()))), transaction);
                  newDO.set_Version(resultSet.getInt(XPDLHistoryDataDO.get_versionColumnName()));
                }
                else {
                  newDO = XPDLHistoryDataDO.ceInternal(resultSet, transaction); 
                }
                
                // An object created without a transaction but flagged for transaction checking is
                // logged with a stack trace; it is still returned.
                if(transaction == null && newDO != null && newDO.isTransactionCheck()) {
                  XPDLHistoryDataDO.printMsg(4, "DO without transaction context is created : Database: "+newDO.get_OriginDatabase()+ " XPDLHistoryDataDO class, oid: " + newDO.get_Handle() + ", version: " + newDO.get_Version() + " " +"\n" );
                  new Throwable().printStackTrace(DODS.getLogChannel().getLogWriter(4));
                }

                // Every row read, skipped ones included, goes into the query item, so the cached
                // result starts at the first match and later skips can be served from it.
                if (queryItem != null) {
                  queryItem.add((XPDLHistoryDataDataStruct)newDO.originalData_get());
                }

                // Skipped rows are counted but not returned: with readSkip 2, rows 0 and 1 are
                // dropped and row 2 is the first result.
                if (resultCount >= readSkip) {

                  shell = new DOShell(newDO);
                  results.DOs.add(shell);
                }

                resultCount++;
                iteration++;
              } // end of while
            }  // end of try
            catch (SQLException e) {
              DODS.getLogChannel().write(3, "(SQLError):(ReadingResultSet):(errID=50):(" + e.getMessage() + ")");
              DODS.getLogChannel().write(7, "(SQLError):(ReadingResultSet):(errID=50):(element-at:" + iteration + ") sql = " + builder.getSQLwithParms() );
              throw(e);
            } 
          } // end of if !unique
          else {

            //unique results
            int iteration = 0;
            // Tracks handles already seen; a repeated handle neither counts towards readSkip nor
            // becomes a result.
            HashSet hsResult = new HashSet(readSkip + databaseLimit);
            try {
              while ((bHasMoreResults = resultSet.next()) &&
                     (databaseLimit == 0 || results.DOs.size() < databaseLimit)) {

                // check if query time limit is exceeded
                currentQueryTime = new Date();
                passedQueryTime = currentQueryTime.getTime() - startQueryTime.getTime();
                if ((queryTimeLimit > 0) && (passedQueryTime > queryTimeLimit)) {
                  XPDLHistoryDataDO.printMsg(4, "Forced query interrupt, query time limit exceeded (errID=20).");
                  XPDLHistoryDataDO.printMsg(7, "Forced query interrupt, query time limit exceeded (errID=20)( QueryTimeLimit = " + queryTimeLimit + " : PassedQueryTime = " + passedQueryTime + " ) SQL = " + builder.getSQLwithParms());
                  throw new SQLException("Forced query interrupt (errID=20).");
                }

                if ((XPDLHistoryDataDO.getConfigurationAdministration().getTableConfiguration().isLazyLoading() || isCaching()) && 
                    ! builder.getPreventPrimaryKeySelect() &&
                    ! loadData) {
                  newDO = XPDLHistoryDataDO.ceInternal(new  ObjectId((resultSet.getBigDecimal(CoreDO.get_OIdColumnName()))), transaction);
                  newDO.set_Version(resultSet.getInt(XPDLHistoryDataDO.get_versionColumnName()));
                }
                else {
                  newDO = XPDLHistoryDataDO.ceInternal(resultSet, transaction); 
                }

                if(transaction == null && newDO != null && newDO.isTransactionCheck()) {
                  XPDLHistoryDataDO.printMsg(4, "DO without transaction context is created : Database: "+newDO.get_OriginDatabase()+ " XPDLHistoryDataDO class, oid: " + newDO.get_Handle() + ", version: " + newDO.get_Version() + " " +"\n" );
                  new Throwable().printStackTrace(DODS.getLogChannel().getLogWriter(4));
                }

                if (queryItem != null) {
                  queryItem.add((XPDLHistoryDataDataStruct)newDO.originalData_get());
                }

                // Duplicate rows are still recorded in queryItem above, so the cache sees the raw
                // row sequence.
                if (!hsResult.contains(newDO.get_Handle())) {
                  hsResult.add(newDO.get_Handle());

                  if (resultCount >= readSkip) {

                    shell = new DOShell(newDO);
                    results.DOs.add(shell);
                  }

                  resultCount++;
                }
                iteration++;
              } // end of while
            }  // end of try
            catch (SQLException e) {
              DODS.getLogChannel().write(3, "(SQLError):(ReadingResultSet):(errID=40)(" + e.getMessage() + ")");
              DODS.getLogChannel().write(7, "(SQLError):(ReadingResultSet):(errID=40):(element-at:" + iteration + ") sql = " + builder.getSQLwithParms() );
              throw(e);
            }

          }

          // The limit was filled and another row exists, so the result is marked as truncated.
          if(results.DOs.size() == databaseLimit && bHasMoreResults) {
            resultSet.close();
            databaseLimitExceeded = true;
          }

          // With a row cap, the read counts as complete only if the rows ran out under a limit
          // smaller than the cap; without a cap, running out of rows is enough.
          if (maxDBrows > 0) {
            if (!bHasMoreResults && databaseLimit > 0 && databaseLimit < maxDBrows) {
              queryItem.setCompleteResult(true);
            }
          }
          else {
            if(!bHasMoreResults) {
              queryItem.setCompleteResult(true);
            }
          }

          Date stopQueryTime = new Date();
          queryTime = stopQueryTime.getTime() - startQueryTime.getTime();


          // The measured time is stored with the item; later runs compare it with the lazy-load
          // estimate.
          if(queryItem != null) {
            queryItem.setTime( (new Long(queryTime)).intValue() );

            if (queryCachedItem != null) {
              // If the new read is incomplete and an existing usable item has at least as many
              // rows, the existing item is kept; otherwise the new item replaces it in the
              // matching cache.
              if (!queryItem.isCompleteResult() &&
                  (!queryCachedItem.isModifiedQuery() || !isOrderRelevant()) &&
                  queryCachedItem.getResultNum() >= queryItem.getResultNum()) {
                // An existing item with fewer rows than both skip plus limit and the row cap
                // cannot be truncated, so it is marked complete.
                if (queryCachedItem.getResultNum() < readSkip + databaseLimit &&
                    queryCachedItem.getResultNum() < maxDBrows) {
                  queryCachedItem.setCompleteResult(true);
                }
              }
              else {
                if(builder.isMultiTableJoin()) {
                  ((QueryCache)XPDLHistoryDataDO.cache).addMultiJoinQuery(queryItem);
                } else if (hitDb) {
                  ((QueryCache)XPDLHistoryDataDO.cache).addComplexQuery(queryItem);
                } else {
                  ((QueryCache)XPDLHistoryDataDO.cache).addSimpleQuery(queryItem);
                }
              }
              // The same reasoning marks the new item complete: for example, 7 rows read, against
              // skip plus limit of 15 and a cap of 100, means every match was read.
              if (queryItem.getResultNum() < readSkip + databaseLimit && queryItem.getResultNum() < maxDBrows) {
                queryItem.setCompleteResult(true);
              }
            }
          }

          // Exceeding the configured execute time only produces a log entry.
          if (maxExecuteTime > 0 && queryTime > maxExecuteTime) {
            XPDLHistoryDataDO.printMsg(4, "sql = " + builder.getSQLwithParms() + " execute time = " + queryTime + "max table execute time = " + maxExecuteTime);
          }
        }
        else {
          // read results from the full table cache
          if(XPDLHistoryDataDO.cache.isFull() &&
             XPDLHistoryDataDO.isFullCacheNeeded &&
             !hitDb && maxDBrows == 0 &&
             databaseLimit == 0 && readSkip == 0 &&
             !builder.isMultiTableJoin() &&
             (currentHandle == null || !isQueryByOId || hasNonOidCond)) {
            // This is the full-snapshot answer: readSkip is 0 in this branch, so the check only
            // asks whether any entries remain after filtering.
            results = new QueryResult();
            if (readSkip < cacheHits.size()) {
              results.DOs = new Vector();
              XPDLHistoryDataDO DO = null;
              XPDLHistoryDataDataStruct DS = null;
              String cachePrefix = getLogicalDatabase() + "." +
                                   "SHKXPDLHistoryData" + ".";
              int resNumber = 0;
              Vector uniqueResults = new Vector();
              // Each remaining struct becomes an object, and the transaction cache's copy is
              // preferred so that uncommitted changes are seen.
              for (int i = 0; i < cacheHits.size(); i++) {
                boolean findInTransactionCache = false;
                DS = (XPDLHistoryDataDataStruct)cacheHits.get(i);
                if(transaction != null && _tr_(transaction).getTransactionCache() != null && !loadData){
                  DO = (XPDLHistoryDataDO)_tr_(transaction).getTransactionCache().getDOByHandle(cachePrefix + DS.get_Handle());
                  if(DO != null){
                    findInTransactionCache = true;
                  }
                }
                if(!findInTransactionCache){
                  DO = XPDLHistoryDataDO.ceInternal(DS.get_OId(), transaction);
                }
                // Uniqueness is tested with a linear search over the handles collected so far.
                if (unique) {
                  if (!uniqueResults.contains(cachePrefix + DS.get_Handle())) {
                    uniqueResults.add(cachePrefix + DS.get_Handle());
                    results.DOs.add(DO);
                    resNumber++;
                  }
                }
                else {
                  results.DOs.add(DO);
                  resNumber++;
                }
              }
              // Elements here are objects, not shells, and the copy loop below uses this flag to
              // tell which one it has.
              readDOs = true;
            }
          }
        }
 
        if (results!=null) {
          // More than one object for a unique-instance query logs the cache sizes and contents
          // before failing.
          if (results.DOs.size() > 1 && uniqueInstance) {
            XPDLHistoryDataDO.printMsg(4,"==================");
            XPDLHistoryDataDO.printMsg(4,"will throw non-unique exception");
            XPDLHistoryDataDO.printMsg(4,"results.DO.size()="+results.DOs.size());
            XPDLHistoryDataDO.printMsg(4,"results.DO="+results.DOs);
            XPDLHistoryDataDO.printMsg(4,"datastruct cache size "+XPDLHistoryDataDO.cache.getCacheAdministration(0).getCacheSize());
            XPDLHistoryDataDO.printMsg(4,"simple qry cache size "+XPDLHistoryDataDO.cache.getCacheAdministration(1).getCacheSize());
            XPDLHistoryDataDO.printMsg(4,"complex qy cache size "+XPDLHistoryDataDO.cache.getCacheAdministration(2).getCacheSize());
            XPDLHistoryDataDO.printMsg(4,"multij qry cache size "+XPDLHistoryDataDO.cache.getCacheAdministration(3).getCacheSize());
            XPDLHistoryDataDO.printMsg(4,"cache content "+XPDLHistoryDataDO.cache.getCacheContent());
            XPDLHistoryDataDO.printMsg(4,"==================");
            throw new NonUniqueQueryException("Too many\trows returned from database");
          }
          DOs = new XPDLHistoryDataDO[results.DOs.size()];

          // Objects taken from the full-cache snapshot are stored directly; every other source
          // wraps them in DOShell.
          if (readDOs) {
            for (int i=0;i<results.DOs.size();i++) {
              DOs[i]= (XPDLHistoryDataDO)results.DOs.elementAt(i);
            }
          }
          else {
            for (int i=0;i<results.DOs.size();i++) {
              DOs[i]= (XPDLHistoryDataDO)((DOShell)results.DOs.elementAt(i)).dataObject;
            }
          }

          arrayIndex = 0;
        }
        else {
          // No source produced results, so the array is empty.
          DOs = new XPDLHistoryDataDO[0];
        }

        // Pure lookups by handle are timed separately; that average drives the lazy-load estimate.
        if (isQueryByOId && !hasNonOidCond) {
          XPDLHistoryDataDO.statistics.incrementQueryByOIdNum();
          XPDLHistoryDataDO.statistics.updateQueryByOIdAverageTime(((new Long(queryTime)).intValue()), 1);
        }
        else {
          XPDLHistoryDataDO.statistics.incrementQueryNum();
          XPDLHistoryDataDO.statistics.updateQueryAverageTime(((new Long(queryTime)).intValue()));
        }
   
      } // END OF TRY
      catch (SQLException se) {
        // The SQL state and the vendor error code choose the message; every other SQLException
        // becomes a generic data object error, with the cause attached.
        if (null == se.getSQLState()) {
          throw new DataObjectException("Unknown SQLException", se);
        }
        else if (se.getSQLState().startsWith("02")
                 && se.getErrorCode() == 100) {
          throw new DataObjectException("Update or delete\tDO is out of synch", se);
        }
        else if (se.getSQLState().equals("S1000")
                 && se.getErrorCode() == -268) {
          throw new DataObjectException("Integrity constraint\tviolation", se);
        }
        else {
          throw new DataObjectException("Data Object\tError", se);
        }
      }
      catch (ObjectIdException oe) {
        throw new DataObjectException("Object ID Error", oe);
      }
      catch (DatabaseManagerException de) {
        throw new DataObjectException("Database connection\tError", de);
      }
      finally {
         // The query is released on every path, including exceptions thrown while reading.
         if (null != dbQuery) {
          dbQuery.release();
         }
      }   
   
  }

  /**
   * Sets both the cache-side cap and the SQL row limit; 0 removes the cap for the cache logic.
   */
  public void setMaxRows(int maxRows)
    throws DataObjectException, NonUniqueQueryException {
    maxDBrows = maxRows;
    builder.setMaxRows(maxRows);
  }

  public int getMaxRows() {
    return maxDBrows;
  }

  public boolean isOrderRelevant() {
    return orderRelevant;
  }

  public void setOrderRelevant(boolean newOrderRelevant) {
    orderRelevant = newOrderRelevant;
  }

  protected void setQueryTimeLimit(int qTimeLimit) {
    queryTimeLimit = qTimeLimit;
  }

  /**
   * setMaxExecuteTime
   * @param maxExeTime 
   */
  protected void setMaxExecuteTime(int maxExeTime) {
    maxExecuteTime = maxExeTime;
  }

  /**
   * Takes a result whose DOs vector holds handle strings without the database and table prefix,
   * and returns it with one DOShell per non-null handle. It looks each handle up first in the
   * transaction cache and then in the data-struct cache. Shells still without an object are also
   * listed in lazy; a null DOs vector gives null.
   */
  public QueryResult getCachedResults(QueryResult result)
    throws DataObjectException {
    
    Vector cachedHandles = result.DOs;
    // A null vector of handles returns null, and the caller skips the cached path.
    if (cachedHandles == null) return null;
    result.DOs = new Vector();
    result.lazy = new Vector();
    DOShell shell = null;   
    XPDLHistoryDataDO cacheDO = null;
    XPDLHistoryDataDataStruct cacheDS = null;
    String handle = "";
    
    String cachePrefix = getLogicalDatabase() +
                         "." +
                         "SHKXPDLHistoryData" +
                         ".";

    for (int i=0; i<cachedHandles.size(); i++) {
      // Null entries are skipped, so the output can be shorter than the input.
      if (cachedHandles.get(i) != null) {
        cacheDO = null;
        cacheDS = null;
        handle = (String)cachedHandles.get(i);
        shell = new DOShell(handle);

        // Lookup failures are swallowed on purpose; the handle then simply ends up lazy.
        if(transaction != null && _tr_(transaction).getTransactionCache()!=null && !loadData) { 

          try {
          cacheDO = (XPDLHistoryDataDO)_tr_(transaction).getTransactionCache().
          getDOByHandle(cachePrefix + handle);
          }catch(Exception ex){
          }

        }

        //if there is no DO in transaction cache, try to gat it from DS cache
        if (cacheDO == null){
          cacheDS = (XPDLHistoryDataDataStruct)XPDLHistoryDataDO.cache.getDataStructByHandle(cachePrefix + handle );
          
          if (cacheDS!= null) {
            try {
            cacheDO = XPDLHistoryDataDO.ceInternal(cacheDS.get_OId(),transaction);
            }catch(Exception ex){
            }
          }
          
        }
        //if there is no DO in datastruct cache and transactionCache, 
        //include handle in lazy collection
        if (cacheDO == null){
          // Lazy shells are also added to DOs below, which keeps the result in query order;
          // getQueryByOIds later fills them in place.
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
   * Runs the query if needed and writes the results as a WebRowSet XML document: header,
   * properties, metadata, then one data block per object.
   */
  public void writeXML(Writer ow)
    throws com.lutris.dods.builder.generator.query.DataObjectException, com.lutris.dods.builder.generator.query.NonUniqueQueryException {
    XPDLHistoryDataDO[] arr =  getDOArray();
    
    try {
      
      // The document is built in memory and written to ow in one call, so ow receives nothing if
      // building fails.
      Writer w = new StringWriter();
      XPDLHistoryDataDataStruct.writeXMLhead(w);
      writeXMLProperties(w);
      XPDLHistoryDataDataStruct.writeXMLMetadata(w);
      w.write ("  <wrs:data>\n");
      for (int i = 0; i < arr.length; i++) {        
        arr [i].get_DataStruct().writeXMLData(w);
      }
      w.write ("  </wrs:data>\n" + "</wrs:webRowSet>\n");
      ow.write (w.toString());
    }
    
    catch(DataObjectException e) {
      throw e;
    }
    catch (Exception e) {
      throw new com.lutris.dods.builder.generator.query.DataObjectException("Writing of WebRowSet", e);
    }
    
  }

  /**
   * Only the command, table name and sync-provider entries carry values; the other properties are
   * written empty.
   */
  private void writeXMLProperties(java.io.Writer w)
    throws DataObjectException {
    
    try {
      w.write("  <wrs:properties>\n");
      w.write("    <wrs:command>" + builder.getSQLwithParms() + "</wrs:command>\n");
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
      w.write("    <wrs:table-name>SHKXPDLHistoryData</wrs:table-name>\n");
      w.write("    <wrs:url></wrs:url>\n");
      w.write("    <wrs:sync-provider>\n");
      w.write("      <wrs:sync-provider-name>" + getClass().getName() + "</wrs:sync-provider-name>\n");
      w.write("      <wrs:sync-provider-vendor>Together Relational Objects</wrs:sync-provider-vendor>\n");
      w.write("      <wrs:sync-provider-version>7.0-5</wrs:sync-provider-version>\n");
      w.write("      <wrs:sync-provider-grade>LOW</wrs:sync-provider-grade>\n");
      w.write("      <wrs:data-source-lock></wrs:data-source-lock>\n");
      w.write("    </wrs:sync-provider>\n");
      w.write("  </wrs:properties>\n");
      
    }
    catch (Exception e){
      throw new DataObjectException("Writing of WebRowSet", e);
    }
  } 

  /**
   * Retrieves the query results as an array of XPDLHistoryDataDOs
   * @return An array of XPDLHistoryDataDO objects
   */
  public  XPDLHistoryDataDO[] getDOArray()
    throws DataObjectException, NonUniqueQueryException {
    // Later calls return the same array without querying again, until reset().
    if (needToRun){
      runQuery();
    }   
    return DOs;
  }

  /**
   *  Iterates through the DOs and returns the next one
   * @return An XPDLHistoryDataDO if one is available, null if none are available
   */
  public  XPDLHistoryDataDO getNextDO() 
    throws DataObjectException, NonUniqueQueryException {




    // The first call runs the query; each later call returns the next object and advances the
    // cursor, and returns null after the last one.
    if (needToRun) {
      runQuery();
    }

    if (null == DOs) {
      return null;
    }

    if (arrayIndex < DOs.length) {
      return DOs[arrayIndex++];
    }

    return null;
  }

  /**
   *
   * Adds a where clause with ObjectId and operator "="
   *
   */

  public void setQueryOId(ObjectId oid){

    // The handle has the form database.SHKXPDLHistoryData.oid, which matches the keys the caches
    // use.
    String handle = getLogicalDatabase() +
                    "." +
                    "SHKXPDLHistoryData" +
                    "." +
                    oid.toString();

    // The snapshot keeps only the struct with this handle; structs whose handle cannot be read are
    // kept, and i-- re-tests the element that moved into the freed slot.
    if(XPDLHistoryDataDO.cache.isFull() && XPDLHistoryDataDO.isFullCacheNeeded) {
      XPDLHistoryDataDataStruct DS = null;
      for (int i=0; i<cacheHits.size(); i++) {
        DS = (XPDLHistoryDataDataStruct)cacheHits.elementAt(i);
        String cacheHandle = null;
        try {
          cacheHandle = DS.get_CacheHandle();
        }catch (Exception e){
        }
        if(cacheHandle != null && !cacheHandle.equals(handle)){
          cacheHits.removeElementAt(i--);
        }
      }
    }

    // A second oid condition makes this a general query, because the handle shortcut only holds
    // for a single oid; currentHandle keeps the first one.
    if(isQueryByOId) {
      hasNonOidCond = true;
    } else {
      currentHandle = handle;
    }
    isQueryByOId = true;

    try {
      // A failure to record the condition in the query item is only logged, while the SQL
      // condition below is still added.
      queryItem.addCond(new Condition(4, handle, "="));
    }
    catch (Exception e){
      XPDLHistoryDataDO.printMsg(7, " XPDLHistoryDataQuery class" +
                                  "\n" +
                                  " : condition are not added");
    }

    builder.addWhere(XPDLHistoryDataDO.PrimaryKey, oid.toBigDecimal(), "=");
  }


  /**
   *
   * Adds a where clause with handle and operator "="
   *
   */

  public void setQueryHandle(String handle) throws ObjectIdException{
    // The handle string is parsed as an ObjectId, and text that does not parse throws
    // ObjectIdException.
    setQueryOId(new ObjectId(handle));
  }

  /**
   *   Sets a flag to indicate that the query should either be unique or fail with an exception
   */
  public void requireUniqueInstance() {
    // Checked after the results are gathered, and also used to pick a fetch size of 1 for database
    // reads.
    uniqueInstance = true;
  }

  /**
   * reset() turns this off again.
   */
  public void setLoadData(boolean newValue) {
    loadData = newValue;
  }

  public boolean getLoadData() {
    // Reports true whenever lazy loading is configured or isCaching() holds, even if setLoadData
    // was never called.
    if (loadData) 
      return true;
    else {
      return (XPDLHistoryDataDO.getConfigurationAdministration().getTableConfiguration().isLazyLoading() || isCaching());
    }
  }

  /**
   *   Resets the query object.  This is not generally necessary if
   * you're using a single query object and not caching it.  Resetting
   *an object is roughly equivalent to getting a new one from the factory.
   *
   *
   */
  public void reset(){
    // Turns off full caching for every query of this table, because the flag is static, once the
    // cached struct count passes a positive limit; for example, with a limit of 1000 and 1200
    // cached structs.
    if(XPDLHistoryDataDO.cache.isFull() && 
        XPDLHistoryDataDO.isFullCacheNeeded &&
        XPDLHistoryDataDO.cache.getTableConfiguration().getFullCacheCountLimit() > 0 &&
        XPDLHistoryDataDO.cache.getCacheAdministration(0).getCacheSize() >
        XPDLHistoryDataDO.cache.getTableConfiguration().getFullCacheCountLimit() ) {
      XPDLHistoryDataDO.isFullCacheNeeded = false;
    }
    tableModified = false;

    // The snapshot is refilled so that a new set of conditions starts again from all cached rows.
    if(XPDLHistoryDataDO.cache.isFull() && XPDLHistoryDataDO.isFullCacheNeeded){
      cacheHits = new Vector();
      // While the asynchronous cache load is still pending, the snapshot is incomplete, so the
      // database is forced.
      if (XPDLHistoryDataDO.isAsynchCacheLoadNeeded()){
        hitDatabase();
      }
      else if(transaction != null && _tr_(transaction).isTableModified("SHKXPDLHistoryData")){
        // The table was changed in this transaction, so the snapshot is left empty and will not
        // answer.
        tableModified = true;
      }
      else {
        
        //get cached data
        Map cacheContent = XPDLHistoryDataDO.cache.getCacheContent();
        
        if(null != cacheContent ) {
          // The copy runs while holding the cache map's lock, so it cannot interleave with other
          // writers that synchronize on the same map.
          synchronized (cacheContent) {
            cacheHits.addAll(cacheContent.values());
          }
        } 
      }
    }
    DOs = null;
    uniqueInstance = false;

    needToRun = true;

    isQueryByOId = false;

    hasNonOidCond = false;

    loadData = false;

    // Clears the SQL conditions; hitDb, userHitDb, unique, readSkip, databaseLimit, maxDBrows and
    // orderRelevant are not cleared here and carry over.
    builder.reset();

    // A new query item is created only at caching level 2; at other levels the previous item
    // stays.
    if(XPDLHistoryDataDO.cache.getLevelOfCaching() == 2) {
      queryItem = ((QueryCache)XPDLHistoryDataDO.cache).newQueryCacheItemInstance(logicalDatabase);
    }

    // Without the simple cache, every query takes the complex-cache or database path.
    if (!XPDLHistoryDataDO.isSimpleCacheUsed()) {
      hitDb = true;
    }

  }

  /**
    * Returns the given flag unchanged.
    */
  private boolean exactFlag (boolean exact) {
    return exact;
  }

  /*
   * Implementation of ExtendedQuery
   */

  public ResultSet executeQuery(DBConnection conn) throws SQLException {
    // Called back from dbQuery.query(this); the current fetch size, timeout and execute-time limit
    // are applied just before execution.
    builder.setCurrentFetchSize(iCurrentFetchSize);
    builder.setCurrentQueryTimeout(iCurrentQueryTimeout);
    builder.setMaxExecuteTime(maxExecuteTime);
    resultSet = builder.executeQuery(conn);
    return resultSet;
  }

  /**
   * Not supported; use getNextDO() instead.
   */
  public Object next(ResultSet rs) throws SQLException, ObjectIdException {
    // Always throws, because rows are turned into objects only inside _runQuery.
    throw new ObjectIdException("next()\tshould not be used.\t Use getNextDO() instead.");
   }

  public String convertUserSearchValue(String userSearchValue) {
    return builder.convertUserSearchValue(userSearchValue);
  }

  public boolean containsWildcards(String dbSearchValue) {
    return builder.containsWildcards(dbSearchValue);
  }

  public int getCount() throws NonUniqueQueryException, DataObjectException,
                               SQLException, DatabaseManagerException
  {
    int rowCount = 0;
    // Before the first run and without a limit, a COUNT(*) is run and nothing is loaded. Otherwise
    // the loaded array is counted, which honours readSkip and databaseLimit: with limit 5, at most
    // 5 is returned.
    if (needToRun && databaseLimit == 0 ) {
      rowCount = selectCount();
    } else {
      if (needToRun){
        runQuery();
       }
      rowCount = DOs.length;
    }
    return rowCount;
  }

  public void set_CursorType(
          int resultSetType
        , int resultSetConcurrency) {

    builder.setCursorType(resultSetType, resultSetConcurrency);
  }

  /**
   * Sets the fetch size used by the query; a negative value
   * selects the default fetch size.
   */
  public void set_FetchSize(int iCurrentFetchSizeIn) {

    // Negative values are stored as given; get_FetchSize reports the builder default for them.
    iCurrentFetchSize = iCurrentFetchSizeIn;
  }

  public int get_FetchSize() {

    // For example, -1 reports QueryBuilder.getDefaultFetchSize(), while 50 reports 50.
    return iCurrentFetchSize < 0 ?
        QueryBuilder.getDefaultFetchSize() :
        iCurrentFetchSize;
  }

  public int get_QueryTimeout() {
    return iCurrentQueryTimeout;
  }

  public void set_QueryTimeout(int iQueryTimeoutIn) {
    // Unlike the fetch size, a negative timeout is replaced by the default right here.
    iCurrentQueryTimeout = iQueryTimeoutIn < 0 ?
                                QueryBuilder.getDefaultQueryTimeout() :
                                iQueryTimeoutIn;
  }

  public int selectCount()
   throws SQLException, DatabaseManagerException {
    int rowCount = 0;
    // The select list is saved and swapped for COUNT(*), so the existing where clauses still
    // apply; the finally block puts the list back.
    String tempClause = builder.getSelectClause();
    builder.setSelectClause(" count(*) as \"counter\" ");
    DBQuery dbQuery = XPDLHistoryDataDO.createQuery( transaction );
    try {
      // The count always comes from the database and never from a cache.
      dbQuery.query(this);
      resultSet.next();
      rowCount = resultSet.getInt("counter");
    } finally {
      // Release, builder.close and clearing resultSet run even when the count fails, so the object
      // can still run its normal query afterwards.
      dbQuery.release();
      builder.close();
      resultSet = null;
      builder.setSelectClause(tempClause);
    }
    return rowCount;
  }

  private boolean isCaching(){
  // A cache percentage of -1 gives false and 0 gives true; otherwise the result is true when the
  // used share of the data-struct cache is above that percentage.
  double cachePercentage = XPDLHistoryDataDO.cache.getCachePercentage();
  double usedPercentage = 0.0;

  if (cachePercentage == -1.0) 
    return false;
  else if(cachePercentage == 0)
    return true; 
  try {
    // Any failure while reading the statistics gives false.
    usedPercentage = XPDLHistoryDataDO.getConfigurationAdministration().getStatistics().getCacheStatistics(0).getUsedPercents();
  }
  catch (Exception ex){
    return false;
  }

  // The stored value is a fraction scaled by 100: with 0.5, the method returns true once usage is
  // above 50 percent.
  if (usedPercentage > XPDLHistoryDataDO.cache.getCachePercentage() * 100)
    return true;
  else
    return false;
  }

  /**
   * A plain cast: null passes through, and a transaction that is not a CachedDBTransaction throws
   * ClassCastException.
   */
  static private CachedDBTransaction _tr_(DBTransaction dbt) {
    return (CachedDBTransaction) dbt;
  }

  private String fixCaseSensitiveCondition(String cmp_op){
    // Only under case-sensitive configuration are the lowercase operator codes mapped to their
    // uppercase forms, and "%xxxx" to "="; every other operator passes through unchanged.
    if(XPDLHistoryDataDO.getConfigurationAdministration().getTableConfiguration().isCaseSensitive()){
      if(cmp_op.equals("%x%")){
        return "%X%";
      }
      if(cmp_op.equals("x%")){
        return "X%";
      }
      if(cmp_op.equals("%x")){
        return "%X";
      }
      if(cmp_op.equals("%xxxx")){
        return "=";
      }
      if (cmp_op.equals("x")) {
        return "X";
      }
      if (cmp_op.equals("u")) {
        return "U";
      }
    }
    return cmp_op;
  }

  /**
   *
   * XPDLHistory OPERATION SET...
   *
   */
  public  void setQueryXPDLHistory(XPDLHistoryDO x, String cmp_op)
    throws DataObjectException, QueryException {

    // Adds a condition on the XPDLHistory reference. It is recorded in the query item and the SQL,
    // and with a full cache it also prunes the snapshot by comparing each cached object's
    // reference.
    String cachePrefix = getLogicalDatabase() + "." +
                         "SHKXPDLHistoryData" + ".";

    // A referenced object from another transaction is refused; a null reference, or one without a
    // transaction, is accepted.
    if(transaction != null && 
       x != null && 
       x.get_transaction() != null &&
       !(transaction.equals(x.get_transaction()))){

      throw new DataObjectException("Referenced DO doesn't belong the same transaction.");
    }

    // Any column condition turns off the lookup by handle.
    hasNonOidCond = true;

    // Applied before the condition is recorded, so the query item and the SQL use the same
    // operator.
    cmp_op = fixCaseSensitiveCondition(cmp_op);

    Condition cond = null;

    // A non-null reference is stored as its data struct, while null is stored as given.
    if (x != null) {
      cond = new Condition(XPDLHistoryDataDO.COLUMN_XPDLHISTORY,
                           x.get_DataStruct(),
                           cmp_op);
    }
    else {
      cond = new Condition(XPDLHistoryDataDO.COLUMN_XPDLHISTORY,x,cmp_op);
    }

    queryItem.addCond(cond);

    // These operators are not evaluated against the snapshot; they force the complex-cache or
    // database path instead.
    if(cmp_op.equals("x") || cmp_op.equals("X") || cmp_op.equals("U") ||
cmp_op.equals("u")) {
      hitDb = true;
    }
    else {
      if(XPDLHistoryDataDO.cache.isFull() && XPDLHistoryDataDO.isFullCacheNeeded) {
        XPDLHistoryDataDO DO = null;
        XPDLHistoryDataDataStruct DS = null;

        //checkif table is modified and if is do all like in begin of
        //execution

        if(!tableModified && transaction != null){
          // Once the transaction reports changes, the snapshot is emptied and no longer filtered.
          if(_tr_(transaction).isTableModified("")){
            tableModified = true;
            cacheHits.clear();
          }
        }

      //FILTER CACHE RESULTS
      if(!tableModified){
        // i-- after each removal re-tests the element that moved into the freed slot.
        for(int i=0; i<cacheHits.size(); i++ )
        {
          try {
            boolean findInTransactionCache = false;

            DS = (XPDLHistoryDataDataStruct)cacheHits.elementAt(i);
            if(transaction != null && _tr_(transaction).getTransactionCache() != null){
              DO = (XPDLHistoryDataDO)_tr_(transaction).getTransactionCache().getDOByHandle(cachePrefix+DS.get_Handle());
              if(DO!=null){
                findInTransactionCache = true;
              }
            }
            if(!findInTransactionCache){
              DO = XPDLHistoryDataDO.ceInternal(DS.get_OId(),transaction);
            }
          }catch(Exception ex){
            System.out.println("Error in query member stuff");
            throw new DataObjectException("Error in query member stuff", ex);
          }

          // Each object stays in the snapshot only if QueryBuilder.compare accepts its reference
          // against x under cmp_op.
          if(!QueryBuilder.compare(DO.getXPDLHistory(), x, cmp_op))
          {
          cacheHits.removeElementAt(i--);
          }
        }
      }
      }
    }
    // The SQL condition is added whatever the cache handling did.
    builder.addWhere(XPDLHistoryDataDO.XPDLHistory, x, cmp_op);

}

/**
 * Adds the same condition by the referenced object's id. If the referenced XPDLHistoryDO is in the
 * transaction cache, the call is handed to the object-based variant, so the snapshot is compared
 * by object.
 */
public  void oid_setQueryXPDLHistory(ObjectId x, String cmp_op)
    throws DataObjectException, QueryException {

    String cachePrefix = getLogicalDatabase() + "." +
                                  "SHKXPDLHistoryData" + ".";

    String xStr = null;
    XPDLHistoryDO fkDO = null;
    // xStr stays null for a null id, and that null is also what reaches the SQL condition below.
    if (x != null) {
      xStr = x.toString();
      String fkCachePrefix = getLogicalDatabase() + "." +
                             "SHKXPDLHistory" + "." +
                             xStr;
      if (transaction != null && _tr_(transaction).getTransactionCache() != null) {
        fkDO = (XPDLHistoryDO)_tr_(transaction).getTransactionCache().getDOByHandle(fkCachePrefix);
      }
    }
    // Without a cached referenced object, the snapshot is compared by id via
    // objectId_getXPDLHistory.
    if ((x != null) && (fkDO != null)) {
      this.setQueryXPDLHistory(fkDO, cmp_op);
    }
    else {
      hasNonOidCond = true;

      cmp_op = fixCaseSensitiveCondition(cmp_op);

      queryItem.addCond(new Condition(XPDLHistoryDataDO.COLUMN_XPDLHISTORY, x, cmp_op));

      // The same operators as in setQueryXPDLHistory force the database path and skip the snapshot
      // filtering.
      if(cmp_op.equals("x") || cmp_op.equals("X") || cmp_op.equals("U") ||
  cmp_op.equals("u")) {
        hitDb = true;
      }
      else {
        if(XPDLHistoryDataDO.cache.isFull() && XPDLHistoryDataDO.isFullCacheNeeded) {
          XPDLHistoryDataDO DO = null;
          XPDLHistoryDataDataStruct DS = null;

          //checkif table is modified and if is do all like in begin of
          //execution

          if(!tableModified && transaction != null){
            if(_tr_(transaction).isTableModified("")){
              tableModified = true;
              cacheHits.clear();
            }
          }

        //FILTER CACHE RESULTS
        if(!tableModified){
          for(int i=0; i<cacheHits.size(); i++ )
          {
            try {
              boolean findInTransactionCache = false;

              DS = (XPDLHistoryDataDataStruct)cacheHits.elementAt(i);
              if(transaction != null && _tr_(transaction).getTransactionCache() != null){
                DO = (XPDLHistoryDataDO)_tr_(transaction).getTransactionCache().getDOByHandle(cachePrefix+DS.get_Handle());
                if(DO!=null){
                  findInTransactionCache = true;
                }
              }
              if(!findInTransactionCache){
                DO = XPDLHistoryDataDO.ceInternal(DS.get_OId(),transaction);
              }
            }catch(Exception ex){
              System.out.println("Error in query member stuff");
              throw new DataObjectException("Error in query member stuff", ex);
            }

            // Same pruning rule as the object variant, but comparing the stored reference id with
            // x.
            if(!QueryBuilder.compare(DO.objectId_getXPDLHistory(), x, cmp_op))
            {
            cacheHits.removeElementAt(i--);
            }
          }
        }
        }
      }
      // The id goes into the SQL as its string form.
      builder.addWhere(XPDLHistoryDataDO.XPDLHistory, xStr, cmp_op);
    }

}

public  void oid_setQueryXPDLHistory(BigDecimal x, String cmp_op)
    throws DataObjectException, QueryException {
    try {
      // A value that cannot form an ObjectId becomes DataObjectException("Failed to set").
      oid_setQueryXPDLHistory(new ObjectId(x), cmp_op);
    }catch(ObjectIdException e){
      throw new DataObjectException("Failed to set", e);
    }
}

public  void oid_setQueryXPDLHistory(String x, String cmp_op)
    throws DataObjectException, QueryException {
    try {
      // Same conversion and error wrapping as the BigDecimal overload, but starting from text.
      oid_setQueryXPDLHistory(new ObjectId(x), cmp_op);
    }catch(ObjectIdException e){
      throw new DataObjectException("Failed to set", e);
    }
}

/**
 * Shorthand for an equality test on the reference id.
 */
public  void oid_setQueryXPDLHistory(ObjectId x)
    throws DataObjectException, QueryException {
   oid_setQueryXPDLHistory(x, "=");
}

public  void oid_setQueryXPDLHistory(String x)
    throws DataObjectException, QueryException {
   oid_setQueryXPDLHistory(x, "=");
}

public  void oid_setQueryXPDLHistory(BigDecimal x)
    throws DataObjectException, QueryException {
   oid_setQueryXPDLHistory(x, "=");
}

/**
 * Shorthand for an equality test on the referenced object.
 */
public  void setQueryXPDLHistory(XPDLHistoryDO x)
    throws DataObjectException, QueryException {
    setQueryXPDLHistory(x, "=");
  }

  /**
   *  Adds an order by clause by XPDLHistorys of XPDLHistoryDataDO objects in desired order
   *
   * @param direction_flag A boolean value, set to true for ascending and false for descending order
   */
  public void addOrderByXPDLHistory(boolean direction_flag){
    // Ordering sets hitDb, so the complex query cache or the database answers, because the full
    // snapshot keeps no order.
    hitDb = true;
    builder.addOrderByColumn("XPDLHistory",direction_flag ? "ASC" : "DESC");
  }

  /**
   *  Adds an order by clause by XPDLHistorys of XPDLHistoryDataDO objects in an ascending order
   *
   *
   */

  public void addOrderByXPDLHistory(){
    // Same as the flagged variant, with ascending order.
    hitDb = true;
    builder.addOrderByColumn("XPDLHistory","ASC");
  }

/**
 * Re-applies a condition from a column number, an operator and a string value; only the
 * XPDLHistory column is handled, and a null value becomes a null id. Failures are printed and
 * swallowed, so the condition is then missing.
 */
public static void _helperReconstrQuery(XPDLHistoryDataQuery q, int col, String value, String op){
  try {
    switch (col) {
      case XPDLHistoryDataDO.COLUMN_XPDLHISTORY :
            if (null == value) {
           q.oid_setQueryXPDLHistory((ObjectId)null, op);
       }
       else{
           q.oid_setQueryXPDLHistory(new BigDecimal(value), op);
       }
      break;

      default:
      break;
    }
  }
  catch (Exception e){
       System.out.println("**************************  _helperReconstrQuery catch blok");
  }
  }

  /**
 * This is an extendability mechanism for users who want to add
 * additional conditions to the query.  The user will have access
 * to the QueryBuilder for the query and add conditions directly there.
 *
 */

  public QueryBuilder getQueryBuilder() {
    // Conditions added directly to the builder bypass the snapshot filtering and the query item,
    // so handing out the builder forces the database path.
    hitDb = true;
    return builder;
  }
  
  public void or(){
    // OR and grouping cannot be applied to the snapshot filtering, which treats every condition as
    // AND, so each of these forces the database path.
    hitDb = true;
    builder.addWhereOr();
  }

  public void openParen(){
    hitDb = true;
    builder.addWhereOpenParen();
  }

  public void closeParen(){
    hitDb = true;
    builder.addWhereCloseParen();
  }

  public static void saveCache(String root) {
    /*construct fullPath from root and the package path*/
    String path =                          "org.enhydra.shark.repositorypersistence.data.XPDLHistoryData";
                            
    // For example, root "r" gives
    // r/org/enhydra/shark/repositorypersistence/data/XPDLHistoryData/XPDLHistoryData, using the
    // platform separator.
    String fullPath = root + File.separatorChar
                      + path.replace('.',File.separatorChar)
                      + File.separatorChar + "XPDLHistoryData";
    // Only a QueryCacheImpl cache is saved; for any other cache type the method does nothing.
    if(XPDLHistoryDataDO.cache instanceof QueryCacheImpl) {
      ((QueryCacheImpl)XPDLHistoryDataDO.cache).saveCache(XPDLHistoryDataDO.class, 
                                                                   fullPath);
    }    
  }

  public static void loadCache(String root) {
    /*construct fullPath from root and the package path*/
    String path =                        "org.enhydra.shark.repositorypersistence.data.XPDLHistoryData";
                            
    String fullPath = root + File.separatorChar
                      + path.replace('.',File.separatorChar)
                      + File.separatorChar + "XPDLHistoryData";
    // Builds the same path as saveCache, so a saved cache can be reloaded from it; the query class
    // is passed too, and again only a QueryCacheImpl cache is loaded.
    if(XPDLHistoryDataDO.cache instanceof QueryCacheImpl) {
      ((QueryCacheImpl)XPDLHistoryDataDO.cache).loadCache(XPDLHistoryDataDO.class,  
                                                                   XPDLHistoryDataQuery.class,
                                                                   fullPath);
    }

  }

}
