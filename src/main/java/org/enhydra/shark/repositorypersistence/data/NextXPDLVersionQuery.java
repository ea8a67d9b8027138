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
 * Query over SHKNextXPDLVersions. Conditions are collected in builder and queryItem, and the query
 * runs lazily on the first getDOArray, getNextDO or getCount. Results may come from the
 * transaction cache, the data-struct cache, the full-cache snapshot, the query cache or the
 * database.
 */
public class NextXPDLVersionQuery implements  ExtendedQuery {        
  private QueryBuilder builder;
  private String logicalDatabase;
  //result set of the last executed query
  private ResultSet resultSet = null;
  /**
   * When set, more than one result throws NonUniqueQueryException.
   */
  private boolean uniqueInstance = false;
  private boolean loadData = false;
  private NextXPDLVersionDO[] DOs = null;
  /**
   * Next position returned by getNextDO; set to 0 once results exist.
   */
  private int arrayIndex = -1; 
  private boolean needToRun = true;
  /**
   * Full-cache snapshot taken in reset() and narrowed by each setQuery call; used only while the
   * full cache is active.
   */
  private Vector cacheHits = null;
  private boolean isQueryByOId = false;
  /**
   * Set by any non-OId condition or by a second OId condition; the pure OId lookup path then no
   * longer applies.
   */
  private boolean hasNonOidCond = false;
  /**
   * Set by ordering, matching, OR, parentheses, the raw builder or the x/X/u/U operators. It
   * routes the query past the simple query cache and the full cache.
   */
  private boolean hitDb = false;
  //if user demand to hit db explicitly
  private boolean userHitDb = false;  
  /**
   * 0 means no row cap; every check treats only non-zero as a limit.
   */
  private int maxDBrows = 0;
  private boolean orderRelevant = true;
  private QueryCacheItem queryItem = null;
  private String currentHandle = null;
  private int iCurrentFetchSize = -1;
  private int iCurrentQueryTimeout = 0;
  //transaction context of query
  DBTransaction transaction = null;
  //query time limit in milliseconds (if it is non zero value)
  private int queryTimeLimit  = 0;
  //max query execute time in milliseconds (if it is non zero value)
  private int maxExecuteTime  = 0;
  //it's true if the table is modified inside the transaction;
  //such query does not use full cache to fullfill query
  private boolean tableModified = false;
  //if true, only unique records are returned
  private boolean unique = false;
  //number of first records that are skipped
  private int readSkip = 0;
  //max number of records that could be returned; does not modify original SQL query
  private int databaseLimit = 0;
  //variable that says if result size excedded limit set by limit paramater during the query
  private boolean databaseLimitExceeded = false;  
    public NextXPDLVersionQuery(DBTransaction dbTrans) {
    builder =
        new QueryBuilder("SHKNextXPDLVersions",
        NextXPDLVersionDO.columnsNameString);

    // A missing time limit becomes 0, which disables the checks in the read loops.
    Integer configuredTimeLimit = NextXPDLVersionDO.getConfigurationAdministration().getTableConfiguration().getQueryTimeLimit();
    if (configuredTimeLimit != null) {
        queryTimeLimit   = configuredTimeLimit.intValue();
    } else {
        queryTimeLimit   = 0;
    }

    maxExecuteTime = NextXPDLVersionDO.getConfigurationAdministration().getTableConfiguration().getMaxExecuteTime();

    iCurrentQueryTimeout =
        NextXPDLVersionDO.getConfigurationAdministration().getTableConfiguration().getQueryTimeout();

    iCurrentFetchSize =
        NextXPDLVersionDO.getConfigurationAdministration().getTableConfiguration().getDefaultFetchSize();

    String dbName = null;
    if (dbTrans != null) {
        dbName = dbTrans.getDatabaseName();
    } else {
        dbName = NextXPDLVersionDO.get_logicalDBName();
    }

    try {
        transaction = dbTrans;
        String vendor =
          DODS.getDatabaseManager().logicalDatabaseType(dbName);

        if (vendor != null) {
          builder.setDatabaseVendor(vendor);
          logicalDatabase = dbName;
        }
        else {
          builder.setDatabaseVendor();
          logicalDatabase = DODS.getDatabaseManager().getDefaultDB();
        }
    }
    catch (Exception e) {
        builder.setDatabaseVendor();
        logicalDatabase = DODS.getDatabaseManager().getDefaultDB();
    }
    builder.setUserStringAppendWildcard(false);
    builder.setUserStringTrim(false);
    // Must follow the database choice: reset() creates queryItem for logicalDatabase.
    reset();
    int tmpMaxRows = NextXPDLVersionDO.getConfigurationAdministration().getTableConfiguration().getDefaultMaxRows();
    // A negative configured maximum is stored as 0 (no cap) here, while builder receives the raw
    // value.
    maxDBrows = (tmpMaxRows > -1) ? tmpMaxRows : 0;
    builder.setMaxRows(tmpMaxRows);
  }


  /**
   * Returns the prepared statement of the query builder.
   * @return PreparedStatement 
   */
  public  PreparedStatement getStatement()
  {
    return builder.getStatement();
  }

  public String getLogicalDatabase() {
    return logicalDatabase;
  }

  public void setLogicalDatabase(String dbName)
          throws SQLException, DatabaseManagerException {
    String vendor = DODS.getDatabaseManager().logicalDatabaseType(dbName);

    if (vendor != null) {
      builder.setDatabaseVendor(vendor);
      logicalDatabase = dbName;
    }
    else {
      builder.setDatabaseVendor();
      logicalDatabase = DODS.getDatabaseManager().getDefaultDB();
    }
    // Switching the database discards all conditions added so far.
    reset();
  }

  //if new unique is true, it will be maintaned that only unique records are
  // loaded...it is usually used through query iterator
  public void setUnique(boolean newUnique)
  {
    unique = newUnique;
  }

  public boolean getUnique()
  {
    return unique;
  }

   //skip n first records in result set; usually used by iterator for paging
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

  public void hitDatabase()
  {
    userHitDb = true;
  }

  public void setUserStringWildcard(String newUserStringWildcard)
  {
    builder.setUserStringWildcard(newUserStringWildcard);
  }

  public void setUserStringSingleWildcard(
    String newUserStringSingleWildcard)
  {
    builder.setUserStringSingleWildcard(newUserStringSingleWildcard);
  }

  public void setUserStringSingleWildcardEscape(
    String newUserStringSingleWildcardEscape)
  {
    builder.setUserStringSingleWildcardEscape(newUserStringSingleWildcardEscape);
  }
 
  public void setUserStringWildcardEscape(
     String newUserStringWildcardEscape)
  {
    builder.setUserStringWildcardEscape(newUserStringWildcardEscape);
  }

  public void setUserStringAppendWildcard(
     boolean userStringAppendWildcard)
  {
    builder.setUserStringAppendWildcard(userStringAppendWildcard);
  }
 
  public void setUserStringTrim(
      boolean userStringTrim)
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
   * Loads each lazy shell with its own unique-instance query by handle. mainQueryStartTime belongs
   * to the outer query, so time already spent there counts against queryTimeLimit.
   */
  private void getQueryByOIds( Vector dataObjects, Date mainQueryStartTime ) throws DataObjectException
  {
    if( dataObjects.size() == 0 )
      return;

    NextXPDLVersionDO DO = null;
    DOShell shell = null;
    NextXPDLVersionQuery tmpQuery = null;
    //start time of query queryByOIds
    Date startQueryTime = new Date();
    //query time of query queryByOIds
    long queryTime = 0;
    //true if query is interrupted because query time limit is exceeded
    boolean queryTimeLimitError = false;
    for( int i=0; i<dataObjects.size(); i++ )
    {
      shell = (DOShell)dataObjects.elementAt(i);
      tmpQuery = new NextXPDLVersionQuery(transaction);
      try
      {
        tmpQuery.setQueryHandle(shell.handle);
        tmpQuery.requireUniqueInstance();
        DO = tmpQuery.getNextDO();
        //based on query time limit test check if we should continue with query
        Date currentQueryTime = new Date();
        long passedQueryTime = currentQueryTime.getTime() - mainQueryStartTime.getTime();
        if ((queryTimeLimit > 0) &&
            (passedQueryTime > queryTimeLimit)) {
           NextXPDLVersionDO.printMsg(4,"Forced QueryByOIds Query interrupt, query time limit exceeded (errID=30).");

           NextXPDLVersionDO.printMsg(7,"Forced QueryByOIds Query interrupt, query time limit exceeded (errID=30)( QueryTimeLimit = "+queryTimeLimit+" : PassedQueryTime = "+passedQueryTime+" ) SQL = "+tmpQuery.builder.getSQLwithParms());
           queryTimeLimitError = true;
           throw new SQLException("Froced query interrupt in QueryByOIds (errID=30).");
        }
        // A missing object is an error, not an empty result.
        if (null == DO)
        {
          throw new DataObjectException("NextXPDLVersionDO DO not found for id="+shell.handle);
        }
      }
      catch (Exception e) {
        //query time limit exceeded
        if ( queryTimeLimitError ) {
            throw new DataObjectException(e.getMessage());
        } else {
            // Any failure other than the time limit, including a missing object, is reported with
            // this message.
            throw new DataObjectException("Duplicate ObjectId");
        }
      }
      shell.dataObject = DO;
    }
    //end time of query queryByOIds
    Date stopQueryTime = new Date();
    queryTime = stopQueryTime.getTime() - startQueryTime.getTime();
    // The average is updated over all dataObjects.size() items loaded in this call.
    NextXPDLVersionDO.statistics.updateQueryByOIdAverageTime(
                                 (new Long(queryTime)).intValue(),dataObjects.size());

  }
  //true if query can be executed by using queries from transaction
  private boolean executeQueryInsideTxCache() {
      try {
          // A null transaction or one that is not a CachedDBTransaction makes the cast or call
          // throw, which yields false.
          return ((!hitDb) && (_tr_(transaction).isHolding()) && (!builder.isMultiTableJoin()));
      } catch (Throwable t) {
          return false;
      }
  }
  //executes query 
  private void runQuery() throws  DataObjectException,NonUniqueQueryException{

    boolean eqitc = executeQueryInsideTxCache();
    // A unique lookup with non-OId conditions returns the first object changed in this transaction
    // that matches queryItem, without touching the database.
    if (eqitc && uniqueInstance && hasNonOidCond) {
      List changedDOs = _tr_(transaction).checkChanged("SHKNextXPDLVersions", queryItem, null);
      if (!changedDOs.isEmpty()) {
        DOs = new NextXPDLVersionDO[1];
        DOs[0] = (NextXPDLVersionDO)changedDOs.get(0);
        needToRun = false;
        arrayIndex = 0;
        return;
      }
    }
    _runQuery();

    //We should not apply query items result into transaction caluclation if there are some
    //constraint...applying limit & read skip paramaeters makes no sense and results will
    //be certenly wrong
    if (eqitc  && (databaseLimit == 0) && (readSkip == 0)) {
       //comepare with founded result identifiers and selected elements if they are correct
      //we have guarantie that queryItem does not contain OR statement
      if ((queryItem.getQueryId() != null) &&
          (queryItem.getQueryId().indexOf(" OR ") >= 0)) {
          return;
      }
      List localDOs = _tr_(transaction).checkChanged("SHKNextXPDLVersions", queryItem, DOs);
      DOs = new NextXPDLVersionDO[localDOs.size()];
      localDOs.toArray(DOs);
    }
  }

  private void _runQuery()
          throws  DataObjectException,NonUniqueQueryException
  {
    NextXPDLVersionDO.printMsg(7, "_runQuery() 4 SHKNextXPDLVersions "+builder.getSQLwithParms());
    needToRun = false;
    arrayIndex = -1;
    DBQuery dbQuery = null;
    Date startQueryTime = new Date();
    long queryTime = 0;
    boolean readDOs = false;
    boolean canUseQueryCache = true;
    CacheStatistics stat = null;
    //this variable is proper set based on whether we used query cache to get results
    boolean resultsFromQCache = false;
    //item from query cache that corresponds to queried query query
    QueryCacheItem queryCachedItem = null;

    if (builder.isUnionTableJoin()) {
      throw new DataObjectException("Could not use \'UNION [ALL]\' statement in query witch retrieve "+
                                    "data object.");
    }

    // THIS HACK IS DUE TO JOINS AND DATA-PART TRANSACTION MODE.
    if (transaction != null && transaction instanceof CachedDBTransaction) {
      if (((CachedDBTransaction)transaction).getAutoWrite()) {
        try {
          transaction.write();
        }
        catch (SQLException sqle) {
          sqle.printStackTrace();
          throw new DataObjectException("Couldn't write transaction: " +
                                        sqle);
        }
      }
      // done here so that we don't do a transaction
      // flush for every query
      ((CachedDBTransaction)transaction).dontAggregateDOModifications();
    }

    // If this transaction changed the table, the full-cache snapshot no longer matches it. The
    // snapshot is emptied and tableModified blocks the full-cache path for this query.
    if (NextXPDLVersionDO.cache.isFull()
        && NextXPDLVersionDO.isFullCacheNeeded) {
      if(!tableModified) {
        if(transaction != null
           && _tr_(transaction).isTableModified("SHKNextXPDLVersions")){
          // This means we must clear the cacheHits vector before attempting
          // a query.
            tableModified = true;
            cacheHits.clear();
        }
      }
    }

    try {
      QueryResult results = null;
      DOShell shell = null;

      // If this is a multiple read on the same connection and caching -
      // and current TX in it - use it. QueryById can be done from txCache
      // even if hitDb is set.
      if (isQueryByOId && !hasNonOidCond) { // query by id
        builder.setCurrentFetchSize(1);
        results = new QueryResult();
        if (currentHandle != null) {
          // With loadData set, the transaction cache is bypassed so that a full row is read.
          if (transaction != null
              && _tr_(transaction).getTransactionCache() != null && !loadData) {
            NextXPDLVersionDO DO =
                (NextXPDLVersionDO) (_tr_(transaction)).getTransactionCache().
                getDOByHandle(currentHandle);
            if (DO != null) {
              shell = new DOShell(DO);
              results.DOs.add(shell);
              resultsFromQCache = true;
            }
          }
          // check if it is in data struct cache
          if (!resultsFromQCache) { // should be hasCheckedTXCache
             NextXPDLVersionDataStruct DS =
                (NextXPDLVersionDataStruct) NextXPDLVersionDO.cache.getDataStructByHandle(currentHandle);
             if (DS != null) { // found in data struct cache
               // only if ds is not empty or not load data
               if (!DS.isEmpty() || !loadData) {
                 NextXPDLVersionDO DO = NextXPDLVersionDO.ceInternal(DS.get_OId(), transaction);
                 shell = new DOShell(DO);
                 results.DOs.add(shell);
                 resultsFromQCache = true;
               }
             }
          }
        }
      }
      //others query types and query by id over DOs which was not found in cache
      else {
        // The full cache answers only unbounded, unordered, single-table queries over an
        // unmodified table. Skip and limit are excluded because entries may have been removed from
        // the full cache.
        if (NextXPDLVersionDO.cache.isFull()
            && NextXPDLVersionDO.isFullCacheNeeded
            && !hitDb
            && (maxDBrows == 0)
            && (databaseLimit == 0)
            && (readSkip == 0)
            && !builder.isMultiTableJoin()
            && !tableModified) {
           //if full cache is enabled, then take results from backup vector witch containt
           //all records from database. Notice by queries to backuo vector not is logged
           //statistics. Also cannot use vector with jin tables, transaction where maybe
           //records was modified and straightforward transaction query where db access
           //is enforced. Also if we need results that not start from beginning and that is
           //restriced with maximal number and with query skip means that results must be
           //read from orginal backup results, because maybe some records from backup where
           //deleted.
           resultsFromQCache = true;
        }
        else {
          //statistics on query item
          if(NextXPDLVersionDO.cache.getLevelOfCaching() == 2) {
            if (builder.isMultiTableJoin()) {
              stat = NextXPDLVersionDO.statistics.getCacheStatistics(3);
              if(stat != null) stat.incrementCacheAccessNum(1);
            }
            else if (hitDb) {
              stat = NextXPDLVersionDO.statistics.getCacheStatistics(2);
              if(stat != null) stat.incrementCacheAccessNum(1);
            }
            else {
              stat = NextXPDLVersionDO.statistics.getCacheStatistics(1);
              if(stat != null) stat.incrementCacheAccessNum(1);
            }
          }

          //main filter for checking canUseQueryCache
          if (transaction != null) {
            // The transaction may forbid query-cache use, which disables the cached-result lookup
            // below.
            canUseQueryCache = !transaction.preventCacheQueries();
          }

          if (NextXPDLVersionDO.cache.getLevelOfCaching() == 2 &&
              canUseQueryCache) {
            String queryID = builder.getSQLwithParms();
            int resNum = 0;
            int evaluateNo = 0;

            //Pronalazi iitem u kracu koji odgovara sql. uslovu Query
            //This value will be null if query is not earlier performed
            if (builder.isMultiTableJoin()) {
              queryCachedItem = ((QueryCache)NextXPDLVersionDO.cache).getMultiJoinQueryCacheItem(logicalDatabase, queryID);
            }
            else if (hitDb) {
              queryCachedItem = ((QueryCache)NextXPDLVersionDO.cache).getComplexQueryCacheItem(logicalDatabase, queryID);
            }
            else {
              queryCachedItem = ((QueryCache)NextXPDLVersionDO.cache).getSimpleQueryCacheItem(logicalDatabase, queryID);
            }
            //query item works like collection of condition and is used to
            //find up which condition evaluates to found results
            queryItem.setQueryId(queryID);
            // A query not seen before is registered now; its results are attached by the database
            // read below.
            if (queryCachedItem == null) {
                //adds graph of query representing non executed query. These query will be evaluated
                //in evlaluateQueryItem()
                if (builder.isMultiTableJoin()) {
                  ((QueryCache)NextXPDLVersionDO.cache).addMultiJoinQuery(queryItem);
                }
                else if (hitDb) {
                  ((QueryCache)NextXPDLVersionDO.cache).addComplexQuery(queryItem);
                }
                else {
                  ((QueryCache)NextXPDLVersionDO.cache).addSimpleQuery(queryItem);
                }

            } else {
                // we should execute expensive evaluate method if ist is requested
                // OR clause, because query cache to simple structured (in collection of conditions) and
                // we cannot unambiguously determine to which query OR operator is refer
                if (!isOrderRelevant() || (!queryCachedItem.isModifiedQuery())) {
                  //query is executed before & results can be fetched
                    //statistics on query item
                    if(NextXPDLVersionDO.cache.getLevelOfCaching() == 2) {
                      if (builder.isMultiTableJoin()) {
                        stat = NextXPDLVersionDO.statistics.getCacheStatistics(3);
                        if(stat != null) stat.incrementCacheHitsNum(1);
                      }
                      else if (hitDb) {
                        stat = NextXPDLVersionDO.statistics.getCacheStatistics(2);
                        if(stat != null)  stat.incrementCacheHitsNum(1);
                      }
                      else {
                        stat = NextXPDLVersionDO.statistics.getCacheStatistics(1);
                        if(stat != null)  stat.incrementCacheHitsNum(1);
                      }
                    }

		    //if unique instance es requested set hidden unique parametar 
		    int limitOfRes;
                    // Cache reads fetch from the beginning and skip afterwards. Example: readSkip
                    // 20 and databaseLimit 10 ask for 30 results, then the first 20 are removed;
                    // databaseLimit 0 asks for everything.
                    if (databaseLimit == 0) {
                        limitOfRes = 0;
                    }
                    else {
                        limitOfRes = readSkip + databaseLimit;
                    }
		    if (!unique) {
			if( builder.isMultiTableJoin()) {
			  results = ((QueryCache)NextXPDLVersionDO.cache).getMultiJoinQueryResults(logicalDatabase,queryID,limitOfRes,maxDBrows);
			}
			else if (hitDb) {
			  results = ((QueryCache)NextXPDLVersionDO.cache).getComplexQueryResults(logicalDatabase,queryID,limitOfRes,maxDBrows );
			}
			else {
			  results = ((QueryCache)NextXPDLVersionDO.cache).getSimpleQueryResults(logicalDatabase,queryID,limitOfRes,maxDBrows );
			}
		    }  else {
			if( builder.isMultiTableJoin()) {
			  results = ((QueryCache)NextXPDLVersionDO.cache).getMultiJoinQueryResults(logicalDatabase,queryID,limitOfRes,maxDBrows,true);
			}
			else if (hitDb) {
			  results = ((QueryCache)NextXPDLVersionDO.cache).getComplexQueryResults(logicalDatabase,queryID,limitOfRes,maxDBrows, true);
			}
			else {
			  results = ((QueryCache)NextXPDLVersionDO.cache).getSimpleQueryResults(logicalDatabase,queryID,limitOfRes,maxDBrows, true);
			}
		    }

		    if (results != null) {
                         resNum = results.DOs.size();
			 //if necessary stoped some hits from begining of results
			 if (readSkip > 0 ) {
			     // If the cache holds no more results than the number to skip, nothing is left to
			     // return.
			     if (results.DOs.size() > readSkip) {
			       for (int i = 0; i < readSkip; i++) {
				 results.DOs.remove(0);
			       }
			     }
			    else {
			      results.DOs.clear();
			    }
			 }

			 //build list of results accessing items that are found in cache or in transaction cache, other are "lazy"
			 results = getCachedResults(results);

			// if results contains require number of records and size of query cand complete results is less then limit of
			// number of records then result set is larger then since db access
			 if ((databaseLimit != 0) && (resNum == readSkip + databaseLimit)) {
			   //need to find out size of collection [rezultat that is cached]
			   int cachedResultsNum = queryCachedItem.getResultNum();
			   if (resNum < cachedResultsNum) {
			     databaseLimitExceeded = true;
			    }
			    else if ((resNum == cachedResultsNum) && !queryCachedItem.isCompleteResult()) {
			     //in this case there are situation 50:40, cannot make any conclusion about dbLimit
			     databaseLimitExceeded = true;
			    }
			 }
                    
		      // Cached results are used only when they are bounded: the skip-plus-limit window was
		      // filled, maxDBrows was reached counting skipped duplicates, or the cached item
		      // holds the complete result. Otherwise databaseLimitExceeded is cleared,
		      // resultsFromQCache stays false and the query goes to the database.
		      if (( (databaseLimit != 0) && (resNum == readSkip + databaseLimit)) ||
			  ((maxDBrows != 0) && (resNum+results.skippedUnique == maxDBrows)) ||
                          (queryCachedItem.isCompleteResult() )) {
			  // get query caching accelerate ration (for full query caching it should be infinity) that is minimal
			  //number of second required for caching
			  int lazyTime =
			     NextXPDLVersionDO.statistics.getQueryByOIdAverageTime() * results.lazy.size();
			  if (lazyTime <= queryCachedItem.getTime()) {
			    //working better to load full query from cache then to load each item from data base
			    resultsFromQCache = true;
			    // Fills in the lazy shells one at a time; the time limit is measured from the
			    // start of this whole query, not from the start of the lazy loading.
			    getQueryByOIds(results.lazy, startQueryTime);
			  }
                          else {
			    //loading lazy items one by one is too slow, results are read from database
			    databaseLimitExceeded = false;
			  }
			}
                        else {
                            databaseLimitExceeded = false;
                        }
		    }
                 }
              }
           }
        }
      }

      // Try to check cache, but only if we have full cache and
      // don't need to hit db for given query.
      if (!userHitDb && resultsFromQCache)  {
        // Full-cache results come from the cacheHits snapshot, which the setQuery methods have
        // already filtered. This is possible only without limits, skips, joins, forced database
        // access or table changes inside the transaction, and not for a pure single-OId lookup,
        // which was answered above.
        if (NextXPDLVersionDO.cache.isFull()
            && NextXPDLVersionDO.isFullCacheNeeded
            && !hitDb
            && maxDBrows == 0
            && databaseLimit == 0
            && readSkip == 0
            && !builder.isMultiTableJoin()
            && (currentHandle == null ||
                !isQueryByOId ||
                hasNonOidCond)) {
          results = new QueryResult();

          if (readSkip < cacheHits.size()) {
             results.DOs = new Vector();

             NextXPDLVersionDO DO = null;
             NextXPDLVersionDataStruct DS = null;
             // Cache handles have the form "<logical database>.SHKNextXPDLVersions.<handle>"; the
             // transaction cache is keyed by this prefixed form.
             String cachePrefix = new StringBuffer().append(getLogicalDatabase()).append(".").append("SHKNextXPDLVersions").append(".").toString();
             //actual number of result records 
             int resNumber = 0;
             Vector uniqueResults = new Vector();
             for (int i = 0; i < cacheHits.size(); i++) {
                boolean findInTransactionCache = false;
                DS = (NextXPDLVersionDataStruct) cacheHits.get(i);

                if (transaction != null && _tr_(transaction).getTransactionCache() != null &&
		    !loadData) {
                  DO = (NextXPDLVersionDO) _tr_(transaction).getTransactionCache().getDOByHandle(new StringBuffer().append(cachePrefix).append(DS.get_Handle()).toString());
                  if (DO != null)
		      findInTransactionCache = true;
                }

                if (!findInTransactionCache)
                {
                  DO = NextXPDLVersionDO.ceInternal(DS.get_OId(),transaction);
                }

                //check if result object is unique
                if (unique) {
                   // Uniqueness is decided on the prefixed handle string, keeping the first
                   // occurrence in cacheHits order.
                   if(!uniqueResults.contains(new StringBuffer().append(cachePrefix).append(DS.get_Handle()).toString())) {
                         uniqueResults.add(new StringBuffer().append(cachePrefix).append(DS.get_Handle()).toString());
                         results.DOs.add(DO);
                         resNumber++;
                    }
                }
                else {
                   results.DOs.add(DO);
                   resNumber++;
                }
             }
             // results.DOs now holds data objects directly instead of DOShells; the copy into DOs
             // below relies on this flag.
             readDOs = true;
          }
        }
      }
      else { // If simple cache OR not on full cache
          NextXPDLVersionDO.printMsg(7,"...going to db... resultsFromQCache:"+resultsFromQCache);
          dbQuery = NextXPDLVersionDO.createQuery(transaction);
          if (uniqueInstance) {
            builder.setCurrentFetchSize(1);
          }
          results = new QueryResult();
          //means that we have rezulst record from query and that readSkip first are ignored
          int resultCount = 0;
          //flag 
          boolean bHasMoreResults = false; /// indikator da li ima jos rezultata
          // if not lazyloading configuration and current quey time is not caching or we request load data then perform
          // "costly" query
          if ((NextXPDLVersionDO.getConfigurationAdministration().getTableConfiguration().isLazyLoading() || isCaching()) &&
	       (!builder.getPreventPrimaryKeySelect()) && !loadData ) {
            // We use lazyloading, so only fetch the primary key columns
            //time stamp for query...value taken from database
            builder.resetSelectedFields();
            builder.setSelectClause("SHKNextXPDLVersions."+NextXPDLVersionDO.get_OIdColumnName()+", SHKNextXPDLVersions."+NextXPDLVersionDO.get_versionColumnName());
          } // end of if
          else { // not lazyloading.
            builder.setSelectClause(NextXPDLVersionDO.columnsNameString);
          }
          NextXPDLVersionDO newDO = null;
          dbQuery.query(this);

          // 'unique' and databaseLimit parameters required relaxing of DODS assertions that all selected records are unique.
          if (!unique){
              // ovaj kod radi ako u rezultatima ne mogu biti dupli rezutati
              int iteration = 0;
          try {
              // next() is evaluated before the limit test, so when the loop stops because
              // databaseLimit rows were added, one further row has already been fetched and
              // bHasMoreResults is true. That extra row is what lets the check after the loop tell
              // "exactly at the limit" from "more rows exist".
              while ((bHasMoreResults = resultSet.next()) &&
                     ((databaseLimit == 0) || (results.DOs.size() < databaseLimit)))
              {
                //based on query time limit test check if we should continue with query
                Date currentQueryTime = new Date();
                long passedQueryTime = currentQueryTime.getTime() - startQueryTime.getTime();
                if ((queryTimeLimit > 0) &&
                    (passedQueryTime > queryTimeLimit)) {
                  NextXPDLVersionDO.printMsg(4,"Forced query interrupt, query time limit exceeded (errID=10).");
                  NextXPDLVersionDO.printMsg(7,"Forced query interrupt, query time limit exceeded (errID=10)( QueryTimeLimit = "+queryTimeLimit+" : PassedQueryTime = "+passedQueryTime+" ) SQL = "+builder.getSQLwithParms());
                  throw new SQLException("Forced query interrupt (errID=10).");
                }

                if (((NextXPDLVersionDO.getConfigurationAdministration().getTableConfiguration().isLazyLoading() || isCaching()) &&
                    (!builder.getPreventPrimaryKeySelect()) && !loadData) ) {
                  //query for known oid..only oid and timestamp are full fetch. That means that others fields cannot be touched
                  //if "lazy" simple cache is ne else it is transaction cache
                  newDO = NextXPDLVersionDO.ceInternal(new ObjectId(resultSet.getBigDecimal(CoreDO.get_OIdColumnName())), transaction);
                  newDO.set_Version(resultSet.getInt(NextXPDLVersionDO.get_versionColumnName()));
                }
                else {
                  newDO = NextXPDLVersionDO.ceInternal(resultSet,transaction);
                }

                // A data object created with no transaction but flagged for a transaction check is
                // logged together with a stack trace. It is still returned.
                if (transaction == null && newDO != null
                    && newDO.isTransactionCheck()) {
                  NextXPDLVersionDO.printMsg(4,
                      "DO without transaction context is created : Database: "
                      + newDO.get_OriginDatabase()
                      + " NextXPDLVersionDO class, oid: " + newDO.get_Handle() +
                      ", version: " + newDO.get_Version() + " \n");
                  (new Throwable()).printStackTrace(DODS.getLogChannel().
                      getLogWriter(4));
                }

                 //add result into query query chain
                if (queryItem != null)
                    queryItem.add((NextXPDLVersionDataStruct)newDO.originalData_get());

		// Skipped rows are still read and still added to queryItem, so the query cache gets the
		// full prefix. Example: readSkip 20 and databaseLimit 10 read rows 0 to 29 and return rows
		// 20 to 29.
		if( resultCount >= readSkip )
		{
                  shell = new DOShell(newDO);
		  results.DOs.add(shell);
		}
                resultCount++;
                iteration++;
              }
          } catch(SQLException e)
          {
            DODS.getLogChannel().write(3, "(SQLError):(ReadingResultSet):(errID=50):("+e.getMessage()+")");
            DODS.getLogChannel().write(7, "(SQLError):(ReadingResultSet):(errID=50):(element-at:"+iteration+") sql = "+builder.getSQLwithParms());
            throw e;
          }
        } else {
                // 'unique' and databaseLimit parameters required
                // relaxing of DODS assertions that all selected records are unique.
                int iteration = 0;
                try {
                HashSet hsResult = new HashSet(readSkip+databaseLimit);
                while ((bHasMoreResults = resultSet.next()) &&
                        ((databaseLimit == 0) || (results.DOs.size() < databaseLimit)))
                {
                  //based on query time limit test check if we should continue with query
                  Date currentQueryTime = new Date();
                  long passedQueryTime = currentQueryTime.getTime() - startQueryTime.getTime();
                  if ((queryTimeLimit > 0) &&
                      (passedQueryTime > queryTimeLimit)) {
                    NextXPDLVersionDO.printMsg(4,"Forced query interrupt, query time limit exceeded (errID=20).");
                    NextXPDLVersionDO.printMsg(7,"Forced query interrupt, query time limit exceeded (errID=20)( QueryTimeLimit = "+queryTimeLimit+" : PassedQueryTime = "+passedQueryTime+" ) SQL = "+builder.getSQLwithParms());
                    throw new SQLException("Forced query interrupt (errID=20).");
                  }
                  if (((NextXPDLVersionDO.getConfigurationAdministration().getTableConfiguration().isLazyLoading() || isCaching()) &&
                      (!builder.getPreventPrimaryKeySelect()) && !loadData) ) {
                    //query for known oid..only oid and timestamp are full fetch. That means that others fields cannot be touched
                    //if "lazy" simple cache is ne else it is transaction cache
                    newDO = NextXPDLVersionDO.ceInternal(new ObjectId(resultSet.getBigDecimal(CoreDO.get_OIdColumnName())), transaction);
                    newDO.set_Version(resultSet.getInt(NextXPDLVersionDO.get_versionColumnName()));
                  }
                  else {
                    newDO = NextXPDLVersionDO.ceInternal(resultSet,transaction);
                  }

                  if (transaction == null && newDO != null
                      && newDO.isTransactionCheck()) {
                    NextXPDLVersionDO.printMsg(4,
                        "DO without transaction context is created : Database: "
                        + newDO.get_OriginDatabase()
                        + " NextXPDLVersionDO class, oid: " + newDO.get_Handle() +
                        ", version: " + newDO.get_Version() + " \n");
                    (new Throwable()).printStackTrace(DODS.getLogChannel().
                        getLogWriter(4));
                  }

                  //add result into query query chain
                  if (queryItem != null)
                      queryItem.add((NextXPDLVersionDataStruct)newDO.originalData_get());

		  // Duplicate handles are dropped before resultCount is incremented, so readSkip and
		  // databaseLimit count distinct records, not raw rows.
		  if(!hsResult.contains(newDO.get_Handle())) {
                      hsResult.add(newDO.get_Handle());
                    if (resultCount >= readSkip) {
                      shell = new DOShell(newDO);
                      results.DOs.add(shell);
                    }
                     resultCount++;
                  }
                  iteration++;
                }
            } catch(SQLException e)
                    {
                    DODS.getLogChannel().write(3, "(SQLError):(ReadingResultSet):(errID=40)("+e.getMessage()+")");
                    DODS.getLogChannel().write(7, "(SQLError):(ReadingResultSet):(errID=40):(element-at:"+iteration+") sql = "+builder.getSQLwithParms());
                    throw e;
                    }
             }
          //result 50:50 but that says nothing about database limit because there are
          //more records in database
          if ((results.DOs.size() == databaseLimit ) && (bHasMoreResults)) {
               resultSet.close();
               databaseLimitExceeded = true;
          }
          if (maxDBrows > 0) {
                 //it says that there is more records in database then required
                 if (!bHasMoreResults && (databaseLimit > 0) && (databaseLimit < maxDBrows)) {
                    queryItem.setCompleteResult(true);
                 }
          }
          else {
                 if (!bHasMoreResults) {
                     queryItem.setCompleteResult(true);
                 }

          }
          //end time of query
          Date stopQueryTime = new Date();
          queryTime = stopQueryTime.getTime() - startQueryTime.getTime();

          //we can add result item into cache item only if previously
          //query has been performed outside cache and query cache items is made with
          //that query
          if (queryItem != null) {
                   queryItem.setTime((new Long(queryTime)).intValue());
                   //if queryCachedItem exist and queryItem does not represents 
                   if (queryCachedItem != null) {
                     //fill data collection
                     //order is done in this way that better is to have more complete results set then results set
                     //if complete flag is set, because that later comparison makes set complete if query gives fewer results then
                     //previous
                     if (!queryItem.isCompleteResult() && (!queryCachedItem.isModifiedQuery() || !isOrderRelevant()) && queryCachedItem.getResultNum() >= queryItem.getResultNum()) {
                       //performed query is with "more records" then previous on , and previous was complete
                       if ((queryCachedItem.getResultNum() < readSkip+databaseLimit) && ( queryCachedItem.getResultNum() < maxDBrows ) ) {
                          queryCachedItem.setCompleteResult(true);
                       }
                     }
                     //it is not necessary to use references between previoius and current item queries...comparison works properly
                     // even is there is no reference
                     else { //atput into query cache
                             if( builder.isMultiTableJoin() ) {
                                ((QueryCache)NextXPDLVersionDO.cache).addMultiJoinQuery(queryItem);
                              }
                              else if (hitDb) {
                                ((QueryCache)NextXPDLVersionDO.cache).addComplexQuery(queryItem);
                              }
                              else {
                                ((QueryCache)NextXPDLVersionDO.cache).addSimpleQuery(queryItem);
                              }
                       }

                      //limit is large the number of records in results
                      if ((queryItem.getResultNum() < readSkip+databaseLimit) && (queryItem.getResultNum() < maxDBrows )) {
                          queryItem.setCompleteResult(true);
                      }
                    }
          }

          //if execute query time exceeded a predefined value, then warning message have to be generated
          if ( (maxExecuteTime > 0) &&
               (queryTime > maxExecuteTime)) {

            NextXPDLVersionDO.printMsg(4,"sql = "+builder.getSQLwithParms()+" execute time = "+queryTime+"max table execute time = "+maxExecuteTime);

          }
      }

      if (results != null) {
        // A unique-instance query accepts zero or one result. More than one dumps the cache sizes
        // and contents to the log and throws.
        if (( results.DOs.size() > 1) && uniqueInstance ) {
          NextXPDLVersionDO.printMsg(4,"==================");
          NextXPDLVersionDO.printMsg(4,"will throw non-unique exception");
          NextXPDLVersionDO.printMsg(4,"results.DO.size()="+results.DOs.size());
          NextXPDLVersionDO.printMsg(4,"results.DO="+results.DOs);
          NextXPDLVersionDO.printMsg(4,"datastruct cache size "+NextXPDLVersionDO.cache.getCacheAdministration(0).getCacheSize());
          NextXPDLVersionDO.printMsg(4,"simple qry cache size "+NextXPDLVersionDO.cache.getCacheAdministration(1).getCacheSize());
          NextXPDLVersionDO.printMsg(4,"complex qy cache size "+NextXPDLVersionDO.cache.getCacheAdministration(2).getCacheSize());
          NextXPDLVersionDO.printMsg(4,"multij qry cache size "+NextXPDLVersionDO.cache.getCacheAdministration(3).getCacheSize());
          NextXPDLVersionDO.printMsg(4,"cache content "+NextXPDLVersionDO.cache.getCacheContent());
          NextXPDLVersionDO.printMsg(4,"==================");
          throw new NonUniqueQueryException("Too many\trows returned"+
                                          " from database");
        }

        DOs = new NextXPDLVersionDO[results.DOs.size()];
        // Full-cache results are bare data objects; all other paths produce DOShells.
        if  ( readDOs )
        {
          for (int i = 0; i < results.DOs.size(); i++) {
            DOs[i] = (NextXPDLVersionDO) results.DOs.elementAt(i);
          }
        }
        else
        {
          for (int i=0; i<results.DOs.size(); i++)
          {
            DOs[i] = (NextXPDLVersionDO)((DOShell)results.DOs.elementAt(i)).dataObject;
          }
        }
        arrayIndex=0;
      } else {
          DOs = new NextXPDLVersionDO[0];
      }

      if (isQueryByOId && !hasNonOidCond) {
        NextXPDLVersionDO.statistics.incrementQueryByOIdNum();
        NextXPDLVersionDO.statistics.updateQueryByOIdAverageTime(
                             (new Long(queryTime)).intValue(), 1);
      }
      else {
        NextXPDLVersionDO.statistics.incrementQueryNum();
        NextXPDLVersionDO.statistics.updateQueryAverageTime(
                             (new Long(queryTime)).intValue());
      }
    }

    catch (SQLException se) {

      // SQL errors are wrapped in DataObjectException. The state and error-code pairs select the
      // two specific messages shown; every other state gets the generic message.
      if (null == se.getSQLState())
      {
        throw new DataObjectException("Unknown SQLException", se);
      }

      if (se.getSQLState().startsWith("02") && se.getErrorCode() == 100)
      {
        throw new DataObjectException("Update or delete"+
                                      "\tDO is out of synch", se);
      }
      else if (se.getSQLState().equals("S1000") &&
               se.getErrorCode() == -268)
      {
        throw new DataObjectException("Integrity constraint"+
                                      "\tviolation", se);
      }
      else
      {
        throw new DataObjectException("Data Object"+
                                      "\tError", se);
      }
    }
    catch (ObjectIdException oe) {
      throw new DataObjectException("Object ID Error", oe);
    }
    catch( DatabaseManagerException de )
    {
      throw new DataObjectException( "Database connection"+ "\tError" ,de);
    }
    finally {
      // The query is released on every exit, including exceptions.
      if (null != dbQuery)
        dbQuery.release();
    }
  }
    
  public void setMaxRows(int maxRows)
       throws DataObjectException, NonUniqueQueryException {
      // Unlike the constructor, a negative value is stored as given.
      maxDBrows = maxRows;
      builder.setMaxRows(maxRows);
  }

  public int getMaxRows() {
         return maxDBrows;
  }


  /**
   * @return true if order of query result  is relevant to query
   * query result is provided by join and order by clause
   */
  public boolean isOrderRelevant() {
         return orderRelevant;
  }

  /**
   * Method that advance order of query result relevant to query
   * @param newOrderRelevant that advance order of query result
   */
  public void setOrderRelevant( boolean newOrderRelevant) {
     orderRelevant = newOrderRelevant;
  }

  /**
   * Method that sets query time limit for query
   * @param qTimeLimit time limit in milliseconds
   */
  protected void setQueryTimeLimit(int qTimeLimit) {
     queryTimeLimit = qTimeLimit;
  }

  /**
   * Method that sets max time for query execution 
   * @param maxExeTime 
   *
   */
  protected void setMaxExecuteTime(int maxExeTime) {
      maxExecuteTime = maxExeTime;
  }

  /**
   * Turns a vector of handle strings into DOShells. Shells found in the transaction cache or the
   * data-struct cache carry their object; the rest are also listed in result.lazy. Null entries
   * are dropped, and a null vector returns null.
   */
  public QueryResult getCachedResults( QueryResult result )
    throws DataObjectException
  {
    Vector cachedHandles = result.DOs;

    if ( cachedHandles == null )
    {
      return null;
    }

    result.DOs = new Vector();
    result.lazy = new Vector();

    DOShell shell = null;
    //cxache DO
    NextXPDLVersionDO cacheDO = null;
    //cache Data Stract
    NextXPDLVersionDataStruct cacheDS = null;
    //handle of DO
    String handle = "";

    String cachePrefix = new StringBuffer().append(getLogicalDatabase()).append(".").append("SHKNextXPDLVersions").append(".").toString();  

    for ( int i = 0; i < cachedHandles.size(); i++ )
    {
      if ( cachedHandles.get( i ) != null )
      {
      //reset cache item &data struct
      cacheDO = null;
      cacheDS = null;
      //first read handle of DO
      handle  = (String) cachedHandles.get(i);
      //create "light" DO with handle
      shell = new DOShell(handle );
      // With loadData set, the transaction cache is skipped so that objects are read with full
      // data.
      if ( transaction != null && _tr_(transaction).getTransactionCache() != null
           && !loadData)
      {
          try {
             cacheDO = (NextXPDLVersionDO)
                        (_tr_(transaction).getTransactionCache().getDOByHandle(new StringBuffer().append(cachePrefix).append(handle).toString()));
          }
          catch (Exception e) { }
      }

      if (cacheDO == null) {
          cacheDS =(NextXPDLVersionDataStruct) NextXPDLVersionDO.cache.getDataStructByHandle(new StringBuffer().append(cachePrefix).append(handle).toString());
          if ( cacheDS != null )
          {
              try {
                cacheDO =  NextXPDLVersionDO.ceInternal( cacheDS.get_OId(), transaction  );
              }
              catch (Exception e) { }
          }
      }

        //means hat dataobject is not found in cache or transaction cache
      if ( cacheDO == null )
      {
          result.lazy.add( shell );
      }
      else
      {
            shell.dataObject = cacheDO ;
      }
      //create vector results
      result.DOs.add( shell );
    }
  }
  return result;
}

  public void writeXML (Writer ow)
	throws DataObjectException, NonUniqueQueryException
  {
    // Runs the query if it has not run yet.
    NextXPDLVersionDO arr[] = getDOArray();
    try
    {

      // The document is built in memory first, so ow receives nothing if building fails part way.
      Writer w = new StringWriter();

      NextXPDLVersionDataStruct.writeXMLhead(w);
      writeXMLProperties(w);
      NextXPDLVersionDataStruct.writeXMLMetadata(w);
      w.write("  <wrs:data>\n");
      for(int i=0;i<arr.length; i++) {
              arr[i].get_DataStruct().writeXMLData(w);
      }
      w.write("  </wrs:data>\n");
      w.write("</wrs:webRowSet>\n");

      ow.write(w.toString());
    } catch (DataObjectException e) {
        throw e;
    }
    catch (Exception e) {
        throw new DataObjectException("Writing of WebRowSet", e);
    }
  }
  private void writeXMLProperties (Writer w)
	throws DataObjectException
  {
    try
    {
	w.write("  <wrs:properties>\n");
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
	w.write("    <wrs:table-name>SHKNextXPDLVersions</wrs:table-name>\n");
	w.write("    <wrs:url></wrs:url>\n");
	w.write("    <wrs:sync-provider>\n");
	w.write("      <wrs:sync-provider-name>"+(this.getClass().getName())+"</wrs:sync-provider-name>\n");
	w.write("      <wrs:sync-provider-vendor>Together Relational Objects</wrs:sync-provider-vendor>\n");
	w.write("      <wrs:sync-provider-version>7.0-5</wrs:sync-provider-version>\n");
	w.write("      <wrs:sync-provider-grade>LOW</wrs:sync-provider-grade>\n");
	w.write("      <wrs:data-source-lock></wrs:data-source-lock>\n");
	w.write("    </wrs:sync-provider>\n");
	w.write("  </wrs:properties>\n");
    } catch (Exception e) {
        throw new DataObjectException("Writing of WebRowSet", e);
    }
  }

  public NextXPDLVersionDO[] getDOArray()
          throws DataObjectException,NonUniqueQueryException
  {
    if (needToRun)
      runQuery();
    return DOs;
  }

  public NextXPDLVersionDO getNextDO()
          throws DataObjectException,NonUniqueQueryException
  {
    if (needToRun)
      runQuery();
    // Returns null once the results are exhausted, as well as when there are none.
    if( null == DOs )
    {
      return null;
    }
    else if( arrayIndex < DOs.length )
      {
        return DOs[arrayIndex++];
      }
      else
      {
        return null;
      }
  }

  public void setQueryOId(ObjectId oid) {
    String handle = new StringBuffer().append(getLogicalDatabase()).append(".").append("SHKNextXPDLVersions").append(".").append(oid.toString()).toString();

    // In full-cache mode only the entry with this handle remains in the snapshot. Entries whose
    // cache handle cannot be read are kept.
    if(NextXPDLVersionDO.cache.isFull() && NextXPDLVersionDO.isFullCacheNeeded) {
      NextXPDLVersionDataStruct DS = null;
      for (int i = 0; i < cacheHits.size(); i++) {
	DS = (NextXPDLVersionDataStruct)cacheHits.elementAt(i);
        String cacheHandle = null;
        try {
            cacheHandle = DS.get_CacheHandle();
        } catch (Exception e) { }
        if ((cacheHandle != null) &&
            !cacheHandle.equals(handle))
	  cacheHits.removeElementAt(i--);
      }
    }

    // The first OId condition makes this a lookup by handle; any further one turns it into a
    // general query.
    if (isQueryByOId)
      hasNonOidCond = true;
    else
      currentHandle = handle;
    isQueryByOId = true;

    try {
        queryItem.addCond(new Condition( 2, handle, "="));

    }
    catch ( Exception e) {
        // A failure here only loses the condition for query-cache matching; the where clause is
        // still added below.
        NextXPDLVersionDO.printMsg(7, " NextXPDLVersionQuery class\n"+" : condition are not added");
    }
    builder.addWhere (NextXPDLVersionDO.PrimaryKey, oid.toBigDecimal(), "=");
  }

  public void setQueryHandle(String handle) throws ObjectIdException {
    // The handle must parse as an ObjectId, otherwise ObjectIdException is thrown.
    setQueryOId(new ObjectId(handle));
  }

  public void requireUniqueInstance()
  {
      uniqueInstance = true;
  }

  public void setLoadData(boolean newValue)
  {
      loadData = newValue;
  }

  public boolean getLoadData()
  {
    if ( loadData )
    {
      return true;
    }

    // Reports true when lazy loading or caching is active, even if loadData was never set.
    return (NextXPDLVersionDO.getConfigurationAdministration().getTableConfiguration().isLazyLoading() || isCaching());
  }

  /**
   * Prepares the object for a new query. Conditions, result state and queryItem are replaced.
   * readSkip, databaseLimit, unique, maxDBrows, orderRelevant, hitDb and userHitDb keep their
   * values.
   */
  public void reset() {
    // If we're using full cache method -> 
    if(NextXPDLVersionDO.cache.isFull() && NextXPDLVersionDO.isFullCacheNeeded) {
        // Check if user assigned a limit to the full cache 'count' 
        // limit and if this limit is reached. If so we are no longer 
        // using full cache method.
        if((NextXPDLVersionDO.cache.getTableConfiguration().getFullCacheCountLimit()>0) &&
           (NextXPDLVersionDO.cache.getCacheAdministration(0).getCacheSize()>
         NextXPDLVersionDO.cache.getTableConfiguration().getFullCacheCountLimit())
        )
        {
            NextXPDLVersionDO.isFullCacheNeeded=false;
        }
    }
    tableModified = false;
    if (NextXPDLVersionDO.cache.isFull() && NextXPDLVersionDO.isFullCacheNeeded) {
        cacheHits = new Vector();
        // While the cache is still loading asynchronously, the snapshot would be partial, so the
        // database is forced.
        if (NextXPDLVersionDO.isAsynchCacheLoadNeeded()) {
            hitDatabase();
        } else {
            if ((transaction == null)
                || !_tr_(transaction).isTableModified("SHKNextXPDLVersions")) {
                Map cacheContent = NextXPDLVersionDO.cache.getCacheContent();
                if(null!=cacheContent){
                    // The cache map is copied while holding its lock so that concurrent updates do
                    // not disturb the copy.
                    synchronized (cacheContent){
                        cacheHits.addAll(cacheContent.values());
                    }
                }
            } else {
              // This means we must clear the cacheHits vector before attempting
              // a query.
              tableModified = true;
            }
        }
    }
    DOs = null;
	uniqueInstance = false;
    needToRun = true;
    isQueryByOId = false;
    hasNonOidCond = false;
    loadData = false;
    builder.reset();
    // create a new query item, (=null)eliminates previous query item data.
    if (NextXPDLVersionDO.cache.getLevelOfCaching() == 2) {
        queryItem = ((QueryCache)NextXPDLVersionDO.cache).newQueryCacheItemInstance(logicalDatabase);
    }

    // Manage caching
    if (!NextXPDLVersionDO.isSimpleCacheUsed()) {
        // Without the simple cache, every query goes to the database.
        hitDb = true;
    }
  }

  private boolean exactFlag (boolean exact)
  {
    return exact;
  }

  /**
   * Called back by DBQuery.query(this). The result set is kept in a field for _runQuery and
   * selectCount to read.
   */
  public java.sql.ResultSet executeQuery(DBConnection conn)
          throws SQLException
  {
      builder.setCurrentFetchSize(iCurrentFetchSize);
      builder.setCurrentQueryTimeout(iCurrentQueryTimeout);
      builder.setMaxExecuteTime(maxExecuteTime);
      resultSet = builder.executeQuery( conn );
    return resultSet;
  }



  public Object next(java.sql.ResultSet rs)
          throws SQLException,com.lutris.appserver.server.sql.ObjectIdException
  {
    // Always throws; rows are read through getNextDO().
    throw new com.lutris.appserver.server.sql.ObjectIdException(
            "next()\tshould not be used.\t Use getNextDO() instead.");
  }

  public String convertUserSearchValue(String userSearchValue)
  {
    return builder.convertUserSearchValue(userSearchValue);
  }

  public boolean containsWildcards(String dbSearchValue)
  {
    return builder.containsWildcards(dbSearchValue);
  }

  public int getCount()
  throws NonUniqueQueryException, DataObjectException,
         java.sql.SQLException,com.lutris.appserver.server.sql.DatabaseManagerException
  {
    int rowCount = 0;
    // Without a limit, a count(*) is issued and no objects are loaded. Otherwise the full query
    // runs and its result length is returned, so a databaseLimit of 10 never counts more than 10.
    if(needToRun && (databaseLimit == 0)) {
      rowCount = selectCount();
    }
    else
    {
      // XXX this might be too much overhead if rs or DOs already there
      if (needToRun)
        runQuery();
      rowCount=DOs.length;
    }
    return rowCount;
  }
  /*
   * Method overrideing setting of default cursor value
   */
  public void set_CursorType( int resultSetType, int resultSetConcurrency)
  {
     builder.setCursorType( resultSetType, resultSetConcurrency);
  }

  
   /*
   * Sets the fetch size used in the Query. This fetch size will override any 
   * existing fetch size settings.
   */
  public void set_FetchSize( int iCurrentFetchSizeIn)
  {
      iCurrentFetchSize = iCurrentFetchSizeIn;
  }
  
  /*
   * Returns the fetch size used in the Query.
   */
  public int get_FetchSize()
  {
      // A negative stored fetch size reports the builder default.
      return ( iCurrentFetchSize < 0 ? QueryBuilder.getDefaultFetchSize() : iCurrentFetchSize );
  }

  /*
   * Returns the query timeout
   */
  public int get_QueryTimeout()
  {
    return iCurrentQueryTimeout;
  }


  /*
   * sets the query timeout currently
   * 0 <= iQueryTimeoutIn
   */
  public void set_QueryTimeout(int iQueryTimeoutIn)
  {
    // A negative timeout is replaced by the builder default.
    iCurrentQueryTimeout = iQueryTimeoutIn < 0 ? QueryBuilder.getDefaultQueryTimeout() : iQueryTimeoutIn ;
  }


  /**
   * Always asks the database. The select clause is swapped for count(*) only for this call and
   * restored afterwards.
   */
  public int selectCount() throws java.sql.SQLException,com.lutris.appserver.server.sql.DatabaseManagerException
  {
     int rowCount = 0;
     String tempClause = builder.getSelectClause();
     builder.setSelectClause(" count(*) as \"counter\" ");
     DBQuery dbQuery = NextXPDLVersionDO.createQuery(transaction);
     try {
       dbQuery.query(this);
       resultSet.next();
       rowCount = resultSet.getInt("counter");
     } finally {
       dbQuery.release();
       builder.close();
       resultSet = null;
       builder.setSelectClause(tempClause);
     }
     return rowCount;
  }

  private boolean isCaching() {
      double cachePercentage =
          NextXPDLVersionDO.cache.getCachePercentage();
      double usedPercentage = 0;

      // -1 yields false and 0 yields true. Any other value is a fraction compared with the used
      // percentage, e.g. 0.5 against 50.
      if (cachePercentage == -1.0) {
          return false;
      }
      else if (cachePercentage == 0.0) {
          return true;
      }
      else {
        try {
          usedPercentage =  NextXPDLVersionDO.getConfigurationAdministration().getStatistics().getCacheStatistics(0).getUsedPercents();
        }
        catch(Exception ex) {
            // Statistics that cannot be read count as not caching.
            return false;
        }

        if (usedPercentage > NextXPDLVersionDO.cache.getCachePercentage()*100)
          return true;

          return false;

      }
  }
    
  private static CachedDBTransaction _tr_(DBTransaction t) {
     return (CachedDBTransaction) t;
   }


private String fixCaseSensitiveCondition( String cmp_op )
{
    // The operator rewriting applies only when the table is configured case-sensitive; any other
    // operator passes unchanged.
    if( NextXPDLVersionDO.getConfigurationAdministration().getTableConfiguration().isCaseSensitive() )
    {
        if( cmp_op.equals( "%x%" ) )  return "%X%";
        if( cmp_op.equals( "x%" ) )  return "X%";
        if( cmp_op.equals( "%x" ) )  return "%X";
        if( cmp_op.equals( "%xxxx" ) )  return "=";
        if( cmp_op.equals( "x" ) )  return "X";
        if( cmp_op.equals( "u" ) )  return "U";
    }
    return cmp_op;
}

  public void setQueryXPDLId(String x,String cmp_op)
        throws  DataObjectException,
                QueryException
  {
    //prefix of cache handles of this table
    String cachePrefix = new StringBuffer().append(getLogicalDatabase()).append(".").append("SHKNextXPDLVersions").append(".").toString();
hasNonOidCond = true;

cmp_op = fixCaseSensitiveCondition( cmp_op );

queryItem.addCond( new Condition(NextXPDLVersionDO.COLUMN_XPDLID,(x), cmp_op ) );

// These operators are not evaluated against the cache, so the database is forced.
if (cmp_op.equals("x") || (cmp_op.equals("X") || (cmp_op.equals("U") || (cmp_op.equals("u")))))  {
    hitDb = true;
}
else
{
  if (NextXPDLVersionDO.cache.isFull() && NextXPDLVersionDO.isFullCacheNeeded)
  {
  NextXPDLVersionDO DO = null;
  NextXPDLVersionDataStruct DS = null;

  /*
   * Checks whether table is modified or not.
   * If there are not previously found results
   * this method does not have any effect.
   */
  if(!tableModified && (transaction != null)) {
    // A transaction change empties the snapshot, and the filtering below is skipped.
    if (_tr_(transaction).isTableModified( "" ))
    {
      // This means we must clear the cacheHits vector before attempting
      // a query.
      tableModified = true;
      cacheHits.clear();
    }
  }

  if(!tableModified) {
   for (int i = 0; i < cacheHits.size(); i++) {
    try
  {
        boolean findInTransactionCache = false;
        DS = (NextXPDLVersionDataStruct) cacheHits.elementAt(i);


        if (transaction != null && _tr_(transaction).getTransactionCache() != null)
        {
          // uzeto iz transaction cash-a
          DO = (NextXPDLVersionDO) (_tr_(transaction)).getTransactionCache().
          getDOByHandle(new StringBuffer().append(cachePrefix).append(DS.get_Handle()).toString());
          if (DO != null)
	      findInTransactionCache = true;
        }

        if (!findInTransactionCache)
          DO = NextXPDLVersionDO.ceInternal(DS.get_OId(),transaction);
      }
    catch (Exception ex)
      {
          System.out.println("Error in query member stuff");
          throw new DataObjectException("Error in query member stuff", ex);
      }

	// Snapshot entries whose XPDLId fails the comparison are removed; i-- keeps the index on the
	// element that moved into the removed slot.
	if(!QueryBuilder.compare(DO.getXPDLId(),(x),cmp_op))
        {
	  cacheHits.removeElementAt(i--);
        }
       }
      }
    }
   }

   // The where clause is always added, whichever cache path ran above.
   builder.addWhere (NextXPDLVersionDO.XPDLId,(x), cmp_op );
 }

public void setQueryXPDLId(String x )
        throws  DataObjectException,
                QueryException
  {setQueryXPDLId(x,"=");}


public void addOrderByXPDLId(boolean direction_flag ) {
 // Cached results carry no order, so ordering forces the database.
 hitDb = true;
 builder.addOrderByColumn("XPDLId", direction_flag ? "ASC" : "DESC");
}

public void addOrderByXPDLId() {
 hitDb = true;
 builder.addOrderByColumn("XPDLId", "ASC");
}

public void setUserMatchXPDLId(String x)
        throws  DataObjectException,
                QueryException
{
  setDBMatchXPDLId(convertUserSearchValue(x));
}

public void setDBMatchXPDLId(String x)
        throws  DataObjectException,
                QueryException
{
  // Wildcards or append-wildcard mode need a LIKE-style match, which only the database evaluates.
  // Plain values become an equality condition.
  if(containsWildcards(x) || builder.getUserStringAppendWildcard()) {
          builder.addMatchClause(NextXPDLVersionDO.XPDLId,(x));
          hitDb = true;
  } else {
          setQueryXPDLId(x,"=");
  }
}
  public void setQueryNextVersion(String x,String cmp_op)
        throws  DataObjectException,
                QueryException
  {
    //prefix of cache handles of this table
    String cachePrefix = new StringBuffer().append(getLogicalDatabase()).append(".").append("SHKNextXPDLVersions").append(".").toString();
hasNonOidCond = true;

cmp_op = fixCaseSensitiveCondition( cmp_op );

queryItem.addCond( new Condition(NextXPDLVersionDO.COLUMN_NEXTVERSION,(x), cmp_op ) );

// These operators are not evaluated against the cache, so the database is forced.
if (cmp_op.equals("x") || (cmp_op.equals("X") || (cmp_op.equals("U") || (cmp_op.equals("u")))))  {
    hitDb = true;
}
else
{
  if (NextXPDLVersionDO.cache.isFull() && NextXPDLVersionDO.isFullCacheNeeded)
  {
  NextXPDLVersionDO DO = null;
  NextXPDLVersionDataStruct DS = null;

  /*
   * Checks whether table is modified or not.
   * If there are not previously found results
   * this method does not have any effect.
   */
  if(!tableModified && (transaction != null)) {
    // A transaction change empties the snapshot, and the filtering below is skipped.
    if (_tr_(transaction).isTableModified( "" ))
    {
      // This means we must clear the cacheHits vector before attempting
      // a query.
      tableModified = true;
      cacheHits.clear();
    }
  }

  if(!tableModified) {
   for (int i = 0; i < cacheHits.size(); i++) {
    try
  {
        boolean findInTransactionCache = false;
        DS = (NextXPDLVersionDataStruct) cacheHits.elementAt(i);


        if (transaction != null && _tr_(transaction).getTransactionCache() != null)
        {
          // uzeto iz transaction cash-a
          DO = (NextXPDLVersionDO) (_tr_(transaction)).getTransactionCache().
          getDOByHandle(new StringBuffer().append(cachePrefix).append(DS.get_Handle()).toString());
          if (DO != null)
	      findInTransactionCache = true;
        }

        if (!findInTransactionCache)
          DO = NextXPDLVersionDO.ceInternal(DS.get_OId(),transaction);
      }
    catch (Exception ex)
      {
          System.out.println("Error in query member stuff");
          throw new DataObjectException("Error in query member stuff", ex);
      }

	// Snapshot entries whose NextVersion fails the comparison are removed; i-- keeps the index on
	// the element that moved into the removed slot.
	if(!QueryBuilder.compare(DO.getNextVersion(),(x),cmp_op))
        {
	  cacheHits.removeElementAt(i--);
        }
       }
      }
    }
   }

   builder.addWhere (NextXPDLVersionDO.NextVersion,(x), cmp_op );
 }

public void setQueryNextVersion(String x )
        throws  DataObjectException,
                QueryException
  {setQueryNextVersion(x,"=");}


public void addOrderByNextVersion(boolean direction_flag ) {
 hitDb = true;
 builder.addOrderByColumn("NextVersion", direction_flag ? "ASC" : "DESC");
}

public void addOrderByNextVersion() {
 hitDb = true;
 builder.addOrderByColumn("NextVersion", "ASC");
}

public void setUserMatchNextVersion(String x)
        throws  DataObjectException,
                QueryException
{
  setDBMatchNextVersion(convertUserSearchValue(x));
}

public void setDBMatchNextVersion(String x)
        throws  DataObjectException,
                QueryException
{
  // Wildcards or append-wildcard mode need a LIKE-style match, which only the database evaluates.
  // Plain values become an equality condition.
  if(containsWildcards(x) || builder.getUserStringAppendWildcard()) {
          builder.addMatchClause(NextXPDLVersionDO.NextVersion,(x));
          hitDb = true;
  } else {
          setQueryNextVersion(x,"=");
  }
}

   /**
    * Column numbers match the Condition indexes used in the setQuery methods: 0 for XPDLId, 1 for
    * NextVersion. Other numbers are ignored, and failures are only printed.
    */
   public static void _helperReconstrQuery(NextXPDLVersionQuery q,int col,String value,String op) {
       try {
           switch (col) {
           case NextXPDLVersionDO.COLUMN_XPDLID:
               q.setQueryXPDLId(value,op);
               break;
            case NextXPDLVersionDO.COLUMN_NEXTVERSION:
               q.setQueryNextVersion(value,op);
               break;
           }
       } catch (Exception e) {
           System.out.println("**************************  _helperReconstrQuery catch blok");
       }
   }

   public QueryBuilder getQueryBuilder() {
       // The caller can add arbitrary clauses through the builder that queryItem does not track,
       // so the database is forced.
       hitDb = true;
       return builder;
   }


   public void or() {
       // OR and grouping cannot be represented in the cache's condition list, so the database is
       // forced.
       hitDb = true;
       builder.addWhereOr();
   }


   public void openParen() {
       hitDb = true;
       builder.addWhereOpenParen();
   }


   public void closeParen() {
       hitDb = true;
       builder.addWhereCloseParen();
   }
   public static void saveCache(String root) {
    String path = "org.enhydra.shark.repositorypersistence.data.NextXPDLVersion";
    // Example: root "/c" on a '/' file system gives
    // "/c/org/enhydra/shark/repositorypersistence/data/NextXPDLVersion/NextXPDLVersion".
    String fullPath = root+File.separatorChar+path.replace('.',File.separatorChar)+File.separatorChar+"NextXPDLVersion";


       // Saving and loading happen only for a QueryCacheImpl cache; with any other cache these
       // methods do nothing.
       if (NextXPDLVersionDO.cache instanceof QueryCacheImpl) {
          ((QueryCacheImpl)NextXPDLVersionDO.cache).saveCache(NextXPDLVersionDO.class, fullPath );
       }

   }
   public static void loadCache(String root) {
    String path = "org.enhydra.shark.repositorypersistence.data.NextXPDLVersion";
    String fullPath = root+File.separatorChar+path.replace('.',File.separatorChar)+File.separatorChar+"NextXPDLVersion";


       if (NextXPDLVersionDO.cache instanceof QueryCacheImpl) {
          ((QueryCacheImpl)NextXPDLVersionDO.cache).loadCache(NextXPDLVersionDO.class,NextXPDLVersionQuery.class,fullPath );
       }

   }

}
