package org.enhydra.shark.repositorypersistence.data;

import com.lutris.appserver.server.sql.CachedDBTransaction;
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

public class NextXPDLVersionDO extends GenericDO implements NextXPDLVersionDOI, Serializable {

    public static final String tableName = "SHKNextXPDLVersions";
    public static final RDBTable table = new RDBTable(tableName) ;

    // null: old style column naming, true: columns prefixed with the table name, false: no prefix
    private static Boolean useOrderedWithTable = null;

    // whether LONGVARCHAR columns are read through binary streams
    private static boolean useBinaryStreamForLongvarchar = false;

    // Saves column name ordering
    static String columnsNameString = null;  // table name is replaced with  @@. or @T@_ //_@@.

    // type of the object identity for this table
    private static int objectIdentityType = -1;
    private static boolean asynchCacheLoadNeeded = false;
    private static boolean simpleCacheUsed = true;

    public static final RDBColumn PrimaryKey = new RDBColumn(table, get_primaryKeyName());

    protected static final boolean notUsingOId = false;

    private NextXPDLVersionDataStruct data = null;
    private DBTransaction transaction = null;
    protected static Statistics statistics;
    protected static DataStructCache cache; 
    protected static boolean isFullCacheNeeded = false;
    private static String rootCache = null;
    protected static String __tmln; // transaction manager lookup name
    
    
    // set when caching for this table has been disabled
    private static boolean isDisabledCaching = false;

    private static String logicalDbName = null;
    static DriverDependencies tweak;

    private String __the_handle;

    static {
        // Registers this class with the extended transaction factory by reflection when that class
        // is present. A missing class or method is ignored silently, and invoking with a null
        // target calls the static registerDO.
        try {
            java.lang.Class clazz = java.lang.Class.forName( "org.enhydra.dods.dbtransaction.ExtendedTxFactory" );
            java.lang.Class[] types = new java.lang.Class [] {
                    String.class,
                    String.class,
                    new String[0].getClass(),
                    new String[0].getClass()
            };
            Method m = clazz.getMethod( "registerDO", types );
            java.lang.Object[] args = new java.lang.Object [] {
                tableName,
                "org.enhydra.shark.repositorypersistence.data.NextXPDLVersionDO",
                new String[0],
                new String[0]
            };
            m.invoke( null, args );
        } catch( ClassNotFoundException e ) {
        } catch( IllegalAccessException e ) {
            System.err.println( "Oops!" + e );
        } catch( InvocationTargetException e ) {
            System.err.println( "Oops!" + e );
        } catch( IllegalArgumentException e ) {
            System.err.println( "Oops!" + e );
        } catch( java.lang.SecurityException e ) {
        } catch( NoSuchMethodException e ) {
        }
    }

    static {
        // Reads driver settings, picks the cache implementation, reads cache configuration and
        // loads the cache. Any exception ends the block and is logged, so the class still loads, and
        // every step after the one that failed is skipped.
        try {

            // logical database name from cfg file is set to logicalDbName parameter
            logicalDbName = DODS.getDatabaseManager().getDefaultDB();

            // find value for UseBinaryStreamForLongavarchar parameter,
            // or if it's illegal, use the default value
            String dbName = logicalDbName;
            useBinaryStreamForLongvarchar = false;

            // read useBinaryStreamForLongavarchar parameter
            try {

                // Only "true" or "false", in any case, change the setting; any other value keeps
                // the default false and is logged.
                String useBinaryStreamStr =
                        ((StandardLogicalDatabase) DODS.getDatabaseManager().findLogicalDatabase(dbName)).getDriverProperty("UseBinaryStreamForLongvarchar");
                if (useBinaryStreamStr != null) {
                    if (useBinaryStreamStr.equalsIgnoreCase("true"))
                        useBinaryStreamForLongvarchar = true;
                    else if (useBinaryStreamStr.equalsIgnoreCase("false"))
                        useBinaryStreamForLongvarchar = false;
                    else
                        printMsg(7, "NextXPDLVersionDO : Illegal value for UseBinaryStreamForLongarchar parameter. Using default. ");
                }

            } catch (DatabaseManagerException dme) {
                // be graceful if parameter does not exist; use default
                printMsg(7, "NextXPDLVersionDO : Unable to read configuration for UseBinaryStreamForLongarchar. Using default. ");
            }

            // find value for OrderedResultSet parameter,
            // or if it's illegal, use the default value

            useOrderedWithTable = null;

            try {

                String orderedResultSetStr =
                        ((StandardLogicalDatabase) DODS.getDatabaseManager().findLogicalDatabase(dbName)).getDriverProperty("OrderedResultSet");
                if (orderedResultSetStr != null) {
                    // "oldStyle" or an absent value leaves useOrderedWithTable null. An unknown
                    // value is only logged, and columnsNameString is then not built.
                    if (orderedResultSetStr.equalsIgnoreCase("oldStyle"))
                        initColumnsNameString(null);
                    else if (orderedResultSetStr.equalsIgnoreCase("withPrefix")) {
                        useOrderedWithTable = new Boolean(true);
                        initColumnsNameString(useOrderedWithTable);
                    } else if (orderedResultSetStr.equalsIgnoreCase("noPrefix")) {
                        useOrderedWithTable = new Boolean(false);
                        initColumnsNameString(useOrderedWithTable);
                    } else {
                        printMsg(7, "NextXPDLVersionDO : Invalid value for OrderedResultSet parameter. Using default. ");
                    }

                } else
                    // orderedResultSetStr == null
                    initColumnsNameString(null);


                tweak = ((StandardLogicalDatabase) DODS.getDatabaseManager().findLogicalDatabase(dbName)).getDriverDependencies();

            } catch (DatabaseManagerException dme) {
                // be graceful if parameter does not exist; use default
                printMsg(7, "NextXPDLVersionDO : Unable to read configuration for OrderedResultSet. Using default. ");
            }


            XMLConfig dodsConf = Common.getDodsConf();
            String cacheClassPath = null;
            String cacheClassName = null;

            // this cache is used only to read and return initialization
            // properties for other cache objects

            // may be specified in the .dodsrc config file
            // which corresponds to the <DB> mapping in the .conf file
            String queryCacheImplClass = ((StandardLogicalDatabase) DODS.getDatabaseManager().findLogicalDatabase(dbName)).getDatabaseConfiguration().getQueryCacheImplClass();


            try {
                // An explicit query cache class from the database configuration wins. Otherwise a
                // CacheJar and CacheClassName pair in the DODS configuration is loaded through its
                // own class loader. With neither, QueryCacheImpl is used.
                if (queryCacheImplClass == null) {
                    // If class wasn't specified there is a chance that we can use some
                    // Dynamic Class Loader like OAS's
                    cacheClassPath = dodsConf.getText("CacheJar");
                    cacheClassName = dodsConf.getText("CacheClassName");

                    if (cacheClassPath != null && cacheClassName != null) {

                        // we can load and instantiate class dynamically!

                        MultiClassLoader loader = new MultiClassLoader(null);
                        loader.setClassPath(cacheClassPath);
                        Class cacheClass = loader.loadClass(cacheClassName);
                        cache = (DataStructCache) cacheClass.newInstance();

                        // get a new copy for our own use (as okposed to the copy we just use for reading cache parameters)
                        cache = cache.newInstance();
                    } else {
                        // we have to use QueryCache
                        cache = new QueryCacheImpl();
                    }
                } else {
                    Class cacheClass = Class.forName(queryCacheImplClass);
                    cache = (DataStructCache) cacheClass.newInstance();

                    // get new copy for our own use (as okposed to the copy
                    // we just use for reading cache parameters)
                    cache = cache.newInstance();
                }
            } catch (Exception e) {
                // this happens when cache class is not specified in conf file
            }
            // to cover the term when user does not specify class for cache
            // used only for reading and returning parameters
            if (cache == null) {
                cache = new QueryCacheImpl();
            }

            // read parameters common for every table whiting specified database
            NextXPDLVersionDO.readCacheConfiguration(get_logicalDBName());

            // The statistics must be fetched before any insert, update, delete or lazy load, since
            // those increment the static statistics object. readCacheConfiguration above must run
            // before this and before calculateCacheParameters, which read the configured sizes. If
            // caching is disabled it throws, and the rest of the block is skipped.
            get_statistics();

            calculateCacheParameters();

            // A priority of 0 or more leaves loading to an asynchronous loader. Otherwise the
            // cache is loaded now, and the log lines are written only when the cache can hold any
            // rows.
            if (NextXPDLVersionDO.getAsynchLoadPriority() >= 0) {
                asynchCacheLoadNeeded = true;
            } else {
                if (0 != cache.getCacheAdministration(0).getMaxCacheSize()) {
                    DODS.getLogChannel(Thread.currentThread()).write(6,
                            "Starting synchronous cache load for class: org.enhydra.shark.repositorypersistence.data.NextXPDLVersionDO");

                    refreshCache();

                    DODS.getLogChannel(Thread.currentThread()).write(6,
                            "Finished synchronous cache load for class: org.enhydra.shark.repositorypersistence.data.NextXPDLVersionDO");
                } else {
                    refreshCache();
                }
            }



        }
        catch (Exception e) {
            DODS.getLogChannel().write(3, "NextXPDLVersionDO : static initialization failed", e);
        }

    }//static

    public static final RDBColumn XPDLId = new RDBColumn(table, "XPDLId", true);
    private boolean changedXPDLId = false;
    public static final int COLUMN_XPDLID = 0;
    public static final int XPDLId_MaxLength = 90;

    public static final RDBColumn NextVersion = new RDBColumn(table, "NextVersion", true);
    private boolean changedNextVersion = false;
    public static final int COLUMN_NEXTVERSION = 1;
    public static final int NextVersion_MaxLength = 20;

    private boolean autoSaveAllowed = true;

    public String get_OriginDatabase() {
        return get_DataStruct().get_Database();
    }

    public String getTableName() {
        return tableName;
    }

    public DBTransaction get_transaction() {
        return transaction;
    }

    /**
     * Binds the transaction only once. The same transaction returns true; a different one returns
     * false and leaves the binding unchanged.
     */
    protected boolean setTransaction(DBTransaction trans) {
        boolean isOK = false;
        if (get_transaction() == null) {
            transaction = trans;
            isOK = true;
        } else {
            if (get_transaction().equals(trans)) {
                isOK = true;
            } else {
                isOK = false;
            }
        }
        return isOK;
    }

    public boolean isReadOnly() {
        return getConfigurationAdministration().getTableConfiguration().isReadOnly();
    }

    /**
     * -1 means not yet read; the type is read from the table configuration on first use and kept
     * for the class.
     */
    public int objectIdentityType() {
        if (NextXPDLVersionDO.objectIdentityType == -1) {
            NextXPDLVersionDO.objectIdentityType =
                    getConfigurationAdministration().getTableConfiguration().getObjectIdentityType();
        }
        return NextXPDLVersionDO.objectIdentityType;
    }

    public void set_Data(Object data) {
        this.data = (NextXPDLVersionDataStruct) data;
    }

    public void originalData_set(Object value) {
        originalData = (NextXPDLVersionDataStruct) value;
    }

    // returns the modified data if present, otherwise the original data
    public Object get_Data() {
        return (null != data) ? data : originalData;
    }

    public NextXPDLVersionDataStruct getDataStruct() {
        return get_DataStruct();
    }

    public NextXPDLVersionDataStruct get_DataStruct() {
        return (NextXPDLVersionDataStruct) get_Data();
    }

    public Object originalData_get() {
        return originalData;
    }

    /**
     * Loads the row when there is no original data or it is still empty. With duplicateToo, for
     * writes, an object already deleted from the database is refused, and a writable copy of the
     * original is made once. The original stays shared and read-only, so edits never reach the
     * cache before a successful write.
     */
    private void checkLoad(boolean duplicateToo) throws DataObjectException {
        if (null == originalData || get_DataStruct().isEmpty()) {
            try {
                loadData();
            }
            catch (Exception e) {
                throw new DataObjectException("Unable to load data for NextXPDLVersionDO id=" + get_OId() +
                        ", error = ", e);
            }
        }
        if (duplicateToo) {
            if( isDeletedFromDatabase ) {
                throw new DataObjectException("Object " + get_OId() + " is deleted");
            }
            // The copy is made only once; later setters keep editing the same copy until
            // syncStructs or undo replaces it.
            if (null == data) {
                data = ((NextXPDLVersionDataStruct) originalData).duplicate();
                data.readOnly = false;
            }
        }
    }

    protected NextXPDLVersionDO(boolean is_view) throws ObjectIdException, DatabaseManagerException {
        super(is_view);
        if ( isTransactionCheck() ) {
            printMsg(4, "DO without transaction context is created :" + 
                    ( is_view ? "" : " Database: " + get_OriginDatabase() +
                    " NextXPDLVersionDO class, oid: " + get_Handle() + ", version: " + get_Version() ) + " \n" );
            (new Throwable()).printStackTrace(DODS.getLogChannel().getLogWriter(4));
        }
    }     


    /**
     * The origin database is the transaction's database name, falling back to the class default
     * when there is no transaction or it has no name.
     */
    protected NextXPDLVersionDO(boolean is_view, DBTransaction dbTrans) throws ObjectIdException, DatabaseManagerException {
        super(is_view);
        setTransaction(dbTrans);
        String originDatabase = null;
        if (dbTrans != null) {
            originDatabase = dbTrans.getDatabaseName();
        }
        if (originDatabase == null) {
            originDatabase = get_logicalDBName();
        }
        get_DataStruct().set_Database(originDatabase);
        addToTransactionCache(this, dbTrans);
    }

    protected NextXPDLVersionDO() throws ObjectIdException, DatabaseManagerException {
        super(notUsingOId);

        get_DataStruct().set_Database( get_logicalDBName() );
        if ( isTransactionCheck() ) {
            printMsg(4, "DO without transaction context is created : Database: " + get_OriginDatabase() +
                    " NextXPDLVersionDO class, oid: " + get_Handle() + ", version: " + get_Version() + " \n" );
            (new Throwable()).printStackTrace(DODS.getLogChannel().getLogWriter(4));
        }

        if (autoSaveAllowed && isAutoSaveCreateVirgin()) {
            if (null != transaction) {
                try {
                    save(transaction, false);
                }
                catch (Exception ex) {
                    printMsg(7, "Failed to AutoSave virgin DO: " + get_OriginDatabase() + " NextXPDLVersionDO class\n");
                }
            }
        }

    }

    protected NextXPDLVersionDO(DBTransaction dbTrans) throws ObjectIdException, DatabaseManagerException {
        super(notUsingOId);
        setTransaction(dbTrans);
        String originDatabase = null;
        if (dbTrans != null) {
            originDatabase = dbTrans.getDatabaseName();
        }
        if (originDatabase == null) {
            originDatabase = get_logicalDBName();
        }
        get_DataStruct().set_Database(originDatabase);
        addToTransactionCache(this, dbTrans);

        // With AutoSaveCreateVirgin enabled a new object is saved in its transaction right away; a
        // failure is only logged.
        if (autoSaveAllowed && isAutoSaveCreateVirgin()) {
            if (null != transaction) {
                try {
                    save(transaction, false);
                }
                catch (Exception ex) {
                    printMsg(7, "Failed to AutoSave virgin DO: " + get_OriginDatabase() + " NextXPDLVersionDO class\n");
                }
            }
        }

    }

    /**
     * Loaded means an original struct exists and is not empty.
     */
    public boolean isLoaded() {
        return ((null != originalData) && !get_DataStruct().isEmpty());
    }

    /**
     * Returns without a query when there is no oid or the object is not persistent. Otherwise the
     * row must be unique: none gives a DataObjectException and several give an ObjectIdException.
     */
    public void loadData() throws SQLException, ObjectIdException, DataObjectException {
        if (null == originalData) {
            originalData = new NextXPDLVersionDataStruct();
        }

        ObjectId id = get_OId();
        if (null == id) {
            return;
        }
        if (!isPersistent()) {
            return;
        }

        NextXPDLVersionQuery query = new NextXPDLVersionQuery(get_transaction());
        query.setQueryOId(id);
        query.requireUniqueInstance();
        try {
            query.setLoadData(true);

            NextXPDLVersionDO loadedDO = null;
            loadedDO = query.getNextDO();
            if (null == loadedDO) {
                throw new DataObjectException("NextXPDLVersionDO DO not found for id=" + id);
            }
            makeIdentical(loadedDO);
        } catch (NonUniqueQueryException e) {
            throw new ObjectIdException("Duplicate ObjectId");
        }
        return;
    }

    /**
     * Used without a transaction; when TransactionCheck is on, a stack trace is logged to find the
     * caller.
     */
    protected NextXPDLVersionDO(ObjectId id) throws SQLException, ObjectIdException, DataObjectException, DatabaseManagerException {
        super(id);

        get_DataStruct().set_Database(get_logicalDBName());
        if ( isTransactionCheck() ) {
            printMsg(4, "DO without transaction context is created : Database: " + get_OriginDatabase() +
                    " NextXPDLVersionDO class, oid: " + get_Handle() + ", version: " + get_Version() + " \n" );
            (new Throwable()).printStackTrace(DODS.getLogChannel().getLogWriter(4));
        }
    }

    protected NextXPDLVersionDO(ObjectId id, DBTransaction dbTrans) throws SQLException, ObjectIdException, DataObjectException, DatabaseManagerException {
        super(id);
        setTransaction(dbTrans);
        String originDatabase = null;
        if (dbTrans != null) {
            originDatabase = dbTrans.getDatabaseName();
        }
        if (originDatabase == null) {
            originDatabase = get_logicalDBName();
        }
        get_DataStruct().set_Database(originDatabase);
        addToTransactionCache(this, dbTrans);

    }

    /**
       Return an organizing framework for site statistics.  Statistics
       are often examined by administrators to assess the
       efficiency of data caching, and are more rarely examined by
       programmers.
            
       Statistics may be stored and manipulated in an overlapping,
       hierarchical manner    
    */
    public static Statistics get_statistics() {
        statistics = cache.getStatistics();
        return statistics;
    }

    /**
       Zeros the counters that track cache and database access 
       statistics.
    */
    public static void refreshStatistics() {
        cache.refreshStatistics();
    }

    public static String[] getUsedLogicalDatabases() {
        return get_UsedLogicalDatabases();
    }

    /**
       Returns Strings corresponding to the keys used in the
       dods.conf file to access logical databases in which
       persistent data objects should be stored.  It can be used in
       NextXPDLVersionDO.setLogicalDBName in order to initialize
       databases.
    */
    public static String[] get_UsedLogicalDatabases() {
        String[] names = {get_logicalDBName()};
        return names;
    }

    /**
     * Throws when caching is disabled. Missing "DB.<database>.SHKNextXPDLVersions" or ".cache"
     * sections are logged and passed on as null, which leaves the cache on its defaults.
     */
    static public void readCacheConfiguration(String database) throws CacheObjectException {

        // if cache is disabled, then return;
        if (getConfigurationAdministration().isDisabled()) {
            throw new CacheObjectException("Caching is disabled");
        }

        Config tableConfig = null;
        Config cacheConfig = null;

        //reading table config section from conf file
        try {
            tableConfig = DODS.getDatabaseManager().getConfig().getSection("DB." + database + "." + tableName);
        } catch (Exception ex) {
            printMsg(7, " NextXPDLVersionDO class\n : Using default configuration for '" + tableName + "' table");
        }

        //reading table cache config section from conf file
        try {
            cacheConfig = DODS.getDatabaseManager().getConfig().getSection("DB." + database + "." + tableName + ".cache");
        } catch (Exception e) {
            printMsg(7, " NextXPDLVersionDO class\n : Using default cache configuration for '" + tableName + "' table");
        }

        cache.readConfiguration(tableConfig, cacheConfig, database);
        rootCache = ((StandardDatabaseManager) DODS.getDatabaseManager()).getDatabaseManagerConfiguration().getCachePersistenceRoot();
    }


    public static boolean isAsynchCacheLoadNeeded() {
        return asynchCacheLoadNeeded;
    }

    public static int getAsynchLoadPriority() {
        return cache.getAsynchLoadPriority();
    }

    public static boolean isSimpleCacheUsed() {
        return simpleCacheUsed;
    }

    public static String getCacheDodsTableName() {
        return tableName;
    }

    public static ConfigurationAdministration getConfigurationAdministration() {
        return cache;
    }

    /**
     * Begins a JTA transaction if JTA is configured for the logical database
     * and no transaction is active; returns true if one was begun.
     */
    protected static boolean __beginTx(String ldb) {
        try {
            if (!DODS.getDatabaseManager().getConfig().getBoolean("DB." + ldb + ".JTA",
                        DODS.getDatabaseManager().getConfig().getBoolean("defaults.JTA", false))) {
                return false;
            }
            // The lookup name is read from the database configuration once and reused. __endTx
            // depends on it having been set here.
            if (null == __tmln) {
                DatabaseConfiguration lDbConf = ((StandardLogicalDatabase) DODS.getDatabaseManager().findLogicalDatabase(ldb)).getDatabaseConfiguration();

                __tmln = lDbConf.getXaTransactionManagerLookupName();
            }
            TransactionManager tm = (TransactionManager)(new InitialContext()).lookup(__tmln);
            // An already active transaction is left alone and nothing is begun, so the caller's
            // own transaction is not nested or committed by this class.
            if ((null == tm) || ((tm.getStatus()) != javax.transaction.Status.STATUS_NO_TRANSACTION)) {
                return false;
            }
            // JTA timeouts are in seconds: 1200 * 4 = 4800 seconds, that is 80 minutes, enough for
            // a long cache load.
            tm.setTransactionTimeout(1200 * 4);
            tm.begin();
            return true;
        } catch (Exception e) {
            DODS.getLogChannel().write(4, "", e);
            return false;
        }
    }

    /**
     * Commits the transaction begun by __beginTx. It is only called when __beginTx returned true;
     * failures are logged at level 4 and not rethrown.
     */
    protected static void __endTx() {
        try {
            TransactionManager tm = (TransactionManager)(new InitialContext()).lookup(__tmln);
            tm.commit();
        } catch (Exception e) {
            DODS.getLogChannel().write(4, "", e);
        }
    }

    public static void saveCaches() {
        NextXPDLVersionQuery.saveCache(rootCache);
    }
    
    private static void _loadCaches() {
        NextXPDLVersionQuery.loadCache(rootCache);
    }

    public static void loadCaches() throws SQLException, DatabaseManagerException, ObjectIdException, DataObjectException {
        boolean localTx = false;
        try {
            localTx = __beginTx(get_logicalDBName());
            DODS.getLogChannel().write(7, "LOAD cache started utx:" + localTx);
            _loadCaches();
        } finally {
            if (localTx) {
                __endTx();
            }
        }
    }

    public static void refreshCache() throws SQLException, DatabaseManagerException, ObjectIdException, DataObjectException {
        boolean localTx = false;
        try {
            localTx = __beginTx(get_logicalDBName());
            DODS.getLogChannel().write(7, "REFRESH cache started utx:" + localTx);
            __refreshCache();
        } finally {
            if (localTx) {
                __endTx();
            }
        }
    }

    /**
     * Clears the table cache and reloads it. With a max cache size of 0 nothing is loaded, and
     * only the statistics are reset and the pending asynchronous load flag cleared.
     */
    private static void __refreshCache() throws SQLException, DatabaseManagerException, ObjectIdException, DataObjectException {
        // first clean cache
        getConfigurationAdministration().getCacheAdministration(0).refresh();
        String querySnt = cache.getInitialQueryCache();
        // for this whole table max cache size
        int maxSize = cache.getCacheAdministration(0).getMaxCacheSize();

        int queryTimeoutCacheInit = cache.getQueryTimeoutCacheInit();
        int queryTimeLimitCacheInit = cache.getQueryTimeLimitCacheInit();
        int maxExecuteTimeCacheInit = cache.getMaxExecuteTimeCacheInit();

        if (maxSize != 0) {

            // Determines whether entire database table will be stored in the cache after the first access.
            // Cache is also full if maxSize datastructures are loaded in the cache
            // It can be raised from inside DD
            cache.checkFull();

            // if we previously didn't knew that cache should be full
            // now we will ask if table is empty, or nearly empty
            if (cache.isFull()) {
                // create new transaction
                // and find row count for this table

                if (cache.getTableConfiguration().getFullCacheCountLimit() == 0) {
                    // A full cache count limit of 0 means the full table is never needed in the
                    // cache.
                    isFullCacheNeeded = false;
                } else if (cache.getTableConfiguration().getFullCacheCountLimit() > 0) {
                    // count raw in the table
                    int numOfRows = 0;

                    // For a positive limit the table rows are counted in a short-lived
                    // transaction, which is always released, even when the count fails.
                    DBTransaction tmpTransaction = null;
                    try {
                        tmpTransaction = DODS.getDatabaseManager().createTransaction(get_logicalDBName());
                        // clear transaction cache from default transaction
                        _tr_(tmpTransaction).getTransactionCache().getCacheContent().clear();

                        NextXPDLVersionQuery query = new NextXPDLVersionQuery(tmpTransaction);

                        // if cache query timeout has been read from config file
                        // first set it to the transaction created at the beginning of this method
                        if (queryTimeoutCacheInit > 0) {
                            query.set_QueryTimeout(queryTimeoutCacheInit);
                        }
                        if (queryTimeLimitCacheInit > 0) {
                            query.setQueryTimeLimit(queryTimeLimitCacheInit);
                        }
                        if (maxExecuteTimeCacheInit > 0) {
                            query.setMaxExecuteTime(maxExecuteTimeCacheInit);
                        }
                        try {
                            numOfRows = query.getCount();
                        } catch (NonUniqueQueryException ex) {
                            throw new ObjectIdException("Duplicate ObjectId");
                        }
                    } finally {
                        if (tmpTransaction != null) {
                            tmpTransaction.release();
                        }
                    }
                    // if is row number is less then limit for full cache then
                    if (numOfRows < cache.getTableConfiguration().getFullCacheCountLimit()) {
                        // Full caching is needed only when the table is below the limit. Example:
                        // with a limit of 100, a table of 99 rows is fully cached and a table of
                        // 100 is not.
                        isFullCacheNeeded = true;
                    } else {
                        isFullCacheNeeded = false;
                    }
                } else {
                    // A negative limit means the full table is always cached, with no row count.
                    isFullCacheNeeded = true;
                }
            }

            // if we have initial cache query
            if (querySnt != null) {
                // create new transaction and make a query with this parameters
                DBTransaction tmpTransaction = null;
                try {
                    tmpTransaction = DODS.getDatabaseManager().createTransaction(get_logicalDBName());
                    // clear transaction cache from default transaction
                    _tr_(tmpTransaction).getTransactionCache().getCacheContent().clear();

                    NextXPDLVersionQuery query = new NextXPDLVersionQuery(tmpTransaction);

                    // if cache query timeout has been read from config file
                    // first set it to the transaction created at the beginning of this method
                    if (queryTimeoutCacheInit > 0) {
                        query.set_QueryTimeout(queryTimeoutCacheInit);
                    }
                    if (queryTimeLimitCacheInit > 0) {
                        query.setQueryTimeLimit(queryTimeLimitCacheInit);
                    }
                    if (maxExecuteTimeCacheInit > 0) {
                        query.setMaxExecuteTime(maxExecuteTimeCacheInit);
                    }
                    // then hit empty dataStructs in database to get real row limit
                    query.hitDatabase();

                    // if DataStructCacheSize is set so greaterthan 0 and
                    // it limits table cache more then maxSize or if
                    // maxSize is unlimited
                    // then use it as new max value
                    int initMaxSize = 0;
                    if (cache.getInitialDSCacheSize() > 0) {
                        initMaxSize = cache.getInitialDSCacheSize();
                    }
                    // A positive initial data struct cache size replaces the limit when it is
                    // smaller than maxSize or maxSize is unlimited (negative). Full caching is
                    // then dropped, since only part of the table is loaded. Examples: maxSize 500
                    // and initial 200 gives 200; maxSize -1 and initial 200 gives 200; maxSize 100
                    // and initial 200 stays at 100.
                    if (initMaxSize > 0 && ((initMaxSize < maxSize) || (maxSize < 0))) {
                        isFullCacheNeeded = false;
                        // use initialDSCacheSize for new query limit
                        maxSize = initMaxSize;
                    }
                    // now run real query
                    // if max size is set, otherwise all rows
                    int maxAbs = (maxSize > 0) ? maxSize : -1;
                    // maxAbs is -1 when maxSize is not positive, meaning no row limit.
                    try {
                        query.setMaxRows(maxAbs);
                    } catch (NonUniqueQueryException nuEx) {
                        System.err.println("NonUniqueQueryException in refreshCache() method : too many rows were      found.");
                    }
                    // modify query 'where' part with initial query designed from user
                    // but only if query is diferent then '*'
                    if (!querySnt.equals("*")) {
                        // The configured initial query is added as a where fragment. The value "*"
                        // means the whole table, with no condition.
                        QueryBuilder qb = query.getQueryBuilder();
                        qb.addWhere(querySnt);
                    }
                    // and execute query
                    try {
                        // if InitialCacheFetchSize is set
                        if (cache.getInitialCacheFetchSize() > 0) {
                            query.set_FetchSize(cache.getInitialCacheFetchSize());
                        }

                        // remember this resultset type
                        query.set_CursorType(cache.getTableConfiguration().getInitCachesResultSetType(), cache.getTableConfiguration().getInitCachesResultSetConcurrency());

                        // The query is run once with data loading on; the temporary transaction is
                        // released in the finally block below.
                        query.setLoadData(true);
                        query.getNextDO();
                    } catch (NonUniqueQueryException ex) {
                        throw new ObjectIdException("Duplicate ObjectId");
                    }
                } finally {
                    if (tmpTransaction != null) {
                        tmpTransaction.release();
                    }
                }
            }
        }

        /* reset statistics */
        cache.refreshStatistics();
        asynchCacheLoadNeeded = false;
    }

    /**
     * Saves the caches to the persistence root first when configured, since disabling the table
     * cache follows right after.
     */
    public static void disableCaching() throws SQLException, DatabaseManagerException, ObjectIdException, DataObjectException {
        boolean save = ((StandardDatabaseManager) DODS.getDatabaseManager()).getDatabaseManagerConfiguration().isCachePersistenceOnDisableCaching();
        if (save) {
            saveCaches();
        }
        // disable caching for this table
        isDisabledCaching = true;
        getConfigurationAdministration().getCacheAdministration(0).disable();
    }

    public static void enableCaching() throws SQLException, DatabaseManagerException, ObjectIdException, DataObjectException {
        boolean localTx = false;
        try {
            localTx = __beginTx(get_logicalDBName());
            DODS.getLogChannel().write(7, "ENABLE cache started utx:" + localTx);
            NextXPDLVersionDO.__enableCaching();
        } finally {
            if (localTx) {
                __endTx();
            }
        }
    }

    /**
     * Does nothing unless disableCaching ran before. It mirrors __refreshCache, but does not call
     * checkFull and reads the initial query only when maxSize is non-zero.
     */
    public static void __enableCaching() throws SQLException, DatabaseManagerException, ObjectIdException, DataObjectException {
        if (!isDisabledCaching) {
            // do nothing unless caching has been disabled before
            return;
        }

        // enable caching for this table
        getConfigurationAdministration().getCacheAdministration(0).enable();

        // if maxSize is not zero, then load cache
        // for this whole table max cache size
        int maxSize = cache.getCacheAdministration(0).getMaxCacheSize();

        int queryTimeoutCacheInit = cache.getQueryTimeoutCacheInit();
        int queryTimeLimitCacheInit = cache.getQueryTimeLimitCacheInit();
        int maxExecuteTimeCacheInit = cache.getMaxExecuteTimeCacheInit();

        // The initial load follows the same rules as __refreshCache: count limit 0 means no full
        // cache, a positive limit is compared with the row count, and a negative limit always
        // means full.
        if (maxSize != 0) {

            // if we previously didn't knew that cache should be full
            // now we will ask if table is empty, or nearly empty
            if (cache.isFull()) {
                // create new transaction
                // and find row count for this table

                if (cache.getTableConfiguration().getFullCacheCountLimit() == 0) {
                    isFullCacheNeeded = false;
                } else if (cache.getTableConfiguration().getFullCacheCountLimit() > 0) {
                    // count raw in the table
                    int numOfRows = 0;

                    DBTransaction tmpTransaction = null;
                    try {
                        tmpTransaction = DODS.getDatabaseManager().createTransaction(get_logicalDBName());
                        // clear transaction cache from default transaction
                        _tr_(tmpTransaction).getTransactionCache().getCacheContent().clear();

                        NextXPDLVersionQuery query = new NextXPDLVersionQuery(tmpTransaction);

                        // if cache query timeout has been read from config file
                        // first set it to the transaction created at the beginning of this method
                        if (queryTimeoutCacheInit > 0) {
                            query.set_QueryTimeout(queryTimeoutCacheInit);
                        }
                        if (queryTimeLimitCacheInit > 0) {
                            query.setQueryTimeLimit(queryTimeLimitCacheInit);
                        }
                        if (maxExecuteTimeCacheInit > 0) {
                            query.setMaxExecuteTime(maxExecuteTimeCacheInit);
                        }
                        try {
                            numOfRows = query.getCount();
                        } catch (NonUniqueQueryException ex) {
                            throw new ObjectIdException("Duplicate ObjectId");
                        }
                    } finally {
                        if (tmpTransaction != null) {
                            tmpTransaction.release();
                        }
                    }
                    // if is row number is less then limit for full cache then
                    if (numOfRows < cache.getTableConfiguration().getFullCacheCountLimit()) {
                        isFullCacheNeeded = true;
                    } else {
                        isFullCacheNeeded = false;
                    }
                } else {
                    isFullCacheNeeded = true;
                }
            }

            String querySnt = cache.getInitialQueryCache();

            // if we have initial cache query
            if (querySnt != null) {
                // create new transaction and make a query with this parameters
                DBTransaction tmpTransaction = null;
                try {
                    tmpTransaction = DODS.getDatabaseManager().createTransaction(get_logicalDBName());
                    // clear transaction cache from default transaction
                    _tr_(tmpTransaction).getTransactionCache().getCacheContent().clear();

                    NextXPDLVersionQuery query = new NextXPDLVersionQuery(tmpTransaction);

                    // if cache query timeout has been read from config file
                    // first set it to the transaction created at the beginning of this method
                    if (queryTimeoutCacheInit > 0) {
                        query.set_QueryTimeout(queryTimeoutCacheInit);
                    }
                    if (queryTimeLimitCacheInit > 0) {
                        query.setQueryTimeLimit(queryTimeLimitCacheInit);
                    }
                    if (maxExecuteTimeCacheInit > 0) {
                        query.setMaxExecuteTime(maxExecuteTimeCacheInit);
                    }

                    // then hit empty dataStructs in database to get real row limit
                    query.hitDatabase();

                    // if DataStructCacheSize is set so greaterthan 0 and
                    // it limits table cache more then maxSize or if
                    // maxSize is unlimited
                    // then use it as new max value
                    int initMaxSize = 0;
                    if (cache.getInitialDSCacheSize() > 0) {
                        initMaxSize = cache.getInitialDSCacheSize();
                    }
                    if (initMaxSize > 0 && ((initMaxSize < maxSize) || (maxSize < 0))) {
                        isFullCacheNeeded = false;
                        // use initialDSCacheSize for new query limit
                        maxSize = initMaxSize;
                    }

                    // now run real query
                    // if max size is set, otherwise all rows
                    int maxAbs = (maxSize > 0) ? maxSize : -1;

                    try {
                        query.setMaxRows(maxAbs);
                    } catch (NonUniqueQueryException nuEx) {
                        System.out.println("NonUniqueQueryException in enableCache() method : too many rows were found.");
                    }
                    // modify query 'where' part with initial query designed from user
                    // but only if query is diferent then '*'
                    if (!querySnt.equals("*")) {
                        QueryBuilder qb = query.getQueryBuilder();
                        qb.addWhere(querySnt);
                    }
                    // and execute query
                    try {

                        // if InitialCacheFetchSize is set
                        if (cache.getInitialCacheFetchSize() > 0) {
                            query.set_FetchSize(cache.getInitialCacheFetchSize());
                        }

                        // remember this resultset type
                        query.set_CursorType(cache.getTableConfiguration().getInitCachesResultSetType(), cache.getTableConfiguration().getInitCachesResultSetConcurrency());

                        query.setLoadData(true);
                        query.getNextDO();
                    } catch (NonUniqueQueryException ex) {
                        throw new ObjectIdException("Duplicate ObjectId");
                    }
                } finally {
                    if (tmpTransaction != null) {
                        tmpTransaction.release();
                    }
                }
            }
        }

        asynchCacheLoadNeeded = false;

        // When cache persistence is on, the caches saved by disableCaching are read back after the
        // reload.
        boolean save = ((StandardDatabaseManager) DODS.getDatabaseManager()).getDatabaseManagerConfiguration().isCachePersistenceOnDisableCaching();
        if (save) {
            loadCaches();
        }
    }

    /**
     * Guards what enters the shared cache. An empty struct is refused while the whole table is
     * meant to be cached, and a writable struct is always refused. Both failures are Errors, so
     * the many catch (Exception) blocks in callers do not swallow them.
     */
    public static synchronized void addToCache(final NextXPDLVersionDataStruct newDS) {
        if (newDS.isEmpty() && cache.isFull() && isFullCacheNeeded) {
            Error err = new Error("empty DS");
            DODS.getLogChannel().write(3, newDS.toString(), err);
            throw err;
        }
        if (!newDS.readOnly) {
            Error err = new Error("not read only goes to Hollywood");
            DODS.getLogChannel().write(3, newDS.toString(), err);
            throw err;
        }

        cache.addDataStruct(newDS);
    }

    /**
     * Adds the original struct, which must already be read-only.
     */
    public void addToCache() {
        addToCache((NextXPDLVersionDataStruct) originalData_get());
    }

    /**
     * Returns the struct the cache keeps for this row; if the cache returns none, the argument
     * itself is returned.
     */
    public static synchronized NextXPDLVersionDataStruct updateCache(final NextXPDLVersionDataStruct updDS) {
        NextXPDLVersionDataStruct ret = (NextXPDLVersionDataStruct) cache.updateDataStruct(updDS);
        if (ret == null) {
            return updDS;
        }
        return ret;
    }

    public void updateCache() {
        updateCache((NextXPDLVersionDataStruct) originalData_get());
    }

    public static synchronized NextXPDLVersionDataStruct deleteFromCache(final NextXPDLVersionDataStruct data) {
        cache.deleteDataStruct(data);
        return data;
    }

    /**
     * Removes by handle without loading the object. The handle is built as
     * "<dbName>.SHKNextXPDLVersions.<handle>".
     */
    public static synchronized void removeFromCache(String dbName, String handle) {
        String cacheHandle = dbName + "." + NextXPDLVersionDO.tableName + "." + handle;
        cache.removeDataStruct(cacheHandle);
    }

    public void deleteFromCache() {
        deleteFromCache((NextXPDLVersionDataStruct) originalData_get());
    }

    public static synchronized NextXPDLVersionDataStruct removeFromCache(NextXPDLVersionDataStruct data) {
        return (NextXPDLVersionDataStruct) cache.removeDataStruct(data);
    }

    /**
     * A persistent object's original struct is removed from the shared cache.
     */
    public void evict() {
        if (isPersistent()) {
            removeFromCache((NextXPDLVersionDataStruct) originalData_get());
        }
    }

    public static void evict(NextXPDLVersionDataStruct[] DSs) {
        for (int i = 0; i < DSs.length; i++) {
            removeFromCache(DSs[i]);
        }
    }

    /**
     * A null handle array is ignored.
     */
    public static void evict(String dbName, String[] handles) {
        if (handles != null) {
            for (int i = 0; i < handles.length; i++) {
                removeFromCache(dbName, handles[i]);
            }
        }
    }

    /**
     * Adjusts cache settings from the table's size. Nothing is done when the max cache size is 0,
     * and the table is counted only when at least one row count limit is positive.
     */
    private static void calculateCacheParameters() throws SQLException, DatabaseManagerException, ObjectIdException, DataObjectException {
        // for this whole table max cache size
        int maxSize = cache.getCacheAdministration(0).getMaxCacheSize();

        if (maxSize == 0) {
            return;
        }

        // count raw in the table
        int numOfRows = 0;

        // if the table row count reaches the synchronous load limit and no asynch
        // priority is set, the table row count is used as asynch load priority;
        // if it reaches the simple cache limit, the simple query cache is switched off
        int synchLoadRowCountLimit = cache.getSynchLoadRowCountLimit();
        int simpleCacheRowCountLimit = cache.getSimpleCacheRowCountLimit();

        if (synchLoadRowCountLimit > 0 || simpleCacheRowCountLimit > 0) {
            // create transaction
            DBTransaction tmpTransaction = DODS.getDatabaseManager().createTransaction(get_logicalDBName());

            // create query
            NextXPDLVersionQuery query = new NextXPDLVersionQuery(tmpTransaction);

            try {
                numOfRows = query.getCount();
            } catch (NonUniqueQueryException ex) {
                throw new ObjectIdException("Duplicate ObjectId");
            } finally {
                if (tmpTransaction != null) {
                    tmpTransaction.release();
                }
            }

            // A table at or above the synchronous load limit with no asynchronous priority gets
            // its row count as the priority. Example: limit 1000 and 5000 rows gives priority
            // 5000. The static initializer then sees a priority of 0 or more and defers the load.
            if (synchLoadRowCountLimit > 0) {
                if (numOfRows >= synchLoadRowCountLimit) {
                    if (getAsynchLoadPriority() < 0) {
                        // if table is big, load it on asynch
                        cache = (DataStructCache) UpdateConfigurationAdministration.setAsynchLoadPriority(cache, numOfRows);
                    }
                }
            }
            // At or above the simple cache limit, the simple query cache (administration index 1)
            // is sized to 0 and simpleCacheUsed becomes false.
            if (simpleCacheRowCountLimit > 0) {
                if (numOfRows >= simpleCacheRowCountLimit) {
                    simpleCacheUsed = false;

                    // if table is big, then no simple cache
                    CacheAdministration simpleCache = cache.getCacheAdministration(1);
                    simpleCache = UpdateConfigurationAdministration.setMaxCacheSize(simpleCache, 0);
                }
            }
        }

        return;
    }

    /**
     * Re-loads durable data from the database, overwriting any
     * transient data changes.  An in-memory data cache may be
     * consulted before attempting a database access, but access to the
     * associated database/table is guaranteed.
     *
     * @exception DataObjectException, thrown if there is an error loading
     *  the data for the object identified by the contained
     *  primary key value.  For example, a non unique result
     *  was returned.
     */
     public void refresh() throws DataObjectException {
         try {
             loadData();
         }
         catch (Exception e) {
             throw new DataObjectException("Unable to load data for " +
                 "NextXPDLVersionDO id=" + get_OId() + ", error = ", e);
         }
     }

     public static void refresh(NextXPDLVersionDO[] DOs) throws DataObjectException {
         for (int i = 0; i < DOs.length; i++) {
             DOs[i].refresh();
         }
         return;
     }

     /**
      * Selects the primary keys of rows matching the where fragment and removes each one from the
      * shared cache. Failures are printed and thrown as a QueryException.
      */
     public static void refresh(String querySnt) throws QueryException {
         try {
             QueryBuilder qb = new QueryBuilder();
             qb.select(PrimaryKey);
             qb.addWhere(querySnt);
             String handle;
             RDBRow row;
             String database = get_logicalDBName();
             BigDecimal objId;
             try {
                 while ((null != (row = qb.getNextRow()))) {
                     objId = row.get(PrimaryKey).getBigDecimal();
                     handle = objId.toString();
                     removeFromCache(database, handle);
                 }
             } catch (Exception e) {
                 throw new QueryException(" Query Exception occured,");
             }
         }catch(Exception ex){
             System.out.println("Error in refresh(String) of DO object.");
             throw new QueryException("Error in refresh(String) of DO object.");
         }
     }
     



    public static NextXPDLVersionDO createVirgin(DBTransaction dbTrans) throws DatabaseManagerException, ObjectIdException {
        return new NextXPDLVersionDO(dbTrans);
    }

    public static NextXPDLVersionDO ceInternal(BigDecimal bd, DBTransaction dbTrans) throws SQLException, ObjectIdException, DataObjectException, DatabaseManagerException {
        if (null == bd) {
            return null;
        }
        return NextXPDLVersionDO.ceInternal(new ObjectId(bd), dbTrans);
    }


    public static NextXPDLVersionDO createExisting(BigDecimal bd, DBTransaction dbTrans) throws SQLException, ObjectIdException, DataObjectException, DatabaseManagerException {
        return NextXPDLVersionDO.publicCreateExisting(null, bd, dbTrans);
    }


    /**
     * The handle must parse as a decimal oid; a parse or lookup failure is logged and returns
     * null.
     */
    public static NextXPDLVersionDO createExisting(final String handle, DBTransaction dbTrans) {
        NextXPDLVersionDO ret = null;
        try {
            BigDecimal bd = new java.math.BigDecimal(handle);
            ret = NextXPDLVersionDO.publicCreateExisting(null, bd, dbTrans);
        } catch (Exception e) {
            printMsg(7, " NextXPDLVersionDO class\n : Create existing failed");
        }
        return ret;
    }

    public static NextXPDLVersionDO ceInternal(final String handle, DBTransaction dbTrans) {
        NextXPDLVersionDO ret = null;
        try {
            BigDecimal bd = new java.math.BigDecimal(handle);
            ret = ceInternal(bd, dbTrans);
        } catch (Exception e) {
            printMsg(7, " NextXPDLVersionDO class\n : Create existing failed");
        }
        return ret;
    }

    /**
     * Lookup order: the transaction cache first, so a transaction always sees its own DO instance;
     * then a new DO is created and filled from the shared cache by handle; then, unless lazy
     * loading applies, from the database.
     */
    public static NextXPDLVersionDO ceInternal(ObjectId id, DBTransaction dbTrans) throws SQLException, ObjectIdException, DataObjectException, DatabaseManagerException {
        NextXPDLVersionDataStruct data;
        boolean isNewDO = true;

        if (null == id) {
            return null;
        }

        // Cache handles are "<logical db>.SHKNextXPDLVersions.<oid>", for example
        // "<db>.SHKNextXPDLVersions.1000". removeFromCache and get_CacheHandle build the same
        // form.
        String cacheHandle = get_logicalDBName() + "." + NextXPDLVersionDO.tableName + "." + id.toString();
        NextXPDLVersionDO ret = null;

        if (null != dbTrans && null != _tr_(dbTrans).getTransactionCache()) {
            ret = (NextXPDLVersionDO) _tr_(dbTrans).getTransactionCache().getDOByHandle(cacheHandle);
            isNewDO = (null == ret);
        }

        // isNewDO stays true unless the transaction cache already held the DO. Only new DOs are
        // marked persistent and clean below, so a DO reused from the transaction keeps its pending
        // changes.
        if (null == ret) {
            ret = (NextXPDLVersionDO) NextXPDLVersionDO.createDO(id, dbTrans);
        }
        data = null;

        if (ret.get_DataStruct().isEmpty()) {
            data = findCachedObjectByHandle(cacheHandle);

            if (data != null) {
                // set original data and get_OId()
                ret.originalData_set(data);
            } else {
                // data is not in cache
                if (cacheHandle.startsWith("null.")) {
                    // A handle starting with "null." means no logical database name was resolved;
                    // this is logged with a stack trace and no cache lookup is made.
                    DODS.getLogChannel().write(3, "cache handle starts with null, get_logicalDBName()=" + get_logicalDBName(), new Throwable());
                }
                else {
                    // A miss is worth dumping cache sizes only when the full table is supposed to
                    // be cached, since a miss is then unexpected.
                    if (cache.isFull() && isFullCacheNeeded) {
                        if (DODS.getLogChannel().isEnabled(7)) {
                            printMsg(7, "==================");
                            printMsg(7, "datastruct cache size " + cache.getCacheAdministration(0).getCacheSize());
                            printMsg(7, "simple qry cache size " + cache.getCacheAdministration(1).getCacheSize());
                            printMsg(7, "complex qy cache size " + cache.getCacheAdministration(2).getCacheSize());
                            printMsg(7, "multij qry cache size " + cache.getCacheAdministration(3).getCacheSize());
                            printMsg(7, "cache content " + cache.getCacheContent());
                            printMsg(7, "data not found in cache for " + cacheHandle);
                            printMsg(7, "==================");
                        }
                    }
                }
            }
        }

        if (isNewDO) {
            ret.setPersistent(true);
        }

        // Loading is deferred when lazy loading is on, unless the table is fully cached and a full
        // cache is needed. In that case an empty struct is loaded right away.
        if (cache.getTableConfiguration().isLazyLoading() && (!cache.isFull() || cache.isFull() && !isFullCacheNeeded)) {
            statistics.incrementLazyLoadingNum();
        } else {
            if (ret.get_DataStruct().isEmpty()) {
                // loads the data from the database
                ret.loadData();
            }
        }

        if (isNewDO) {
            ret.markClean();
        }
        return ret;
    }

    /**
     * A DO already in the transaction cache is reused and filled from the row only if it is not
     * yet loaded, so a loaded instance keeps its in-transaction state. With an ordered column
     * setting the DO is built from the oid and then filled. Otherwise the ResultSet constructor is
     * used, which also locks the DO in the transaction.
     */
    protected static NextXPDLVersionDO ceInternal(ResultSet rs, DBTransaction dbTrans) throws SQLException, ObjectIdException, DataObjectException, DatabaseManagerException {
        if (null == rs) {
            return null;
        }

        NextXPDLVersionDO ret = null;

        BigDecimal tmpOid = rs.getBigDecimal(get_OIdColumnName());
        String cacheHandle = get_logicalDBName() + "." + NextXPDLVersionDO.tableName + "." + tmpOid;

        if (null!=dbTrans && null != _tr_(dbTrans).getTransactionCache()) {
            ret = (NextXPDLVersionDO) _tr_(dbTrans).getTransactionCache().getDOByHandle(cacheHandle);
        }

        if (null != ret) {
            //DO is already in the transcation cache now we check if object is loaded
            if (!ret.isLoaded()) {
                //if object is not loaded
                ret.initFromResultSet(rs);
            }
            return ret;
        }

        if (useOrderedWithTable != null) {
            ret = new NextXPDLVersionDO(new ObjectId(tmpOid), dbTrans);
            ret.initFromResultSet(rs);
        } else {
            ret = new NextXPDLVersionDO(rs, dbTrans);
        }

        return ret;

    }

    protected static NextXPDLVersionDO ceInternal(RDBRow row, DBTransaction dbTrans) throws SQLException, ObjectIdException, DataObjectException, DatabaseManagerException {
        if (null == row) {
            return null;
        }
        RDBColumnValue pk = null;
        try {
            pk = row.get(NextXPDLVersionDO.PrimaryKey);
            return NextXPDLVersionDO.ceInternal(pk, dbTrans);
        } catch (Exception e) {
            throw new DataObjectException("Cannot create NextXPDLVersionDO, row does not contain NextXPDLVersionDO primary key.");
        }
    }

    /**
     * The value must belong to this table's PrimaryKey column. A null key value gives null, not an
     * exception.
     */
    protected static NextXPDLVersionDO ceInternal(RDBColumnValue pk, DBTransaction dbTrans) throws SQLException, ObjectIdException, DataObjectException, DatabaseManagerException {
        if (null == pk) {
            return null;
        }
        if (pk.equals(NextXPDLVersionDO.PrimaryKey) == false) {
            throw new DataObjectException("Cannot create NextXPDLVersionDO, RDBColumnValue is not NextXPDLVersionDO.PrimaryKey.");
        }
        BigDecimal bd = null;
        try {
            bd = pk.getBigDecimal();
        } catch (Exception e) {
            throw new DataObjectException("Cannot create NextXPDLVersionDO, bad primary key.");
        }
        if (null == bd) {
            return null;
        }
        return NextXPDLVersionDO.ceInternal(bd, dbTrans);
    }


    /**
     * The copy shares the given struct as its original without duplicating it, and starts clean.
     */
    public static NextXPDLVersionDO createCopy(final NextXPDLVersionDataStruct data, DBTransaction dbTrans) throws DatabaseManagerException, ObjectIdException {
        NextXPDLVersionDO ret = new NextXPDLVersionDO(true, dbTrans);
        ret.originalData_set(data);
        ret.markClean();
        return ret;
    }

    public static NextXPDLVersionDO createCopy(final NextXPDLVersionDO orig) throws DatabaseManagerException, ObjectIdException {
        if (null == orig) {
            return null;
        }
        NextXPDLVersionDO ret = new NextXPDLVersionDO(true);
        if (null != orig.originalData_get()) {
            ret.originalData_set(orig.originalData_get());
            ret.markClean();
            // The transaction is copied straight into the field; setTransaction is not used.
            ret.transaction = orig.transaction;
            ret.setPersistent(orig.isPersistent());
        }
        return ret;
    }

    public static NextXPDLVersionDO createCopy(final NextXPDLVersionDO orig,
                                               DBTransaction dbTrans) throws DatabaseManagerException, ObjectIdException {
        if (null == orig) {
            return null;
        }
        NextXPDLVersionDO ret = new NextXPDLVersionDO(true, dbTrans);
        if (null != orig.originalData_get()) {
            ret.originalData_set(orig.originalData_get());
            ret.markClean();
            ret.setPersistent(orig.isPersistent());
        }
        return ret;
    }

    /**
     Resets this DO.  Sets the durable and transient data to null.
     */
    public void reload() {
        data = null;
        originalData = null;
    }

    /**
     * Returns the handle (string form of the object id) of this DO.
     *
     * @return the handle of this DO
     * @exception DatabaseManagerException if the id is not set
     */
    public String get_Handle() throws DatabaseManagerException {
        // The handle is set only by set_OId; before that any handle-based lookup fails here.
        if (null==__the_handle) {
            throw new DatabaseManagerException("ID not set ");
        }
        return __the_handle;
    }

    public String get_CacheHandle() throws DatabaseManagerException {
        return get_OriginDatabase() + "." + getTableName() + "." + get_Handle();
    }

    public static GenericDO createDO(ObjectId oid, DBTransaction dbTrans) throws SQLException, ObjectIdException, DataObjectException, DatabaseManagerException {
        return new NextXPDLVersionDO(oid, dbTrans);
    }

    public boolean hasMatchingHandle(final String handle) {
        boolean ret = false;
        if (null == __the_handle) {
            return false;
        }
        ret = __the_handle.equals(handle);
        return ret;
    }

    /**
     * Returns null when there is no handle, no bound transaction or no transaction cache.
     */
    public NextXPDLVersionDO findTransactionCachedObjectByHandle(final String cacheHandle) {
        if (null == cacheHandle) {
            return null;
        }
        if ((get_transaction() != null) && (_tr_(get_transaction()).getTransactionCache() != null)) {
            return (NextXPDLVersionDO) _tr_(get_transaction()).getTransactionCache().getDOByHandle(cacheHandle);
        }
        return null;
    }

    public static NextXPDLVersionDataStruct findCachedObjectByHandle(final String cacheHandle) {
        if (null == cacheHandle) {
            return null;
        }
        return (NextXPDLVersionDataStruct) cache.getDataStructByHandle(cacheHandle);
    }



    // Sets the state of THIS to be the same as the other.
    // Prequisite: the other DO need to be fully instantiated,
    // i.e., all pointers should reference the exact state
    // of its data. This method copies the state changes
    // from the other to this.
    protected void makeIdentical(NextXPDLVersionDO copy) {
        super.makeIdentical(copy);
        originalData = copy.originalData;
        data = copy.data;
    }

    public int get_Version() {
        return ((null != data)
                ? data.get_Version()
                : super.get_Version());
    }

    public int get_NewVersion() {
        if (null != data) {
            return data.get_Version();
        } else {
            return super.get_Version();
        }
    }

    /**
     * The version never goes down: a lower value is ignored and only a stack trace is printed. The
     * edit copy gets it when present.
     */
    public void set_Version(int _ver) {
        if (_ver < get_Version()) {
            (new Throwable("WOW, (" + get_OId() + ") oldVer:" + get_Version() +
                           ", new one is " + _ver)).printStackTrace();
        } else {
            if (null != data) {
                data.set_Version(_ver);
            }
            else {
                super.set_Version(_ver);
            }
        }
    }
    
    public void set_NewVersion(int _ver) {
        try {
            this.doTouch();
        }
        catch (Exception e) {
            printMsg(7, " NextXPDLVersionDO class\n : can't set new version ");
        }
    }

    public void makeReadOnly() {
        if (null == data) {
            try {
                checkLoad(true);
            }
            catch (Exception ex) {
                printMsg(7, " MakeReadOnly failed: Database: " + get_OriginDatabase() + " NextXPDLVersionDO class, oid: "
                             + get_OId() + ", version: " + get_Version() + " \n" );
                (new Throwable()).printStackTrace(DODS.getLogChannel().getLogWriter(4));
            }
        }
        data.readOnly = true;
    }

    public void makeReadWrite() {
        if (null == data) {
            try {
                checkLoad(true);
            }
            catch (Exception ex) {
                printMsg(7, " MakeReadWrite failed: Database: " + get_OriginDatabase() + " NextXPDLVersionDO class, oid: "
                             + get_OId() + ", version: " + get_Version() + " \n" );
                (new Throwable()).printStackTrace(DODS.getLogChannel().getLogWriter(4));
            }
        }
        data.readOnly = false;
    }

    /**
     * The key uses the transaction's own database name, not the class default.
     */
    public static NextXPDLVersionDO retrieveFromTxCache(final CachedDBTransaction cbt, final Object handle) {
        if ((null != handle) && (null != cbt) && (null != cbt.getTransactionCache())) {
            final String key = cbt.getDatabaseName() + "." + NextXPDLVersionDO.tableName + "." + handle.toString();
            return (NextXPDLVersionDO) cbt.getTransactionCache().getDOByHandle(key);
        }
        return null;
    }

    public ObjectId get_OId() {
        return get_DataStruct().get_OId();
    }

    protected void set_OId(final ObjectId _oId) {
        if (get_DataStruct() == null) {
            originalData = new NextXPDLVersionDataStruct();
        }
        get_DataStruct().set_OId(_oId);
        __the_handle = _oId.toString();
        // it must be after __the_handle is set
        addToTransactionCache(this, get_transaction());
    }

    public synchronized Object cloneUnique() throws DatabaseManagerException, ObjectIdException {
        NextXPDLVersionDO _clone = new NextXPDLVersionDO(get_transaction());

        try {
            checkLoad(false);
            NextXPDLVersionDataStruct toClone = (null != get_Data()) ? (NextXPDLVersionDataStruct) get_Data() : (NextXPDLVersionDataStruct) originalData_get();
            if (null != toClone) {
                _clone.set_Data(toClone.duplicate());
                ((NextXPDLVersionDataStruct) _clone.get_Data()).set_OId(((NextXPDLVersionDataStruct) _clone.originalData_get()).get_OId());
                ((NextXPDLVersionDataStruct) _clone.get_Data()).set_Version(0);
                // set all changed flags
                _clone.changedFlags_set(true);
            }
        }
        catch (Exception e) {
            printMsg(7, " cloneUnique failed: Database: " + get_OriginDatabase() + " NextXPDLVersionDO class, oid: "
                         + get_Handle() + ", version: " + get_Version() + " \n" );
            (new Throwable()).printStackTrace(DODS.getLogChannel().getLogWriter(4));
        }
        return _clone;
    }

    protected boolean deleted;

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean value) {
        this.deleted = value;
    }

    /**
     * A failed insert of a never-stored object marks it deleted. A successful one publishes the
     * data to the shared cache.
     */
    public void finalizeInsert(boolean success) {
        if (!success && !isPersistent()) {
            setDeleted(true);
        }
        super.finalizeInsert(success);
        if (success) {
            syncStructs(true);
        }
    }

    public void finalizeUpdate(boolean success) {
        super.finalizeUpdate(success);
        if (success) {
            syncStructs(true);
        }
    }

    /**
     * The cached struct is removed only after a successful delete.
     */
    public void finalizeDelete(boolean success) {
        super.finalizeDelete(success);
        if (success) {
            deleteFromCache();
        }
    }

    /**
     * Promotes the writable copy to the original, drops it and clears the change flags. The
     * original is marked read-only before it reaches the cache because addToCache throws for a
     * struct that is not read-only. With _updateCache false the struct is added to the cache;
     * otherwise the cache's entry is updated.
     */
    private synchronized void syncStructs(boolean _updateCache) {
        if (null != data) {
            originalData = data;
        }
        data = null;
        changedFlags_set(false);
        ((NextXPDLVersionDataStruct) originalData).readOnly = true;
        if (_updateCache) {
            updateCache();
        } else {
            addToCache();
        }
    }

    public boolean isVirgin() {
        return !isPersistent();
    }

    public void makeVisible() {
        try {
            ((QueryCache) cache).makeVisible(get_CacheHandle());
        }
        catch(DatabaseManagerException dme) {
            System.err.println("makeVisible for " + super.toString() + "failed");
        }
    }

    public void makeInvisible() {
        try {
            ((QueryCache) cache).makeInvisible(get_CacheHandle());
        }
        catch(DatabaseManagerException dme) {
            System.err.println("makeInvisible for " + super.toString() + "failed");
        }
    }

    public synchronized void executeInsert(DBConnection conn) throws SQLException {
        // Only dirty objects are written, and the column change flags are cleared afterwards.
        if (dirty) {
            super.executeInsert(conn);
            changedFlags_set(false);
        }
    }

    public synchronized void executeUpdate(DBConnection conn) throws SQLException {
        if (dirty) {
            super.executeUpdate(conn);
            changedFlags_set(false);
        }
    }

    /**
     * These configuration helpers return false when the database or the setting cannot be read.
     */
    protected boolean isAutoSave() {
        boolean autoSave = false;
        try {
            autoSave = ((StandardLogicalDatabase) DODS.getDatabaseManager().findLogicalDatabase(get_OriginDatabase())).getDatabaseConfiguration().getAutoSave();
         }
         catch (Exception ex) {
         }
        return autoSave;
    }

    protected boolean isAutoSaveCreateVirgin() {
        boolean autoSaveCreateVirgin = false;
        try {
            autoSaveCreateVirgin = ((StandardLogicalDatabase) DODS.getDatabaseManager().findLogicalDatabase(get_OriginDatabase())).getDatabaseConfiguration().getAutoSaveCreateVirgin();
         }
         catch (Exception ex) {
         }
        return autoSaveCreateVirgin;
    }

    protected boolean isTransactionCheck() {
        boolean transactionCheck = false;
        try {
            transactionCheck = ((StandardLogicalDatabase) DODS.getDatabaseManager().findLogicalDatabase(get_OriginDatabase())).getDatabaseConfiguration().getTransactionCheck();
         }
         catch (Exception ex) {
         }
        return transactionCheck;
    }

    protected boolean isTransactionCaches() {
        boolean transactionCaches = false;
        try {
            transactionCaches = ((StandardLogicalDatabase) DODS.getDatabaseManager().findLogicalDatabase(get_OriginDatabase())).getDatabaseConfiguration().getTransactionCaches();
         }
         catch (Exception ex) {
         }
        return transactionCaches;
    }

    protected boolean isDeleteCheckVersion() {
        boolean deleteCheckVersion = false;
        try {
            deleteCheckVersion = ((StandardLogicalDatabase) DODS.getDatabaseManager().findLogicalDatabase(get_OriginDatabase())).getDatabaseConfiguration().getDeleteCheckVersion();
         }
         catch (Exception ex) {
         }
        return deleteCheckVersion;
    }

    protected static boolean isAllReadOnly() {
        boolean allReadOnly = false;
        try {
            allReadOnly = ((StandardLogicalDatabase) DODS.getDatabaseManager().findLogicalDatabase(get_logicalDBName())).getDatabaseConfiguration().isAllReadOnly();
         }
         catch (Exception ex) {
         }
        return allReadOnly;
    }

    protected void checkLoad() throws DataObjectException {
        checkLoad(false);
    }

    /**
     * Needs a bound transaction. Acts only when there are pending edits or the object is deleted.
     * The version is read first and put back after the original is copied, so restoring older data
     * never lowers it.
     */
    public void undo() throws DataObjectException {
        try {
            if (null == transaction) {
                throw new DataObjectException("Error during Undo operation");
            }
            if ((data != null) || (data == null && isDeleted())) {
              int tempVersion = this.get_Version();
              // Deleted only in memory: unDelete restores it through the transaction.
              if( isDeleted() && !isDeletedFromDatabase ) {
                this.unDelete( this.transaction );
              } else if( isDeleted() && isDeletedFromDatabase ) {
                // Already deleted in the database: the original data is restored as a writable
                // copy and the object becomes virgin, so the next save inserts the row again.
                this.data = ((NextXPDLVersionDataStruct) originalData).duplicate();
                this.set_Version(tempVersion);
                this.persistent = false;
                this.deleted = false;
                this.isDeletedFromDatabase = false;
                if (isAutoSave()) {
                  this.save(this.transaction, false);
                }
              } else {
                // Plain edits are discarded by starting a fresh copy of the original.
                this.data = ((NextXPDLVersionDataStruct) originalData).duplicate();
                this.set_Version(tempVersion);
                if (isAutoSave()) {
                  this.save(this.transaction, false);
                }
              }
            }
        } catch (Exception ex) {
            throw new DataObjectException("Error during Undo operation");
        }
    }

    private void doAutoSave() throws DataObjectException {
        if (autoSaveAllowed) {
            if ((null != transaction) && isAutoSave()) {
                try {
                    save(transaction, false);
                } catch (Exception ex) {
                    throw new DataObjectException("Error during transaction's writting data into database", ex);
                }
            }
        }
    }


    /**
     * Drops both structs and keeps only the oid and version, optionally plus one. Example: version
     * 3 with true becomes 4. set_OId recreates an empty original struct.
     */
    public void dumpData(boolean incrementVersion) {
        ObjectId _oid = get_OId();
        int _version = get_Version() + (incrementVersion ? 1 : 0);

        data = null;
        originalData = null;
        set_OId(_oid);
        set_Version(_version);

    }

    /**
     * Forces a fresh read: loadData sees an empty struct and queries the row again.
     */
    public void reloadData() throws SQLException, ObjectIdException, DataObjectException {
        dumpData(false);
        loadData();
    }


    /**
     * A null database name means the class default. When no transaction is given and JTA is
     * enabled, a transaction is created for the lookup.
     */
    private static NextXPDLVersionDO publicCreateExisting(String _dbName, BigDecimal _oid, DBTransaction dbt) throws SQLException, ObjectIdException, DataObjectException, DatabaseManagerException {
        if (null == _oid) {
            return null;
        }
        if (null == _dbName) {
            _dbName = get_logicalDBName();
        }
        try {
            if ((null == dbt) && (DODS.getDatabaseManager().getConfig().getBoolean("DB." + _dbName + ".JTA",
                                 DODS.getDatabaseManager().getConfig().getBoolean("defaults.JTA", false)))) {
                dbt = DODS.getDatabaseManager().createTransaction(_dbName);
            }
        } catch (ConfigException e) {
        } catch (Exception e) {
            e.printStackTrace();
        }
        NextXPDLVersionQuery qry = new NextXPDLVersionQuery(dbt);
        qry.setLogicalDatabase(_dbName);
        qry.setQueryOId(new ObjectId(_oid));
        qry.requireUniqueInstance();
        try {
            return qry.getNextDO();
        } catch (NonUniqueQueryException nuqe) {
            throw new DataObjectException("Query didn't give unique result.");
        }
    }

    public int hashCode() {
        return __the_handle.hashCode();
    }

    /**
     * Writes SELECT * when data is loaded, and only the oid and version columns otherwise. The
     * command embeds the handle and the current version.
     */
    void writeXMLProperties(final Writer w) throws DataObjectException {
        try {
            w.write("  <wrs:properties>\n");
            w.write("    <wrs:command>SELECT ");
            w.write(( (null != originalData) && !(get_DataStruct().isEmpty()) )
                    ? "*"
                    : get_OIdColumnName() + ", " + get_versionColumnName());
            w.write(" FROM " + getTableName() + " WHERE " + get_OIdColumnName() +
                    "=" + get_Handle() + " AND " + get_versionColumnName() + "=" +
                    get_Version() + "</wrs:command>\n");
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
            w.write("    <wrs:table-name>" + getTableName() + "</wrs:table-name>\n");
            w.write("    <wrs:url></wrs:url>\n");
            w.write("    <wrs:sync-provider>\n");
            w.write("      <wrs:sync-provider-name>" + this.getClass().getName() +
                    "</wrs:sync-provider-name>\n");
            w.write("      <wrs:sync-provider-vendor>Together Relational Objects</wrs:sync-provider-vendor>\n");
            w.write("      <wrs:sync-provider-version>7.0-5</wrs:sync-provider-version>\n");
            w.write("      <wrs:sync-provider-grade>LOW</wrs:sync-provider-grade>\n");
            w.write("      <wrs:data-source-lock></wrs:data-source-lock>\n");
            w.write("    </wrs:sync-provider>\n");
            w.write("  </wrs:properties>\n");
        }
        catch (Exception e) {
            throw new DataObjectException("Writing of WebRowSet", e);
        }
    }

    /**
     * Write the object's data as a WebRowSet to a writer
     *
     * @param ow A Writer into which this DO's current data is written.
     * @throws DataObjectException when an unknown error occurs
     */
    public void writeXML(final Writer ow) throws DataObjectException {
        // Everything is written to a buffer first, so the target writer gets either the whole
        // WebRowSet or nothing.
        try {
            Writer w = new StringWriter();
            NextXPDLVersionDataStruct.writeXMLhead(w);
            writeXMLProperties(w);
            NextXPDLVersionDataStruct.writeXMLMetadata(w);
            w.write("  <wrs:data>\n");
            get_DataStruct().writeXMLData(w);
            w.write("  </wrs:data>\n");
            w.write("</wrs:webRowSet>\n");
            ow.write(w.toString());
        } catch (DataObjectException e) {
            throw e;
        } catch (Exception e) {
            throw new DataObjectException("Writing of WebRowSet", e);
        }

    }

    /**
     * Equality compares handles only; the transaction and the data are not compared.
     */
    public boolean equals(Object obj) {
        return ((obj instanceof NextXPDLVersionDO) &&
                this.__the_handle.equals(((NextXPDLVersionDO) obj).__the_handle));
    }

    public String getXPDLId() throws DataObjectException {
        checkLoad(false);


        return get_DataStruct().getXPDLId();
    }
    public String originalData_getXPDLId() throws DataObjectException {
        checkLoad(false);


        return ((NextXPDLVersionDataStruct) originalData_get()).getXPDLId();
    }
    public void setXPDLId(final String value) throws DataObjectException {
        _setXPDLId(value);
    }
    /**
     * checkLoad(true) makes the writable copy before the value is set. The length limit passed is
     * 90, XPDLId_MaxLength. The flag is ORed, so it stays set until an update statement binds the
     * column. Auto-save runs only when a change is pending.
     */
    protected void _setXPDLId(final String value) throws DataObjectException {
        checkLoad(true);
        data.set_Empty(false);


        data.setXPDLId(markNewValue(data.getXPDLId(), value, COLUMN_XPDLID, XPDLId_MaxLength, false));
        changedXPDLId |= colChanged;
        if (changedXPDLId) {
            doAutoSave();
        }
    }

    public String getNextVersion() throws DataObjectException {
        checkLoad(false);


        return get_DataStruct().getNextVersion();
    }
    public String originalData_getNextVersion() throws DataObjectException {
        checkLoad(false);


        return ((NextXPDLVersionDataStruct) originalData_get()).getNextVersion();
    }
    public void setNextVersion(final String value) throws DataObjectException {
        _setNextVersion(value);
    }
    /**
     * Same pattern as _setXPDLId, with a length limit of 20, NextVersion_MaxLength.
     */
    protected void _setNextVersion(final String value) throws DataObjectException {
        checkLoad(true);
        data.set_Empty(false);


        data.setNextVersion(markNewValue(data.getNextVersion(), value, COLUMN_NEXTVERSION, NextVersion_MaxLength, false));
        changedNextVersion |= colChanged;
        if (changedNextVersion) {
            doAutoSave();
        }
    }
    /**
     * Matches a cache condition by column index. Unknown columns and any load or compare failure
     * count as no match.
     */
    public boolean compareCond(Condition cond)
    {
        try {
            switch (cond.getColumnIndex()) {
                case NextXPDLVersionDO.COLUMN_XPDLID:
                    return QueryBuilder.compare(getXPDLId(), cond.getValue(), cond.getOperator());

                case NextXPDLVersionDO.COLUMN_NEXTVERSION:
                    return QueryBuilder.compare(getNextVersion(), cond.getValue(), cond.getOperator());

                default:
                    return false;
            }
        }
        catch (Exception e) {
            return false;
        }
    }




    /**
     * Sets the name of the logical database used by this class.
     * The default database of the database manager is used if the name is null or empty.
     *
     * @param logicalDbNameInConfFile
     */
    public synchronized static void setLogicalDBName(String logicalDbNameInConfFile) {
        // A null or empty name falls back to the database manager's default database.
        if (null != logicalDbNameInConfFile && 0 != logicalDbNameInConfFile.length()) {
            logicalDbName = logicalDbNameInConfFile;
        } else {
            logicalDbName = DODS.getDatabaseManager().getDefaultDB();
        }
    }

    /**
     * Return the name of the logical database used by this class.
     */
    public synchronized static String get_logicalDBName()
    {
            // The default database is resolved lazily on first use and then kept.
            if (logicalDbName == null) {
                    logicalDbName = DODS.getDatabaseManager().getDefaultDB();
            }
            return logicalDbName;
    }

    /**
     * This method create DBTransaction with default name of logical database.
     *
     * @throws DatabaseManagerException
     */

    public static DBTransaction createTransaction() throws DatabaseManagerException, SQLException {

        try {
            DBTransaction ret = DODS.getDatabaseManager().createTransaction(get_logicalDBName());
            ret.setDatabaseName(get_logicalDBName());
            return ret;
        }
        catch (DatabaseManagerException e) {
            // The explanatory message is built only when a name is known; otherwise the exception
            // carries an empty message.
            String err = "";
            if (null != get_logicalDBName()) {
                err = "ERROR: Could not create a DBTransaction.  NextXPDLVersionDO.logicalDbName='"
                        + get_logicalDBName() + "'.  "
                        + "The application .conf file must list this name in "
                        + "DatabaseManager.Databases[], and there must be "
                        + "DatabaseManager.DB." + get_logicalDBName() + " settings.";
            }
            throw new DatabaseManagerException(err, e);
        }
    }

    /**
     * Creates a query on the given transaction.
     *
     * @param trans the transaction
     * @return com.lutris.appserver.server.sql.DBQuery
     */
    public static DBQuery createQuery(DBTransaction trans) throws DatabaseManagerException, SQLException {
        return trans.createQuery();
    }


    /**
     * @param rs From result set
     * @throws DataObjectException
     * @throws ObjectIdException
     * @throws DatabaseManagerException
     */
    protected NextXPDLVersionDO(ResultSet rs) throws SQLException, ObjectIdException, DataObjectException, DatabaseManagerException {
        this(rs, null);
    }

    /**
     * @param rs     From result set
     * @param dbTrans DBTransaction
     * @throws DataObjectException
     * @throws ObjectIdException
     * @throws DatabaseManagerException
     * @throws SQLException
     */

    protected NextXPDLVersionDO(ResultSet rs, DBTransaction dbTrans) throws SQLException, ObjectIdException, DataObjectException, DatabaseManagerException {
        // A DO built from a row is filled, put in the transaction cache and locked in the
        // transaction when there is one.
        super(rs);
        setTransaction(dbTrans);
        String originDatabase = null;
        if (dbTrans != null) {
            originDatabase = dbTrans.getDatabaseName();
        }
        if (originDatabase == null) {
            originDatabase = get_logicalDBName();
        }
        get_DataStruct().set_Database(originDatabase);
        initFromResultSet(rs);
        addToTransactionCache(this, dbTrans);
        if (dbTrans != null) {
            dbTrans.lockDO(this);
        }
    }


    /**
     * This method sets all properties ob object
     *
     * @param rs
     * @throws SQLException
     * @throws ObjectIdException
     * @throws DataObjectException
     * @throws DatabaseManagerException
     */
    private void initFromResultSet(ResultSet rs) throws SQLException, ObjectIdException, DataObjectException, DatabaseManagerException {
        // Auto-save is switched off while the row is copied in; otherwise each setter below would
        // save a half-filled object. It is switched back on at the end.
        autoSaveAllowed = false;

        if (null == get_DataStruct()) {
            originalData = new NextXPDLVersionDataStruct();
        }
        if (null == data) {
            data = ((NextXPDLVersionDataStruct) originalData).duplicate();
            data.readOnly = false;
        }
        data.set_Empty(false);


        // it is important to set version first
        // to avoid issue when it is incremented after setXXX,
        // and for the database without versioning, where get_Version() returns 0
        if (versioning) {

            set_Version(rs.getInt(get_versionColumnName()));

        }



        setXPDLId(rs.getString("XPDLId"));
        setNextVersion(rs.getString("NextVersion"));
        // The object now mirrors a stored row: it is marked persistent and clean before
        // syncStructs publishes the data as the read-only original.
        setPersistent(true);
        markClean();
        this.syncStructs(false);
        autoSaveAllowed = true;
    }

    private static void initColumnsNameString(Boolean orderedWithTable) {
        String tName;
        if (orderedWithTable == null) {
            columnsNameString = tableName + ".*";
        } else {
            columnsNameString = "";
            if (orderedWithTable.booleanValue()) {
                tName = "@T@_" + tableName + "_@@.";
            } else {
                tName = "@F@_" + tableName + "_@@.";
            }
            String oidStr = get_OIdColumnName();
            String verStr = get_versionColumnName();

            columnsNameString = columnsNameString + tName + oidStr + ", ";
            if (versioning) columnsNameString = columnsNameString + tName + verStr + ", ";
            columnsNameString = columnsNameString + tName + "XPDLId" + ", ";
            columnsNameString = columnsNameString + tName + "NextVersion" + ", ";

            // Without versioning the list ends in ", ", and the last two characters are cut off so
            // it ends with the NextVersion column.
            if (versioning) columnsNameString = columnsNameString + tName + verStr;
            else
                columnsNameString = columnsNameString.substring(0, columnsNameString.length() - 2);

        }
    }

    public PreparedStatement getInsertStatement(DBConnection conn) throws java.sql.SQLException {

        if( isDeletedFromDatabase ) {
            throw new DBRowUpdateException("Object " + get_OId() + " is already deleted");
        }

        PreparedStatement stmt = null;
        // object identity type 1: the oid column is inserted explicitly
        String stmtStr = "insert into " + tableName +
                " ( " +
                "XPDLId" +
                ", NextVersion " +

                ((objectIdentityType() == 1)
                ? (", " + get_OIdColumnName())
                : " ") + ", " + get_versionColumnName() + " )";

        // Type 1 adds the oid column to the column list, so there are four placeholders (XPDLId,
        // NextVersion, oid, version). Otherwise the oid is not inserted and there are three.
        if (objectIdentityType() == 1) {
            stmtStr += " values ( " + "?, ?, ?, ?)";
        } else {
            stmtStr += " values ( " + "?, ?, ?)";
        }

        // object identity type 2: the statement returns the generated key
        if (objectIdentityType() == 2) {
            // The boolean argument asks the extended connection for a statement that can return
            // the generated key.
            stmt = ((ExtendedDBConnection) conn).prepareStatement(stmtStr, true);
        } else {
            stmt = conn.prepareStatement(stmtStr);
        }
        // The index is passed as a one-element array so each setPrepStmtParam call binds the next
        // placeholder. JDBC parameters are 1-based, so it starts at 1, and call order must match
        // the column list of the statement.
        int[] param = new int[1];
        param[0] = 1;
        try {
            setPrepStmtParam_String(stmt, param, getXPDLId());
            setPrepStmtParam_String(stmt, param, getNextVersion());
            if (objectIdentityType() == 1) {
                setPrepStmtParam_BigDecimal(stmt, param, get_OId().toBigDecimal());
            }
            // A new row is inserted with the version held in the writable copy when there is one.
            setPrepStmtParam_int(stmt, param, get_NewVersion());
        } catch (java.lang.Exception e) {
            throw new java.sql.SQLException("Data Object error: " + e.getMessage());
        }
        NextXPDLVersionDO.statistics.incrementInsertNum();
        return stmt;
    }



    private boolean _lockDO = false;

    public void doCheck(boolean value) {
        _lockDO = value;
    }

    private boolean incrementVersionToo = true;
    
    /**
     * Locks the row in the transaction without bumping its version. Without a transaction nothing
     * happens.
     */
    public void doLock() throws java.sql.SQLException {
        if (null != transaction) {
            incrementVersionToo = false;
            // _lockDO is forced on only for the duration of lockDO and restored afterwards, so a
            // value set through doCheck survives the call.
            boolean _ol = _lockDO;
            _lockDO = true;
            transaction.lockDO(this);
            _lockDO = _ol;
        }
    }

    /**
     * Like doLock, but first makes a writable copy and marks it changed, and the locking statement
     * also increments the version.
     */
    public void doTouch() throws java.sql.SQLException, DatabaseManagerException, ObjectIdException, DataObjectException {
        if (null != transaction) {
            checkLoad(true);
            markNewValue();
            
            incrementVersionToo = true; 
            boolean _ol = _lockDO;
            _lockDO = true;
            transaction.lockDO(this);
            _lockDO = _ol;
        }
    }

    /**
     * Runs only while _lockDO is set, which doLock and doTouch do around lockDO. The UPDATE
     * matches on oid and current version, so it both checks and claims the row.
     */
    public void executeLockingStatement(DBConnection conn) throws java.sql.SQLException {
        if (!_lockDO) {
            return;
        }

        StringBuffer updateStmt = new StringBuffer();
        PreparedStatement stmt = null;

        if( isDeletedFromDatabase ) {
            throw new SQLException("" + tableName + " (" + get_OId() + ") is already deleted, " +
                                    "cannot lock it.");
        }

        int[] param = new int[1];
        param[0] = 1;
        try {
            updateStmt.append("Update " + tableName + " set " + get_versionColumnName() + " = ? ");
            updateStmt.append(" where " + get_OIdColumnName() + " = ? and " + get_versionColumnName() + " = ?");

            stmt = conn.prepareStatement(updateStmt.toString());
            // With incrementVersionToo false (doLock) the version is written back unchanged, which
            // locks the row without changing it. With true (doTouch) it is bumped. Example:
            // version 7 becomes 8 where version = 7.
            setPrepStmtParam_int(stmt, param, get_Version() + (incrementVersionToo ?  1 : 0));
            setPrepStmtParam_BigDecimal(stmt, param, get_OId().toBigDecimal());
            setPrepStmtParam_int(stmt, param, get_Version());

            if (null != stmt) {
                conn.executeUpdate(stmt, "execute update");
                if( incrementVersionToo ) {
                    // The in-memory version is raised only after the statement ran, so it stays in
                    // step with the row that was just updated.
                    set_Version(get_Version() + 1);
                }
            }

        } catch (java.lang.Exception e) {
            e.printStackTrace();
            throw new java.sql.SQLException("Data Object error: " + e.getMessage());
        }
    }

    /**
     * Builds an optimistic-locking UPDATE. The version in the writable copy is bumped first, so
     * the SET clause gets the new version and the WHERE clause gets the old one (new minus one).
     * Example: a row loaded at version 5 is written with version = 6 where version = 5. If another
     * writer has already moved the row to 6, no row matches. This requires the writable copy in
     * data, which the setters create through checkLoad(true).
     */
    public java.sql.PreparedStatement getUpdateStatement(DBConnection conn) throws java.sql.SQLException {

        StringBuffer updateStmt = new StringBuffer();
        PreparedStatement stmt = null;

        if( isDeletedFromDatabase ) {
            throw new java.sql.SQLException("Object " + get_OId() + " is already deleted");
        }
        
        // the new version is set here, the old one is used in the where clause
        data.set_Version(get_Version() + 1);

        int[] param = new int[1];
        param[0] = 1;
        try {
            updateStmt.append("Update " + tableName + " set " + get_versionColumnName() + " = ? ");

            if (changedXPDLId) {
                updateStmt.append(", XPDLId = ? ");
            }
            if (changedNextVersion) {
                updateStmt.append(", NextVersion = ? ");
            }
            updateStmt.append(" where " + get_OIdColumnName() + " = ? and " + get_versionColumnName() + " = ?");

            stmt = conn.prepareStatement(updateStmt.toString());

            // Binding order must follow placeholder order exactly: new version, then each changed
            // column in the order its "?" was appended, then oid, then the old version.
            setPrepStmtParam_int(stmt, param, get_Version());

            // Each changed flag is cleared once its value is bound, so the next update sends only
            // columns changed after this one.
            if (changedXPDLId) {
                setPrepStmtParam_String(stmt, param, getXPDLId());
                changedXPDLId = false;
            }

            if (changedNextVersion) {
                setPrepStmtParam_String(stmt, param, getNextVersion());
                changedNextVersion = false;
            }
            setPrepStmtParam_BigDecimal(stmt, param, get_OId().toBigDecimal());
            // The new version was stored before binding, so subtracting one recovers the version
            // the row must still have for the update to apply.
            setPrepStmtParam_int(stmt, param, get_Version() - 1);
        } catch (java.lang.Exception e) {
            e.printStackTrace();
            throw new java.sql.SQLException("Data Object error: " + e.getMessage());
        }
        NextXPDLVersionDO.statistics.incrementUpdateNum();
        return stmt;
    }

    public java.sql.PreparedStatement getDeleteStatement(DBConnection conn) throws java.sql.SQLException {
        String sql = "";
        // With DeleteCheckVersion the delete also requires the current version, so a row changed
        // by someone else is not deleted. Once this statement is built, insert, update and lock
        // refuse the object.
        if (isDeleteCheckVersion()) {
            sql = "delete from " + tableName + " where " + get_OIdColumnName() + " = ? and " + get_versionColumnName() + " = ?";
        } else {
            sql = "delete from " + tableName + " where " + get_OIdColumnName() + " = ?";
        }

        java.sql.PreparedStatement stmt = conn.prepareStatement(sql);
        
        stmt.setBigDecimal(1, this.get_OId().toBigDecimal());
        if ( isDeleteCheckVersion() ) {
            stmt.setInt(2, this.get_Version());
        }

        NextXPDLVersionDO.statistics.incrementDeleteNum();

        // It is this statement that deletes the object
        this.isDeletedFromDatabase = true;
        
        return stmt;
    }


    public String toString() {
        return toString(1);
    }


    /**
     * Each indent level adds ". ": an indentCount of 2 gives ". . ". Column values are shown only
     * when loaded.
     */
    public String toString(int indentCount) {
        String indent = "";
        for (int i = 0; i < indentCount; i++) {
            indent += ". ";
        }

        StringBuffer sb = new StringBuffer();
        sb.append(indent + "NextXPDLVersionDO:");

        ObjectId oid = get_OId();
        String id = "virgin";

        if (null != oid) {
            id = oid.toString();
        }

        sb.append(" OID=" + id + ",VERSION=" + get_Version());

        if (isLoaded()) {
            sb.append("\n" + indent + "XPDLId=" + get_DataStruct().getXPDLId());
            sb.append("\n" + indent + "NextVersion=" + get_DataStruct().getNextVersion());
            sb.append("\n" + indent + "SUPER=" + super.toString(indentCount));
        }
        return sb.toString();
    }

    protected void okToCommit() throws RefAssertionException {
    }

    protected void okToDelete() throws RefAssertionException {
    }


    /**
     * Inserts or updates THIS using the default transaction.
     * Catches exceptions, rolling back on failure.
     *
     * @exception SQLException, thrown when a SQL exception occurs
     *  during the update.
     * @exception DataObjectException, thrown when THIS hasn't been
     * initialized.
     */
    public void commit() throws SQLException, DatabaseManagerException, DataObjectException, RefAssertionException, DBRowUpdateException, QueryException {
        commit(null);
    }

    /**
     * A read-only table configuration blocks all writes. A transaction is created and committed
     * here only when none is given and none is bound.
     */
    public void commit(DBTransaction dbt) throws SQLException, DatabaseManagerException, DataObjectException, RefAssertionException, DBRowUpdateException, QueryException {
        if (cache.getTableConfiguration().isReadOnly()) {
            throw new AssertionDataObjectException("NextXPDLVersionDO's cache is read-only. Therefore, DML opertions are not allowed.");
        }

        DBTransaction dbtlocal = dbt;
        boolean needToCommit = false;
        try {
            if (dbtlocal == null) {
                if (get_transaction() == null) {
                    dbtlocal = DODS.getDatabaseManager().createTransaction(get_OriginDatabase());
                    dbtlocal.setDatabaseName(get_OriginDatabase());
                    needToCommit = true;
                } else {
                    dbtlocal = transaction;
                }
            } else if (get_transaction() != null && !get_transaction().equals(dbt)) {
                throw new DatabaseManagerException("DO doesn't belong this transaction.");
            }
            modifyDO(dbtlocal, false);
            if (needToCommit) {
                dbtlocal.commit();
            }
        } catch (DataObjectException e){
            modifyDO(dbt, false);
        } catch (SQLException sqle) {
            StringBuffer message = new StringBuffer("Failed to commit DO: ");
            message.append(sqle.getMessage());
            if (needToCommit) {
                try {
                    dbtlocal.rollback();
                } catch (SQLException sqle2) {
                    message.insert(0, "\n");
                    message.insert(0, sqle2.getMessage());
                    message.insert(0, "Rollback failed: ");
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
     * Inserts or updates THIS and all references using the default transaction.
     * Catches exceptions, rolling back on failure.
     *
     * @exception SQLException, thrown when a SQL exception occurs
     *  during the update.
     * @exception DataObjectException, thrown when THIS hasn't been
     * initialized.
     */
    public void save() throws SQLException, DatabaseManagerException, DataObjectException, RefAssertionException, DBRowUpdateException, QueryException {
        save(get_transaction(), true);
    }

    /**
     * Inserts or updates THIS (and optionally its unitary references)
     * using the default transaction.
     * Catches exceptions, rolling back on failure.
     *
     * @param references if true then unitary references of THIS are also saved,
     *  if false then the references aren't saved
     * @exception SQLException, thrown when a SQL exception occurs
     *  during the update.
     * @exception DataObjectException, thrown when THIS hasn't been
     * initialized.
     */
    public void save(boolean references) throws SQLException, DatabaseManagerException, DataObjectException, RefAssertionException, DBRowUpdateException, QueryException {
        save(get_transaction(), references);
    }

    /**
     * Inserts or updates THIS and all references ones with the transaction passed in.
     * Catches exceptions, rolling back on failure.
     *
     * @param dbt the DBTransaction
     * @exception SQLException, thrown when a SQL exception occurs
     *  during the update.
     * @exception DataObjectException, thrown when THIS hasn't been
     * initialized.
     */
    public void save(DBTransaction dbt) throws SQLException, DatabaseManagerException, DataObjectException, RefAssertionException, DBRowUpdateException, QueryException {
        save(dbt, true);
    }

    /**
     * Inserts or updates THIS (and optionally references ones)
     * with the transaction passed in.
     * Catches exceptions, rolling back on failure.
     *
     * @param dbt the DBTransaction
     * @param references if true then unitary references of THIS are also saved,
     *  if false then the references aren't saved
     * @exception SQLException, thrown when a SQL exception occurs
     *  during the update.
     * @exception DataObjectException, thrown when THIS hasn't been
     * initialized.
     */
    public void save(DBTransaction dbt, boolean references) throws SQLException, DatabaseManagerException, DataObjectException, RefAssertionException, DBRowUpdateException, QueryException {
        if (cache.getTableConfiguration().isReadOnly()) {
            throw new AssertionDataObjectException("NextXPDLVersionDO's cache is read-only. Therefore, DML opertions are not allowed.");
        }

        DBTransaction dbtlocal = dbt;
        boolean needToCommit = false;
        try {
            if (dbtlocal == null) {
                if (get_transaction() == null) {
                    dbtlocal = DODS.getDatabaseManager().createTransaction(get_OriginDatabase());
                    dbtlocal.setDatabaseName(get_OriginDatabase());
                    needToCommit = true;
                } else {
                    dbtlocal = transaction;
                }
            } else if (get_transaction() != null && !get_transaction().equals(dbt)) {
                throw new DatabaseManagerException("DO doesn't belong this transaction.");
            }
            modifyDO(dbtlocal, false, references);
            if (needToCommit) {
                dbtlocal.commit();
            }
        } catch (DataObjectException e){
            modifyDO(dbt, false);
        } catch (SQLException sqle) {
            StringBuffer message = new StringBuffer("Failed to insert/update DO: ");
            message.append(sqle.getMessage());
            if (needToCommit) {
                try {
                    dbtlocal.rollback();
                } catch (SQLException sqle2) {
                    message.insert(0, "\n");
                    message.insert(0, sqle2.getMessage());
                    message.insert(0, "Rollback failed: ");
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
     * Deletes THIS and all references using the default transaction.
     * Catches exceptions, rolling back on failure.
     *
     * @exception SQLException, thrown when a SQL exception occurs
     *  during the delete.
     * @exception DataObjectException, thrown when THIS hasn't been
     * initialized.
     */
    public void delete() throws SQLException, DatabaseManagerException, DataObjectException, RefAssertionException, DBRowUpdateException, QueryException {
        delete(get_transaction());
    }

    /**
     * Deletes THIS and all references using the transaction passed in.
     * Catches exceptions, rolling back on failure.
     *
     * @param dbt the DBTransaction
     * @exception SQLException, thrown when a SQL exception occurs
     *  during the delete.
     * @exception DataObjectException, thrown when THIS hasn't been
     * initialized.
     */
    public void delete(DBTransaction dbt) throws SQLException, DatabaseManagerException, DataObjectException, RefAssertionException, DBRowUpdateException, QueryException {
        delete(dbt, true);
    }

    /**
     * Un-Deletes THIS and all references using the default transaction.
     * Catches exceptions, rolling back on failure.
     *
     * @exception SQLException, thrown when a SQL exception occurs
     *  during the undelete.
     * @exception DataObjectException, thrown when THIS hasn't been
     * initialized.
     */
    public void unDelete() throws SQLException, DatabaseManagerException, DataObjectException, RefAssertionException, DBRowUpdateException, QueryException {
        unDelete(get_transaction());
    }

    /**
     * Deletes THIS using the transaction passed in.
     * Catches exceptions, rolling back on failure.
     *
     * @param dbt the DBTransaction
     * @param rootDO if true then the deleted DOs of the transaction are reset
     *  after this delete
     * @exception SQLException, thrown when a SQL exception occurs
     *  during the delete.
     * @exception DataObjectException, thrown when THIS hasn't been
     * initialized.
     */
    public void delete(DBTransaction dbt, boolean rootDO) throws SQLException, DatabaseManagerException, DataObjectException, RefAssertionException, DBRowUpdateException, QueryException {
        this.isRootDeleteNode = rootDO;
        if (cache.getTableConfiguration().isReadOnly()) {
            throw new AssertionDataObjectException("NextXPDLVersionDO's cache is read-only. Therefore, DML opertions are not allowed.");
        }

        DBTransaction dbtlocal = dbt;
        boolean needToCommit = false;
        try {
            if (dbtlocal == null) {
                if (get_transaction() == null) {
                    dbtlocal = DODS.getDatabaseManager().createTransaction(get_OriginDatabase());
                    dbtlocal.setDatabaseName(get_OriginDatabase());
                    needToCommit = true;
                } else {
                    dbtlocal = transaction;
                }
            } else if (get_transaction() != null && !get_transaction().equals(dbtlocal)) {
                throw new DatabaseManagerException("DO doesn't belong this transaction.");
            }
            modifyDO(dbtlocal, true);
            if (needToCommit) {
                dbtlocal.commit();
            }
        } catch (DataObjectException e){
            modifyDO(dbt, true);
        } catch (SQLException sqle) {
            StringBuffer message = new StringBuffer("Failed to delete DO: ");
            message.append(sqle.getMessage());
            if (needToCommit) {
                try {
                    dbtlocal.rollback();
                } catch (SQLException sqle2) {
                    message.insert(0, "\n");
                    message.insert(0, sqle2.getMessage());
                    message.insert(0, "Rollback failed: ");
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
     * Un-Deletes THIS and all references using the transaction passed in.
     * Catches exceptions, rolling back on failure.
     *
     * @param dbt the DBTransaction
     * @exception SQLException, thrown when a SQL exception occurs
     *  during the undelete.
     * @exception DataObjectException, thrown when THIS hasn't been
     * initialized.
     */
    public void unDelete(DBTransaction dbt) throws SQLException, DatabaseManagerException, DataObjectException, RefAssertionException, DBRowUpdateException, QueryException {

        // An undeleted object is made virgin before modifyDO, so modifyDO inserts it rather than
        // updates it. If modifyDO throws a DataObjectException, it is marked persistent and
        // deleted again.
        if (cache.getTableConfiguration().isReadOnly()) {
            throw new AssertionDataObjectException("NextXPDLVersionDO's cache is read-only. Therefore, DML opertions are not allowed.");
        }

        DBTransaction dbtlocal = dbt;
        boolean needToCommit = false;
        try {
            if (dbtlocal == null) {
                if (get_transaction() == null) {
                    dbtlocal = DODS.getDatabaseManager().createTransaction(get_OriginDatabase());
                    dbtlocal.setDatabaseName(get_OriginDatabase());
                    needToCommit = true;
                } else {
                    dbtlocal = transaction;
                }
            } else if (get_transaction() != null && !get_transaction().equals(dbtlocal)) {
                throw new DatabaseManagerException("DO didn't belong this transaction.");
            }

            setDeleted(false);
            // 'undeleted' object has to be treated as virgin
            isDeletedFromDatabase = false;
            persistent = false;


            modifyDO(dbtlocal, false);
            if (needToCommit) {
                dbtlocal.commit();
            }

            isDeletedFromDatabase = false;
        } catch (DataObjectException e){
            persistent = true;
            setDeleted(true);
        } catch (SQLException sqle) {
            StringBuffer message = new StringBuffer("Failed to undelete DO: ");
            message.append(sqle.getMessage());
            if (needToCommit) {
                try {
                    dbtlocal.rollback();
                } catch (SQLException sqle2) {
                    message.insert(0, "\n");
                    message.insert(0, sqle2.getMessage());
                    message.insert(0, "Rollback failed: ");
                }
            }
            throw new SQLException(message.toString());
        } finally {
            if (needToCommit) {
                dbtlocal.release();
            }
        }
    }

    private boolean isDeletedFromDatabase = false;
    private boolean isRootDeleteNode = true;
    
    /**
     * Inserts, updates or deletes THIS and all references using the transaction passed in.
     * Catches exceptions, rolling back on failure.
     *
     * @param dbt the DBTransaction
     * @exception DataObjectException, thrown when THIS hasn't been
     * initialized.
     * @exception SQLException, thrown when a SQL exception occurs
     *  during the insert/update/delete.
     * @exception RefAssertionException
     * @exception DBRowUpdateException
     * @exception QueryException
     * @exception DatabaseManagerException
     */
    protected void modifyDO(DBTransaction dbt, boolean delete) throws SQLException, DatabaseManagerException, DataObjectException, RefAssertionException, DBRowUpdateException, QueryException {
        modifyDO(dbt, delete, true);
    }

    /**
     * Inserts, updates or deletes THIS and optionally also references using
     * the transaction passed in.
     * Catches exceptions, rolling back on failure.
     *
     * @param dbt the DBTransaction
     * @param references if true then unitary references of THIS are also saved,
     *  if false then the references aren't saved
     * @exception DataObjectException, thrown when THIS hasn't been
     * initialized.
     * @exception SQLException, thrown when a SQL exception occurs
     *  during the insert/update/delete.
     * @exception RefAssertionException
     * @exception DBRowUpdateException
     * @exception QueryException
     * @exception DatabaseManagerException
     */
    protected void modifyDO(DBTransaction dbt, boolean delete, boolean references) throws SQLException, DatabaseManagerException, DataObjectException, RefAssertionException, DBRowUpdateException, QueryException {
        // The okToDelete and okToCommit hooks run before any transaction work and are empty here.
        if (delete) {
            okToDelete();
        } else {
            okToCommit();
        }
        boolean ownTransaction = false;
        try {
            // With no transaction given, the bound one is used, or a new one is created on the
            // origin database and owned here. A given transaction must match the bound one;
            // otherwise the call fails.
            if (null == dbt) {
                if (null == get_transaction()) {
                    DatabaseManager dbm = DODS.getDatabaseManager();
                    dbt = dbm.createTransaction(get_OriginDatabase());
                    dbt.setDatabaseName(get_OriginDatabase());
                    ownTransaction = true;
                } else {
                    dbt = transaction;
                }
            } else if (get_transaction() != null && !get_transaction().equals(dbt)) {
                throw new DatabaseManagerException("DO doesn't belong this transaction.");
            }
            if (null == dbt) {
                throw new DatabaseManagerException("DatabaseManager.createTransaction returned null.");
            }
            // The DO is recorded among the transaction's deleted DOs before the delete is queued.
            // Only the root of a delete resets that list.
            if (delete) {
                _tr_(dbt).addDeletedDO(this);
            }
            if (delete) {
                dbt.delete(this);
                setDeleted(true);
                if( isRootDeleteNode ) {
                    // the root of the delete resets the deleted DOs of the transaction
                    _tr_(dbt).resetDeletedDOs();
                }

            } else {
                // A DO that was never loaded is written only when virgin objects are auto-saved.
                // The choice between insert and update follows isPersistent.
                if (isLoaded() || isAutoSaveCreateVirgin()) {
                    if (isPersistent()) {
                        dbt.update(this);
                    } else {
                        dbt.insert(this);
                    }
                }
            }
            // Commit, rollback and release happen only for a transaction created here; a caller's
            // transaction is left to the caller.
            if (ownTransaction) {
                dbt.commit();
            }
        } catch (SQLException sqle) {
            StringBuffer message = new StringBuffer("Failed to insert/update DO: ");
            message.append(sqle.getMessage());
            if (ownTransaction) {
                try {
                    dbt.rollback();
                } catch (SQLException sqle2) {
                    message.insert(0, "\n");
                    message.insert(0, sqle2.getMessage());
                    message.insert(0, "Rollback failed: ");
                }
            }
            throw new SQLException(message.toString());
        } finally {
            if (ownTransaction) {
                dbt.release();
            }
        }
    }


    // ***************************** PRIVATE Section **************************************************
    private void changedFlags_set(boolean value) {

    changedXPDLId = value;
    changedNextVersion = value;
    }
    



}
