/*
 * Builds and runs filtered reads of XPDLDO rows from the SHKXPDLS table, answering them where
 * possible from the transaction cache, the full in-memory data cache or the query cache before
 * going to the database. Callers add conditions through the setQuery, match, order-by and
 * parenthesis methods. Each condition extends the SQL held by a QueryBuilder and, in full-cache
 * mode, narrows an in-memory candidate list; ordering, OR, parentheses, match clauses and direct
 * builder access instead set a flag that keeps the query off the full-cache path. The first
 * getDOArray or getNextDO call runs the query once through runQuery and _runQuery, which fill an
 * array that later calls reuse; the database manager calls back executeQuery for the JDBC result
 * set. reset clears conditions and results for reuse, while the limit, skip and unique settings
 * survive it.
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
import java.sql.SQLException;

import org.enhydra.dods.DODS;
import org.enhydra.dods.cache.Condition;
import org.enhydra.dods.cache.DOShell;
import org.enhydra.dods.cache.QueryCache;
import org.enhydra.dods.cache.QueryCacheImpl;
import org.enhydra.dods.cache.QueryCacheItem;
import org.enhydra.dods.cache.QueryResult;
import org.enhydra.dods.statistics.CacheStatistics;

/**
 * This class does all work for creating and executing query for XPDLDO.
 * 
 * A query is built up by adding constrains to an instance of this class.
 * When one of the getDOArray() and getNextDO() functions are called the query is executed.
 * A query is executed only once.
 */

public class XPDLQuery implements ExtendedQuery {

	//----------------------------------------------------------------------------------------------
	//private fields
	//----------------------------------------------------------------------------------------------
	private QueryBuilder builder;
    private String logicalDatabase;
    /**
     * Set by executeQuery when DBQuery calls back into this object, then read row by row in
     * _runQuery and selectCount; selectCount sets it back to null afterwards.
     */
    private java.sql.ResultSet resultSet = null;
    private boolean uniqueInstance = false;
    private boolean loadData = false;
    /**
     * Result of the run: null until runQuery fills it, and null again after reset. getNextDO walks
     * it with arrayIndex, getDOArray returns it whole.
     */
    private org.enhydra.shark.repositorypersistence.data.XPDLDO[] DOs = null; 
    /**
     * Cursor into DOs for getNextDO; -1 while no result array is built, 0 once _runQuery or
     * runQuery assigns one.
     */
    private int arrayIndex = -1;
    /**
     * True until the query has run; reset sets it back, and getDOArray, getNextDO and getCount
     * start a run only while it is true.
     */
    private boolean needToRun = true;
    /**
     * Candidate data structs copied from the full data cache by reset and pruned by setQueryOId
     * and the attribute setQuery methods; _runQuery turns the survivors into the result when the
     * full-cache path is taken. Stays null while full-cache mode is off.
     */
    private java.util.Vector cacheHits = null;
    /**
     * Set by the first setQueryOId; together with hasNonOidCond being false it enables the
     * single-object lookup by handle in _runQuery.
     */
    private boolean isQueryByOId = false;
    /**
     * True once any condition other than the first oid is added; it disables the handle lookup and
     * lets runQuery look in the transaction cache first for unique-instance queries.
     */
    private boolean hasNonOidCond = false;
    /**
     * When true the full-cache path is skipped and the complex query cache is used instead of the
     * simple one. Set by ordering, OR, parentheses, match clauses, getQueryBuilder, the operators
     * x, X, u and U, and by reset when the simple cache is not used.
     */
    private boolean hitDb = false;
    /**
     * Set only by hitDatabase; forces _runQuery to read the database even after a cache hit. reset
     * does not clear it.
     */
    private boolean userHitDb = false;
    /**
     * Mirrors the builder's row limit; a negative configured default becomes 0 here.
     */
    private int maxDBrows = 0; // 0 - unlimited   
    /**
     * When true, a query cache entry marked as modified is neither reused for the result nor kept
     * in preference to a new result.
     */
    private boolean orderRelevant = true;
   
    /**
     * Describes this query to the query cache: its conditions, SQL id, row data, run time and
     * completeness. reset creates it only at caching level 2, otherwise it stays null.
     */
    private QueryCacheItem queryItem = null;
    /**
     * Handle of the first oid condition, in the form database.SHKXPDLS.oid; used for the
     * transaction and data cache lookups in _runQuery.
     */
    private java.lang.String currentHandle = null;
    /**
     * A negative value makes get_FetchSize report the builder default; applied to the builder in
     * executeQuery.
     */
    private int iCurrentFetchSize = -1;
     private int iCurrentQueryTimeout = 0;

    /**
     * Shared with every helper query and data object created here; it may be null, in which case
     * the transaction cache steps are skipped.
     */
    DBTransaction transaction = null;
      

    /**
     * Milliseconds after which reading rows, or resolving lazy handles, is aborted with an
     * exception; 0 disables the check.
     */
    private int queryTimeLimit = 0;
    /**
     * Queries whose total time exceeds this many milliseconds are logged at level 4; the value is
     * also handed to the builder. 0 disables it.
     */
    private int maxExecuteTime = 0;
    /**
     * Once set, cacheHits is cleared and the full-cache path in _runQuery is not taken.
     */
    private boolean tableModified = false; //when true reload all data from database
    /**
     * Selects deduplication by handle, both when reading rows from the database and when asking
     * the query cache for results.
     */
    private boolean unique = false;   

    /**
     * In the database path skipped rows are still recorded in the query cache item, but not
     * returned.
     */
    private int readSkip = 0;
    private int databaseLimit = 0;
    /**
     * Set when rows exist beyond databaseLimit; the cache path may also clear it, while reset
     * leaves it untouched.
     */
    private boolean databaseLimitExceeded = false;


	//----------------------------------------------------------------------------------------------
	//public methods
	//----------------------------------------------------------------------------------------------
    	
    /** Creates a new instance of XPDLQuery class */
    public XPDLQuery(DBTransaction	dbTrans) {
        // All columns of the SHKXPDLS table are selected by default; _runQuery may narrow this to
        // the oid and version columns.
        builder = new QueryBuilder("SHKXPDLS", XPDLDO.columnsNameString);
        // A null configured limit means no time limit, stored as 0.
        Integer configuredTimeLimit = XPDLDO.getConfigurationAdministration().getTableConfiguration().getQueryTimeLimit();
        if(configuredTimeLimit != null)
          queryTimeLimit = configuredTimeLimit.intValue();
        else
          queryTimeLimit = 0;
        maxExecuteTime = XPDLDO.getConfigurationAdministration().getTableConfiguration().getMaxExecuteTime();
        iCurrentQueryTimeout = XPDLDO.getConfigurationAdministration().getTableConfiguration().getQueryTimeout();
        iCurrentFetchSize = XPDLDO.getConfigurationAdministration().getTableConfiguration().getDefaultFetchSize();
        // Without a transaction the database name comes from XPDLDO's logical database setting.
        String dbName=null;
		if(dbTrans!=null) {
			dbName=dbTrans.getDatabaseName();
		} else {
			dbName=XPDLDO.get_logicalDBName();
		}
		
        try {
	    	transaction = dbTrans;
            // If the vendor lookup returns null or throws, the builder falls back to its default
            // vendor and the query to the default database, so construction does not fail on this
            // step.
            String vendor = DODS.getDatabaseManager().logicalDatabaseType(dbName);            
            if (vendor != null)
            {
               builder.setDatabaseVendor(vendor);
               this.logicalDatabase = dbName;
            } else {
               builder.setDatabaseVendor();
               this.logicalDatabase = DODS.getDatabaseManager().getDefaultDB();
            }
        } catch (Exception e) {
            builder.setDatabaseVendor();
            this.logicalDatabase = DODS.getDatabaseManager().getDefaultDB();
        }
        // Both user-string options start off; setDBMatch methods consult the append flag to choose
        // between equality and a match clause.
        builder.setUserStringAppendWildcard(false); //appending a wildcard to user strings is turned off by default
        builder.setUserStringTrim(false);

        // Must run after logicalDatabase is set, because reset creates the query cache item for
        // that database and loads the full-cache candidates.
        reset();
        int tmpMaxRows  = XPDLDO.getConfigurationAdministration().getTableConfiguration().getDefaultMaxRows();
        // For example a configured default of -1 gives maxDBrows 0, which means unlimited, while
        // the builder still receives -1.
        maxDBrows = tmpMaxRows>-1 ? tmpMaxRows : 0;
        builder.setMaxRows(tmpMaxRows);
    }


    /**
     * Gets logicalDatabase name.
     */
    public String getLogicalDatabase() {
        return logicalDatabase;
    }

    public java.sql.PreparedStatement getStatement(){
        return builder.getStatement();
    }
           
    /**
     * Switching database also calls reset, which drops every condition added so far, so it must
     * come before the setQuery methods. Unlike the constructor, errors from the vendor lookup
     * propagate to the caller.
     */
    public void setLogicalDatabase(String dbName) throws SQLException, DatabaseManagerException
	{	                
        String vendor = DODS.getDatabaseManager().logicalDatabaseType(dbName);

        if (vendor != null)
        {
            builder.setDatabaseVendor(vendor);
            this.logicalDatabase = dbName;
        }
        else
        {
            builder.setDatabaseVendor();
            this.logicalDatabase = DODS.getDatabaseManager().getDefaultDB();
        }        
        reset(); // reset all part of query
    }

    /**
     * Sets unique flag.
     * Set to true to return only the first X of a list of X appearing more than
     * once in the SQL result.
     */
    public void setUnique ( boolean newUnique)
    {
        unique=newUnique;
    }

    /**
     * Gets unique flag.
     */
    public boolean getUnique ()
    {
        return unique;
    }

    ////
    //limits control flags
    ////

    /**
     * Sets readSkip value.
     * Set to n to skip the first n rows of the result.
     * Default value is 0.
     */
    public void setReadSkip ( int newReadSkip)
    {
        readSkip=newReadSkip;
    }

    /**
     * Gets readSkip value.
     * Default value is 0.
     */
    public int getReadSkip ()
    {
        return readSkip;
    }

    /**
     * Sets databaseLimit value.
     * Set to n to return at most n rows.
     * Default value is 0 if 0 is specified all rows are returned.
     */
    public void setDatabaseLimit ( int newLimit)
    {
        databaseLimit=newLimit;
    }

    /**
     * Gets databaseLimit value.
     * Default value is 0.
     */
    public int getDatabaseLimit ()
    {
        return databaseLimit;
    }


    /**
     * Was databaseLimit exceeded during query processing.
     */
    public boolean getDatabaseLimitExceeded()
    {
        // Meaningful only after the query has run; it tells whether more rows existed than
        // databaseLimit allowed.
        return databaseLimitExceeded;
    }

    /**
     * Switches the database hit flag on.
     */
    public void hitDatabase()
    {
        // Takes effect at the next run; caches may still be consulted first, but the database is
        // read anyway.
        userHitDb=true;
    }

    /// The Wildcard String Section
    /**
         * Sets the wildcard string corresponding to User String Wildcard field.
         * @param newUserStringWildcard  The new wildcard string as String
         */
    public void setUserStringWildcard ( String newUserStringWildcard)
    {
        builder.setUserStringWildcard( newUserStringWildcard);
    }

    /**
         * Sets the single wildcard string corresponding to a single-char wildcard
         * in User String Single Wildcard field.
         * Example : instead of using '_' for single char , use '!'
         * @param newUserStringSingleWildcard  The new wildcard string as String
         */
    public void setUserStringSingleWildcard ( String newUserStringSingleWildcard)
    {
        builder.setUserStringSingleWildcard( newUserStringSingleWildcard);
    }

    public void setUserStringSingleWildcardEscape ( String newUserStringSingleWildcardEscape)
    {
        builder.setUserStringSingleWildcardEscape( newUserStringSingleWildcardEscape);
    }

    public void setUserStringWildcardEscape ( String newUserStringWildcardEscape)
    {
        builder.setUserStringWildcardEscape( newUserStringWildcardEscape);
    }

 
    /**
     * When turned on, setDBMatch methods always add a match clause even for values without
     * wildcards, which also sends the query to the database.
     */
    public void setUserStringAppendWildcard(boolean userStringAppendWildcard)
    {
          builder.setUserStringAppendWildcard(userStringAppendWildcard);
    }


    public void setUserStringTrim(boolean userStringTrim)
    {
          builder.setUserStringTrim(userStringTrim);
    }

    /**
         * Retrieves the current wildcard string. The wildcard string is corresponding to user String Wildcard field.
         * @return The current Wildcard string as String
         */
    public String getUserStringWildcard()
    {
        return builder.getUserStringWildcard();
    }


    /**
         * Retrieves the current single-char wildcard string. The single-char wildcard string is corresponding to User String Single Wildcard field.
         * @return The current Wildcard string as String
         */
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
     * Resolves each lazy shell by running a separate unique query by handle in the same
     * transaction and stores the object in the shell. The time limit is measured from the start of
     * the calling query, so this pass shares its budget: with queryTimeLimit 1000 and the main
     * query started 900 ms earlier, a lookup ending at 1100 ms aborts. Statistics record the
     * average time per object over all shells.
     */
    private void getQueryByOIds(java.util.Vector   dataObjects,java.util.Date mainQueryStartTime)  throws  DataObjectException
    {
       // An empty list returns at once and leaves the statistics untouched.
       if(dataObjects.size()==0) return;
       XPDLDO   DO = null;
       DOShell   shell = null;
       XPDLQuery tmpQuery = null;
       java.util.Date startQueryTime = new java.util.Date();
       java.util.Date currentQueryTime;
       long queryTime = 0;
       long passedQueryTime;
       boolean queryTimeLimitError = false;
       for ( int i=0; i<dataObjects.size(); i++ )
       {
          shell = (DOShell) dataObjects.elementAt( i );
          tmpQuery = new XPDLQuery( transaction);
          try
          {
            tmpQuery.setQueryHandle( shell.handle );
            tmpQuery.requireUniqueInstance();
            DO = tmpQuery.getNextDO();
            currentQueryTime = new java.util.Date();

            passedQueryTime = currentQueryTime.getTime() - mainQueryStartTime.getTime();
            if(queryTimeLimit > 0 && passedQueryTime > queryTimeLimit )
            {
              XPDLDO.printMsg(4,"Forced QueryByOIds Query interrupt, query time limit exceeded (errID=30).");
              XPDLDO.printMsg(7, "Forced QueryByOIds Query interrupt, query time limit exceeded (errID=30)(" +
              " QueryTimeLimit = " + queryTimeLimit + " : PassedQueryTime = " + passedQueryTime + " ) SQL = " + tmpQuery.builder.getSQLwithParms());

              queryTimeLimitError = true;
              // Caught just below; queryTimeLimitError makes the handler keep this message.
              throw new java.sql.SQLException("Froced query interrupt in QueryByOIds (errID=30).");
            }


            // Each handle must yield an object; requireUniqueInstance makes a second match throw
            // as well.
            if ( null == DO )
            {
               throw new DataObjectException( "XPDLDO DO not found for id=" + shell.handle );
            }
          }
          catch ( java.lang.Exception e )
          {
             // Every other failure, including a missing object or a non-unique result, is rethrown
             // with one fixed message.
             if(queryTimeLimitError)
               throw new DataObjectException( e.getMessage() );

             throw new DataObjectException( "Duplicate ObjectId" );
          }
          shell.dataObject = DO;
       }
       java.util.Date stopQueryTime = new java.util.Date();
       queryTime = stopQueryTime.getTime() - startQueryTime.getTime();
       XPDLDO.statistics.updateQueryByOIdAverageTime(new Long(queryTime).intValue(),dataObjects.size());

    }

    /**
     * True only when the query has not been routed to the database, the transaction holds its own
     * cached changes and no multi-table join is used. A null transaction, or one that is not a
     * CachedDBTransaction, throws inside the try and yields false.
     */
    private boolean executeQueryInsideTxCache()
    {
      try
      {
        return !hitDb && _tr_(transaction).isHolding() && !builder.isMultiTableJoin();
     } catch (Throwable t)
      {
        return false;
      }
    }

	/**
	 * Run query, but don't find only in db but in transaction cache too
	 */
    private void runQuery() throws  DataObjectException, 
                                         NonUniqueQueryException

    {
       // Computed before _runQuery and reused after it; _runQuery does not change hitDb, so both
       // uses see the same answer.
       boolean eqitc = executeQueryInsideTxCache();

       if(eqitc && uniqueInstance && hasNonOidCond) {
         //if we are looking for only one and there is members' condition
         //then we should find first in transaction cache
         //if not found then call _runQuery below
          java.util.List changedDOs = _tr_(transaction).checkChanged("SHKXPDLS",
          queryItem,null);
          // Any changed object in the transaction that matches queryItem is taken as the single
          // answer: the database is not read and the cursor starts at the first element.
          if(!changedDOs.isEmpty()) {
             DOs = new org.enhydra.shark.repositorypersistence.data.XPDLDO[1];
             DOs[0] = (org.enhydra.shark.repositorypersistence.data.XPDLDO) changedDOs.get(0);
             needToRun = false;
             arrayIndex = 0;
             return;
          }

       }
       // Falls through here whenever the transaction cache did not settle the query.
       _runQuery();

       // Merges the transaction's changed objects into the database result through checkChanged,
       // replacing DOs. Skipped when a database limit or read skip is set; for example a query id
       // containing " OR " keeps the plain database result.
       if(eqitc) {
           //if in transaction
           if(databaseLimit == 0 && readSkip == 0 && (queryItem.getQueryId()==null || 0 > queryItem.getQueryId().indexOf(" OR "))) {
             //if we are looking for all (not only for first) and the condition doesn't use OR,
             //since an OR condition becomes wrong when read from transaction cache
             java.util.List localDOs = _tr_(transaction).checkChanged("SHKXPDLS",
             queryItem,DOs);
             DOs = new org.enhydra.shark.repositorypersistence.data.XPDLDO[localDOs.size()];
             localDOs.toArray(DOs);

          }
       }
    }



    /**
     * Main Query.
     * <ul>
     * <li>Retrieve data from the caches or the database and build the DOs array</li>
     * <li>If uniqueInstance is set the number of rows retrieved is checked against 1</li>
     * </ul> 
     * @throws  NonUniqueQueryException  if uniqueInstance is set and number of rows returned is > 1
     * @throws DataObjectException
     */
    private void _runQuery() throws  DataObjectException, 
                                         NonUniqueQueryException

	{
      XPDLDO.printMsg(7, "_runQuery() 4 SHKXPDLS "+builder.getSQLwithParms());

		// Marked as run before any work, so a failure below is not retried: later getDOArray or
		// getNextDO calls see the unchanged DOs.
		needToRun = false;
        arrayIndex = -1;		
        DBQuery dbQuery = null;
        DOShell shell = null;
        java.util.Date startQueryTime = new java.util.Date();
        java.util.Date stopQueryTime;
        java.util.Date currentQueryTime;
        long queryTime = 0;
        long passedQueryTime;
        boolean readDOs = false;

        boolean canUseQueryCache = true;
        CacheStatistics stat = null;
        // cached flag. If true query items were loaded from the cache
        boolean resultsFromQCache = false;
        QueryCacheItem queryCachedItem = null;

        // A query joined with UNION is rejected before any cache or database access.
        if ( builder.isUnionTableJoin())
        {
           throw new DataObjectException("Could not use 'UNION [ALL]' statement in query witch retrieve data object.");
        }
        // With auto-write on, pending changes in the transaction are written first so the SQL sees
        // them; a write failure aborts the query.
        if(transaction!=null && transaction instanceof com.lutris.appserver.server.sql.CachedDBTransaction)
        {
            if(((com.lutris.appserver.server.sql.CachedDBTransaction) transaction).getAutoWrite())
            {
                try
                {
                     transaction.write();
                }
                catch(java.sql.SQLException sqle)
                {
                   sqle.printStackTrace();
                   throw new DataObjectException(
                       "Couldn't write transaction: " + sqle );
                }
            }
            ((com.lutris.appserver.server.sql.CachedDBTransaction)transaction).dontAggregateDOModifications();
        }

        // In full-cache mode, a table change recorded in the transaction after reset invalidates
        // the candidate list; tableModified then keeps the query off the full-cache path.
        if ( XPDLDO.cache.isFull() && XPDLDO.isFullCacheNeeded ) {
            if(!tableModified && transaction!=null && _tr_(transaction).isTableModified("SHKXPDLS"))
            {
              tableModified = true;
              cacheHits.clear();
            }
        }
        try
        {
			QueryResult  results = null;

            // Path 1, when the only condition is a single oid: the object comes from the
            // transaction cache unless loadData is set, then from the data cache, where with
            // loadData an empty data struct is not accepted. If neither has it, resultsFromQCache
            // stays false and the database is read.
            if ( isQueryByOId && !hasNonOidCond )
            {
               //try to get result from cache.
               builder.setCurrentFetchSize(1);
               results = new QueryResult();
               if ( currentHandle != null ) {

                  if(transaction!=null && _tr_(transaction).getTransactionCache()!= null && !loadData) {
                    org.enhydra.shark.repositorypersistence.data.XPDLDO DO =
                      (org.enhydra.shark.repositorypersistence.data.XPDLDO) _tr_(transaction).getTransactionCache().getDOByHandle(currentHandle);
                    if(DO!=null) {
                      shell = new DOShell( DO);
                      results.DOs.add( shell);
                      resultsFromQCache = true;
                    }
                 }
                 if(!resultsFromQCache) {
                    XPDLDataStruct DS = (XPDLDataStruct) XPDLDO.cache.getDataStructByHandle( currentHandle );
                    if ( DS != null && (  !DS.isEmpty() || !loadData))
                     {
                        org.enhydra.shark.repositorypersistence.data.XPDLDO DO = XPDLDO.ceInternal( DS.get_OId(),transaction);
                        shell = new DOShell( DO);
                        results.DOs.add( shell);
                        resultsFromQCache = true;
                     }
                }
              }
          } else
            if ( XPDLDO.cache.isFull() && XPDLDO.isFullCacheNeeded &&
                 !hitDb && maxDBrows == 0 && databaseLimit == 0 && readSkip==0 && ! builder.isMultiTableJoin() && !tableModified
               ) {

                       //local cache
                       resultsFromQCache =true;
            } else
            {
               // Path 3, taken when neither the oid lookup nor the full cache applies; path 2
               // needs no hitDb, row limit, database limit, skip, join or table change, and only
               // flags the result as cached so the candidates are read further below. At caching
               // level 2 an access is counted in statistics slot 3 for joins, 2 for hitDb queries
               // and 1 otherwise.
               if(XPDLDO.cache.getLevelOfCaching()==2) {
                    if ( builder.isMultiTableJoin() )
                    {
                        stat = null;
                        stat = XPDLDO.statistics.getCacheStatistics( 3 );
                        if(stat!=null)
                            stat.incrementCacheAccessNum(1);
                    }
                    else if(hitDb) {
                        stat = null;
                        stat = XPDLDO.statistics.getCacheStatistics( 2 );
                        if(stat!=null)
                            stat.incrementCacheAccessNum(1);
                    }
                    else {
                        stat = null;
                        stat = XPDLDO.statistics.getCacheStatistics( 1 );
                        if(stat!=null)
                            stat.incrementCacheAccessNum(1);
                    }
               }

               // A transaction can forbid query cache use; without a transaction it is allowed.
               canUseQueryCache = true;  //by default is true.
               if(transaction!=null)
                canUseQueryCache = !transaction.preventCacheQueries();

               if ( XPDLDO.cache.getLevelOfCaching()==2 && canUseQueryCache )
               {
                  // Prepare to search in query cache.
                  String queryID = builder.getSQLwithParms();
                  // resNum keeps the size of the cached result before skipped rows are removed,
                  // for the limit tests below.
                  int resNum = 0;
                  int evaluateNo = 0;


                   //find in cache similar query
                   if(builder.isMultiTableJoin()) {
                     // The cached item is looked up by the SQL text with parameters filled in, in
                     // the store that matches the query kind.
                     queryCachedItem = ((QueryCache) XPDLDO.cache).getMultiJoinQueryCacheItem( logicalDatabase, queryID );
                  } else if(hitDb) {
                      queryCachedItem = ((QueryCache) XPDLDO.cache).getComplexQueryCacheItem( logicalDatabase, queryID );
                  } else {
                      queryCachedItem = ((QueryCache) XPDLDO.cache).getSimpleQueryCacheItem( logicalDatabase, queryID );
                  }

                  // The same SQL id identifies queryItem when it is stored, and runQuery searches
                  // it for " OR ".
                  queryItem.setQueryId(queryID);

                  // On a miss the new, still empty item is registered now; the database loop below
                  // fills this same object with rows.
                  if(queryCachedItem == null)
                  {
                     if (builder.isMultiTableJoin()) {
                        ((QueryCache) XPDLDO.cache).addMultiJoinQuery(queryItem);
                     } else if(hitDb) {
                        ((QueryCache) XPDLDO.cache).addComplexQuery(queryItem);
                     } else {
                        ((QueryCache) XPDLDO.cache).addSimpleQuery(queryItem);
                     }
                  }
                  else {
                     // A cached item marked as modified is reused only when order does not matter.
                     if( !(isOrderRelevant() && queryCachedItem.isModifiedQuery()) )
                     {
                        if(builder.isMultiTableJoin()) {
                            stat = null;
                            stat = XPDLDO.statistics.getCacheStatistics( 3 );
                           if(stat!=null)
                              stat.incrementCacheHitsNum(1);
                        }
                        else if(hitDb) {
                            stat = null;
                            stat = XPDLDO.statistics.getCacheStatistics( 2 );
                           if(stat!=null)
                              stat.incrementCacheHitsNum(1);
                        } else {
                            stat = null;
                            stat = XPDLDO.statistics.getCacheStatistics( 1 );
                           if(stat!=null)
                              stat.incrementCacheHitsNum(1);
                        }


                        // The cache is asked for readSkip + databaseLimit entries so that skipping
                        // still leaves databaseLimit; skip 5 with limit 10 asks for 15, and limit
                        // 0 asks for all.
                        int limitOfRes;
                        if(databaseLimit == 0) {
                           limitOfRes = 0;
                        } else {
                           limitOfRes = readSkip + databaseLimit;
                        }

                        // With unique set the cache is asked to drop repeated handles; how many it
                        // dropped is read later from skippedUnique.
                        if(!unique) {
                            if(builder.isMultiTableJoin()) {
                              results = ((QueryCache) XPDLDO.cache).getMultiJoinQueryResults( logicalDatabase, queryID , limitOfRes , maxDBrows );
                            }else if(hitDb) {
                              results = ((QueryCache) XPDLDO.cache).getComplexQueryResults( logicalDatabase, queryID , limitOfRes , maxDBrows);
                            } else {
                              results = ((QueryCache) XPDLDO.cache).getSimpleQueryResults( logicalDatabase, queryID , limitOfRes , maxDBrows);
                            }

                        } else {
                            if(builder.isMultiTableJoin())
                              results = ((QueryCache) XPDLDO.cache).getMultiJoinQueryResults( logicalDatabase, queryID , limitOfRes , maxDBrows , true );
                            else if(hitDb)
                              results = ((QueryCache) XPDLDO.cache).getComplexQueryResults( logicalDatabase, queryID ,limitOfRes , maxDBrows , true );
                            else
                              results = ((QueryCache) XPDLDO.cache).getSimpleQueryResults( logicalDatabase, queryID ,limitOfRes , maxDBrows , true );
                        }


                        if ( results != null )
                        {
                              resNum = results.DOs.size();
                              // Example: 15 cached handles with readSkip 5 leave 10; with 5 or
                              // fewer handles nothing is left.
                              if(readSkip > 0) {
                                if( results.DOs.size() > readSkip ) {
                                  for(int i = 0 ; i < readSkip ;i++) {
                                    results.DOs.remove(0);
                                  }
                                } else {
                                   results.DOs.clear();
                                }

                              }

                              // Turns the handles into shells; those found in no cache are also
                              // listed in results.lazy.
                              results = getCachedResults ( results );


                              // A full page from the cache means more rows may exist: the flag is
                              // set when the cached item holds more results than returned, or
                              // exactly as many but is not known to be complete.
                              if( databaseLimit != 0 && resNum == readSkip+databaseLimit ) {
                                 int cachedResultsNum = queryCachedItem.getResultNum();

                                 if(resNum < cachedResultsNum) {
                                   databaseLimitExceeded = true;
                                 } else if( resNum == cachedResultsNum && !queryCachedItem.isCompleteResult()) {
                                   databaseLimitExceeded = true;
                                 }
                              }

                              // The cached result is usable when it fills the page, reaches
                              // maxDBrows counting dropped duplicates, or is known complete;
                              // otherwise the database is read and the limit flag cleared.
                              if( ((databaseLimit != 0 && resNum == readSkip+databaseLimit)
                                   ||
                                  ( maxDBrows != 0 && resNum + results.skippedUnique == maxDBrows)
                                   ||
                                  queryCachedItem.isCompleteResult() )
                                 )
                              {
                                  // Lazy handles are loaded one by one only when that is expected
                                  // to cost no more than the cached query time: 30 lazy handles at
                                  // a 2 ms average cost 60 ms, so against a recorded 50 ms the
                                  // database is read instead.
                                  int lazyTime = XPDLDO.statistics.getQueryByOIdAverageTime() * results.lazy.size();
                                  if( (lazyTime) <= (queryCachedItem.getTime())) {
                                       resultsFromQCache = true;
                                       getQueryByOIds( results.lazy ,startQueryTime);
                                 }  else {
                                       databaseLimitExceeded = false;
                                 }

                              } else {
                                  databaseLimitExceeded = false;
                              }
                        }
                     }
                  }
               }
            }

           // The database is read when hitDatabase was called or no cache path produced the
           // result.
           if(userHitDb || !resultsFromQCache)
            {
               XPDLDO.printMsg(7, "...going to db... resultsFromQCache:"+ resultsFromQCache);
               // Run the query against the database.

               dbQuery = XPDLDO.createQuery(transaction);

					// For a unique-instance query the fetch size drops to 1.
					if ( uniqueInstance )
                    {
                        builder.setCurrentFetchSize(1);
					}
					 results = new QueryResult();
			    int resultCount = 0;
                boolean bHasMoreResults = false;
               // Whole rows are selected when lazy loading is off and isCaching is false, or the
               // primary key select is prevented, or loadData is set, since && binds before ||.
               // Otherwise only oid and version are selected and objects are built from the oid
               // with the version set.
               if(!XPDLDO.getConfigurationAdministration().getTableConfiguration().isLazyLoading() && !isCaching() || builder.getPreventPrimaryKeySelect() || loadData)
               {
                  builder.setSelectClause(XPDLDO.columnsNameString);
               }
               else
               {
                  builder.resetSelectedFields();
                  builder.setSelectClause("SHKXPDLS." + XPDLDO.get_OIdColumnName() + ", SHKXPDLS." + XPDLDO.get_versionColumnName());
               }
               // DBQuery calls back executeQuery on this object, which sets resultSet.
               dbQuery.query( this);

               if ( !unique ) {
                   int iteration = 0;

                   try
                   {
                     // next() runs before the limit test, so after databaseLimit rows are kept one
                     // more row is advanced and bHasMoreResults stays true; skip 5 with limit 10
                     // thus reads up to 16 rows. Only rows after readSkip count toward the limit.
                     while ( ( bHasMoreResults = resultSet.next() ) &&
                       ( databaseLimit==0 || results.DOs.size() < databaseLimit ))
	                 {
			             currentQueryTime = new java.util.Date();
                         passedQueryTime = currentQueryTime.getTime() - startQueryTime.getTime();

                         // Elapsed time is checked on every row; exceeding queryTimeLimit aborts
                         // the read through the SQLException handlers.
                         if(queryTimeLimit > 0 && passedQueryTime > queryTimeLimit)
                         {
                           XPDLDO.printMsg(4,"Forced query interrupt, query time limit exceeded (errID=10).");
                           XPDLDO.printMsg(7, "Forced query interrupt, query time limit exceeded (errID=10)(" +
                          " QueryTimeLimit = " + queryTimeLimit + " : PassedQueryTime = " + passedQueryTime + " ) SQL = " + builder.getSQLwithParms());

                          throw new java.sql.SQLException("Forced query interrupt (errID=10).");
                         }
                         XPDLDO newDO;
                         if(!XPDLDO.getConfigurationAdministration().getTableConfiguration().isLazyLoading() && !isCaching() || builder.getPreventPrimaryKeySelect() || loadData)
                         {
                            newDO = XPDLDO.ceInternal( resultSet, transaction);
                         }
                         else
                         {
                            newDO = XPDLDO.ceInternal( new ObjectId(resultSet.getBigDecimal(CoreDO.get_OIdColumnName())), transaction);
                            newDO.set_Version(resultSet.getInt(XPDLDO.get_versionColumnName()));
                         }

                         // An object created without a transaction is logged with a stack trace
                         // when it asks for transaction checks; reading continues.
                         if(transaction==null &&  newDO != null && newDO.isTransactionCheck()) {
                           XPDLDO.printMsg(4,"DO without transaction context is created : Database: " + newDO.get_OriginDatabase() + " XPDLDO class, oid: " + newDO.get_Handle() + ", version: " + newDO.get_Version()+" \n");
                           (new Throwable()).printStackTrace(DODS.getLogChannel().getLogWriter(4));
                         }


                         // Every row, skipped or not, is recorded in the query cache item.
                         if(queryItem != null) {
                            queryItem.add((XPDLDataStruct) newDO.originalData_get());
                         }

                         if (resultCount >= readSkip )
                         {
                            shell = new DOShell( newDO);
                            results.DOs.add( shell );
                         }

                         resultCount ++;
                         iteration++;
                     }
                   }
                   catch ( java.sql.SQLException e )
                   {
                      DODS.getLogChannel().write( 3, "(SQLError):(ReadingResultSet):(errID=50):(" + e.getMessage() +")");
                      DODS.getLogChannel().write( 7, "(SQLError):(ReadingResultSet):(errID=50):(element-at:" + iteration +") sql = " + builder.getSQLwithParms());
                     // Rethrown to the outer handler, which maps it to a DataObjectException.
                     throw e;
                   }
				} else 
                {
                   int iteration = 0;
                   // Handles already seen are ignored, so readSkip and databaseLimit count
                   // distinct objects here; each row still goes into queryItem.
                   java.util.HashSet hsResult = new java.util.HashSet(readSkip+databaseLimit);

                   try
                   {
                      while ( ( bHasMoreResults = resultSet.next() ) &&
                             ( databaseLimit==0 || results.DOs.size() < databaseLimit ) )
			          {
							//force query interrupt
							currentQueryTime = new java.util.Date();
							passedQueryTime = currentQueryTime.getTime() - startQueryTime.getTime();

							if(queryTimeLimit > 0 && passedQueryTime > queryTimeLimit)
							{
                               XPDLDO.printMsg(4,"Forced query interrupt, query time limit exceeded (errID=20).");
                               XPDLDO.printMsg(7, "Forced query interrupt, query time limit exceeded (errID=20)(" +
							    " QueryTimeLimit = " + queryTimeLimit + " : PassedQueryTime = " + passedQueryTime + " ) SQL = " + builder.getSQLwithParms());

                               throw new java.sql.SQLException("Forced query interrupt (errID=20).");
							}
                            XPDLDO newDO;
                            if(!XPDLDO.getConfigurationAdministration().getTableConfiguration().isLazyLoading() && !isCaching() || builder.getPreventPrimaryKeySelect() || loadData)
                            {
                               newDO = XPDLDO.ceInternal( resultSet, transaction);
                            }
                            else
                            {
                               newDO = XPDLDO.ceInternal( new ObjectId(resultSet.getBigDecimal(CoreDO.get_OIdColumnName())), transaction);
                               newDO.set_Version(resultSet.getInt(XPDLDO.get_versionColumnName()));
                            }

                            if(transaction==null &&  newDO != null && newDO.isTransactionCheck()) {
                              XPDLDO.printMsg(4,"DO without transaction context is created : Database: " + newDO.get_OriginDatabase() + " XPDLDO class, oid: " + newDO.get_Handle() + ", version: " + newDO.get_Version()+" \n");
                              (new Throwable()).printStackTrace(DODS.getLogChannel().getLogWriter(4));
                            }


							if(queryItem != null) {
							   queryItem.add((XPDLDataStruct) newDO.originalData_get());
							}

							if(! hsResult.contains(newDO.get_Handle())) {
								hsResult.add(newDO.get_Handle());

								if (resultCount >= readSkip )
								{
								   shell = new DOShell( newDO);
								   results.DOs.add( shell );
								}
								resultCount++;
							} 
							iteration++;
						}
					  } 
                      catch ( java.sql.SQLException e )
					  {
                         DODS.getLogChannel().write( 3, "(SQLError):(ReadingResultSet):(errID=40)("+e.getMessage()+")");
                         DODS.getLogChannel().write( 7, "(SQLError):(ReadingResultSet):(errID=40):(element-at:" + iteration +") sql = " + builder.getSQLwithParms());

                        throw e;
					  }
				}


				//if number of returned rows is equal to database limit and there is more records set flag


                if(results.DOs.size() == databaseLimit && bHasMoreResults) {
                  // Rows remain beyond the limit, so the result set is closed early and the limit
                  // flag set. With databaseLimit 0 the loop ends only when next() is false, so
                  // this does not trigger.
                  resultSet.close();
                  databaseLimitExceeded = true;
                }

				// Marks the cache item complete: without maxDBrows whenever all rows were read;
				// with maxDBrows only if all rows were read under a smaller databaseLimit, such as
				// limit 10 with a maximum of 100.
				if(maxDBrows>0) {
					 if(!bHasMoreResults && databaseLimit>0 && databaseLimit < maxDBrows ) {
 					   queryItem.setCompleteResult(true);
					 }
				} else if(!bHasMoreResults) {
				    queryItem.setCompleteResult(true);
				}

				//put results to cache - if found similar query and this result is better - similar swich with this 
				stopQueryTime = new java.util.Date();
				queryTime = stopQueryTime.getTime() - startQueryTime.getTime();

				if(queryItem != null) {
					queryItem.setTime(new Long(queryTime).intValue());

					// With a similar query already cached, the older item is kept when the new one
					// is incomplete, order allows reuse and the old one holds at least as many
					// rows; otherwise the new item is added. A kept item with fewer rows than both
					// readSkip + databaseLimit and maxDBrows is marked complete.
					if(queryCachedItem != null ) {

						if(!queryItem.isCompleteResult() &&
                           (!queryCachedItem.isModifiedQuery() || !isOrderRelevant()) &&
                           queryCachedItem.getResultNum() >= queryItem.getResultNum()
						   )
						   {
							  if(queryCachedItem.getResultNum() < readSkip + databaseLimit && queryCachedItem.getResultNum() < maxDBrows) {
									queryCachedItem.setCompleteResult(true);
							  }
							} else {
							  if(builder.isMultiTableJoin())
							    ((QueryCache) XPDLDO.cache).addMultiJoinQuery(queryItem);
							  else if(hitDb)
							    ((QueryCache) XPDLDO.cache).addComplexQuery(queryItem);
							  else
							    ((QueryCache) XPDLDO.cache).addSimpleQuery(queryItem);
							}

						// Fewer rows than both bounds means the new item holds the whole result.
						if(queryItem.getResultNum() < readSkip + databaseLimit && queryItem.getResultNum() < maxDBrows) {
								queryItem.setCompleteResult(true);
						}
					}
				}

				// A slow query is only logged; its result is still returned.
				if(maxExecuteTime > 0 && queryTime > maxExecuteTime){
								  XPDLDO.printMsg(4,"sql = " + builder.getSQLwithParms()+" execute time = "+queryTime + "max table execute time = "+maxExecuteTime);
				}
			}
			else
			{
               // Reads the full-cache candidates; the handle test keeps oid-only queries out, and
               // since readSkip must be 0 here the check below amounts to cacheHits being
               // non-empty.
               if ( XPDLDO.cache.isFull() && XPDLDO.isFullCacheNeeded &&
                    !hitDb && maxDBrows == 0 && databaseLimit == 0 && readSkip==0 && ! builder.isMultiTableJoin()
                    && (currentHandle == null || !isQueryByOId || hasNonOidCond) )
               {
                  // read the results from the full data cache
                  results = new QueryResult();
                  if(readSkip < cacheHits.size()) {
                     results.DOs = new java.util.Vector();
                     org.enhydra.shark.repositorypersistence.data.XPDLDO   DO = null;
                     XPDLDataStruct DS = null;
                     String cachePrefix = getLogicalDatabase() + "." + "SHKXPDLS" + ".";
                     int resNumber = 0;
                     java.util.Vector uniqueResults = new java.util.Vector();
                     for ( int i=0; i<cacheHits.size(); i++ )
                     {
                        boolean findInTransactionCache=false;
                        DS = (XPDLDataStruct) cacheHits.get(i);
                        // The transaction's copy of an object takes precedence over the data
                        // cache, except when loadData is set.
                        if(transaction!=null && _tr_(transaction).getTransactionCache()!= null && !loadData) {
                           DO = (org.enhydra.shark.repositorypersistence.data.XPDLDO) _tr_(transaction).getTransactionCache().getDOByHandle(cachePrefix + DS.get_Handle() );
                           if(DO!=null) findInTransactionCache=true;
                        }
                        if(!findInTransactionCache) {
                           DO = XPDLDO.ceInternal(DS.get_OId(),transaction);
                        }
                        // With unique set, handles already taken are skipped using a linear search
                        // of uniqueResults.
                        if(unique) {
                           if(!uniqueResults.contains(cachePrefix + DS.get_Handle())) {
                              uniqueResults.add(cachePrefix + DS.get_Handle());
                              results.DOs.add(DO);
                              resNumber++;
                           }
                        } else {
                           results.DOs.add(DO);
                           resNumber++;
                        }
                     }
                     // Tells the array copy below that the vector holds objects rather than
                     // shells.
                     readDOs = true;
                  }
               }
			}

			if ( results != null )
            {
				//if unique query returned more than 1 instance, data is wrong, throw an exception!
                if ( results.DOs.size() > 1 && uniqueInstance )
                {
                   // A unique-instance query with several results is an error; cache sizes and
                   // content are logged at level 4 before throwing.
                   XPDLDO.printMsg(4, "==================");
                   XPDLDO.printMsg(4, "will throw non-unique exception");
                   XPDLDO.printMsg(4, "results.DO.size()=" + results.DOs.size());
                   XPDLDO.printMsg(4, "results.DO=" + results.DOs);
                   XPDLDO.printMsg(4, "datastruct cache size " + XPDLDO.cache.getCacheAdministration(0).getCacheSize());
                   XPDLDO.printMsg(4, "simple qry cache size " + XPDLDO.cache.getCacheAdministration(1).getCacheSize());
                   XPDLDO.printMsg(4, "complex qy cache size " + XPDLDO.cache.getCacheAdministration(2).getCacheSize());
                   XPDLDO.printMsg(4, "multij qry cache size " + XPDLDO.cache.getCacheAdministration(3).getCacheSize());
                   XPDLDO.printMsg(4, "cache content " + XPDLDO.cache.getCacheContent()); //only for debug
                   XPDLDO.printMsg(4, "==================");
                   throw( new NonUniqueQueryException( "Too many\trows returned from database" ) );
                }

				// otherwise build and assign the DOs array						
                DOs = new org.enhydra.shark.repositorypersistence.data.XPDLDO[results.DOs.size()];
								
                if (readDOs)
                {
                   for ( int i=0; i<results.DOs.size(); i++ )
					{
						DOs[i] = (org.enhydra.shark.repositorypersistence.data.XPDLDO) results.DOs.elementAt(i);
					}
                } else
                {	
                   for ( int i=0; i<results.DOs.size(); i++ )
					{
						DOs[i] = (org.enhydra.shark.repositorypersistence.data.XPDLDO)( (DOShell) results.DOs.elementAt(i) ).dataObject;
                    }
                }
                // Resets the getNextDO cursor to the first result.
                arrayIndex = 0;
            }
			else
            {
				// initialize the DO array to an empty array
            	DOs = new org.enhydra.shark.repositorypersistence.data.XPDLDO[0];
			}
            // Oid-only queries feed the per-object average, all others the general query average;
            // queryTime stays 0 when the database was not read.
            if ( isQueryByOId && !hasNonOidCond  )
               {
				XPDLDO.statistics.incrementQueryByOIdNum();
                XPDLDO.statistics.updateQueryByOIdAverageTime(new Long(queryTime).intValue(),1);
              } else
              {
				XPDLDO.statistics.incrementQueryNum();
                XPDLDO.statistics.updateQueryAverageTime(new Long(queryTime).intValue());
              }
		} 
        catch (  java.sql.SQLException se )
		{
		   // SQL errors map to distinct messages by SQL state and vendor error code; the original
		   // exception is kept as the cause.
		   if ( null == se.getSQLState() )
		   {
		      throw new DataObjectException( "Unknown SQLException", se);
		   }
		   else
		   {
			   if ( ( se.getSQLState().startsWith( "02" ) ) && 
                    ( se.getErrorCode() == 100 ) )                      
			   {
			   	  throw new DataObjectException( "Update or delete\tDO is out of synch", se);
			   }
			   else
			   {
				   if ( ( se.getSQLState().equals("S1000") ) &&
                        ( se.getErrorCode() == -268 ) )				   	
				   {
						throw new DataObjectException( "Integrity constraint\tviolation", se);
				   }
				   else
				   {
					  throw new DataObjectException( "Data Object\tError", se );					   	
				   }
			   } 
		   }
		}  
		catch ( ObjectIdException oe )
        {
            throw new DataObjectException( "Object ID Error", oe);        
		} 
		catch ( DatabaseManagerException de )
        {
            throw new DataObjectException( "Database connection\tError", de);        
        }
        finally
        {
            // The DBQuery is released on success and on failure.
            if ( null != dbQuery )
            {
                dbQuery.release();
            }
       }

	}
	
	/**
	 * Set the value for the maximum number of return rows. Default value is
	 * zero, i.e. no limit.
     * @throws  NonUniqueQueryException  if true unique field is set to true and number of rows returned is > 1
     * @throws DataObjectException
	 */
    public void setMaxRows(int maxRows) throws DataObjectException, 
                                                NonUniqueQueryException
    {
       // Limits rows both in the SQL and in the query cache lookups and completeness checks; 0
       // means no limit.
       maxDBrows = maxRows;
       builder.setMaxRows(maxRows);
	}
    /**
     * Get the value for the maximum number of return rows. Default value is
     * zero, i.e. no limit.
     */
    public int getMaxRows()
	{
		return( maxDBrows );
	}
	
    public boolean isOrderRelevant()
    {
       return orderRelevant;
    } 
     
    public void setOrderRelevant(boolean newOrderRelevant)
	{
        // Set to false to let the query cache reuse items marked as modified.
        orderRelevant=newOrderRelevant;
	}

    protected void setQueryTimeLimit(int qTimeLimit)
    {
        // Overrides the configured limit for this instance only; 0 disables the check.
        queryTimeLimit = qTimeLimit;
    }

    protected void setMaxExecuteTime(int maxExeTime)
    {
        // Overrides the configured logging threshold for this instance only.
        maxExecuteTime = maxExeTime;
    }

    /**
     * Resolves the cached handles of the result to data objects, looking first in the
     * transaction cache and then in the data cache. Handles which are not found there
     * are collected in the lazy list.
     * @param result The QueryResult instance
     * @return The resolved QueryResult.
     */
    public QueryResult getCachedResults ( QueryResult result ) throws DataObjectException
	{
		// Input DOs hold handles without the database.table prefix. Each non-null handle becomes a
		// shell in the same order, so unresolved ones keep their place while also being listed in
		// lazy for getQueryByOIds; null entries are dropped, and a null input vector returns null.
		java.util.Vector cachedHandles = result.DOs;
		if ( cachedHandles == null )
		{
			return null;
		}
		
		result.DOs = new java.util.Vector();
		result.lazy = new java.util.Vector();

		DOShell shell = null;
		org.enhydra.shark.repositorypersistence.data.XPDLDO   cacheDO = null;
		XPDLDataStruct cacheDS = null;
		String handle = "";

        String cachePrefix = getLogicalDatabase() + "." + "SHKXPDLS" + ".";

		for ( int i=0; i<cachedHandles.size(); i++ )
		{
			if ( cachedHandles.get(i)!=null )
			{
				cacheDO = null;
				cacheDS = null;
				handle = (String)( cachedHandles.get(i) );
				shell = new DOShell( handle );
				// The transaction cache is skipped when loadData is set; lookup failures in either
				// cache are ignored and leave the shell lazy.
				if(transaction!=null && _tr_(transaction).getTransactionCache()!= null && !loadData) {
					try {
						cacheDO = (org.enhydra.shark.repositorypersistence.data.XPDLDO) _tr_(transaction).getTransactionCache().getDOByHandle(cachePrefix + handle );
					} catch(Exception e){}
				}
				if(cacheDO==null) {
					cacheDS = (XPDLDataStruct) XPDLDO.cache.getDataStructByHandle( cachePrefix + handle );
					if ( cacheDS != null )
					{
						try {
							cacheDO = XPDLDO.ceInternal(cacheDS.get_OId(),transaction);
						} catch(Exception e){}
					} 

				}
				if ( cacheDO == null )
				{
					result.lazy.add( shell );
				}
				else
				{
					shell.dataObject = cacheDO;
				}
				result.DOs.add( shell );
			}
		}
	  	
		return result;
	}	
    /**
     * Writes the rows from the DO array to an output writer in Sun WebRowSet format.
     * @param ow The writer
     */
    public void writeXML(java.io.Writer ow) throws DataObjectException, NonUniqueQueryException
	{
		// The array is fetched, running the query if needed, before anything is written; the
		// document is built in a StringWriter, so the target writer receives nothing if a step
		// fails.
		XPDLDO[] arr = getDOArray(); //get it before anything is written
	    try
        {
		   java.io.Writer w = new java.io.StringWriter();
		   
		   XPDLDataStruct.writeXMLhead(w);
		   writeXMLProperties(w);
   		   XPDLDataStruct.writeXMLMetadata(w);
		   w.write("  <wrs:data>\n");
		   for(int i=0; i<arr.length; i++)
		   {
			   arr[i].get_DataStruct().writeXMLData(w);
		   }
		   w.write("  </wrs:data>\n</wrs:webRowSet>\n");
           ow.write(w.toString());
		   
		} 
        catch(DataObjectException e)
		{
		   // A DataObjectException passes through unchanged; any other exception is wrapped.
		   throw e;
		} 
		catch(Exception e)
		{
		   throw new DataObjectException("Writing of WebRowSet",e);
		}
	}
    /**
     * Writes properties of query for WebRowSet as a part of query
     * @param w The writer
     */
	private void writeXMLProperties( java.io.Writer w ) throws  DataObjectException
	{
		try
		{
			w.write("  <wrs:properties>\n");
			// The command element carries the SQL with parameters filled in; most other properties
			// are written empty.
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
			w.write("    <wrs:table-name>SHKXPDLS</wrs:table-name>\n");
			w.write("    <wrs:url></wrs:url>\n");
			w.write("    <wrs:sync-provider>\n");
			w.write("      <wrs:sync-provider-name>" + this.getClass().getName() + "</wrs:sync-provider-name>\n");
			w.write("      <wrs:sync-provider-vendor>Together Relational Objects</wrs:sync-provider-vendor>\n");
			w.write("      <wrs:sync-provider-version>7.0-5</wrs:sync-provider-version>\n");
			w.write("      <wrs:sync-provider-grade>LOW</wrs:sync-provider-grade>\n");
			w.write("      <wrs:data-source-lock></wrs:data-source-lock>\n");
			w.write("    </wrs:sync-provider>\n");
			w.write("  </wrs:properties>\n");
		} 
		catch( Exception e)
		{
			throw new DataObjectException( "Writing of WebRowSet", e);
		}
		
	}
    /**
     * Gets an array of the dataObject			
     * @return An array with all dataObject for this query
     * @throws DataObjectException
     * @throws NonUniqueQueryException if uniqueInstance is running and it is found more then one row in
     * returned resource.
     */
    public org.enhydra.shark.repositorypersistence.data.XPDLDO[] getDOArray() throws DataObjectException, 
                                                                    NonUniqueQueryException
	{
		// Runs the query at most once; later calls return the same array, which may be null after
		// a failed run.
		if ( needToRun )
		{
			runQuery();
		}
		return( DOs );
	}
	
    /**
        * Returns the next record from the recordSet.
        * @return The next dataObject. Null if it isn't.
        * @throws DataObjectException
        * @throws NonUniqueQueryException if uniqueInstance is running and it is found more then one row in
        * returned resource.
        */
    public org.enhydra.shark.repositorypersistence.data.XPDLDO getNextDO() throws DataObjectException, 
                                                        NonUniqueQueryException
	{
		if ( needToRun )
		{
			runQuery();
		}
		// A null array, left by reset or a failed run, is reported as no further results.
		if ( null == DOs )
		{
			return( null );
		}
		else
		{
			if ( arrayIndex < DOs.length )
			{
				// Example: with 2 results, calls return DOs[0], DOs[1] and then null.
				return( DOs[arrayIndex++] );
			}
			else
			{
				return( null );
			}
		}
	}
	
	/**
	 * Restricts the query to the data object with the given oid.
     * @param oid The object id
     */

    public void setQueryOId( ObjectId oid )
	{
		// Same handle form as the cache keys used elsewhere, database.SHKXPDLS.oid.
		String handle = getLogicalDatabase() + "." + "SHKXPDLS" + "." + oid.toString();

		// In full-cache mode candidates with a different cache handle are dropped;
		// removeElementAt(i--) keeps the loop on the element that moves into slot i. Entries whose
		// handle cannot be read are kept.
		if(XPDLDO.cache.isFull() && XPDLDO.isFullCacheNeeded) {
			XPDLDataStruct DS = null;
			for( int i = 0 ; i < cacheHits.size() ; i++ )
			{
				DS = (XPDLDataStruct) cacheHits.elementAt(i);
				String cacheHandle =null;
				try {
				   cacheHandle = DS.get_CacheHandle();
				} catch(Exception e ){
				}
				if(cacheHandle != null && !cacheHandle.equals(handle))
					cacheHits.removeElementAt(i--);
			}
		}


		// Only the first oid becomes currentHandle; a second oid condition counts as a non-oid
		// condition, which disables the single-handle lookup.
		if(isQueryByOId)
			hasNonOidCond = true;
		else
			currentHandle = handle;
		isQueryByOId = true;

        try
        {
           // A failure to record the condition in the query cache item is only logged; the SQL
           // condition is still added below.
           queryItem.addCond(new Condition(4, handle, "="));
        } catch(Exception e)
        {
          XPDLDO.printMsg(7," XPDLQuery class\n : condition are not added");
        }
        builder.addWhere(XPDLDO.PrimaryKey,oid.toBigDecimal(),"=");
			
	}
	
	
	/**
	 * Restricts the query to the data object with the given handle.
	 * @param handle The object id as string
	 * @exception ObjectIdException 
	 */
    public void setQueryHandle( String handle ) throws ObjectIdException
	{
		// The string is parsed as an ObjectId; an unparsable value throws ObjectIdException before
		// any condition is added.
		setQueryOId (new ObjectId (handle));
	}
    /**
     * Sets the uniqueInstance flag. Running the query then throws
     * NonUniqueQueryException if more than one row is found.
    */
    public void requireUniqueInstance()
	{
	    uniqueInstance = true;
	}
	
    /**
     * If set, whole rows are read instead of only the keys.
     * @param newValue
     */
    public void setLoadData(boolean newValue)
	{
	    loadData = newValue;
	}
	
   /**
     * Returns if load data are important according configuration
	 * @return <code>true</code> if on load return data not only key
     */
    public boolean getLoadData()
	{
        // Reports true also when the configuration uses lazy loading or isCaching holds, even if
        // setLoadData was not called.
        if(loadData)
          return true;
        else return XPDLDO.getConfigurationAdministration().getTableConfiguration().isLazyLoading()||isCaching();
	}

    /**
     * This reset all parts of query and data, isFullCacheNeeded setting.
     * If isFullCacheNeeded, all cached data are taken as the initial result candidates.
    */
    public void reset()
	{
        // If the data cache has grown past the configured full-cache count limit, full-cache mode
        // is switched off through the static XPDLDO flag, which affects every later query of this
        // table.
        if(XPDLDO.cache.isFull() && XPDLDO.isFullCacheNeeded) {
            if(XPDLDO.cache.getTableConfiguration().getFullCacheCountLimit() > 0 &&
            XPDLDO.cache.getCacheAdministration(0).getCacheSize() > XPDLDO.cache.getTableConfiguration().getFullCacheCountLimit())
            {
                XPDLDO.isFullCacheNeeded = false;
            }
        }

        tableModified = false;
        // Fills cacheHits with every cached data struct as the starting candidates for the
        // conditions to narrow. If the cache still needs asynchronous loading the query is sent to
        // the database; a table already modified in this transaction blocks the full-cache path.
        if(XPDLDO.cache.isFull() && XPDLDO.isFullCacheNeeded) {
            cacheHits = new java.util.Vector();
            if(XPDLDO.isAsynchCacheLoadNeeded()) {
                hitDatabase();
            } else {
               if(transaction!=null && _tr_(transaction).isTableModified("SHKXPDLS")) {
                  tableModified = true;
               } else {
                  java.util.Map cacheContent = XPDLDO.cache.getCacheContent();
                  if(null != cacheContent) {
                    // The values are copied while holding the cache map's own monitor.
                    synchronized (cacheContent) {
                        cacheHits.addAll(cacheContent.values());
                  }
                 }
               }
           }
        }
        // Results, unique-instance and oid flags, loadData and the SQL are cleared; userHitDb,
        // hitDb, readSkip, databaseLimit, unique, maxDBrows and orderRelevant keep their values.
        DOs = null;
        uniqueInstance = false;
		needToRun = true;
		isQueryByOId = false;
		hasNonOidCond = false;
        loadData = false;
	
        builder.reset();

        // A fresh query cache item exists only at caching level 2.
        if(XPDLDO.cache.getLevelOfCaching()==2)
            queryItem = ((QueryCache) XPDLDO.cache).newQueryCacheItemInstance(logicalDatabase);

        // Without the simple cache every query takes the complex query cache path.
        if(!XPDLDO.isSimpleCacheUsed())
            hitDb = true;
	}
	   

    /** Returns the given exact flag.
	 */
    private boolean exactFlag (boolean exact)
	{
	   return exact;
	}
	
	/**
     *
	 *  Run this query on the given connection
	 *  @param conn The connection fo query
     *  @throws SQLException When error occured in connection
	 */
	public java.sql.ResultSet executeQuery( DBConnection conn ) throws SQLException
    {
        // Called back by DBQuery.query: applies this object's fetch size, timeout and execute time
        // to the builder, then keeps the result set for _runQuery or selectCount to read.
        builder.setCurrentFetchSize(iCurrentFetchSize);
        builder.setCurrentQueryTimeout(iCurrentQueryTimeout);
        builder.setMaxExecuteTime(maxExecuteTime);
		resultSet = builder.executeQuery( conn );
        return( resultSet );
    }
	
    /**
     * This method should not be used; it always throws ObjectIdException.
     * It is provided for the ExtendedQuery interface.
     * @param rs The ResultSet of database
     * @return never returns normally
     * @throws SQLException on error in connection
     * @throws ObjectIdException always, use getNextDO() instead.
     */
    public java.lang.Object next( java.sql.ResultSet rs) throws SQLException, ObjectIdException
    {
      throw new  ObjectIdException("next()\tshould not be used.\t Use getNextDO() instead.");
    }
    /**
     * Convert the wildcard and single-char wildcard string coming from the user
     * to the corresponding wildcard and single-char wildcard in the database.
     * @param userSearchValue The string to convert
     * @return the String converted
     */

    public String convertUserSearchValue(String userSearchValue)
    {
      return builder.convertUserSearchValue(userSearchValue);
    }
	
    /**
     * Checks whether the database search value contains any wildcard.
     * @return A boolean.	If the value contains any wildcard it returns true. If not,
	 * 			it returns false.
     * @param dbSearchValue The value
     */
    public boolean containsWildcards(String dbSearchValue)
    {
       return builder.containsWildcards( dbSearchValue );
    }

	/**
	 * Use select count(*) from DB instead of loading 
	 * all rows and subsequently count them.
	 * @return The number of rows
     * @throws DatabaseManagerException On error in connection 
     * @throws SQLException On error in connection
     * @throws DataObjectException
     * @throws NonUniqueQueryException 
	 */
    public int getCount()  throws NonUniqueQueryException,
											   DataObjectException,		
											   java.sql.SQLException,
                                               DatabaseManagerException
	{
		int rowCount = 0;
		// Before a run and without databaseLimit a count(*) query is used, which ignores the
		// caches and readSkip; otherwise the query runs and the array length is returned.
		if(needToRun && databaseLimit == 0 ) {
			rowCount = selectCount();
		} else {
			if ( needToRun )
			{
				runQuery();
			}
			rowCount = DOs.length;
		}
		return rowCount; 
	}
	
	/**
	 *	Sets the cursor type for the JDBC Result
	 *  int resultSetType			- One of java.sql.ResultSet.TYPE_FORWARD_ONLY, java.sql.ResultSet.TYPE_SCROLL_INSENSITIVE, or java.sql.ResultSet.TYPE_SCROLL_SENSITIVE
	 *  int resultSetConcurrency	- One of java.sql.ResultSet.CONCUR_READ_ONLY or java.sql.ResultSet.CONCUR_UPDATABLE
	 */	
	public void set_CursorType( int resultSetType, int resultSetConcurrency )
	{
		builder.setCursorType( resultSetType, resultSetConcurrency );
	}
	
	/**
	  * Sets the fetch size for the JDBC Result
	  * @param iCurrentFetchSizeIn - The new fetch size for the result set
	  */
	public void set_FetchSize( int iCurrentFetchSizeIn )
    {
		// Applied to the builder in executeQuery, so it must be set before the query runs.
		iCurrentFetchSize = iCurrentFetchSizeIn;
	}
	
	/**
	  * Gets the fetch size for the JDBC Result
      * @return The fetch size for the result set
	  */
	public int get_FetchSize()
    {
		// A negative stored value reports the builder's default fetch size.
		return iCurrentFetchSize < 0 ? QueryBuilder.getDefaultFetchSize() : iCurrentFetchSize;
	}
	
	/**
	  * Gets the query timeout for the JDBC statement
      *  @return  The query timeout
	  */
	public int get_QueryTimeout()
    {
		return iCurrentQueryTimeout;
	}       
	
	/**
	  * Sets the query timeout for the JDBC statement.
      * A negative value selects the default query timeout.
	  * @param iQueryTimeoutIn The new query timeout
	  */
	public void set_QueryTimeout( int iQueryTimeoutIn )
    {
        iCurrentQueryTimeout = iQueryTimeoutIn < 0 ? QueryBuilder.getDefaultQueryTimeout() : iQueryTimeoutIn;
	}	
	
	/**
	 * Use select count(*) from DB
	 * @return The number of rows
	 */
	public int selectCount()  throws java.sql.SQLException,
										DatabaseManagerException
	{
		int rowCount = 0;
		// The select clause is swapped for count(*) and restored in finally, so the normal query
		// can still run later; the builder is closed and resultSet cleared in every case.
		String tempClause = builder.getSelectClause();
        builder.setSelectClause(" count(*) as \"counter\" ");
		DBQuery dbQuery = XPDLDO.createQuery( transaction );
		try {
			dbQuery.query(this);
			resultSet.next();
			rowCount = resultSet.getInt( "counter" );
		} finally {
			dbQuery.release();
			builder.close();
			resultSet = null;
			builder.setSelectClause(tempClause);
		}
		return rowCount;
	}

    private boolean isCaching() {
       // A percentage of -1 returns false and 0 returns true; otherwise caching holds while the
       // data cache's used percentage exceeds the configured value times 100, so 0.5 gives 50 and
       // 60 percent used returns true. Missing statistics return false.
       double cachePercentage = XPDLDO.cache.getCachePercentage();     
       double usedPercentage = 0;
       if(cachePercentage == -1) {
           return false;
       } else if(cachePercentage == 0) {
           return true;
       } else { //cachePercentage is >0 
         try {      
            usedPercentage = XPDLDO.getConfigurationAdministration().getStatistics().getCacheStatistics(0).getUsedPercents();
         } catch(Exception ex){
           return false;
         }

         if(usedPercentage > ((XPDLDO.cache.getCachePercentage()) * 100 ))
            return true;
         else
            return false;
      }
    }    

    private static CachedDBTransaction _tr_(DBTransaction dbt) {
       // A plain cast: a transaction of another type throws ClassCastException, which
       // executeQueryInsideTxCache catches and other callers do not.
       return (CachedDBTransaction) dbt;
    }


    private String fixCaseSensitiveCondition(String cmp_op)
    {
          // Only for a table configured as case sensitive are the listed operators replaced; any
          // other operator, or any operator on a case-insensitive table, is returned unchanged.
          if(XPDLDO.getConfigurationAdministration().getTableConfiguration().isCaseSensitive()) {
           if(cmp_op.equals("%x%")) return "%X%";
           if(cmp_op.equals("x%")) return "X%";
           if(cmp_op.equals("%x")) return "%X";
           if(cmp_op.equals("%xxxx")) return "=";
           if(cmp_op.equals("x")) return "X";
           if(cmp_op.equals("u")) return "U";
          }
         return cmp_op;
   }


//---- Attribute XPDLId Methods ------------

/**
 * Adds a condition on the XPDLId attribute.
 */
    public void setQueryXPDLId( java.lang.String x , java.lang.String cmp_op)
                                            throws  DataObjectException,
                                                    com.lutris.dods.builder.generator.query.QueryException
    { 
       // Prefix that turns data struct handles into transaction cache keys.
       java.lang.String cachePrefix = getLogicalDatabase() + "." + "SHKXPDLS" + ".";

       // Marks a non-oid condition, which disables the oid-only lookup in _runQuery.
       hasNonOidCond =true;
       java.lang.String cmp_op1 = cmp_op;
           cmp_op1= fixCaseSensitiveCondition(cmp_op1);

           // The condition is recorded in the query cache item before the operator test, so it is
           // kept for every operator.
           queryItem.addCond(new Condition(XPDLDO.COLUMN_XPDLID, x, cmp_op1));
           // The operators x, X, u and U are not evaluated in memory and send the query to the
           // database; all others filter the full-cache candidates with QueryBuilder.compare.
           if(!cmp_op1.equals("x") && !cmp_op1.equals("X")
              && !cmp_op1.equals("U") &&  !cmp_op1.equals("u")) {
              if ( XPDLDO.cache.isFull() && XPDLDO.isFullCacheNeeded)
               {
                  org.enhydra.shark.repositorypersistence.data.XPDLDO   DO = null;
                  XPDLDataStruct DS = null;

                  // A table change in the transaction clears the candidates and skips filtering.
                  if(!tableModified && transaction!=null && _tr_(transaction).isTableModified(""))
                  {
                     tableModified = true;
                     cacheHits.clear();
                  }
                  if(!tableModified)
                  {
                      for ( int i=0; i<cacheHits.size(); i++ )
                      {
                        try {
                         boolean findInTransactionCache=false;
                         DS = (XPDLDataStruct) cacheHits.elementAt(i);
                         // Each candidate is compared using the transaction's copy when there is
                         // one, else an object built from the cached oid; any lookup failure
                         // aborts with DataObjectException.
                         if(transaction!=null && _tr_(transaction).getTransactionCache()!= null ) {
                           DO = (org.enhydra.shark.repositorypersistence.data.XPDLDO) _tr_(transaction).getTransactionCache().getDOByHandle(cachePrefix + DS.get_Handle() );
                           if(DO!=null) findInTransactionCache=true;
                         }
                         if(!findInTransactionCache) {
                           DO = XPDLDO.ceInternal(DS.get_OId(),transaction);
                         }
                        } catch ( java.lang.Exception ex ) { System.out.println("Error in query member stuff"); throw new DataObjectException("Error in query member stuff", ex);}

                           if (!QueryBuilder.compare(DO.getXPDLId(), x, cmp_op1))
                           {
                              // Non-matching candidates are removed; i-- makes the next pass look
                              // at the element that moved into slot i.
                              cacheHits.removeElementAt(i--);
                           }
                        }
    
                    }
                 }
           } else {
               hitDb = true;
           }
       // The SQL condition is added in every case, so the database and query cache paths filter on
       // it too.
       builder.addWhere(XPDLDO.XPDLId, x, cmp_op1);
    }
    /**
     * Shorthand for an equality condition.
     */
    public void setQueryXPDLId( java.lang.String x )
                                            throws  DataObjectException,
                                                    com.lutris.dods.builder.generator.query.QueryException
    {
        setQueryXPDLId( x, "=" );
    }
    public void addOrderByXPDLId(boolean direction_flag)
    {
        // Ordering sets hitDb, so the full-cache path is not used and the complex query cache is
        // consulted.
        hitDb=true;
        builder.addOrderByColumn("XPDLId", direction_flag ? "ASC" : "DESC");
    }
    public void addOrderByXPDLId()
    {
        hitDb=true;
        builder.addOrderByColumn("XPDLId","ASC");
    }
    /**
     * The user's wildcard characters are converted to the database's before matching.
     */
    public void setUserMatchXPDLId(java.lang.String x) throws DataObjectException,QueryException
    {
      setDBMatchXPDLId( convertUserSearchValue(x) );
    }
    public void setDBMatchXPDLId( java.lang.String x )
                                            throws  DataObjectException,
                                                    com.lutris.dods.builder.generator.query.QueryException
    {         
      // A value without wildcards, with appending off, becomes an equality condition the caches
      // can evaluate; otherwise a match clause is added and the query goes to the database.
      if(!containsWildcards(x) && !builder.getUserStringAppendWildcard())
      {         
          setQueryXPDLId( x, "=" );
      }
      else
      {
        builder.addMatchClause(XPDLDO.XPDLId, x);
        hitDb = true;
      }     
    }  

//---- Attribute XPDLVersion Methods ------------

/**
 * Adds a condition on the XPDLVersion attribute.
 */
    public void setQueryXPDLVersion( java.lang.String x , java.lang.String cmp_op)
                                            throws  DataObjectException,
                                                    com.lutris.dods.builder.generator.query.QueryException
    { 
       // Same steps as setQueryXPDLId, applied to the XPDLVersion column.
       java.lang.String cachePrefix = getLogicalDatabase() + "." + "SHKXPDLS" + ".";

       hasNonOidCond =true;
       java.lang.String cmp_op1 = cmp_op;
           cmp_op1= fixCaseSensitiveCondition(cmp_op1);

           queryItem.addCond(new Condition(XPDLDO.COLUMN_XPDLVERSION, x, cmp_op1));
           if(!cmp_op1.equals("x") && !cmp_op1.equals("X")
              && !cmp_op1.equals("U") &&  !cmp_op1.equals("u")) {
              if ( XPDLDO.cache.isFull() && XPDLDO.isFullCacheNeeded)
               {
                  org.enhydra.shark.repositorypersistence.data.XPDLDO   DO = null;
                  XPDLDataStruct DS = null;

                  if(!tableModified && transaction!=null && _tr_(transaction).isTableModified(""))
                  {
                     tableModified = true;
                     cacheHits.clear();
                  }
                  if(!tableModified)
                  {
                      for ( int i=0; i<cacheHits.size(); i++ )
                      {
                        try {
                         boolean findInTransactionCache=false;
                         DS = (XPDLDataStruct) cacheHits.elementAt(i);
                         if(transaction!=null && _tr_(transaction).getTransactionCache()!= null ) {
                           DO = (org.enhydra.shark.repositorypersistence.data.XPDLDO) _tr_(transaction).getTransactionCache().getDOByHandle(cachePrefix + DS.get_Handle() );
                           if(DO!=null) findInTransactionCache=true;
                         }
                         if(!findInTransactionCache) {
                           DO = XPDLDO.ceInternal(DS.get_OId(),transaction);
                         }
                        } catch ( java.lang.Exception ex ) { System.out.println("Error in query member stuff"); throw new DataObjectException("Error in query member stuff", ex);}

                           // Candidates are compared on their XPDLVersion value; non-matching ones
                           // are removed in place.
                           if (!QueryBuilder.compare(DO.getXPDLVersion(), x, cmp_op1))
                           {
                              cacheHits.removeElementAt(i--);
                           }
                        }
    
                    }
                 }
           } else {
               hitDb = true;
           }
       // The SQL condition is added whatever the in-memory filtering did.
       builder.addWhere(XPDLDO.XPDLVersion, x, cmp_op1);
    }
    public void setQueryXPDLVersion( java.lang.String x )
                                            throws  DataObjectException,
                                                    com.lutris.dods.builder.generator.query.QueryException
    {
        setQueryXPDLVersion( x, "=" );
    }
    /**
     * Like the other ordering methods, this sets hitDb and keeps the query off the full-cache
     * path.
     */
    public void addOrderByXPDLVersion(boolean direction_flag)
    {
        hitDb=true;
        builder.addOrderByColumn("XPDLVersion", direction_flag ? "ASC" : "DESC");
    }
    public void addOrderByXPDLVersion()
    {
        hitDb=true;
        builder.addOrderByColumn("XPDLVersion","ASC");
    }
    public void setUserMatchXPDLVersion(java.lang.String x) throws DataObjectException,QueryException
    {
      setDBMatchXPDLVersion( convertUserSearchValue(x) );
    }
    /**
     * Wildcards, or appending turned on, lead to a match clause and a database read; otherwise
     * equality.
     */
    public void setDBMatchXPDLVersion( java.lang.String x )
                                            throws  DataObjectException,
                                                    com.lutris.dods.builder.generator.query.QueryException
    {         
      if(!containsWildcards(x) && !builder.getUserStringAppendWildcard())
      {         
          setQueryXPDLVersion( x, "=" );
      }
      else
      {
        builder.addMatchClause(XPDLDO.XPDLVersion, x);
        hitDb = true;
      }     
    }  

//---- Attribute XPDLClassVersion Methods ------------

/**
 * Adds a condition on the XPDLClassVersion attribute.
 */
    public void setQueryXPDLClassVersion( long x , java.lang.String cmp_op)
                                            throws  DataObjectException,
                                                    com.lutris.dods.builder.generator.query.QueryException
    { 
       java.lang.String cachePrefix = getLogicalDatabase() + "." + "SHKXPDLS" + ".";

       hasNonOidCond =true;
       java.lang.String cmp_op1 = cmp_op;
           cmp_op1= fixCaseSensitiveCondition(cmp_op1);

           // x is a long here and is passed as a number to the cached condition and to the
           // in-memory comparison.
           queryItem.addCond(new Condition(XPDLDO.COLUMN_XPDLCLASSVERSION, x, cmp_op1));
           if(!cmp_op1.equals("x") && !cmp_op1.equals("X")
              && !cmp_op1.equals("U") &&  !cmp_op1.equals("u")) {
              if ( XPDLDO.cache.isFull() && XPDLDO.isFullCacheNeeded)
               {
                  org.enhydra.shark.repositorypersistence.data.XPDLDO   DO = null;
                  XPDLDataStruct DS = null;

                  if(!tableModified && transaction!=null && _tr_(transaction).isTableModified(""))
                  {
                     tableModified = true;
                     cacheHits.clear();
                  }
                  if(!tableModified)
                  {
                      for ( int i=0; i<cacheHits.size(); i++ )
                      {
                        try {
                         boolean findInTransactionCache=false;
                         DS = (XPDLDataStruct) cacheHits.elementAt(i);
                         if(transaction!=null && _tr_(transaction).getTransactionCache()!= null ) {
                           DO = (org.enhydra.shark.repositorypersistence.data.XPDLDO) _tr_(transaction).getTransactionCache().getDOByHandle(cachePrefix + DS.get_Handle() );
                           if(DO!=null) findInTransactionCache=true;
                         }
                         if(!findInTransactionCache) {
                           DO = XPDLDO.ceInternal(DS.get_OId(),transaction);
                         }
                        } catch ( java.lang.Exception ex ) { System.out.println("Error in query member stuff"); throw new DataObjectException("Error in query member stuff", ex);}

                           // Candidates whose XPDLClassVersion fails the comparison are removed in
                           // place.
                           if (!QueryBuilder.compare(DO.getXPDLClassVersion(), x, cmp_op1))
                           {
                              cacheHits.removeElementAt(i--);
                           }
                        }
    
                    }
                 }
           } else {
               hitDb = true;
           }
       // The SQL condition is added whatever the in-memory filtering did.
       builder.addWhere(XPDLDO.XPDLClassVersion, x, cmp_op1);
    }
    public void setQueryXPDLClassVersion( long x )
                                            throws  DataObjectException,
                                                    com.lutris.dods.builder.generator.query.QueryException
    {
        setQueryXPDLClassVersion( x, "=" );
    }
    /**
     * Ordering sets hitDb, as for the other columns.
     */
    public void addOrderByXPDLClassVersion(boolean direction_flag)
    {
        hitDb=true;
        builder.addOrderByColumn("XPDLClassVersion", direction_flag ? "ASC" : "DESC");
    }
    public void addOrderByXPDLClassVersion()
    {
        hitDb=true;
        builder.addOrderByColumn("XPDLClassVersion","ASC");
    }
  
    /**
	 * This method helping reconstruction query. Set the query like in newQuery.
     * Method reconstruct Condition. Calling for query invoke one of 'setQueryXXX' method 
     * with requires param type.
     */
    public static void _helperReconstrQuery(org.enhydra.shark.repositorypersistence.data.XPDLQuery newQuery,
                                               int fieldNo, java.lang.String value, java.lang.String op)
    {      
       try {
        // Dispatches on the column number to the matching setQuery method, parsing the value as a
        // long for XPDLClassVersion. An unknown column number adds nothing, and any failure, such
        // as an unparsable number, is printed and swallowed, leaving the query without that
        // condition.
        switch(fieldNo)
        {
          case XPDLDO.COLUMN_XPDLID:
         {
             newQuery.setQueryXPDLId(value, op);
             break;
         }
          case XPDLDO.COLUMN_XPDLVERSION:
         {
             newQuery.setQueryXPDLVersion(value, op);
             break;
         }
          case XPDLDO.COLUMN_XPDLCLASSVERSION:
         {
             newQuery.setQueryXPDLClassVersion(java.lang.Long.valueOf(value).longValue(), op);
             break;
         }
        }
        } catch(Exception e ) {
          System.out.println("**************************  _helperReconstrQuery catch blok");
        }
    }

    /**
     * Returns the internal query builder instance.
     *
     * @return        the internal query builder
    */
    public QueryBuilder getQueryBuilder()
    {
       // Conditions added directly to the builder bypass cacheHits and queryItem, so handing it
       // out sets hitDb.
       hitDb = true;
       return builder;
    }

    /**
     * Insert an "OR" clause between a pair of where conditions.
     */
    public void or()
		{
       // cacheHits filtering always intersects conditions, so an OR sets hitDb; runQuery also
       // skips its transaction merge when the query id contains " OR ".
       hitDb = true;
	   builder.addWhereOr();
		}

    /**
     * Insert an "(" clause in a where clause.
     */
    public void openParen()
		{
       // Parentheses likewise set hitDb, keeping the query off the full-cache path.
       hitDb = true;
	   builder.addWhereOpenParen();
		}
    /**
     * Insert an ")" clause in a where clause.
     */
    public void closeParen()
		{
       hitDb = true;
	   builder.addWhereCloseParen();
		}

    public static void saveCache(String root) {
      // Example: a root of /r on a Unix system gives
      // /r/org/enhydra/shark/repositorypersistence/data/XPDL/XPDL.
      String path = "org.enhydra.shark.repositorypersistence.data.XPDL";
      String fullPath = root + File.separatorChar + path.replace('.', File.separatorChar)
         + File.separatorChar + "XPDL";

      // Only a QueryCacheImpl cache is saved; any other cache type is left alone.
      if(XPDLDO.cache instanceof org.enhydra.dods.cache.QueryCacheImpl) {
        ((QueryCacheImpl)XPDLDO.cache).saveCache(XPDLDO.class, fullPath);
      }
    }

    public static void loadCache(String root) {
      // Uses the same directory as saveCache; nothing happens unless the cache is a
      // QueryCacheImpl.
      String path = "org.enhydra.shark.repositorypersistence.data.XPDL";
      String fullPath = root + File.separatorChar + path.replace('.', File.separatorChar)
         + File.separatorChar + "XPDL";
      if(XPDLDO.cache instanceof org.enhydra.dods.cache.QueryCacheImpl) {
        ((QueryCacheImpl)XPDLDO.cache).loadCache(XPDLDO.class, XPDLQuery.class, fullPath);
      }
   }
}
