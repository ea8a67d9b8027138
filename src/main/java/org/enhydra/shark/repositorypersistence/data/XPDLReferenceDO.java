/*
 * Maps rows of the SHKXPDLReferences table to objects. Each row holds a ReferredXPDLId string of
 * at most 90 characters, a ReferringXPDL foreign key to an XPDLDO and a ReferredXPDLNumber int,
 * and each object keeps a read-only originalData struct that may be shared through a class-wide
 * cache, plus a writable duplicate in data created on the first change. Reads go through the
 * ceInternal factories, which try the transaction cache, then the shared struct cache, then
 * loadData's query by OID, and checkLoad loads on demand before getters and setters run. Setters
 * record per-column changed flags; save, commit and delete resolve a transaction and call
 * modifyDO, and the statement builders write only changed columns and check the version column.
 * The static initializer, run once when the class loads, picks the logical database, driver
 * options, cache implementation and its configuration, then fills the cache at once or flags it
 * for asynchronous loading.
 */
package org.enhydra.shark.repositorypersistence.data;

import com.lutris.appserver.server.sql.CachedDBTransaction;
import com.lutris.appserver.server.sql.CoreDataStruct;
import com.lutris.appserver.server.sql.DBConnection;
import com.lutris.appserver.server.sql.DBQuery;
import com.lutris.appserver.server.sql.DBRowUpdateException;
import com.lutris.appserver.server.sql.DBTransaction;
import com.lutris.appserver.server.sql.DatabaseManager;
import com.lutris.appserver.server.sql.DatabaseManagerException;
import com.lutris.appserver.server.sql.ExtendedDBConnection;
import com.lutris.appserver.server.sql.ObjectId;
import com.lutris.appserver.server.sql.ObjectIdException;
import com.lutris.appserver.server.sql.StandardDatabaseManager;
import com.lutris.appserver.server.sql.standard.DatabaseConfiguration;
import com.lutris.appserver.server.sql.standard.StandardLogicalDatabase;
import com.lutris.classloader.MultiClassLoader;
import com.lutris.dods.builder.generator.dataobject.GenericDO;
import com.lutris.dods.builder.generator.query.DataObjectException;
import com.lutris.dods.builder.generator.query.NonUniqueQueryException;
import com.lutris.dods.builder.generator.query.QueryBuilder;
import com.lutris.dods.builder.generator.query.QueryException;
import com.lutris.dods.builder.generator.query.RDBColumn;
import com.lutris.dods.builder.generator.query.RDBColumnValue;
import com.lutris.dods.builder.generator.query.RDBRow;
import com.lutris.dods.builder.generator.query.RDBTable;
import com.lutris.dods.builder.generator.query.RefAssertionException;
import com.lutris.util.Config;
import com.lutris.util.ConfigException;

import java.io.Serializable;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.naming.InitialContext;
import javax.transaction.Status;
import javax.transaction.TransactionManager;

import org.enhydra.dods.Common;
import org.enhydra.dods.DODS;
import org.enhydra.dods.DriverDependencies;
import org.enhydra.dods.cache.CacheAdministration;
import org.enhydra.dods.cache.Condition;
import org.enhydra.dods.cache.ConfigurationAdministration;
import org.enhydra.dods.cache.DataStructCache;
import org.enhydra.dods.cache.QueryCache;
import org.enhydra.dods.cache.QueryCacheImpl;
import org.enhydra.dods.cache.UpdateConfigurationAdministration;
import org.enhydra.dods.exceptions.AssertionDataObjectException;
import org.enhydra.dods.exceptions.CacheObjectException;
import org.enhydra.dods.statistics.Statistics;
import org.enhydra.xml.XMLConfig;

/**
 * Two structs live side by side: originalData, the read-only copy that can also sit in the shared
 * cache, and data, a private writable duplicate that exists from the first change until
 * syncStructs, reload or dumpData drops it.
 */
public class XPDLReferenceDO extends GenericDO implements Serializable
{
  public static final String tableName = "SHKXPDLReferences";
  /**
   * Column objects such as PrimaryKey and the three data columns are built against this table
   * instance.
   */
  public static final RDBTable table = new RDBTable("SHKXPDLReferences");

  /**
   * Stays null unless the OrderedResultSet driver property is withPrefix or noPrefix; a non-null
   * value also makes ceInternal(ResultSet) build each DO by OID and then fill it from the row.
   */
  private static Boolean useOrderedWithTable = null;
  /**
   * Set once by the static initializer from the UseBinaryStreamForLongvarchar driver property;
   * only "true" and "false" (any case) change it, other values are logged and leave false.
   */
  private static boolean useBinaryStreamForLongvarchar = false;
  /**
   * Filled by initColumnsNameString during static start-up; stays null when reading
   * OrderedResultSet fails or its value is unknown.
   */
  static String columnsNameString = null;

  /**
   * Reads the database name from the current struct, so a working copy, when present, answers
   * instead of originalData.
   */
  public String get_OriginDatabase () {
    return this.get_DataStruct ().get_Database ();
  }

  public String getTableName () {
    return "SHKXPDLReferences";
  }

  public DBTransaction get_transaction () {
    return  transaction;
  }

  /**
   * A DO binds to one transaction for its life: the first non-null call stores it, a repeat with
   * an equal transaction reports true, and a different transaction is refused with false while the
   * stored one stays.
   */
  protected boolean setTransaction (DBTransaction trans) {
    boolean isOK = false;
    if ( null == this.get_transaction () ) {
      transaction = trans;
      isOK = true;
    } else if ( this.get_transaction ().equals (trans) ) {
      isOK = true;
    }
    return isOK;
  }


    /**
     * The flag comes from the table configuration, so every instance of this class gets the same
     * answer; commit, save, delete and unDelete throw when it is true.
     */
    public boolean isReadOnly() {
        // Get TableConfiguration object and return its value
        return XPDLReferenceDO.getConfigurationAdministration().
                getTableConfiguration().isReadOnly();
    }

    /**
     * Class-wide cache of the identity type; -1 means it has not been read from the table
     * configuration yet.
     */
    private static int objectIdentityType = -1;

    /**
     * Read lazily on the first call and kept for the class. getInsertStatement checks it: 1 adds
     * the OID to the column list, 2 prepares the statement through ExtendedDBConnection with a
     * true flag.
     */
    public int objectIdentityType() {
        if (objectIdentityType == -1) {
        	objectIdentityType = 
                XPDLReferenceDO.getConfigurationAdministration().
                getTableConfiguration().getObjectIdentityType();
        }
        
        return objectIdentityType;
    }


/**
 * Any argument that is not an XPDLReferenceDataStruct fails here with a ClassCastException.
 */
public void set_Data(Object data) {
        this.data = (XPDLReferenceDataStruct) data;
    }

    public void originalData_set(Object value) {
        originalData = (XPDLReferenceDataStruct) value;
    }

    /**
     * Getters that go through get_DataStruct therefore see unsaved changes, because the working
     * copy wins whenever it exists.
     */
    public Object get_Data() {
        return ( null != data ? data : originalData );
    }

    public XPDLReferenceDataStruct getDataStruct() {
        return get_DataStruct();
    }

    public XPDLReferenceDataStruct get_DataStruct() {
        return ( XPDLReferenceDataStruct ) get_Data();
    }

    public Object originalData_get() {
        return originalData;
    }

    /**
     * Loads when there is no original struct or the current struct is still empty. With
     * duplicateToo, which every setter passes, it refuses an object whose row was already deleted
     * and makes the writable copy. Example: after ceInternal fills originalData from the cache,
     * data is null; the first setReferredXPDLId call duplicates originalData into data, so the
     * shared cached struct is never changed in place.
     */
    private void checkLoad(boolean duplicateToo) throws DataObjectException {
        if (null == originalData || get_DataStruct().isEmpty()) {
            try {
                loadData();
            } catch (Exception e) {
                // Every load failure, whatever its type, reaches the caller as a
                // DataObjectException carrying the OID and the cause.
                throw new DataObjectException("Unable to load data for XPDLReferenceDO id=" + get_OId() + ", error = ", e);
            }
        }
        if (duplicateToo) {
            if(isDeletedFromDatabase){
                throw new DataObjectException("Object "+get_OId()+" is deleted");
            }
            if (null == data) {
                data = ((XPDLReferenceDataStruct)originalData).duplicate();
                // The duplicate of a read-only struct must be unlocked before setters may write to
                // it.
                data.readOnly = false;
            }
        }
    }

    /**
     * View constructor without a transaction. When the database's TransactionCheck setting is on
     * it logs a level-4 message and a stack trace of the creating call; for views the message
     * leaves out database, handle and version.
     */
    protected XPDLReferenceDO(boolean is_view) throws ObjectIdException,DatabaseManagerException {
        super(is_view);
        if(isTransactionCheck()){
            printMsg(4,"DO without transaction context is created :"+ (is_view ? "" : " Database: " +
                get_OriginDatabase() +" XPDLReferenceDO class, oid: " + get_Handle() + ", version: " + get_Version())
                +" \n");
            new Throwable().printStackTrace(DODS.getLogChannel().getLogWriter(4));
        }
    }

    /**
     * Binds the transaction first, then stamps the origin database (the transaction's name, else
     * the class's logical database) into the struct, and only then registers the DO in the
     * transaction cache.
     */
    protected XPDLReferenceDO(boolean is_view, DBTransaction dbTrans) throws ObjectIdException,DatabaseManagerException  {
        super(is_view);
        this.setTransaction(dbTrans);
        String originDatabase = null;
        if (dbTrans != null)
          originDatabase = dbTrans.getDatabaseName();
        if (originDatabase == null)
          originDatabase = get_logicalDBName();
        this.get_DataStruct().set_Database(originDatabase);
        addToTransactionCache(this,dbTrans);
    }


    /**
     * Creates a new, not yet persistent DO in the class's logical database with no transaction
     * bound; the TransactionCheck log works as in the view constructor.
     */
    protected XPDLReferenceDO() throws ObjectIdException,DatabaseManagerException {
        super(false);
        this.get_DataStruct().set_Database(get_logicalDBName());
        if(isTransactionCheck()){
            printMsg(4,"DO without transaction context is created : Database: "+
                get_OriginDatabase() +" XPDLReferenceDO class, oid: " + get_Handle() + ", version: " + get_Version() +" \n");
            new Throwable().printStackTrace(DODS.getLogChannel().getLogWriter(4));
        }
        if(autoSaveAllowed && isAutoSaveCreateVirgin() && null != transaction){
            try{
                save(transaction,false);
            }catch(Exception ex){
                printMsg(7,"Failed to AutoSave virgin DO: "+get_OriginDatabase()+" XPDLReferenceDO class\n");
            }
        }
    }

    /**
     * Same binding steps as the view constructor with a transaction. When auto-save of virgin
     * objects is on, the empty object is saved at once with references false, so the ReferringXPDL
     * null check in modifyDO is skipped; a failure is only logged at level 7.
     */
    protected XPDLReferenceDO(DBTransaction dbTrans) throws ObjectIdException,DatabaseManagerException  {
        super(false);
        this.setTransaction(dbTrans);
        String originDatabase = null;
        if (dbTrans != null)
          originDatabase = dbTrans.getDatabaseName();
        if (originDatabase == null)
          originDatabase = get_logicalDBName();
        this.get_DataStruct().set_Database(originDatabase);
        addToTransactionCache(this,dbTrans);
        if(autoSaveAllowed && isAutoSaveCreateVirgin() && null != transaction){
            try{
                save(transaction,false);
            }catch(Exception ex){
                printMsg(7,"Failed to AutoSave virgin DO: "+get_OriginDatabase()+" XPDLReferenceDO class\n");
            }
        }
    }

    /**
     * True once a struct exists and has been filled; toString and writeXMLProperties use this to
     * decide whether column values are available.
     */
    public boolean isLoaded() {
        return ( null != originalData && !get_DataStruct().isEmpty());
    }

    /**
     * Always leaves an originalData struct behind, even when it returns early. A DO without an OID
     * or not yet persistent has no row, so nothing is queried. Otherwise a unique query by OID
     * runs with full data; makeIdentical then adopts the loaded DO's structs. No row gives
     * DataObjectException, more than one gives ObjectIdException.
     */
    public void loadData() throws SQLException, ObjectIdException,DataObjectException {
        if (null == originalData) {
            originalData = new XPDLReferenceDataStruct();
        }
        // no object id == no DB entry
        ObjectId id = get_OId();
        if (null == id) {
            return;
        }
        // not in the db, so don't look for it
        if (! isPersistent()) {
            return;
        }
        XPDLReferenceQuery query = new XPDLReferenceQuery(this.get_transaction());
        query.setQueryOId(id);
        query.requireUniqueInstance();
        try {
            query.setLoadData(true);
            GenericDO loadedDO = query.getNextDO();
            if (null == loadedDO) {
                throw new DataObjectException("XPDLReferenceDO DO not found for id=" + id);
            } else {
                makeIdentical((XPDLReferenceDO)loadedDO);
            }
        } catch (NonUniqueQueryException e) {
            throw new ObjectIdException("Duplicate ObjectId");
        }
    }

    /**
     * Existing-row constructor without a transaction; the struct's database is always the class's
     * logical database here.
     */
    protected XPDLReferenceDO(ObjectId id) throws SQLException, ObjectIdException,DataObjectException,DatabaseManagerException {
        super(id);
        this.get_DataStruct().set_Database(get_logicalDBName());
        if(isTransactionCheck()){
            printMsg(4,"DO without transaction context is created : Database: "+
                get_OriginDatabase() +" XPDLReferenceDO class, oid: " + get_Handle() + ", version: " + get_Version() +" \n");
            new Throwable().printStackTrace(DODS.getLogChannel().getLogWriter(4));
        }
    }

    /**
     * Same as the constructor with an id alone, except that the transaction is bound, the origin
     * database follows it when it has a name, and the DO joins the transaction cache.
     */
    protected XPDLReferenceDO(ObjectId id, DBTransaction dbTrans) throws SQLException, ObjectIdException,DataObjectException,DatabaseManagerException  {
        super(id);
        this.setTransaction(dbTrans);
        String originDatabase = null;
        if (dbTrans != null)
          originDatabase = dbTrans.getDatabaseName();
        if (originDatabase == null)
          originDatabase = get_logicalDBName();
        this.get_DataStruct().set_Database(originDatabase);
        addToTransactionCache(this,dbTrans);
    }

    /**
     * The only place the static statistics field is assigned; the static initializer calls it, and
     * ceInternal plus the insert, update and delete statement builders use the field it sets.
     */
    public static org.enhydra.dods.statistics.Statistics get_statistics() {
        statistics = cache.getStatistics();
        return statistics;
    }


    public static void refreshStatistics(){
        cache.refreshStatistics();
    }

    public static String[] getUsedLogicalDatabases() {
        return get_UsedLogicalDatabases();
    }

    /**
     * Returns a one-element array holding the current logical database name, resolving the default
     * database on first use.
     */
    public static String[] get_UsedLogicalDatabases() {
        String[] databases = {get_logicalDBName()};
        return databases;
    }

    /**
     * Throws when the cache reports itself disabled. Each configuration section is read
     * separately; a missing one is logged and passed on as null, which the cache treats as its
     * default. Example: database myDb reads "DB.myDb.SHKXPDLReferences" and
     * "DB.myDb.SHKXPDLReferences.cache". The directory for saving and loading caches is taken from
     * the database manager configuration afterwards.
     */
    public static void readCacheConfiguration(String database) throws CacheObjectException{
        if(cache.isDisabled()){
            throw new CacheObjectException("Caching is disabled");
        }
        Config tableConfig = null;
        Config cacheConfig = null;
        try{
            tableConfig = DODS.getDatabaseManager().getConfig().getSection("DB." + database + "." + tableName);
        }catch(Exception ex){
            printMsg(7," XPDLReferenceDO class\n : "+"Using default configuration for '"+tableName+"' table");
        }
        
        try{
            cacheConfig = DODS.getDatabaseManager().getConfig().
            getSection("DB." + database + "." + tableName +".cache");
        }catch(Exception e){
            printMsg(7," XPDLReferenceDO class\n : "+"Using default cache configuration for '"+tableName+"' table");
        }

        cache.readConfiguration(tableConfig, cacheConfig, database);

        rootCache = ( ( StandardDatabaseManager ) DODS.getDatabaseManager() ).getDatabaseManagerConfiguration ().getCachePersistenceRoot ();
    }

    /**
     * Set by the static initializer when the asynchronous load priority is zero or more, and
     * cleared after a refresh or enable finishes loading.
     */
    public static boolean isAsynchCacheLoadNeeded(){
        return asynchCacheLoadNeeded;
    }

    public static int getAsynchLoadPriority(){
        return cache.getAsynchLoadPriority();
    }

    public static boolean isSimpleCacheUsed(){
        return simpleCacheUsed;
    }
    
    public static String getCacheDodsTableName(){
        return tableName;
    }

    /**
     * The cache object doubles as the configuration administration; callers below reach table
     * settings and the per-kind cache administrations (index 0 for data structs, 1 for simple
     * queries) through it.
     */
    public static ConfigurationAdministration getConfigurationAdministration() {
        return cache;
    }

    /**
     * Starts a JTA transaction only when DB.<ldb>.JTA is true, falling back to defaults.JTA and
     * then to false. The lookup name is read once and kept in __tmln. It begins a transaction only
     * when none is active, with a 4800-second timeout, and returns true only then, so callers end
     * just the transactions they began. Any exception is logged at level 4 and gives false.
     */
    protected static boolean __beginTx (String ldb) {
        try {
            if (!DODS.getDatabaseManager().getConfig().getBoolean("DB."+ldb+".JTA",
                    DODS.getDatabaseManager().getConfig().getBoolean("defaults.JTA",false))) return false;
            if (null == __tmln) {
                DatabaseConfiguration lDbConf = ((StandardLogicalDatabase)DODS.getDatabaseManager().findLogicalDatabase(ldb)).getDatabaseConfiguration ();
                __tmln = lDbConf.getXaTransactionManagerLookupName ();
            }
            TransactionManager tm = (TransactionManager)new InitialContext ().lookup (__tmln);
            if ( (null == tm) || (Status.STATUS_NO_TRANSACTION != tm.getStatus ()) ) return false;
            tm.setTransactionTimeout (4800);
            tm.begin ();
            return true;
        }
        catch (Exception e) {
            DODS.getLogChannel ().write (4,"",e);
            return false;
        }
    }

     /**
      * Commits the transaction found under __tmln; failures are logged at level 4 and not
      * rethrown, so callers never see a commit error.
      */
     protected static void __endTx () {
        try {
            TransactionManager tm = (TransactionManager)new InitialContext ().lookup (__tmln);
            tm.commit ();
        }
        catch (Exception e) {
            DODS.getLogChannel ().write (4,"",e);
        }
    }

    /**
     * Hands the persistence root read by readCacheConfiguration to the query class; before that
     * configuration has run, rootCache is null.
     */
    public static void saveCaches () {
        XPDLReferenceQuery.saveCache(rootCache);
    }

    private static void _loadCaches () {
        XPDLReferenceQuery.loadCache(rootCache);
    }

    /**
     * The finally block ends the JTA transaction only when __beginTx started one here, so a call
     * made inside an active transaction leaves that transaction alone.
     */
    public static void loadCaches () throws SQLException, DatabaseManagerException, ObjectIdException,DataObjectException{
        boolean localTx = false;
        try {
            localTx = __beginTx (get_logicalDBName ());
            DODS.getLogChannel().write(7,"LOAD cache started utx:"+localTx);
            _loadCaches ();
        }
        finally
        {
            if (localTx) __endTx ();
        }
    }

    /**
     * Same JTA wrapping as loadCaches around __refreshCache.
     */
    public static void refreshCache() throws SQLException, DatabaseManagerException, ObjectIdException,DataObjectException{
        boolean localTx = false;
        try {
            localTx = __beginTx (get_logicalDBName ());
            DODS.getLogChannel().write(7,"REFRESH cache started utx:"+localTx);
            __refreshCache();
        }
        finally
        {
            if(localTx) __endTx ();
        }
    }

    /**
     * Decides whether full caching is needed and then runs the initial cache query. With a maximum
     * cache size of 0 nothing is loaded, but statistics are still refreshed and the asynchronous
     * flag cleared.
     */
    private static void __refreshCache() throws SQLException, DatabaseManagerException, ObjectIdException,DataObjectException{

        getConfigurationAdministration().getCacheAdministration(0).refresh();

        String querySnt = cache.getInitialQueryCache();
        int maxSize = getConfigurationAdministration().getCacheAdministration(0).getMaxCacheSize();

        int queryTimeoutCacheInit = cache.getQueryTimeoutCacheInit();
        int queryTimeLimitCacheInit = cache.getQueryTimeLimitCacheInit();
        int maxExecuteTimeCacheInit = cache.getMaxExecuteTimeCacheInit();

        if (maxSize != 0){
            // checkFull runs before isFull is read so the decision uses the current configuration.
            cache.checkFull();
            if(cache.isFull()){
                // A full-cache count limit of 0 turns full caching off, a positive limit turns it
                // on only for tables with fewer rows, and a negative limit turns it on
                // unconditionally. Example: limit 1000 with 250 rows gives true; with 5000 rows it
                // gives false.
                if (cache.getTableConfiguration().getFullCacheCountLimit() == 0){
                    isFullCacheNeeded = false;
                }else if(cache.getTableConfiguration().getFullCacheCountLimit() > 0){
                    int numOfRows = 0;
                    DBTransaction tmpTransaction = null;
                    try{
                        tmpTransaction = DODS.getDatabaseManager().createTransaction(get_logicalDBName());
                        // The temporary transaction starts with an empty transaction cache before
                        // the count query runs.
                        _tr_(tmpTransaction).getTransactionCache().getCacheContent().clear();
                        XPDLReferenceQuery query = new XPDLReferenceQuery(tmpTransaction);
                        if(queryTimeoutCacheInit>0){
                           query.set_QueryTimeout(queryTimeoutCacheInit);
                       }
                       if(queryTimeLimitCacheInit>0){
                           query.setQueryTimeLimit(queryTimeLimitCacheInit);
                       }
                       if(maxExecuteTimeCacheInit>0){
                           query.setMaxExecuteTime(maxExecuteTimeCacheInit);
                       }
                       try {
                           numOfRows = query.getCount();
                       } catch (NonUniqueQueryException ex) {
                           throw new ObjectIdException("Duplicate ObjectId");
                       }
                    } finally{
                       // The temporary transaction is released even when the count fails.
                       if(tmpTransaction != null) tmpTransaction.release();
                    }
                    if (numOfRows < cache.getTableConfiguration().getFullCacheCountLimit()){
                        isFullCacheNeeded = true;
                    }else{
                        isFullCacheNeeded = false;
                    }
                } else{
                    isFullCacheNeeded = true;
                }
            }
            // A null initial query means no preloading. "*" loads every row; any other text is
            // appended as a WHERE condition.
            if (querySnt != null) {
                DBTransaction tmpTransaction = null;
                try{
                   tmpTransaction = DODS.getDatabaseManager().createTransaction(get_logicalDBName());
                   _tr_(tmpTransaction).getTransactionCache().getCacheContent().clear();
                       
                   XPDLReferenceQuery query = new XPDLReferenceQuery(tmpTransaction);
                   if(queryTimeoutCacheInit>0){
                       query.set_QueryTimeout(queryTimeoutCacheInit);
                   }
                   if(queryTimeLimitCacheInit>0){
                       query.setQueryTimeLimit(queryTimeLimitCacheInit);
                   }
                   if(maxExecuteTimeCacheInit>0){
                       query.setMaxExecuteTime(maxExecuteTimeCacheInit);
                   }
                   query.hitDatabase();
                   int initMaxSize = 0;
                   if(cache.getInitialDSCacheSize()>0){
                       initMaxSize = cache.getInitialDSCacheSize();
                   }
                   // A positive initial size wins when it is smaller than the maximum or the
                   // maximum is unlimited (negative), and it also switches full caching off.
                   // Example: maximum 500, initial 100 gives 100 rows; maximum -1, initial 0
                   // leaves -1.
                   if(initMaxSize > 0 && (initMaxSize < maxSize || maxSize < 0))
                   {
                       isFullCacheNeeded = false;
                       maxSize = initMaxSize;
                   }
                   // A non-positive size becomes -1 for setMaxRows.
                   int maxAbs = maxSize > 0 ? maxSize : -1;
                   try{
                       query.setMaxRows(maxAbs);
                   }catch(NonUniqueQueryException nuEx){
                       System.err.println("NonUniqueQueryException in refreshCache() method : too many rows were      found.");
                   }
                   
                   if (! querySnt.equals("*")) {
                       QueryBuilder builder = query.getQueryBuilder();
                       builder.addWhere(querySnt);
                   }
                   try {
                       if(cache.getInitialCacheFetchSize()>0){
                           query.set_FetchSize(cache.getInitialCacheFetchSize());
                       }
                       // Cursor type and concurrency for the initial load come from the table
                       // configuration.
                       query.set_CursorType(cache.getTableConfiguration().getInitCachesResultSetType(),
                               cache.getTableConfiguration().getInitCachesResultSetConcurrency());
                       query.setLoadData(true);
                       // A single getNextDO call runs the configured query with full data; the
                       // returned DO is not kept here.
                       query.getNextDO();
                   } catch (NonUniqueQueryException ex) {
                       throw new ObjectIdException("Duplicate ObjectId");
                   }
                } finally{
                   if(tmpTransaction != null) tmpTransaction.release();
                }
            }
        }
        cache.refreshStatistics();
        // Cleared after any refresh, even one that loaded nothing, so an asynchronous loader does
        // not run again.
        asynchCacheLoadNeeded = false;
    }

    /**
     * When cache persistence on disable is configured, the cache is saved before the data-struct
     * cache administration is disabled.
     */
    public static void disableCaching() throws SQLException, DatabaseManagerException, ObjectIdException,DataObjectException{
        boolean save = ((StandardDatabaseManager) DODS.getDatabaseManager()).getDatabaseManagerConfiguration ().isCachePersistenceOnDisableCaching();
        if (save) {
            saveCaches ();
        }
        isDisabledCaching = true;
        getConfigurationAdministration().getCacheAdministration(0).disable();
    }

    public static void enableCaching() throws SQLException, DatabaseManagerException, ObjectIdException,DataObjectException{
        boolean localTx = false;
        try {
            localTx = __beginTx (get_logicalDBName ());
            DODS.getLogChannel().write(7,"ENABLE cache started utx:"+localTx);
            __enableCaching();
        }
        finally
        {
            if (localTx) __endTx ();
        }
    }

    /**
     * Acts only after disableCaching. It repeats the full-cache decision and initial load of
     * __refreshCache, but without refresh or checkFull, and then reloads saved caches when
     * persistence on disable is configured.
     */
    public static void __enableCaching() throws SQLException, DatabaseManagerException, ObjectIdException,DataObjectException{
        if(isDisabledCaching){

            getConfigurationAdministration().getCacheAdministration(0).enable();
            int maxSize = getConfigurationAdministration().getCacheAdministration(0).getMaxCacheSize();
           
            int queryTimeoutCacheInit = cache.getQueryTimeoutCacheInit();
            int queryTimeLimitCacheInit = cache.getQueryTimeLimitCacheInit();
            int maxExecuteTimeCacheInit = cache.getMaxExecuteTimeCacheInit();

            if (maxSize != 0) {
                if (cache.isFull()) {
                    if (cache.getTableConfiguration().getFullCacheCountLimit() == 0){
                        isFullCacheNeeded = false;
                    }else if(cache.getTableConfiguration().getFullCacheCountLimit() > 0){
                        int numOfRows = 0;
                        DBTransaction tmpTransaction = null;
                        try{
                           tmpTransaction = DODS.getDatabaseManager().createTransaction(get_logicalDBName());
                           _tr_(tmpTransaction).getTransactionCache().getCacheContent().clear();

                           XPDLReferenceQuery query = new XPDLReferenceQuery(tmpTransaction);
                           if(queryTimeoutCacheInit>0){
                               query.set_QueryTimeout(queryTimeoutCacheInit);
                           }
                           if(queryTimeLimitCacheInit>0){
                               query.setQueryTimeLimit(queryTimeLimitCacheInit);
                           }
                           if(maxExecuteTimeCacheInit>0){
                               query.setMaxExecuteTime(maxExecuteTimeCacheInit);
                           }
                           try {
                               numOfRows = query.getCount();
                           } catch (NonUniqueQueryException ex) {
                               throw new ObjectIdException("Duplicate ObjectId");
                           }
                       } finally{
                           if(tmpTransaction != null) tmpTransaction.release();
                       }
                       if (numOfRows < cache.getTableConfiguration().getFullCacheCountLimit()){
                           isFullCacheNeeded = true;
                       }else{
                           isFullCacheNeeded = false;
                       }
                    } else{
                        isFullCacheNeeded = true;
                    }
                }
                // Same initial-query rules as in __refreshCache: null skips loading, "*" loads all
                // rows, any other text becomes a WHERE condition.
                String querySnt = cache.getInitialQueryCache();
                if (querySnt != null) {
                    DBTransaction tmpTransaction = null;
                    try{
                       tmpTransaction = DODS.getDatabaseManager().createTransaction(get_logicalDBName());
                       _tr_(tmpTransaction).getTransactionCache().getCacheContent().clear();

                       XPDLReferenceQuery query = new XPDLReferenceQuery(tmpTransaction);
                       if(queryTimeoutCacheInit>0){
                           query.set_QueryTimeout(queryTimeoutCacheInit);
                       }
                       if(queryTimeLimitCacheInit>0){
                           query.setQueryTimeLimit(queryTimeLimitCacheInit);
                       }
                       if(maxExecuteTimeCacheInit>0){
                           query.setMaxExecuteTime(maxExecuteTimeCacheInit);
                       }
                       query.hitDatabase();
                       int initMaxSize = 0;
                       if(cache.getInitialDSCacheSize()>0){
                           initMaxSize = cache.getInitialDSCacheSize();
                       }
                       if(initMaxSize > 0 && (initMaxSize < maxSize || maxSize < 0))
                       {
                           isFullCacheNeeded = false;
                           maxSize = initMaxSize;
                       }
                       int maxAbs = maxSize > 0 ? maxSize : -1;
                       try{
                           query.setMaxRows(maxAbs);
                       }catch(NonUniqueQueryException nuEx){
                           System.out.println("NonUniqueQueryException in enableCache() method : too many rows were found.");
                       }
                       if (! querySnt.equals("*")) {
                           QueryBuilder builder = query.getQueryBuilder();
                           builder.addWhere(querySnt);
                       }

                       try {
                           if(cache.getInitialCacheFetchSize()>0){
                               query.set_FetchSize(cache.getInitialCacheFetchSize());
                           }
                           query.set_CursorType(cache.getTableConfiguration().getInitCachesResultSetType(),
                                   cache.getTableConfiguration().getInitCachesResultSetConcurrency());
                           query.setLoadData(true);
                           query.getNextDO();
                       } catch (NonUniqueQueryException ex) {
                           throw new ObjectIdException("Duplicate ObjectId");
                       }
                    } finally{
                       if(tmpTransaction != null) tmpTransaction.release();
                    }
                }
            }
            asynchCacheLoadNeeded = false;

            boolean save = ((StandardDatabaseManager) DODS.getDatabaseManager()).getDatabaseManagerConfiguration ().isCachePersistenceOnDisableCaching();
            if (save){
                    // Inside enableCaching's JTA transaction, the nested __beginTx finds one
                    // already active, returns false and leaves the commit to the outer call.
                    loadCaches ();
            }
        }
    }



        /**
         * Only read-only structs may enter the shared cache, so a writable working copy can never
         * be shared. An empty struct is also refused while full caching is active. Both cases log
         * the struct at level 3 and throw an Error.
         */
        public static synchronized void addToCache ( XPDLReferenceDataStruct newDS ) {
            // check for empty structure
            if (newDS.isEmpty() && cache.isFull() && isFullCacheNeeded) { Error err=new Error("empty DS"); DODS.getLogChannel().write(3,newDS.toString(),err); throw err; }
            if (!newDS.readOnly) { Error err=new Error("not read only goes to Hollywood"); DODS.getLogChannel().write(3,newDS.toString(),err); throw err; }
            cache.addDataStruct(newDS);
        }

    public void addToCache() {
        XPDLReferenceDO.addToCache(( XPDLReferenceDataStruct ) this.originalData_get());
    }

    /**
     * Returns the struct the cache holds after the update, or the argument itself when the cache
     * returns null.
     */
    public static synchronized XPDLReferenceDataStruct updateCache ( XPDLReferenceDataStruct updDS ) {
        XPDLReferenceDataStruct ret = ( XPDLReferenceDataStruct ) cache.updateDataStruct(updDS);
        if (ret == null ) return updDS;
        else
            return ret;
        }

    public void updateCache() {
        XPDLReferenceDO.updateCache ( (( XPDLReferenceDataStruct ) this.originalData_get()) );
    }

    /**
     * Returns the same struct it was given, after handing it to the cache for deletion.
     */
    public static synchronized XPDLReferenceDataStruct deleteFromCache ( XPDLReferenceDataStruct data ) {
        cache.deleteDataStruct(data);
        return data;
    }

    public static synchronized void removeFromCache ( String dbName, String handle ) {
        // Builds the same handle format as ceInternal, e.g. "myDb.SHKXPDLReferences.1000".
        String cacheHandle = dbName+"."+XPDLReferenceDO.getCacheDodsTableName()+"."+handle;
        cache.removeDataStruct(cacheHandle);
    }

    /**
     * Works on originalData, the struct that can be shared with the cache, never on the working
     * copy.
     */
    public void deleteFromCache() {
        XPDLReferenceDO.deleteFromCache ( ( XPDLReferenceDataStruct ) this.originalData_get() );
    }

    /**
     * Returns whatever struct the cache hands back for the removed entry.
     */
    public static synchronized XPDLReferenceDataStruct removeFromCache ( XPDLReferenceDataStruct data ) {
        return (XPDLReferenceDataStruct) cache.removeDataStruct(data);
    }

    public void evict(){
        // Only persistent objects can sit in the shared cache.
        if (isPersistent ()){
            XPDLReferenceDO.removeFromCache ( ( XPDLReferenceDataStruct ) this.originalData_get() );
        }
    }

    /**
     * The array must not be null; each struct is removed in turn.
     */
    public static void evict(XPDLReferenceDataStruct DSs[]){
        for (int i = 0; i< DSs.length; i++){
            XPDLReferenceDO.removeFromCache(DSs[i]);
        }
    }

    /**
     * A null array is ignored; each handle is combined with dbName and the table name before
     * removal.
     */
    public static void evict( String dbName, String handles[] ){
        if(handles !=null){
            for (int i = 0; i< handles.length; i++){
                XPDLReferenceDO.removeFromCache(dbName, handles[i]);
            }
        }
    }

    /**
     * Counts rows only when a synchronous-load or simple-cache row limit is positive. Reaching the
     * first limit switches a table with no asynchronous priority to asynchronous loading,
     * replacing the cache object with the one returned. Reaching the second sets the simple query
     * cache (administration 1) to size 0. Example: simple limit 10000 and 12000 rows turn the
     * simple cache off.
     */
    private static void calculateCacheParameters() throws SQLException, DatabaseManagerException, ObjectIdException,DataObjectException{
       int maxSize = getConfigurationAdministration().getCacheAdministration(0).getMaxCacheSize();
       if (maxSize != 0){
           int numOfRows = 0;
           int synchLoadRowCountLimit = cache.getSynchLoadRowCountLimit();
           int simpleCacheRowCountLimit = cache.getSimpleCacheRowCountLimit();
           if(synchLoadRowCountLimit > 0 || simpleCacheRowCountLimit > 0){
               DBTransaction tmpTransaction = DODS.getDatabaseManager().createTransaction(get_logicalDBName());
               XPDLReferenceQuery query = new XPDLReferenceQuery(tmpTransaction);
               try {
                   numOfRows = query.getCount();
               } catch (NonUniqueQueryException ex) {
                   throw new ObjectIdException("Duplicate ObjectId");
               } finally{
                   if(tmpTransaction != null) tmpTransaction.release();
               }
               if(synchLoadRowCountLimit > 0 && numOfRows >= synchLoadRowCountLimit && getAsynchLoadPriority()<0){
                    cache = (DataStructCache) UpdateConfigurationAdministration.setAsynchLoadPriority(cache, numOfRows);
               }
               if(simpleCacheRowCountLimit > 0 && numOfRows >= simpleCacheRowCountLimit){
                    simpleCacheUsed = false;
                    CacheAdministration simpleCache = cache.getCacheAdministration(1);
                    simpleCache = UpdateConfigurationAdministration.setMaxCacheSize(simpleCache, 0);
               }
           }
       }
    }

    /**
     * Reloads from the database through loadData; every failure becomes a DataObjectException.
     */
    public void refresh() throws DataObjectException {
        try {
            this.loadData();
        } catch (Exception e) {
            throw new DataObjectException("Unable to load data for XPDLReferenceDO id=" + this.get_OId() + ", error = ", e);
        }

    }

    /**
     * Refreshes each DO in order; the first failure stops the loop, so later DOs stay as they
     * were.
     */
    public static void refresh(XPDLReferenceDO[] DOs) throws DataObjectException {
        for (int i = 0; i < DOs.length; i++){
            DOs[i].refresh();
        }
    }

    /**
     * Evicts from the shared cache every row whose key matches the WHERE fragment; nothing is
     * reloaded here. Handles use the class's logical database. Any failure ends as a
     * QueryException with a generic message.
     */
    public static void refresh(String querySnt) throws QueryException {
        try {
            QueryBuilder qb = new QueryBuilder();
            qb.select(PrimaryKey);
            qb.addWhere(querySnt);
            String database = get_logicalDBName();
            String handle ;
            try {
                RDBRow row = null;
                while (null != (row = qb.getNextRow())) {
                    BigDecimal objId = row.get(PrimaryKey).getBigDecimal();
                    handle = objId.toString();
                    XPDLReferenceDO.removeFromCache(database,handle);
                }
            } catch (Exception e) {
                throw new QueryException(" Query Exception occured,");
            } 

        } catch (Exception ex) {
            System.out.println("Error in refresh(String) of DO object." );
            throw new QueryException("Error in refresh(String) of DO object.");
        }
    }

    /**
     * Creates a non-persistent DO bound to dbTrans; with auto-save of virgins on it is inserted at
     * once.
     */
    public static XPDLReferenceDO createVirgin(DBTransaction dbTrans) throws DatabaseManagerException,ObjectIdException  {

        return new XPDLReferenceDO(dbTrans);
    }
    
    /**
     * A null key gives null instead of an ObjectId error.
     */
    public static XPDLReferenceDO ceInternal(BigDecimal bd, DBTransaction dbTrans) throws SQLException, ObjectIdException,DataObjectException,DatabaseManagerException {
        if ( null == bd ) { return null; };
        return ceInternal (new ObjectId( bd ), dbTrans);
    }

    /**
     * Always goes through a unique database query by OID, unlike ceInternal, which first tries the
     * caches.
     */
    public static XPDLReferenceDO createExisting(BigDecimal bd, DBTransaction dbTrans) throws SQLException, ObjectIdException,DataObjectException,DatabaseManagerException  {
        return publicCreateExisting (null,bd, dbTrans);
    }

    /**
     * Parse errors and every other failure are logged at level 7 and give null instead of an
     * exception.
     */
    public static XPDLReferenceDO createExisting(String handle, DBTransaction dbTrans) {
        XPDLReferenceDO ret = null;
        try {
            BigDecimal bd = new BigDecimal(handle);
            ret = publicCreateExisting (null,bd, dbTrans);
        }   
        catch (Exception e) {
            printMsg(7," XPDLReferenceDO class\n : Create existing failed");
        }
        return ret;
    }
    

    /**
     * Same null-on-failure behaviour as createExisting(String), but through the cache-first
     * ceInternal path.
     */
    public static XPDLReferenceDO ceInternal(String handle, DBTransaction dbTrans) {
        XPDLReferenceDO ret = null;
        try {
            BigDecimal bd = new BigDecimal(handle);
            ret = ceInternal(bd, dbTrans);
        }   
        catch (Exception e) {
            printMsg(7," XPDLReferenceDO class\n : Create existing failed");
        }
        return ret;
    }

    /**
     * Lookup order is the transaction cache by handle, then a new DO, whose empty struct may be
     * filled from the shared cache. Only a DO created here is marked persistent and clean, so one
     * already in the transaction keeps its pending changes.
     */
    public static XPDLReferenceDO ceInternal(ObjectId id, DBTransaction dbTrans) throws SQLException, ObjectIdException,DataObjectException,DatabaseManagerException {
	boolean isNewDO = true;
        if ( null == id ) { return null; }

	// Handle format is logicalDb.SHKXPDLReferences.oid, e.g. "myDb.SHKXPDLReferences.1000".
	// get_CacheHandle, retrieveFromTxCache and removeFromCache build the same format.
	String cacheHandle = get_logicalDBName()+ "."
                +XPDLReferenceDO.getCacheDodsTableName()+ "."
                + id.toString();

	XPDLReferenceDO ret = null;
        XPDLReferenceDataStruct data=null;
	// Without a transaction or its cache, every call creates a new DO.
	if (null != dbTrans && null!=_tr_(dbTrans).getTransactionCache() ) {
            ret= (XPDLReferenceDO) _tr_(dbTrans).getTransactionCache().getDOByHandle (cacheHandle);
            isNewDO = (ret == null);
	}
	if ( ret == null ) {
            ret = (XPDLReferenceDO) createDO(id, dbTrans);
        
	}
            

        if (ret.get_DataStruct().isEmpty ()) {
            data = XPDLReferenceDO.findCachedObjectByHandle ( cacheHandle );
            // The cached struct is adopted as originalData without copying, so later changes go to
            // a duplicate made by checkLoad.
            if (data != null) ret.originalData_set(data);
            else
                if (cacheHandle.startsWith("null.")) DODS.getLogChannel().write(3, "cache handle starts with null, get_logicalDBName()=" + get_logicalDBName(), new Throwable());	    
                else
                    if (cache.isFull() && isFullCacheNeeded) {
                    // Debug dump of the four cache administrations' sizes, printed only when level
                    // 7 logging is on and a full cache misses the handle.
                    if(DODS.getLogChannel().isEnabled(7)){
                        // DEBUG
                        printMsg(7,"==================");
                        printMsg(7,"datastruct cache size "+getConfigurationAdministration().getCacheAdministration(0).getCacheSize());
                        printMsg(7,"simple qry cache size "+getConfigurationAdministration().getCacheAdministration(1).getCacheSize());
                        printMsg(7,"complex qy cache size "+getConfigurationAdministration().getCacheAdministration(2).getCacheSize());
                        printMsg(7,"multij qry cache size "+getConfigurationAdministration().getCacheAdministration(3).getCacheSize());
                        printMsg(7,"cache content "+cache.getCacheContent());
                        printMsg(7,"data not found in cache for "+cacheHandle);
                        printMsg(7,"==================");
                    }

                    }
        }
        if(isNewDO) ret.setPersistent(true);
        // With lazy loading and no full cache in use, the DO may stay empty and is counted as a
        // lazy load; checkLoad fetches the data on first access. Otherwise a still-empty DO is
        // loaded now.
        if (cache.getTableConfiguration().isLazyLoading() && (!cache.isFull() || !isFullCacheNeeded)) {
            statistics.incrementLazyLoadingNum();
        } else {
            if (ret.get_DataStruct().isEmpty ()) {     
                ret.loadData ();
            }
        }
        if(isNewDO) ret.markClean();
	return ret;
    }

    /**
     * Reads the OID column first. A DO already in the transaction cache is filled from the row
     * only when not yet loaded and then returned as is.
     */
    protected static XPDLReferenceDO ceInternal(ResultSet rs, DBTransaction dbTrans) throws SQLException, ObjectIdException,DataObjectException,DatabaseManagerException {
        if ( null == rs ) { return null; }
	XPDLReferenceDO ret = null;

	BigDecimal tmpOid = rs.getBigDecimal (get_OIdColumnName ());

	String cacheHandle = get_logicalDBName () + "."+XPDLReferenceDO.getCacheDodsTableName()+ "." + String.valueOf (tmpOid);	

	if ( ( null != dbTrans ) && ( null != _tr_(dbTrans).getTransactionCache() ) ) {
            ret = (XPDLReferenceDO)_tr_(dbTrans).getTransactionCache().getDOByHandle (cacheHandle);	    
        }
        if (null != ret ) {
            if (!ret.isLoaded()) {
                ret.initFromResultSet(rs);
            }
            return ret;
        }

        // With ordered result sets the DO is built by OID and filled afterwards; otherwise the
        // ResultSet constructor is used, which also locks the DO in the transaction.
        if (useOrderedWithTable != null) {
            ret = new XPDLReferenceDO (new ObjectId (tmpOid), dbTrans);
            ret.initFromResultSet(rs);
        } else {
            ret = new XPDLReferenceDO(rs, dbTrans);
        }


	return ret;
    }
    
    /**
     * Any failure, including one from the nested factory call, is reported as a missing primary
     * key.
     */
    protected static XPDLReferenceDO ceInternal(RDBRow row, DBTransaction dbTrans) throws SQLException,ObjectIdException,DataObjectException,DatabaseManagerException {

        if ( null == row ) { return null; };
        RDBColumnValue pk = null;
        try
        {
            pk = row.get (PrimaryKey);
            return ceInternal (pk, dbTrans);
        }
        catch (Exception e)
        {
            throw new DataObjectException ("Cannot create XPDLReferenceDO, row does not contain XPDLReferenceDO primary key.");
        }

    }

    /**
     * Accepts only a value taken from this class's PrimaryKey column; a null key value yields
     * null.
     */
    protected static XPDLReferenceDO ceInternal(RDBColumnValue pk, DBTransaction dbTrans) throws SQLException,ObjectIdException,DataObjectException,DatabaseManagerException {
        if ( null == pk ) { return null; };
        if ( ! pk.equals (PrimaryKey) )
        {
            throw new DataObjectException ("Cannot create XPDLReferenceDO, RDBColumnValue is not XPDLReferenceDO.PrimaryKey.");
        }
        BigDecimal bd = null;
        try
        {
            bd = pk.getBigDecimal ();
        }
        catch (Exception e)
        {
            throw new DataObjectException ("Cannot create XPDLReferenceDO, bad primary key.");
        }
        if ( null == bd ) { return null; }
        return ceInternal (bd, dbTrans);
    }
    
    /**
     * Builds a clean view DO that shares the given struct as its original without copying it; the
     * copy is not marked persistent.
     */
    public static XPDLReferenceDO createCopy(XPDLReferenceDataStruct data, DBTransaction dbTrans) throws DatabaseManagerException,ObjectIdException {
        XPDLReferenceDO ret = new XPDLReferenceDO(true, dbTrans);
        ret.originalData_set(data);
        ret.markClean ();
        return ret;
    }
    
    /**
     * Shares orig's originalData, not its working copy, so unsaved changes in orig are not carried
     * over. The transaction is copied directly into the field, skipping setTransaction and the
     * transaction cache. When orig has no struct an empty view DO is returned.
     */
    public static XPDLReferenceDO createCopy(XPDLReferenceDO orig) throws DatabaseManagerException,ObjectIdException {
        if (null == orig) { return null; }
        XPDLReferenceDO ret = new XPDLReferenceDO(true);
        if (null!=orig.originalData_get()) {
           ret.originalData_set (orig.originalData_get());
           ret.markClean ();
           ret.transaction=orig.transaction;
           ret.setPersistent(orig.isPersistent());
        }
        return ret;
    }
    
    /**
     * Like createCopy(orig), but the copy is bound to dbTrans through the view constructor and
     * joins that transaction's cache.
     */
    public static XPDLReferenceDO createCopy(XPDLReferenceDO orig, DBTransaction dbTrans) throws DatabaseManagerException,ObjectIdException {
        if (null == orig) { return null; }
        XPDLReferenceDO ret = new XPDLReferenceDO (true, dbTrans);
        if (null!=orig.originalData_get()) {
           ret.originalData_set (orig.originalData_get());
           ret.markClean ();
           ret.setPersistent(orig.isPersistent());
        }
        return ret;
    }
    

    /**
     * Drops both structs; nothing is reloaded here.
     */
    public void reload() {
        data = null;
        originalData = null;
    }

    
    /**
     * The handle is the OID's string form, set by set_OId; before that this throws.
     */
    public String get_Handle() throws DatabaseManagerException {
        if (null==__the_handle) {
            throw new DatabaseManagerException("ID not set ");
        } 
        return __the_handle;
    }


    /**
     * Uses the struct's origin database, whereas ceInternal and removeFromCache build handles from
     * the class's logical database; the two agree only when those names match.
     */
    public String get_CacheHandle() throws DatabaseManagerException {
        return this.get_OriginDatabase()+ "."+this.getTableName()+ "."+this.get_Handle();
    }


    /**
     * Always returns a new DO bound to dbTrans; ceInternal calls it after a transaction-cache
     * miss.
     */
    public static GenericDO createDO(ObjectId oid, DBTransaction dbTrans) throws SQLException, ObjectIdException,DataObjectException,DatabaseManagerException {

        return new XPDLReferenceDO(oid, dbTrans);
    }
    
    /**
     * A DO without a handle never matches, even a null argument.
     */
    public boolean hasMatchingHandle(String handle) {
        boolean ret = false;
        if (null == __the_handle) { return false; } 
        ret = __the_handle.equals(handle);
        return ret;
    }


    /**
     * Uses this DO's own transaction; without one, or without a transaction cache, it returns
     * null.
     */
    public XPDLReferenceDO findTransactionCachedObjectByHandle(String cacheHandle) {
	if (null == cacheHandle) { return null; }
	if ( null!=get_transaction() && null!=_tr_(get_transaction()).getTransactionCache()  ) {
            return (XPDLReferenceDO)_tr_(get_transaction()).getTransactionCache().getDOByHandle (cacheHandle);
        }
	return null;
    }
    
    /**
     * Looks only in the shared struct cache; a null handle gives null.
     */
    public static XPDLReferenceDataStruct findCachedObjectByHandle(String cacheHandle) {
	if (null == cacheHandle) { return null; }
	return (XPDLReferenceDataStruct) cache.getDataStructByHandle (cacheHandle);
    }

//**********************************************
//
// IMPLICIT HELPER METHODS
//
//**********************************************

    protected void makeIdentical(XPDLReferenceDO orig) {
        // Takes over orig's struct references rather than copies, so both DOs share the same
        // originalData and working copy.
        super.makeIdentical(orig);
        originalData = orig.originalData;
        data = orig.data;
    }

    /**
     * The working copy carries the version being prepared; without one the base class's version is
     * used.
     */
    public int get_Version() {
        return ( null != data ? data.get_Version() : super.get_Version() );
    }

    /**
     * Returns exactly what get_Version returns.
     */
    public int get_NewVersion() {
        return (( null != data ) ? data.get_Version() : super.get_Version());
    } 
    /**
     * A lower version is refused and only a stack trace is printed to standard error. Example:
     * current 5, set 4 leaves 5; set 6 stores 6 in the working copy when one exists, else in the
     * base class.
     */
    public void set_Version(int _ver) {
        if (_ver < this.get_Version()) {
            new Throwable("WOW, ("+this.get_OId()+") oldVer:"+this.get_Version()+", new one is "+ _ver).printStackTrace();
        }
        else {
            if(null != data){
                data.set_Version(_ver);
            }
            else{
                super.set_Version(_ver);
            }
        }
    }
    /**
     * The argument is not used; the call marks the object touched so its version is raised on the
     * next lock, and failures are only logged at level 7.
     */
    public void set_NewVersion(int _ver) {
        try{
            doTouch();
        }catch(Exception e){
            printMsg(7," XPDLReferenceDO class\n : can't set new version ");
        }
    }

    public void makeReadOnly() {
        // A writable copy is made first when there is none, so the flag has a struct to go to.
        if(null == data){
          try{
            checkLoad(true);
          }catch(Exception ex){
            printMsg(7," MakeReadOnly failed: Database: "+
                get_OriginDatabase() +" XPDLReferenceDO class, oid: " + get_OId() + ", version: " + get_Version() +" \n");
            new Throwable().printStackTrace(DODS.getLogChannel().getLogWriter(4));
          }
        }
        // Marks the working copy read-only; originalData is not touched.
        data.readOnly = true;
    }

    /**
     * Creates the working copy when needed so its flag can be cleared.
     */
    public void makeReadWrite() {
        if(null == data){
          try{
            checkLoad(true);
          }catch(Exception ex){
            printMsg(7," MakeReadWrite failed: Database: "+
                get_OriginDatabase() +" XPDLReferenceDO class, oid: " + get_OId() + ", version: " + get_Version() +" \n");
            new Throwable().printStackTrace(DODS.getLogChannel().getLogWriter(4));
          }
        }
      	data.readOnly = false;
    }

    /**
     * The key uses the transaction's database name and the table name. Any null argument, or no
     * transaction cache, gives null.
     */
    public static XPDLReferenceDO retrieveFromTxCache(CachedDBTransaction cbt, Object handle) {
        if (null != handle && null != cbt && null != cbt.getTransactionCache() ) {
            String key = cbt.getDatabaseName() + "."
                +XPDLReferenceDO.getCacheDodsTableName()+ "."
                + handle.toString();
            return (XPDLReferenceDO)cbt.getTransactionCache().getDOByHandle(key);
        }
	return null;
    }

        /**
         * The OID comes from the current struct, so it needs one of the two structs to exist.
         */
        public ObjectId get_OId() {
            return this.get_DataStruct().get_OId();
        }

        /**
         * Creates an original struct when none exists, stores the handle before registering, so
         * the transaction cache can find this DO under the new handle.
         */
        protected void set_OId(ObjectId _oId) {
            if(this.get_DataStruct() == null)
            originalData = new XPDLReferenceDataStruct();
            this.get_DataStruct().set_OId(_oId);
            this.__the_handle = _oId.toString();
            addToTransactionCache(this,get_transaction());
        }
//**********************************************
//
// CLONE
//
//**********************************************


    public synchronized Object cloneUnique() throws DatabaseManagerException,ObjectIdException {
        XPDLReferenceDO _clone = new XPDLReferenceDO (get_transaction());
        try {
            checkLoad(false);
            XPDLReferenceDataStruct toClone = null!=get_Data() ? (XPDLReferenceDataStruct)get_Data() : (XPDLReferenceDataStruct)originalData_get();
            if (null!=toClone) {
                _clone.set_Data (toClone.duplicate());
                ((XPDLReferenceDataStruct) _clone.get_Data ()).set_OId(((XPDLReferenceDataStruct) _clone.originalData_get ()).get_OId());
                ((XPDLReferenceDataStruct) _clone.get_Data ()).set_Version (0);
                _clone.changedFlags_set(true);
             }
        } catch (Exception e) {
            printMsg(7," cloneUnique failed: Database: "+
                get_OriginDatabase() +" XPDLReferenceDO class, oid: " + get_Handle() +
                ", version: " + get_Version() +" \n");
            new Throwable().printStackTrace(DODS.getLogChannel().getLogWriter(4));
        }
        return _clone;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean value) {
        deleted = value;
    }

    /**
     * A failed insert of a never-persisted object marks it deleted. On success the working copy is
     * moved to originalData and the cache entry updated.
     */
    public void finalizeInsert(boolean success) {
        if (!success && !this.isPersistent()) {
            this.setDeleted(true);
        }
        super.finalizeInsert(success);
        if (success) {
            this.syncStructs(true);
        }
    }

    /**
     * Only a successful update moves the working copy into originalData and the cache.
     */
    public void finalizeUpdate(boolean success) {
        super.finalizeUpdate(success);
        if (success) {
            this.syncStructs(true);
        }
    }

    /**
     * A successful delete removes originalData from the shared cache.
     */
    public void finalizeDelete(boolean success) {
        super.finalizeDelete(success);
        if (success) {
            this.deleteFromCache();
        }
    }

    // moves the working copy into the original data and puts it into the cache
    private synchronized void syncStructs(boolean _updateCache) {
        if (null != data) {
            originalData = data;
        }
        data = null;
        changedFlags_set(false);
        ((XPDLReferenceDataStruct) originalData).readOnly = true;
        if (_updateCache) {
            this.updateCache();
        } else {
            this.addToCache();
        }
    }

    /**
     * Virgin means not yet persistent; a row loaded or already inserted is not virgin.
     */
    public boolean isVirgin() {
        return !isPersistent();
    }

    /**
     * Works only when the cache is a QueryCache; a missing handle is reported on standard error.
     */
    public void makeVisible() {
        try {
            ((QueryCache) cache).makeVisible(get_CacheHandle());
        } catch (DatabaseManagerException dme) {
            System.err.println("makeVisible for " + super.toString() + "failed");
        }
    }

    /**
     * Same requirements as makeVisible; failures go to standard error.
     */
    public void makeInvisible() {
        try {
            ((QueryCache) cache).makeInvisible(get_CacheHandle());
        } catch (DatabaseManagerException dme) {
            System.err.println("makeInvisible for " + super.toString() + "failed");
        }
    }

    /**
     * Does nothing unless the object is dirty. The changed flags are cleared only after the row
     * has been written, so a second pass does not write the same columns again.
     */
    public synchronized void executeInsert(DBConnection conn) throws SQLException {
        if (dirty) {
            super.executeInsert(conn);
            changedFlags_set(false);
        }
    }

    /**
     * Same guard as executeInsert: nothing is written unless the object is dirty, and the flags
     * are cleared only after the base update returns.
     */
    public synchronized void executeUpdate(DBConnection conn) throws SQLException {
        if (dirty) {
            super.executeUpdate(conn);
            changedFlags_set(false);
        }
    }


//**********************************************
//
// ATTRIBUTES
//
//**********************************************

    private boolean isRootDeleteNode = true;

    /**
     * The key column is named by get_primaryKeyName; ceInternal(RDBColumnValue) accepts values
     * only from this column.
     */
    public static final RDBColumn PrimaryKey = new RDBColumn (table, get_primaryKeyName());

    protected static final boolean notUsingOId = false;
    
    
    /**
     * The writable copy; null while the DO only reads from originalData.
     */
    private XPDLReferenceDataStruct data = null;

    /**
     * Set through setTransaction, or copied straight from another DO by createCopy(orig); it never
     * changes once set by setTransaction.
     */
    private DBTransaction transaction = null;

    protected static Statistics statistics;
    protected static DataStructCache cache;
    /**
     * Decided by __refreshCache and __enableCaching; addToCache and ceInternal consult it together
     * with cache.isFull().
     */
    protected static boolean isFullCacheNeeded = false;
    /**
     * Directory used for saving and loading caches, read from the database manager configuration
     * by readCacheConfiguration.
     */
    private static String rootCache=null;

    /**
     * JTA TransactionManager lookup name, read once by __beginTx and used by __endTx.
     */
    protected static String __tmln;

    private static boolean asynchCacheLoadNeeded = false;
    /**
     * Cleared by calculateCacheParameters when the row count reaches the simple-cache limit.
     */
    private static boolean simpleCacheUsed = true;
    /**
     * Set by disableCaching; __enableCaching does its work only while it is true.
     */
    private static boolean isDisabledCaching = false;

    /**
     * Read lazily by get_logicalDBName; null and empty values from setLogicalDBName fall back to
     * the default database.
     */
    private static String logicalDbName = null;
    /**
     * Driver dependencies of the default database, set during static start-up when
     * OrderedResultSet can be read.
     */
    static DriverDependencies tweak = null;

//**********************************************
//
// IMPLICIT DATABASE INITIALIZER
//
//**********************************************

    protected boolean deleted; 
    /**
     * OID string used by equals, hashCode, hasMatchingHandle and the cache handles.
     */
    private String __the_handle; 


    static {

        try                                                                                                                          
        {                                                                                                                            
                // Registers this class with ExtendedTxFactory, if that class is on the classpath,
                // passing the table name, this class name, an empty array and an array naming
                // XPDLDO. A missing class or method is ignored silently; access and invocation
                // errors are printed to standard error.
                Method m = Class.forName("org.enhydra.dods.dbtransaction.ExtendedTxFactory").getMethod("registerDO",
                    new Class[] { String.class,
                            String.class,
                            new String[0].getClass(), new String[0].getClass() });                                                                                              
              m.invoke(null, new Object[] { "SHKXPDLReferences", "org.enhydra.shark.repositorypersistence.data.XPDLReferenceDO", new String[] {}, new String[] { "org.enhydra.shark.repositorypersistence.data.XPDLDO" } } );                                                                               
        } catch (ClassNotFoundException e) {}
          catch (IllegalAccessException e) {System.err.println("Oops!"+e);}
          catch (InvocationTargetException e) {System.err.println("Oops!"+e);}
          catch (IllegalArgumentException e) {System.err.println("Oops!"+e);}
          catch (SecurityException e) {}
          catch (NoSuchMethodException e) {}

        // Start-up order: default logical database, driver properties, driver dependencies
        // (tweak), cache implementation, cache configuration, statistics, size parameters, then
        // the first cache load. Every exception in this block is logged, so a failing step
        // leaves the later static fields at their initial values.
        try {
            // The default database becomes the class's logical database, replacing any earlier
            // value.
            logicalDbName = DODS.getDatabaseManager().getDefaultDB();
            String dbName = logicalDbName;

            // check if binary streams will be used, also
            useBinaryStreamForLongvarchar = false;
            try {
                // The property is read from the default database's driver settings; a read error
                // is logged and keeps false.
                String useBinaryStreamStr  = ((StandardLogicalDatabase) DODS.getDatabaseManager().findLogicalDatabase(dbName)).getDriverProperty("UseBinaryStreamForLongvarchar");
                if(useBinaryStreamStr!=null) {
                    if (useBinaryStreamStr.equalsIgnoreCase("true")) {
                        useBinaryStreamForLongvarchar = true;
                    } else if (useBinaryStreamStr.equalsIgnoreCase("false")) {
                        useBinaryStreamForLongvarchar = false;
                    } else {
                        printMsg(7,"XPDLReferenceDO : Illegal value for UseBinaryStreamForLongarchar parameter. Using default. ");
                    }
                }
            } catch (DatabaseManagerException e) {
                printMsg(7,"XPDLReferenceDO : Unable to read configuration for UseBinaryStreamForLongarchar. Using default. ");
            }

            // check the ordered property
            useOrderedWithTable = null;
            try {
                // OrderedResultSet absent or oldStyle selects "SHKXPDLReferences.*". withPrefix and
                // noPrefix set useOrderedWithTable, which also makes ceInternal(ResultSet) build
                // DOs by OID. Any other value is logged and leaves both the flag null and
                // columnsNameString unset.
                String orderedResultSetStr = ((StandardLogicalDatabase) DODS.getDatabaseManager().findLogicalDatabase(dbName)).getDriverProperty("OrderedResultSet");
                if(orderedResultSetStr!=null) {
                    if (orderedResultSetStr.equalsIgnoreCase("oldStyle")) {
                        initColumnsNameString(null);
                    } else if (orderedResultSetStr.equalsIgnoreCase("withPrefix")) {
                        useOrderedWithTable = new Boolean(true);
                        initColumnsNameString(useOrderedWithTable);
                    } else if (orderedResultSetStr.equalsIgnoreCase("noPrefix")) {
                        useOrderedWithTable = new Boolean(false);
                        initColumnsNameString(useOrderedWithTable);
                    } else {
                        printMsg(7,"XPDLReferenceDO : Invalid value for OrderedResultSet parameter. Using default. ");
                    }
                } else {
                        initColumnsNameString(null);
                }

                tweak = ((StandardLogicalDatabase) DODS.getDatabaseManager().findLogicalDatabase (dbName)).getDriverDependencies ();

            } catch (DatabaseManagerException e) {
                printMsg(7,"XPDLReferenceDO : Unable to read configuration for OrderedResultSet. Using default. ");
            }

            //creating data struct cache
            XMLConfig dodsConf = Common.getDodsConf();
            String cacheClassPath = null;
            String cacheClassName = null;

            // A configured query-cache class is loaded by name. Without one, CacheJar and
            // CacheClassName select a class loaded through MultiClassLoader; without those,
            // QueryCacheImpl is used. In the loaded-class cases, the first instance only serves to
            // produce the real cache through its own newInstance.
            String queryCacheImplClass = ( (StandardLogicalDatabase) DODS.getDatabaseManager().findLogicalDatabase (dbName)).getDatabaseConfiguration().getQueryCacheImplClass();
           
            try{
                if(queryCacheImplClass == null){
                    cacheClassPath = dodsConf.getText("CacheJar");
                    cacheClassName = dodsConf.getText("CacheClassName");
                    if (cacheClassPath != null && cacheClassName != null){
                        MultiClassLoader loader = new MultiClassLoader(null);
                        loader.setClassPath(cacheClassPath);
                        Class cacheClass = loader.loadClass(cacheClassName);
                        cache = (DataStructCache) cacheClass.newInstance();
                        cache =  cache.newInstance();
                    } else{
                        cache = new QueryCacheImpl();
                    }
                }else{
                    Class cacheClass = Class.forName(queryCacheImplClass);
                    cache = (DataStructCache) cacheClass.newInstance();
                    cache =  cache.newInstance();
                }
            }
            catch(Exception e){}
            // Any failure while loading a custom cache class is swallowed, so QueryCacheImpl is
            // the fallback.
            if(cache == null){
              cache = new QueryCacheImpl();
            }

            // Must run after the cache exists and before calculateCacheParameters, which reads the
            // limits it sets.
            readCacheConfiguration(get_logicalDBName());

            // Sets the static statistics field that later statement builders and ceInternal
            // increment.
            get_statistics();

            calculateCacheParameters();

            // A priority of zero or more defers loading to an asynchronous loader; otherwise the
            // cache is refreshed now. Both synchronous branches call refreshCache, and only the
            // non-zero size branch logs start and finish.
            if (getAsynchLoadPriority()>=0) {
                asynchCacheLoadNeeded = true;
            } else {
                if (0 != cache.getCacheAdministration(0).getMaxCacheSize()) {
                    DODS.getLogChannel().write (6,"Starting synchronous cache load for class: "+ "org.enhydra.shark.repositorypersistence.data.XPDLReferenceDO");
                    refreshCache();
                    DODS.getLogChannel().write (6,"Finished synchronous cache load for class: "+ "org.enhydra.shark.repositorypersistence.data.XPDLReferenceDO");
                } else {
                    refreshCache();
                }
            }


        } catch (Exception e) {
            DODS.getLogChannel().write(3, "XPDLReferenceDO : static initialization failed", e);
        }
    }

//**********************************************
//
// GETTERS
//
//**********************************************

    public static final RDBColumn ReferredXPDLId = new RDBColumn (table, "ReferredXPDLId",true);
    /**
     * Each column has a changed flag that getUpdateStatement reads to decide whether the column
     * joins the SET clause.
     */
    private boolean changedReferredXPDLId = false;
    /**
     * Column indexes are passed to markNewValue and matched by compareCond against
     * Condition.getColumnIndex().
     */
    public static final int COLUMN_REFERREDXPDLID = 0;
    /**
     * getReferredXPDLId values are checked against this length when set.
     */
    public static final int ReferredXPDLId_MaxLength = 90;
    public static final RDBColumn ReferringXPDL = new RDBColumn (table, "ReferringXPDL",true);
    private boolean changedReferringXPDL = false;
    /**
     * Cache of the resolved referenced XPDLDO; oid_setReferringXPDL clears it and getReferringXPDL
     * fills it again on demand.
     */
    private XPDLDO valueOfReferringXPDL = null;
    public static final int COLUMN_REFERRINGXPDL = 1;
    public static final RDBColumn ReferredXPDLNumber = new RDBColumn (table, "ReferredXPDLNumber",true);
    private boolean changedReferredXPDLNumber = false;
    public static final int COLUMN_REFERREDXPDLNUMBER = 2;

    /**
     * Switched off while initFromResultSet runs the setters, so loading a row never triggers an
     * auto-save.
     */
    private boolean autoSaveAllowed = true;
    /**
     * Set when a delete statement is built; insert, update, locking and checkLoad(true) then
     * refuse the object until undo or unDelete clear it.
     */
    private boolean isDeletedFromDatabase = false;

//**********************************************
//
// AUTO SAVE
//
//**********************************************


    protected boolean isAutoSave () {
        // Every read of a database setting below uses the origin database of the current struct;
        // any failure, including a missing database, counts as false.
        boolean autoSave = false;
        try {
            autoSave = ( (StandardLogicalDatabase) DODS.getDatabaseManager().findLogicalDatabase(get_OriginDatabase())).getDatabaseConfiguration ().getAutoSave();
        }
        catch (Exception ex) {}
        return autoSave;
    }

    protected boolean isAutoSaveCreateVirgin () {
        boolean autoSaveCreateVirgin = false;
        try {
            autoSaveCreateVirgin = ( (StandardLogicalDatabase) DODS.getDatabaseManager().findLogicalDatabase(get_OriginDatabase())).getDatabaseConfiguration ().getAutoSaveCreateVirgin();
        }
        catch (Exception ex) {}
        return autoSaveCreateVirgin;
    }

    protected boolean isTransactionCheck () {
        boolean transactionCheck = false;
        try {
            transactionCheck = ( (StandardLogicalDatabase) DODS.getDatabaseManager().findLogicalDatabase(get_OriginDatabase())).getDatabaseConfiguration ().getTransactionCheck();
        }
        catch (Exception ex) {}
        return transactionCheck;
    }

    protected boolean isTransactionCaches () {
        boolean transactionCaches = false;
        try {
            transactionCaches = ( (StandardLogicalDatabase) DODS.getDatabaseManager().findLogicalDatabase(get_OriginDatabase())).getDatabaseConfiguration ().getTransactionCaches();
        }
        catch (Exception ex) {}
        return transactionCaches;
    }

    protected boolean isDeleteCheckVersion () {
        boolean deleteCheckVersion = false;
        try {
            deleteCheckVersion = ( (StandardLogicalDatabase) DODS.getDatabaseManager().findLogicalDatabase(get_OriginDatabase())).getDatabaseConfiguration ().getDeleteCheckVersion();
        }
        catch (Exception ex) {}
        return deleteCheckVersion;
    }

    /**
     * Static, so it reads the class's logical database rather than an instance's origin database.
     */
    protected static boolean isAllReadOnly () {
        boolean allReadOnly = false;
        try {
            allReadOnly = ( (StandardLogicalDatabase) DODS.getDatabaseManager().findLogicalDatabase(get_logicalDBName())).getDatabaseConfiguration ().isAllReadOnly();
        }
        catch (Exception ex) {}
        return allReadOnly;
    }

    /**
     * Loads without creating a working copy; getters use this form.
     */
    protected void checkLoad() throws DataObjectException{
        checkLoad(false);
    }

    /**
     * Needs a bound transaction. A changed object gets a fresh duplicate of originalData with its
     * version kept. A deleted object whose row still exists is undeleted. A deleted object whose
     * row is gone becomes a non-persistent copy again. With auto-save on, the first and last cases
     * are saved. Every failure becomes a DataObjectException.
     */
    public void undo() throws DataObjectException {
        try{
            if(null == this.transaction){
                throw new DataObjectException("Error during Undo operation");
            }
            if(this.data != null ||
                (this.data == null && isDeleted())){
                // The version is read before the working copy is replaced, because get_Version
                // reads the copy when one exists.
                int tempVersion = get_Version();
                if (!this.isDeleted()) {
                    this.data = ((XPDLReferenceDataStruct) this.originalData).duplicate();
                    this.set_Version(tempVersion);
                    if(this.isAutoSave()){
                        this.save(transaction,false);
                    }
                }
                else
                        if (this.isDeleted()&&!this.isDeletedFromDatabase) {
                    this.unDelete(transaction);
                }
                        else
                            if (this.isDeleted()&&isDeletedFromDatabase) {
                    this.data = ((XPDLReferenceDataStruct) this.originalData).duplicate();
                    this.set_Version(tempVersion);
                    this.persistent=false;
                    this.deleted=false;
                    this.isDeletedFromDatabase = false;
                    if(this.isAutoSave()){
                        this.save(transaction,false);
                    }
                }
            }
        }catch (Exception ex) {
            throw new DataObjectException("Error during Undo operation");
        }
    }

    /**
     * Saves with references false, so the ReferringXPDL null check is skipped. It acts only when
     * auto-save is allowed, a transaction is bound and the database enables auto-save.
     */
    private void doAutoSave() throws DataObjectException{
        if(autoSaveAllowed && null != this.transaction && this.isAutoSave()){
            try{
                this.save(transaction,false);
            }catch(Exception ex){
                throw new DataObjectException("Error during transaction's writting data into database",ex);
            }
        }
    }
    /**
     * Keeps only identity: the OID is stored again into a new struct, and the version is
     * optionally raised by one. Example: version 3 with incrementVersion true gives version 4 and
     * empty data.
     */
    public void dumpData(boolean incrementVersion){
        ObjectId _oid = this.get_OId();
        int _version = this.get_Version()+(incrementVersion ? 1 : 0) ;
        this.data = null;
        this.originalData=null;
        this.set_OId(_oid);
        this.set_Version(_version);
    }

    /**
     * Drops both structs, keeping OID and version, then reads the row again by OID.
     */
    public void reloadData() throws SQLException, ObjectIdException,DataObjectException{
       this.dumpData(false);
       this.loadData();
    }

    /**
     * A null database means the class's logical database. Without a transaction, one is created
     * when JTA is configured; configuration errors are ignored, others are printed. The query must
     * return a single row.
     */
    private static XPDLReferenceDO publicCreateExisting ( String _dbName,
                                           BigDecimal _oid, DBTransaction dbt )
        throws SQLException, ObjectIdException,DataObjectException,DatabaseManagerException
    {
      if (null == _oid) { return null; }

      if (null == _dbName)
      { _dbName = get_logicalDBName ();}

      if (null == dbt)
      {
        try
        { 
            if(null == dbt && DODS.getDatabaseManager().getConfig().getBoolean("DB."+
                _dbName+".JTA",DODS.getDatabaseManager().getConfig().getBoolean("defaults.JTA",false)))
                dbt = DODS.getDatabaseManager().createTransaction (_dbName); 
        } catch (ConfigException e) {}
          catch (Exception e) { e.printStackTrace ();}
      }

      XPDLReferenceQuery qry = new XPDLReferenceQuery (dbt);
      qry.setLogicalDatabase (_dbName);
      qry.setQueryOId (new ObjectId (_oid));
      qry.requireUniqueInstance ();
      try
      {
        return qry.getNextDO ();
      }
      catch (NonUniqueQueryException nuqe)
      {
        throw new DataObjectException ("Query didn't give unique result.");
      }
    }


    /**
     * Based only on the handle, matching equals.
     */
    public int hashCode() {
        return this.__the_handle.hashCode();
    }

    /**
     * The embedded SELECT asks for all columns when data is loaded, otherwise only the OID and
     * version columns. Example: handle 1000, version 2, not loaded gives SELECT of those two
     * columns with WHERE oid = 1000 AND version = 2.
     */
    void writeXMLProperties(Writer w) throws DataObjectException {
        try {
            w.write("  " + "<wrs:properties>"+"\n");

            // COMMAND
            w.write("    " + "<wrs:command>SELECT "
                      + (null != originalData && !get_DataStruct().isEmpty() ? "*" : (get_OIdColumnName() + ", "  + get_versionColumnName()) )
                      + " FROM " +tableName+ " WHERE " + get_OIdColumnName()+ "=" +get_Handle()
                      + " AND " + get_versionColumnName()+ "=" +get_Version() + "</wrs:command>"  + "\n");

            w.write("    " + "<wrs:concurrency></wrs:concurrency>"  + "\n");

            // DATASOURCE
            w.write("    " + "<wrs:datasource></wrs:datasource>"  + "\n");

            w.write("    " + "<wrs:escape-processing></wrs:escape-processing>"  + "\n");

            w.write("    " + "<wrs:fetch-direction></wrs:fetch-direction>"  + "\n");

            w.write("    " + "<wrs:fetch-size></wrs:fetch-size>"  + "\n");

            w.write("    " + "<wrs:isolation-level></wrs:isolation-level>"  + "\n");

            w.write("    " + "<wrs:key-columns></wrs:key-columns>"  + "\n");

            w.write("    " + "<wrs:map></wrs:map>"  + "\n");

            w.write("    " + "<wrs:max-field-size></wrs:max-field-size>"  + "\n");

            w.write("    " + "<wrs:max-rows></wrs:max-rows>"  + "\n");

            w.write("    " + "<wrs:query-timeout></wrs:query-timeout>"  + "\n");

            w.write("    " + "<wrs:read-only></wrs:read-only>"  + "\n");

            w.write("    " + "<wrs:rowset-type></wrs:rowset-type>"  + "\n");

            w.write("    " + "<wrs:show-deleted></wrs:show-deleted>"  + "\n");

            // TABLE
            w.write("    " + "<wrs:table-name>" + tableName + "</wrs:table-name>"  + "\n");

            w.write("    " + "<wrs:url></wrs:url>"  + "\n");

            // SYNC-PROVIDER
            w.write("    " + "<wrs:sync-provider>"  + "\n");

            w.write("      " + "<wrs:sync-provider-name>"
                      + this.getClass().getName()
                      + "</wrs:sync-provider-name>"  + "\n");

            w.write("      " + "<wrs:sync-provider-vendor>Together Relational Objects</wrs:sync-provider-vendor>"  + "\n");

            w.write("      " + "<wrs:sync-provider-version>7.0-5</wrs:sync-provider-version>"  + "\n");

            w.write("      " + "<wrs:sync-provider-grade>LOW</wrs:sync-provider-grade>"  + "\n");

            w.write("      " + "<wrs:data-source-lock></wrs:data-source-lock>"  + "\n");

            w.write("    " + "</wrs:sync-provider>"  + "\n");

            w.write("  " + "</wrs:properties>"  + "\n");
        } catch(Exception e) {
            throw new DataObjectException("Writing of WebRowSet",e);
        }
    }

    /**
     * Everything is written into a StringWriter first, so ow receives nothing when a step fails
     * while the document is being built.
     */
    public void writeXML(Writer ow) throws DataObjectException {
        try {
            Writer w = new StringWriter();

            XPDLReferenceDataStruct.writeXMLhead(w);

            writeXMLProperties(w);

            XPDLReferenceDataStruct.writeXMLMetadata(w);

            w.write("  <wrs:data>\n");
            get_DataStruct().writeXMLData(w);
            w.write("  </wrs:data>\n");
            w.write("</wrs:webRowSet>\n");
            ow.write(w.toString());
        } catch (DataObjectException e) {
            throw e;
        } catch (Exception e) {
            throw new DataObjectException("Writing of WebRowSet",e);
        }
    }


    /**
     * Two DOs are equal when their handles match; a DO without a handle throws instead of
     * comparing.
     */
    public boolean equals(Object obj) {
        return (obj instanceof XPDLReferenceDO &&
                __the_handle.equals( ((XPDLReferenceDO)obj).__the_handle ));
    }

    /**
     * Reads the working copy when one exists, so unsaved values are returned.
     */
    public String getReferredXPDLId() throws DataObjectException {
        checkLoad(false);
        return get_DataStruct().getReferredXPDLId();
    }

    /**
     * Always reads the loaded original, ignoring unsaved changes.
     */
    public String originalData_getReferredXPDLId() throws DataObjectException {
        checkLoad(false);
        return ( (XPDLReferenceDataStruct) originalData_get()).getReferredXPDLId();
    }

    public void setReferredXPDLId(String value) throws DataObjectException{
        this._setReferredXPDLId(value);
    }

    /**
     * colChanged reflects this call only; the or-assignment keeps an earlier change recorded.
     * Auto-save runs whenever the column has a pending change.
     */
    protected void _setReferredXPDLId(String value) throws DataObjectException{
        // The maximum length passed to markNewValue is 90.
        checkLoad(true);
        data.set_Empty(false);
        data.setReferredXPDLId(markNewValue(data.getReferredXPDLId(),value,COLUMN_REFERREDXPDLID,ReferredXPDLId_MaxLength,false));
        this.changedReferredXPDLId |= colChanged;
        if (changedReferredXPDLId){
            this.doAutoSave();
        }
    }

    /**
     * Resolves the foreign key once through XPDLDO.ceInternal in this DO's transaction and keeps
     * the result; a null key gives null and is not cached.
     */
    public XPDLDO getReferringXPDL() throws DataObjectException{
        if (null==valueOfReferringXPDL) {
            ObjectId fk = this.objectId_getReferringXPDL();
            if (null != fk) {
                try {
                    valueOfReferringXPDL = XPDLDO.ceInternal(fk, get_transaction());
                }
                catch (Exception e) {
                    throw new DataObjectException("Failed to create referenced org.enhydra.shark.repositorypersistence.data.XPDLDO with ObjectId:" + fk, e);
                }
            }
        }
        return valueOfReferringXPDL;
    }

    /**
     * The key comes from the current struct, so an unsaved new value is returned.
     */
    public ObjectId objectId_getReferringXPDL() throws DataObjectException {
        checkLoad(false);
        return get_DataStruct().getReferringXPDL();
    }

    public BigDecimal oid_getReferringXPDL() throws DataObjectException {
        ObjectId ret = objectId_getReferringXPDL();
        return (null == ret ? null : ret.toBigDecimal());
    }

    /**
     * Resolves the original key each call without caching; a null key gives null.
     */
    public XPDLDO originalData_getReferringXPDL() throws DataObjectException{
        XPDLDO ret;
        ret  = null;
        ObjectId fk = originalData_objectId_getReferringXPDL();
        if (null != fk) {
            try {
                ret = XPDLDO.ceInternal(fk, get_transaction());
            }
            catch (Exception e) {
                throw new DataObjectException("Failed to create referenced org.enhydra.shark.repositorypersistence.data.XPDLDO with ObjectId:" + fk, e);
            }
        }
        return ret;
    }

    public ObjectId originalData_objectId_getReferringXPDL() throws DataObjectException{
        checkLoad(false);
        return ((XPDLReferenceDataStruct) originalData_get()).getReferringXPDL();
    }

    public BigDecimal originalData_oid_getReferringXPDL() throws DataObjectException {
        ObjectId ret = originalData_objectId_getReferringXPDL();
        return (null == ret ? null : ret.toBigDecimal());
    }

    public void setReferringXPDL(XPDLDO value) throws DataObjectException{
        this._setReferringXPDL(value);
    }

    protected void _setReferringXPDL(XPDLDO value) throws DataObjectException{
        // A referenced DO must share this transaction when both have one. oid_setReferringXPDL
        // clears valueOfReferringXPDL, so the reference is stored only after it.
        if(transaction != null && value != null && value.get_transaction() != null && !value.get_transaction().equals(transaction)){
            throw new DataObjectException("Referenced DO doesn't belong this transaction ");
        }
        this.oid_setReferringXPDL(null != value ? value.get_OId() : null);
        valueOfReferringXPDL = value;
    }

    /**
     * Stores the key in the working copy, records the change and drops the cached referenced DO so
     * getReferringXPDL resolves the new key.
     */
    public void oid_setReferringXPDL(ObjectId value) throws DataObjectException{
        checkLoad(true);
        data.set_Empty(false);
        data.setReferringXPDL(markNewValue(data.getReferringXPDL(),value));
        changedReferringXPDL |= colChanged;
        valueOfReferringXPDL=null;
        if (changedReferringXPDL){
            this.doAutoSave();
        }
    }

    /**
     * A null value clears the key; an ObjectId error becomes a DataObjectException.
     */
    public void oid_setReferringXPDL(BigDecimal value) throws DataObjectException{
        try {
            this.oid_setReferringXPDL (null == value ? null : new ObjectId( value ));
        } catch (DataObjectException e) {
            throw e;
        } catch (ObjectIdException e) {
            throw new DataObjectException("Failed to set", e);
        }
    }

    /**
     * Same as the BigDecimal form, with the string parsed by ObjectId.
     */
    public void oid_setReferringXPDL(String value) throws DataObjectException{
        try {
            oid_setReferringXPDL (null == value ? null: new ObjectId( value ));
        } catch (DataObjectException e) {
            throw e;
        } catch (ObjectIdException e) {
            throw new DataObjectException("Failed to set", e);
        }
    }

    /**
     * Reads the working copy when present, like the other getters.
     */
    public int getReferredXPDLNumber() throws DataObjectException {
        checkLoad(false);
        return get_DataStruct().getReferredXPDLNumber();
    }

    public int originalData_getReferredXPDLNumber() throws DataObjectException {
        checkLoad(false);
        return ( (XPDLReferenceDataStruct) originalData_get()).getReferredXPDLNumber();
    }

    public void setReferredXPDLNumber(int value) throws DataObjectException{
        this._setReferredXPDLNumber(value);
    }

    protected void _setReferredXPDLNumber(int value) throws DataObjectException{
        // int values are marked through the long variant of markNewValue; it returns one of its
        // two arguments, so the cast back to int is exact.
        checkLoad(true);
        data.set_Empty(false);
        data.setReferredXPDLNumber((int) markNewValue(data.getReferredXPDLNumber(),value));
        this.changedReferredXPDLNumber |= colChanged;
        if (changedReferredXPDLNumber){
            this.doAutoSave();
        }
    }

    /**
     * Maps condition column indexes to getters. Any exception counts as no match. ReferringXPDL is
     * compared by its data struct when set, else as null.
     */
    public boolean compareCond(Condition cond) {
        try{
			switch(cond.getColumnIndex()){
                case COLUMN_REFERREDXPDLID: return QueryBuilder.compare(this.getReferredXPDLId(),cond.getValue(),cond.getOperator());
                // With a referenced DO the condition is compared against its data struct; without
                // one, against null.
                case COLUMN_REFERRINGXPDL: if(this.getReferringXPDL() != null){
					  CoreDataStruct xDataStruct = (this.getReferringXPDL()).get_DataStruct();
					  return QueryBuilder.compare(xDataStruct,cond.getValue(),cond.getOperator());
					}									
					return QueryBuilder.compare(this.getReferringXPDL(),cond.getValue(),cond.getOperator());
                case COLUMN_REFERREDXPDLNUMBER: return QueryBuilder.compare(this.getReferredXPDLNumber(),cond.getValue(),cond.getOperator());
			}
		}catch(Exception e){
			return false;
		}

        return false;
    }



//**********************************************
//
// REGISTRATIONS
//
//**********************************************

    public static synchronized void setLogicalDBName(String logicalDbNameInConfFile) {
        // Null or empty input resets the class to the default database.
        if (null == logicalDbNameInConfFile || 
            0 == logicalDbNameInConfFile.length())
        { 
            logicalDbName = DODS.getDatabaseManager().getDefaultDB();
        }
        else {
            logicalDbName = logicalDbNameInConfFile;
        }

    }

    /**
     * Resolves the default database once and keeps it for later calls.
     */
    public static synchronized String get_logicalDBName() {
        if (logicalDbName == null) {
            logicalDbName = DODS.getDatabaseManager().getDefaultDB();
        }
        return logicalDbName;
    }

    /**
     * The returned transaction is named after the logical database. On failure the message
     * explains the configuration entries needed, or stays empty when no name is known.
     */
    public static DBTransaction createTransaction() throws  DatabaseManagerException,SQLException {
        try {
            DBTransaction ret = DODS.getDatabaseManager().createTransaction(get_logicalDBName());
            ret.setDatabaseName (get_logicalDBName());        
            return ret;
        }
        catch (DatabaseManagerException e) {
            String err = "";
            if (null != get_logicalDBName()) {
                err = "ERROR: Could not create a DBTransaction.  "
                    +"XPDLReferenceDO.logicalDbName='"
                    +get_logicalDBName()+"'.  "
                    +"The application .conf file must list this name in "
                    +"DatabaseManager.Databases[], and there must be "
                    +"DatabaseManager.DB."+get_logicalDBName()
                    +" settings.";
            }
            throw new DatabaseManagerException (err,e);
        }
    }


    /**
     * Delegates to the given transaction; a null transaction throws NullPointerException.
     */
    public static DBQuery createQuery(DBTransaction trans) throws  DatabaseManagerException, SQLException {
        return trans.createQuery();
    }


    protected XPDLReferenceDO(ResultSet rs) throws SQLException,  ObjectIdException,DataObjectException,DatabaseManagerException {

        this (rs, null);
    }

    /**
     * Builds a DO straight from a result row: binds the transaction, sets the origin database,
     * fills the fields, registers in the transaction cache and, with a transaction, locks the DO
     * there.
     */
    protected XPDLReferenceDO(ResultSet rs, DBTransaction dbTrans) throws SQLException,  ObjectIdException,DataObjectException,DatabaseManagerException {

        super (rs);
        this.setTransaction(dbTrans);
        String originDatabase = null;
        if (dbTrans != null)
          originDatabase = dbTrans.getDatabaseName();
        if (originDatabase == null)
          originDatabase = get_logicalDBName();
        this.get_DataStruct().set_Database(originDatabase);
        initFromResultSet(rs);
	// add to tx cache		
	addToTransactionCache(this,dbTrans);
	if (dbTrans!=null) 
	  dbTrans.lockDO(this);
    }

    /**
     * The working copy is created and marked non-empty before the setters run, so their
     * checkLoad(true) calls find a filled struct and do not start a database load. The setters
     * flag changes, but markClean and syncStructs then clear them and put the struct into the
     * shared cache.
     */
    private void initFromResultSet(ResultSet rs) throws SQLException,  ObjectIdException,DataObjectException,DatabaseManagerException {
        autoSaveAllowed = false;

        if(null == get_DataStruct())
          originalData = new XPDLReferenceDataStruct();

        if (null == data) {
            data = ((XPDLReferenceDataStruct)originalData).duplicate();
            data.readOnly = false;
        }

        data.set_Empty(false);
        // With versioning the version column is read first, so later version checks compare
        // against the stored row.
        if(versioning){ set_Version( rs.getInt ( get_versionColumnName() ) ); }
        setReferredXPDLId(rs.getString("ReferredXPDLId"));
        oid_setReferringXPDL(rs.getBigDecimal("ReferringXPDL"));
        // JDBC getInt returns 0 for SQL NULL, so a null ReferredXPDLNumber arrives as 0.
        setReferredXPDLNumber(rs.getInt("ReferredXPDLNumber"));

        this.setPersistent(true);
        this.markClean ();
        this.syncStructs(false);
        autoSaveAllowed = true;
    }

    /**
     * Builds the column list used in SELECTs. null gives "SHKXPDLReferences.*". Otherwise every
     * column gets a prefix that differs between true and false. With versioning the list ends with
     * the version column; without it the trailing ", " is cut. Example without versioning: oid,
     * ReferredXPDLId, ReferringXPDL, ReferredXPDLNumber, each prefixed.
     */
    private static void initColumnsNameString(Boolean orderedWithTable){

        if (orderedWithTable == null) {
            columnsNameString = tableName + ".*";
        } else {
            columnsNameString = "";

            String tName ="";
            // The prefix marks whether the ordered result set uses table-qualified names; only its
            // leading letter differs between the two cases.
            if (orderedWithTable.booleanValue()) {
                tName = "@T@_" + tableName + "_@@.";
            } else {
                tName = "@F@_" + tableName + "_@@.";
            }

            String oidStr = get_OIdColumnName();
            String verStr = get_versionColumnName();

            columnsNameString += (tName  + oidStr + ", ");
            if(versioning){
              columnsNameString += (tName  + verStr + ", ");
            }

            columnsNameString += (tName  + "ReferredXPDLId" + ", ");
            columnsNameString += (tName  + "ReferringXPDL" + ", ");
            columnsNameString += (tName  + "ReferredXPDLNumber" + ", ");

            if(versioning){
              columnsNameString += (tName  + verStr);
            } else{
              columnsNameString = columnsNameString.substring(0,columnsNameString.length()-2);
            }
        }
    }
    
    
    /**
     * The column list and the VALUES list must stay in step. With objectIdentityType 1 the OID
     * column is listed and bound second to last. Otherwise it is absent and there is one
     * placeholder fewer. Example: type 1 gives five placeholders, bound as ReferredXPDLId,
     * ReferringXPDL, ReferredXPDLNumber, OID, version.
     */
    public PreparedStatement getInsertStatement(DBConnection conn) throws SQLException {
        // A row already deleted in this transaction cannot be inserted again until unDelete clears
        // the flag.
        if(isDeletedFromDatabase){ 
            throw new DBRowUpdateException ("Object "+this.get_OId()+" is already deleted"); 
        }
        PreparedStatement stmt = null;
        
        String stmtStr = 
                      "insert into "
                      + tableName 
                      + " ( ReferredXPDLId, ReferringXPDL, ReferredXPDLNumber "
                      + (objectIdentityType() == 1 ? 
                               ( ", " + get_OIdColumnName() ) : 
                               " " ) 
                      + ", " 
                      + get_versionColumnName() 
                      + " )";

        if (objectIdentityType() == 1) {
            stmtStr += " values ( ?, ?, ?, ?, ?)";
        }
        else {
            stmtStr += " values ( ?, ?, ?, ?)";
        }

        // Identity type 2 prepares the statement through the ExtendedDBConnection form with a true
        // flag; other types use the plain form.
        if (objectIdentityType() == 2) {
            stmt = ( (ExtendedDBConnection) conn ).
                prepareStatement (stmtStr, true);
        }
        else {
            stmt = conn.prepareStatement(stmtStr);
        }
        // A single-element array carries the running placeholder index, starting at 1, through the
        // setPrepStmtParam helpers.
        int param[] = new int[1]; param[0] = 1;
        try {
            setPrepStmtParam_String(stmt,param,this.getReferredXPDLId());
            // A referenced XPDLDO set through setReferringXPDL takes precedence: its current OID is
            // copied into the foreign key before binding.
            if(null != valueOfReferringXPDL){
                this.oid_setReferringXPDL(this.valueOfReferringXPDL.get_OId().toBigDecimal());
            }
            setPrepStmtParam_BigDecimal(stmt,param,this.oid_getReferringXPDL());
            setPrepStmtParam_int(stmt,param,this.getReferredXPDLNumber());
            
            if (objectIdentityType() == 1) {
                setPrepStmtParam_BigDecimal(stmt,param,this.get_OId().toBigDecimal());
            }    
            // The version written on insert is the new version, taken from the working copy when
            // one exists.
            setPrepStmtParam_int(stmt,param,this.get_NewVersion());
        } catch (Exception e) {
            // Any error while binding, including a missing struct, is turned into an SQLException
            // carrying only its message.
            throw new SQLException(
                "Data Object error: " + e.getMessage());
        }
        // Counted when the statement is built, not when it runs.
        statistics.incrementInsertNum();
	return stmt;
    }

//**********************************************
//
// OPTIMISTIC LOCKING
//
//**********************************************

    private boolean _lockDO = false;
    /**
     * Chooses whether the locking update raises the version; doLock clears it, doTouch sets it.
     */
    private boolean incrementVersionToo = true;

    /**
     * Sets whether executeLockingStatement runs when the transaction asks for it.
     */
    public void doCheck (boolean value) {
        _lockDO = value;
    }

    /**
     * Locks without raising the version: the check flag is forced on just for the lockDO call and
     * then restored.
     */
    public void doLock () throws SQLException {
        if (null != transaction) {
		incrementVersionToo = false;
        boolean _ol = _lockDO;
        _lockDO = true;
        transaction.lockDO (this);
        _lockDO = _ol;
	}
    }

    /**
     * Marks the object changed and asks the transaction to lock it with a version increment;
     * without a transaction nothing happens.
     */
    public void doTouch () throws SQLException,
                                  DatabaseManagerException,
                                  ObjectIdException,
                                  DataObjectException {
        if (null != transaction) {
            this.checkLoad (true);
            markNewValue ();
            incrementVersionToo = true;
            boolean _ol = _lockDO;
            _lockDO = true;
            transaction.lockDO (this);
            _lockDO = _ol;
        }
    }

    /**
     * Runs only when checking is on. It sets the version to version or version+1 where OID and
     * current version match. Example: version 7 with increment sets 8 where version = 7 and then
     * stores 8 locally; without increment it sets 7 where version = 7.
     */
    public void executeLockingStatement(DBConnection conn) throws SQLException {
        if (!_lockDO) {
            return;
        }
        StringBuffer updateStmt = new StringBuffer();
        PreparedStatement stmt = null;
        if(isDeletedFromDatabase){
            throw new SQLException("SHKXPDLReferences ("+this.get_OId()+") is already deleted, " +
            		"cannot lock it.");
        }
        int param[] = new int[1];param[0] = 1;
        try {
            updateStmt.append("Update SHKXPDLReferences set ");
              updateStmt.append(get_versionColumnName()+ " = ? ");
            updateStmt.append(" where " + get_OIdColumnName()+ " = ? and " + get_versionColumnName()+
            		" = ?");
            stmt = conn.prepareStatement(updateStmt.toString());
            setPrepStmtParam_int(stmt,param,get_Version()+(incrementVersionToo ? 1 : 0));
            setPrepStmtParam_BigDecimal(stmt,param,get_OId().toBigDecimal());
            setPrepStmtParam_int(stmt,param,get_Version());
            if(null != stmt){
                conn.executeUpdate(stmt, "execute update");
                if (incrementVersionToo)
                {
			set_Version(get_Version()+1);
		}
            }
	} catch (Exception e) {
            e.printStackTrace();
            throw new SQLException(
                "Data Object error: " + e.getMessage());
        }
    }

    /**
     * The working copy's version is raised first, so get_Version returns the new value. Example:
     * stored version 4 becomes 5, giving SET version = 5 and WHERE version = 4. Changed columns
     * are appended in a fixed order, and bound in the same order, clearing each flag as it is
     * bound.
     */
    public PreparedStatement getUpdateStatement(DBConnection conn) throws SQLException {

        StringBuffer updateStmt = new StringBuffer();
        if(isDeletedFromDatabase){
            throw new SQLException("Object "+this.get_OId()+" is already deleted");
        }
        this.data.set_Version(get_Version()+1);
        PreparedStatement stmt;
        int param[] = new int[1];param[0] = 1;
        try {
            updateStmt.append("Update " + tableName + " set ");
              updateStmt.append(get_versionColumnName() + " = ? ");
            if (changedReferredXPDLId){
                updateStmt.append(", ReferredXPDLId = ? ");
            }
            if (changedReferringXPDL){
                updateStmt.append(", ReferringXPDL = ? ");
            }
            if (changedReferredXPDLNumber){
                updateStmt.append(", ReferredXPDLNumber = ? ");
            }
            updateStmt.append(" where " + get_OIdColumnName()+ " = ? and " + get_versionColumnName()+
              " = ?");
            stmt = conn.prepareStatement(updateStmt.toString());

          setPrepStmtParam_int(stmt,param,get_Version());
            if (changedReferredXPDLId){
                setPrepStmtParam_String(stmt,param,this.getReferredXPDLId());
                changedReferredXPDLId = false;
            }
            if (changedReferringXPDL){
                // As on insert, a referenced XPDLDO set through setReferringXPDL supplies the
                // foreign key before binding.
                if(null != valueOfReferringXPDL){
                    this.oid_setReferringXPDL(this.valueOfReferringXPDL.get_OId().toBigDecimal());
                }
                setPrepStmtParam_BigDecimal(stmt,param,this.oid_getReferringXPDL());
                changedReferringXPDL = false;
            }
            if (changedReferredXPDLNumber){
                setPrepStmtParam_int(stmt,param,this.getReferredXPDLNumber());
                changedReferredXPDLNumber = false;
            }
            setPrepStmtParam_BigDecimal(stmt,param,this.get_OId().toBigDecimal());
            // The old version is the new one minus one, matching the row as it was read.
            setPrepStmtParam_int(stmt,param,get_Version()-1);
        } catch (Exception e) {
            e.printStackTrace();
            throw new SQLException(
                "Data Object error: " + e.getMessage());
        }
        statistics.incrementUpdateNum();
        return stmt;

    }

    /**
     * The version condition is added only when DeleteCheckVersion is configured. The
     * deleted-from-database flag is set when the statement is built, before it runs.
     */
    public PreparedStatement getDeleteStatement(DBConnection conn) throws SQLException {
        String sql = "";
        if(isDeleteCheckVersion()){
            sql = "delete from "+ tableName+
                    " where " + get_OIdColumnName()+ " = ? and " + get_versionColumnName()+ " = ?";
        }else{
            sql = "delete from "+ tableName+
                    " where " + get_OIdColumnName()+ " = ?";
        }
        PreparedStatement stmt = conn.prepareStatement(sql);
        stmt.setBigDecimal(1,this.get_OId().toBigDecimal());
        if(isDeleteCheckVersion()){
            stmt.setInt(2,get_Version());
        }
        this.statistics.incrementDeleteNum();
        this.isDeletedFromDatabase = true;
        return stmt;
    }

    public String toString() {
        return toString(1);
    }

    /**
     * Each indent level adds ". ". A DO without an OID prints "virgin"; column values and the base
     * class text appear only when loaded.
     */
    public String toString(int indentCount) {
        String indent = "";
        for(int i=0;i<indentCount;i++){
          indent +=". ";
        }
        StringBuffer sb = new StringBuffer();

        sb.append(indent+"XPDLReferenceDO:");

        ObjectId oid = get_OId();
        String id = "virgin";
        if (null != oid) {
            id = oid.toString();
        }
        sb.append(" OID=" + id +
                  ",VERSION=" + this.get_Version() ); 
        if (this.isLoaded()) {
            sb.append("\n"+indent+"ReferredXPDLId=" + get_DataStruct().getReferredXPDLId());
            sb.append("\n"+indent+"ReferringXPDL=" + get_DataStruct().getReferringXPDL());
            sb.append("\n"+indent+"ReferredXPDLNumber=" + get_DataStruct().getReferredXPDLNumber());
            sb.append("\n"+indent+"SUPER="+super.toString(indentCount));
        }
        return sb.toString();
    }

    /**
     * Hook called by modifyDO before any write that is not a delete; it does nothing here.
     */
    protected void okToCommit() throws RefAssertionException {
      // Empty body
    }

    /**
     * Hook called by modifyDO before a delete; it does nothing here.
     */
    protected void okToDelete() throws RefAssertionException {
      // Empty body
    }

    /**
     * Uses the bound transaction, or an own one when none is bound.
     */
    public void commit() throws SQLException, DatabaseManagerException, DataObjectException, RefAssertionException,DBRowUpdateException, QueryException {
        commit(null);
    }

    /**
     * Refuses any write for a read-only table. With no transaction given, the bound one is used,
     * else an own transaction is created, committed and released here. A given transaction must
     * equal the bound one.
     */
    public void commit(DBTransaction dbt) throws SQLException, DatabaseManagerException, DataObjectException, RefAssertionException, DBRowUpdateException, QueryException {

        if (XPDLReferenceDO.getConfigurationAdministration ().getTableConfiguration ().isReadOnly () ) throw new AssertionDataObjectException ("XPDLReferenceDO's cache is read-only. Therefore, DML opertions are not allowed.");
        DBTransaction dbtlocal = dbt;
        boolean needToCommit = false;
        try {
            if(dbtlocal==null){
                if(this.get_transaction() == null){
                    dbtlocal = DODS.getDatabaseManager().createTransaction(get_OriginDatabase());
                    dbtlocal.setDatabaseName (get_OriginDatabase());
                    needToCommit = true;
                } else{
                    dbtlocal = this.transaction;
                }
            }else if(this.get_transaction() != null && !this.get_transaction().equals(dbt)){
                throw new DatabaseManagerException("DO doesn't belong this transaction.");
            }
            this.modifyDO(dbtlocal, false);
            if(needToCommit){
                dbtlocal.commit();
            }
        } catch(DataObjectException e){
            this.modifyDO(dbt, false);
        } catch (SQLException sqle) {
            StringBuffer message = new StringBuffer( "Failed to commit DO: ");
            message.append(sqle.getMessage());
            if (needToCommit) {
                try {
                    dbtlocal.rollback();
                } catch (SQLException sqle2) {
                    message.insert(0, "\n");
                    message.insert(0, sqle2.getMessage());
                    message.insert(0,"Rollback failed: ");
                }
            } 
            // An SQL failure rolls back only an own transaction; a rollback failure is put in
            // front of the original message.
            throw new SQLException(message.toString());
        } finally {
            if (needToCommit) {
                dbtlocal.release();
            }
        }
    }

    /**
     * Saves with references, so ReferringXPDL must be set.
     */
    public void save() throws SQLException, DatabaseManagerException, DataObjectException, RefAssertionException,DBRowUpdateException,QueryException {
        this.save(this.get_transaction(), true);
    }
    
    /**
     * Uses the bound transaction, which may be null; modifyDO then creates one.
     */
    public void save(boolean references) throws SQLException, DatabaseManagerException, DataObjectException, RefAssertionException,DBRowUpdateException,QueryException {
        this.save(this.get_transaction(), references);
    }

    public void save(DBTransaction dbt) throws SQLException, DatabaseManagerException, DataObjectException, RefAssertionException, DBRowUpdateException, QueryException {
        this.save(dbt, true);
    }
    
    /**
     * Same transaction rules as commit; references selects whether the ReferringXPDL check and
     * cascade save in modifyDO run.
     */
    public void save(DBTransaction dbt, boolean references) throws SQLException, DatabaseManagerException, DataObjectException, RefAssertionException, DBRowUpdateException, QueryException {
        if (XPDLReferenceDO.getConfigurationAdministration().getTableConfiguration ().isReadOnly () ) throw new AssertionDataObjectException ("XPDLReferenceDO's cache is read-only. Therefore, DML opertions are not allowed.");
        DBTransaction dbtlocal = dbt;
        boolean needToCommit = false;
        try {
            if(dbtlocal==null){
                if(this.get_transaction() == null){
                    dbtlocal = DODS.getDatabaseManager().createTransaction(get_OriginDatabase());
                    dbtlocal.setDatabaseName (get_OriginDatabase());
                    needToCommit = true;
                } else{
                    dbtlocal = this.transaction;
                }
            }else if(this.get_transaction() != null && !this.get_transaction().equals(dbt)){
                throw new DatabaseManagerException("DO doesn't belong this transaction.");
            }

            this.modifyDO(dbtlocal, false, references);
            if(needToCommit){
                dbtlocal.commit();
            }
        } catch(DataObjectException e){
            this.modifyDO(dbt, false);
        } catch (SQLException sqle) {
            StringBuffer message = new StringBuffer( "Failed to insert/update DO: ");
            message.append(sqle.getMessage());
            if (needToCommit) {
                try {
                    dbtlocal.rollback();
                } catch (SQLException sqle2) {
                    message.insert(0, "\n");
                    message.insert(0, sqle2.getMessage());
                    message.insert(0,"Rollback failed: ");
                }
            }
            throw new SQLException(message.toString());
        } finally {
            if (needToCommit) {
                dbtlocal.release();
            }
        }
    }

    public void delete() throws SQLException, DatabaseManagerException, DataObjectException, RefAssertionException, DBRowUpdateException, QueryException {
        this.delete(this.get_transaction(), true);
    }

    public void delete(DBTransaction dbt) throws SQLException, DatabaseManagerException, DataObjectException, RefAssertionException, DBRowUpdateException, QueryException {
        this.delete(dbt, true);
    }

    public void unDelete() throws SQLException, DatabaseManagerException, DataObjectException, RefAssertionException, DBRowUpdateException, QueryException {
        this.unDelete(this.get_transaction());
    }

    /**
     * The rootDO flag is stored for modifyDO, which resets the transaction's deleted list after
     * deleting a root object. The transaction rules are those of commit.
     */
    public void delete(DBTransaction dbt, boolean rootDO) throws SQLException, DatabaseManagerException, DataObjectException, RefAssertionException, DBRowUpdateException, QueryException {
        isRootDeleteNode = rootDO;
        if (XPDLReferenceDO.getConfigurationAdministration ().getTableConfiguration ().isReadOnly () ) throw new AssertionDataObjectException ("XPDLReferenceDO's cache is read-only. Therefore, DML opertions are not allowed.");
        DBTransaction dbtlocal = dbt;
        boolean needToCommit = false;
        try {
            if(dbtlocal==null){
                if(this.get_transaction() == null){
                    dbtlocal = DODS.getDatabaseManager().createTransaction(get_OriginDatabase());
                    dbtlocal.setDatabaseName (get_OriginDatabase());
                    needToCommit = true;
                } else{
                    dbtlocal = this.transaction;
                }
            }else if(this.get_transaction() != null && !this.get_transaction().equals(dbtlocal)){
                throw new DatabaseManagerException("DO doesn't belong this transaction.");
            }
            this.modifyDO(dbtlocal, true);
            if(needToCommit){
                dbtlocal.commit();
            }
        }catch(DataObjectException e){
            this.modifyDO(dbt, true);
        } catch (SQLException sqle) {
            StringBuffer message = new StringBuffer( "Failed to delete DO: ");
            message.append(sqle.getMessage());
            if (needToCommit) {
                try {
                    dbtlocal.rollback();
                } catch (SQLException sqle2) {
                    message.insert(0, "\n");
                    message.insert(0, sqle2.getMessage());
                    message.insert(0,"Rollback failed: ");
                }
            }
            throw new SQLException(message.toString());
        } finally {
            if (needToCommit) {
                dbtlocal.release();
            }
        }
    }
    
    /**
     * Clears both deleted flags and marks the object non-persistent, so modifyDO inserts the row
     * again. On a DataObjectException the object is marked persistent and deleted once more.
     */
    public void unDelete(DBTransaction dbt) throws SQLException, DatabaseManagerException, DataObjectException, RefAssertionException, DBRowUpdateException, QueryException {
        if (XPDLReferenceDO.getConfigurationAdministration ().getTableConfiguration ().isReadOnly () ) 
            throw new AssertionDataObjectException ("XPDLReferenceDO's cache is read-only. Therefore, DML opertions are not allowed.");
        DBTransaction dbtlocal = dbt;
        boolean needToCommit = false;
        try {
            if(dbtlocal==null) {
                if(this.get_transaction() == null) {
                    dbtlocal = DODS.getDatabaseManager().createTransaction(get_OriginDatabase());
                    dbtlocal.setDatabaseName (get_OriginDatabase());
                    needToCommit = true;
                } else {
                    dbtlocal = this.transaction;
                }
            }else if(this.get_transaction() != null && !this.get_transaction().equals(dbtlocal)){
                throw new DatabaseManagerException("DO didn't belong this transaction.");
            }
            this.setDeleted(false);
            this.isDeletedFromDatabase = false;
            this.persistent=false;
            this.modifyDO(dbtlocal, false);
            if(needToCommit){
                dbtlocal.commit();
            }
            this.isDeletedFromDatabase = false;
        } catch(DataObjectException e) {
            this.persistent=true;
            this.setDeleted(true);
        } catch (SQLException sqle) {
            StringBuffer message = new StringBuffer( "Failed to undelete DO: ");
            message.append(sqle.getMessage());
            if (needToCommit) {
                try {
                    dbtlocal.rollback();
                } catch (SQLException sqle2) {
                    message.insert(0, "\n");
                    message.insert(0, sqle2.getMessage());
                    message.insert(0,"Rollback failed: ");
                }
            }
            throw new SQLException(message.toString());
        } finally {
            if (needToCommit) {
                dbtlocal.release();
            }
        }
    }
    
    /**
     * Hook called before the referenced XPDLDO is saved; it does nothing here.
     */
    protected void okToCommitReferringXPDL(XPDLDO member) throws RefAssertionException {
    	// Empty body
    }
    
    /**
     * Delete counterpart of the ReferringXPDL hook; it does nothing here.
     */
    protected void okToDeleteReferringXPDL(XPDLDO member) throws RefAssertionException {
    	// Empty body
    }
    

    /**
     * Always checks references on non-delete writes.
     */
    protected void modifyDO(DBTransaction dbt, boolean delete) throws SQLException, DatabaseManagerException, DataObjectException, RefAssertionException, DBRowUpdateException, QueryException {
        this.modifyDO(dbt, delete, true);
    }
    
    /**
     * Resolves the transaction the same way save does. With references, the ReferringXPDL
     * reference must be set and must not be this object, and a dirty referenced XPDLDO is saved
     * first in the same transaction. Insert or update happens only when the object is loaded or auto-save of virgins
     * is on; persistence picks update over insert. An own transaction is committed, rolled back on
     * SQLException, and always released.
     */
    protected void modifyDO(DBTransaction dbt, boolean delete, boolean references) throws SQLException, DatabaseManagerException, DataObjectException, RefAssertionException, DBRowUpdateException, QueryException {
        boolean ownTransaction=false;
        if (delete) {
            this.okToDelete();
        } else {
            this.okToCommit();
        }
        try{
            if(null == dbt) {
                if(null == this.get_transaction()){
                    DatabaseManager dbm = DODS.getDatabaseManager();
                    dbt=dbm.createTransaction(this.get_OriginDatabase());
                    dbt.setDatabaseName (get_OriginDatabase());
                    ownTransaction=true;
                }else{
                    dbt = this.transaction;
                }
            }else
                if(this.get_transaction()!= null && !this.get_transaction().equals(dbt)){
                    throw new DatabaseManagerException("DO doesn't belong this transaction.");
                }
            // Guards against createTransaction returning null before the transaction is used.
            if(null == dbt){ throw new DatabaseManagerException("DatabaseManager.createTransaction returned null."); }
            if (delete)
            {
                // The DO is recorded in the transaction's deleted list before the delete itself is
                // queued.
                _tr_(dbt).addDeletedDO(this);
            }
            else if (references)
            {    XPDLDO ReferringXPDL_DO = getReferringXPDL();
                if ( null==ReferringXPDL_DO || equals (ReferringXPDL_DO) )
                {
                    throw new RefAssertionException ("Cannot commit XPDLReferenceDO ( "+toString ()+" ) because ReferringXPDL is not allowed to be null.");
                }
                if (ReferringXPDL_DO.isDirty()) {
                    // This DO is marked clean while the referenced XPDLDO is saved, and marked
                    // changed again afterwards only when it was dirty before.
                    boolean wasClean = true;
                    if (this.isDirty()){
                       this.markClean ();
                       wasClean = false;
                    }
                    this.okToCommitReferringXPDL (ReferringXPDL_DO);
                    if (!getConfigurationAdministration().getTableConfiguration().isReadOnly())
                    {
                    ReferringXPDL_DO.save (dbt);
                        if (!wasClean) {
                            this.markNewValue();
                        }
                    }
                }
            }
            if(delete){
                dbt.delete(this);
                this.setDeleted(true);
                // Only the object that started the delete resets the transaction's deleted list;
                // objects deleted with rootDO false leave it alone.
                if (isRootDeleteNode) {
                    _tr_(dbt).resetDeletedDOs();
                }
            }else if(this.isLoaded()||this.isAutoSaveCreateVirgin()){
                if(this.isPersistent()){
                    dbt.update(this);
                }else{
                    dbt.insert(this);
                }
            }
            if(ownTransaction){
                dbt.commit();
            }
        } catch (SQLException sqle) {
            StringBuffer message = new StringBuffer( "Failed to insert/update DO: ");
            message.append(sqle.getMessage());
            if (ownTransaction) {
                try {
                    dbt.rollback();
                } catch (SQLException sqle2) {
                    message.insert(0, "\n");
                    message.insert(0, sqle2.getMessage());
                    message.insert(0,"Rollback failed: ");
                }
            }
            throw new SQLException(message.toString());
        } finally {
            if (ownTransaction) {
                dbt.release();
            }
        }

    }


    /**
     * Sets all three column flags at once; true makes the next update write every column, false
     * means none is pending.
     */
    private void changedFlags_set(boolean value)
    {
        changedReferredXPDLId = value;
        changedReferringXPDL = value;
        changedReferredXPDLNumber = value;
    }
}
