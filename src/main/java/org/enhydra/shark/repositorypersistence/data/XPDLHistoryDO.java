/*
 * Maps one row of the SHKXPDLHistory table (five data columns plus OID and version) to a data
 * object, and keeps a class-wide DataStructCache of row structs. Each instance holds its committed
 * values in originalData; the first setter call makes a writable duplicate in data, and readers
 * see data when it exists. The static initializer reads driver and cache settings, builds the
 * shared cache and either fills it at once through refreshCache or sets a flag for a later
 * asynchronous load. The ceInternal and createExisting factories look in the transaction cache
 * first, then the shared cache, then the database through XPDLHistoryQuery. save, commit and
 * delete find or create a transaction and hand off to modifyDO, which chooses delete, insert or
 * update; on success the finalize hooks promote data into originalData and push it back into the
 * shared cache.
 */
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

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.naming.InitialContext;
import javax.transaction.TransactionManager;

import org.enhydra.dods.Common;
import org.enhydra.dods.DODS;
import org.enhydra.dods.DriverDependencies;
import org.enhydra.dods.cache.CacheAdministration;
import org.enhydra.dods.cache.ConfigurationAdministration;
import org.enhydra.dods.cache.DataStructCache;
import org.enhydra.dods.cache.QueryCache;
import org.enhydra.dods.cache.UpdateConfigurationAdministration;
import org.enhydra.dods.exceptions.AssertionDataObjectException;
import org.enhydra.dods.exceptions.CacheObjectException;
import org.enhydra.dods.statistics.Statistics;
import org.enhydra.xml.XMLConfig;

/**
 * Instance state is split between the inherited originalData, which stays read-only once it is
 * cached, and the private data copy that setters write to. get_DataStruct, get_Version and get_OId
 * all read data when it is present, so every reader sees pending values before they are saved.
 */
public class XPDLHistoryDO extends GenericDO implements XPDLHistoryDOI, java.io.Serializable {

    /** Reference to XPDLHistoryDO SQL table. */
    public static final String tableName = "SHKXPDLHistory";

    /** Reference to XPDLHistoryDO SQL representation. */
    public static final RDBTable table = new RDBTable("SHKXPDLHistory");
    /**
     * Stays null when the driver property OrderedResultSet is missing, is "oldStyle" or is
     * invalid; it is TRUE for "withPrefix" and FALSE for "noPrefix". When it is non-null,
     * ceInternal(ResultSet, DBTransaction) builds the DO from its OID and then calls
     * initFromResultSet, rather than using the ResultSet constructor.
     */
    private static java.lang.Boolean useOrderedWithTable = null;
    /**
     * Set only by the static initializer from the driver property UseBinaryStreamForLongvarchar,
     * compared without regard to case. Any value other than true or false logs a message and
     * leaves the default of false.
     */
    private static boolean useBinaryStreamForLongvarchar = false;

    /**
     * Built once by initColumnsNameString during static setup. It is either the wildcard form
     * tableName + ".*" or a comma-separated list of prefixed column names.
     */
    static String columnsNameString = null;

    /**
     * Written by delete(dbt, rootDO). modifyDO clears the transaction's deleted-DO list only when
     * this is true, so nested deletes made with rootDO false do not empty the list while the outer
     * delete is still using it.
     */
    private boolean isRootDeleteNode = true;
    // Type of OID to be used
    private static int objectIdentityType = -1;
    /**
     * Set by the static initializer when the cache reports an asynchronous load priority of 0 or
     * more. __refreshCache and __enableCaching clear it once a load has run.
     */
    private static boolean asynchCacheLoadNeeded = false;
    /**
     * Starts true. calculateCacheParameters sets it to false once the table's row count reaches
     * the simple-cache row limit, and at the same time sets that cache's maximum size to 0.
     */
    private static boolean simpleCacheUsed = true;

    /**
     * Returns the logical database this DO originates from.
     */
    public String get_OriginDatabase() {
        // Because get_DataStruct prefers the pending copy, this reports the database stored in
        // data when edits exist and the one in originalData otherwise. The constructors store it
        // as the transaction's database name or the default logical name.
        return get_DataStruct().get_Database();
    }

    public String getTableName() {
        return "SHKXPDLHistory";
    }

    public DBTransaction get_transaction() {
        return transaction;
    }

    /**
     * Binds a transaction only once. It returns true when no transaction was bound yet (a null
     * argument then leaves it null) or when the same transaction is passed again. A different
     * transaction returns false and the existing binding is kept; the constructors ignore this
     * result.
     */
    protected boolean setTransaction(DBTransaction trans) {
        boolean isOK = false;
        if (this.get_transaction() == null) {
            transaction = trans;
            isOK = true;
        } else if (this.get_transaction().equals(trans)) {
            isOK = true;
        }
        return isOK;
    }

    /**
     * Reads the shared cache's table configuration, so the answer is the same for every instance
     * of this class, not specific to this row.
     */
    public boolean isReadOnly() {
        return getConfigurationAdministration().getTableConfiguration().isReadOnly();
    }

    /**
     * The identity type is static and starts at -1. The first call reads it from the table
     * configuration and later calls, from any instance, reuse that value. getInsertStatement calls
     * this three times per statement.
     */
    public int objectIdentityType() {
        if (objectIdentityType == -1) {
            objectIdentityType = getConfigurationAdministration().getTableConfiguration().getObjectIdentityType();

        }

        return objectIdentityType;
    }

    /**
     * Casts without a check; passing any object other than an XPDLHistoryDataStruct fails with
     * ClassCastException.
     */
    public void set_Data(Object data) {
        this.data = (XPDLHistoryDataStruct) data;
    }
    public void originalData_set(Object value) {
        this.originalData = (XPDLHistoryDataStruct) value;
    }
    /**
     * Returns the pending copy when edits exist, otherwise the committed struct. All getters,
     * get_OId and get_Version build on this, so uncommitted values are visible as soon as a setter
     * runs.
     */
    public Object get_Data() {
        return (null != data ? data : originalData);
    }
    public XPDLHistoryDataStruct getDataStruct() {
        return get_DataStruct();
    }
    public XPDLHistoryDataStruct get_DataStruct() {
        return (XPDLHistoryDataStruct) get_Data();
    }
    public Object originalData_get() {
        return originalData;
    }

    /**
     * Lazily loads the row and, when duplicateToo is true, prepares the writable copy that setters
     * need. Loading happens when originalData is missing or the current struct is empty, and any
     * loading failure is wrapped with the OID. With duplicateToo, an object whose row was already
     * deleted by getDeleteStatement is rejected before anything is copied.
     */
    private void checkLoad(boolean duplicateToo) throws com.lutris.dods.builder.generator.query.DataObjectException {
        // get_DataStruct may return the pending copy, so an object with non-empty edits is not
        // reloaded even if originalData is still empty.
        if (null == originalData || get_DataStruct().isEmpty()) {

            try {
                loadData();
            } catch (Exception e) {
                throw new com.lutris.dods.builder.generator.query.DataObjectException("Unable to load data for XPDLHistoryDO id=" + get_OId() + ", error = ", e);
            }
        }
        if (duplicateToo) {
            if (isDeletedFromDatabase) {
                throw new DataObjectException("Object " + get_OId() + " is deleted");
            }
            if (null == data) {
                // The copy is made from originalData so the committed struct stays unchanged until
                // syncStructs promotes the edits. The copy is marked writable because addToCache
                // accepts only read-only structs, and only the original may be shared there.
                data = ((XPDLHistoryDataStruct) originalData).duplicate();
                data.readOnly = false;
            }
        }
    }
    /**
     * Passed as the superclass argument by the two virgin constructors that take no is_view flag.
     */
    protected static final boolean notUsingOId = false;

    /* !
     * Constructors for external use
     */
    /**
     * <p>
     * Creates an DO object without linking it to any database record. Virgin
     * means that the object does not yet exist. Object exist in database only
     * after save operation.</p>
     *
     * @param  is_view 
     */
    protected XPDLHistoryDO(boolean is_view)
            throws ObjectIdException, DatabaseManagerException {
        // When TransactionCheck is enabled for the origin database, creating a DO without a
        // transaction logs a message and a stack trace so the caller can be found. For a view, the
        // database, OID and version are left out of the message.
        super(is_view);
        if (this.isTransactionCheck()) {
            printMsg(4,
                    "DO without transaction context is created :" + (is_view ? "" : " Database: " + get_OriginDatabase() + " XPDLHistoryDO class, oid: " + get_Handle() + ", version: " + get_Version()) + " \n");
            (new Throwable()).printStackTrace(DODS.getLogChannel().getLogWriter(4));
        }

    }

    /**
     * <p>
     * Creates an DO object without linking it to any database record. Virgin
     * means that the object does not yet exist. Object exist in database only
     * after save operation.</p>
     *
     * @param  is_view 
     * @param  dbTrans 
     */
    protected XPDLHistoryDO(boolean is_view, DBTransaction dbTrans)
            throws ObjectIdException, DatabaseManagerException {
        // The origin database comes from the transaction's name; when there is no transaction, or
        // it has no name, the default logical database is used. The DO is then added to the
        // transaction cache so later lookups by handle in that transaction find this instance.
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

    /**
     * <p>
     * Creates an DO object without linking it to any database record. Virgin
     * means that the object does not yet exist. Object exist in database only
     * after save operation.</p>
     */
    protected XPDLHistoryDO()
            throws ObjectIdException, DatabaseManagerException {
        // Virgin object with no transaction: its struct gets the default logical database.
        // Failures of the auto-save below are only logged at level 7, never thrown.
        super(notUsingOId);
        get_DataStruct().set_Database(get_logicalDBName());

        if (this.isTransactionCheck()) {
            printMsg(4, "DO without transaction context is created : Database: " + get_OriginDatabase() + " XPDLHistoryDO class, oid: " + get_Handle() + ", version: " + get_Version() + " \n");
            (new Throwable()).printStackTrace(DODS.getLogChannel().getLogWriter(4));
        }
        if (this.autoSaveAllowed && isAutoSaveCreateVirgin() && null != transaction) {
            try {
                save(transaction, false);
            } catch (Exception ex) {
                printMsg(7, "Failed to AutoSave virgin DO: " + get_OriginDatabase() + " XPDLHistoryDO class\n");
            }
        }
    }
    
     /**
     * <p>
     * Creates an DO object without linking it to any database record. Virgin
     * means that the object does not yet exist. Object exist in database only
     * after save operation.</p>
     */
    protected XPDLHistoryDO(DBTransaction dbTrans)
            throws ObjectIdException, DatabaseManagerException {
        // Virgin object bound to dbTrans. After it is added to the transaction cache it is saved
        // at once only when auto-saving is allowed, the origin database's AutoSaveCreateVirgin
        // flag is on, and a transaction is bound. A failed save is logged and the object stays
        // unsaved.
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
        if(this.autoSaveAllowed && isAutoSaveCreateVirgin() && null != transaction) {
            try {
                save(transaction, false);
            } catch(Exception ex) {
                printMsg(7, "Failed to AutoSave virgin DO: " + get_OriginDatabase() + " XPDLHistoryDO class\n");
            }
        }
    }

    /**
     * True only when a committed struct exists and the current struct holds data. A virgin DO
     * before its first setter call, or a DO cleared by reload or dumpData, counts as not loaded.
     */
    public boolean isLoaded() {
        return (null != originalData && !get_DataStruct().isEmpty());
    }
    
    /**
     * Creates an empty original first, so callers such as checkLoad see a non-null struct even
     * when nothing is read. It returns without querying when there is no OID or the object is not
     * persistent, so virgin objects keep their empty struct.
     */
    public void loadData()
            throws SQLException, ObjectIdException, DataObjectException {
        if (null == originalData) {
            originalData = new XPDLHistoryDataStruct();
        }

        ObjectId id = get_OId();

        if (id == null) {
            return;
        }

        if (!isPersistent()) {
            return;
        }

        // Reads this row through a unique OID query in the bound transaction. makeIdentical then
        // takes over the struct references of the DO the query returns. A missing row becomes
        // DataObjectException and more than one row becomes ObjectIdException.
        XPDLHistoryQuery query = new XPDLHistoryQuery(get_transaction());
        query.setQueryOId(id);
        query.requireUniqueInstance();

        try {
            query.setLoadData(true);
            XPDLHistoryDO loadedDO = query.getNextDO();
            if (loadedDO == null) {
                throw new DataObjectException("XPDLHistoryDO DO not found for id=" + id);
            }
            makeIdentical(loadedDO);
        } catch (NonUniqueQueryException e) {
            throw new ObjectIdException("Duplicate ObjectId");
        }
    }

    /**
     * <p>
     * Creates an DO object linked to an existing database record, using the
     * objectId obtained from a previous call to get_OId. </p>
     *
     * @param  id ObjectId obtained from a previous call to get_OId
     */
    protected XPDLHistoryDO(ObjectId id)
            throws SQLException, ObjectIdException, DataObjectException, DatabaseManagerException {
        // Links to an existing row without a transaction and records the default logical database.
        // No data is read here; loading waits for checkLoad or ceInternal.
        super(id);
        get_DataStruct().set_Database(get_logicalDBName());

        if (this.isTransactionCheck()) {
            printMsg(4, "DO without transaction context is created : Database: " + get_OriginDatabase() + " XPDLHistoryDO class, oid: " + get_Handle() + ", version: " + get_Version() + " \n");
            (new Throwable()).printStackTrace(DODS.getLogChannel().getLogWriter(4));
        }

    }

    /**
     * <p>
     * Creates an DO object linked to an existing database record, using the
     * objectId obtained from a previous call to get_OId. </p>
     *
     * @param  id ObjectId obtained from a previous call to get_OId
     * @param  dbTrans 
     */
    protected XPDLHistoryDO(ObjectId id, DBTransaction dbTrans)
            throws SQLException, ObjectIdException, DataObjectException, DatabaseManagerException {
        // Same database choice as the virgin transactional constructor: the transaction's name
        // first, the default logical name as fallback. The DO is then registered in that
        // transaction's cache.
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
     * Each call replaces the static statistics field with the cache's current object, so code that
     * reads the field directly sees whatever the last call fetched.
     */
    public static Statistics get_statistics() {
        statistics = cache.getStatistics();
        return statistics;
    }

    public static void refreshStatistics() {
        cache.refreshStatistics();
    }

    public static String[] getUsedLogicalDatabases() {
        return get_UsedLogicalDatabases();
    }

    /**
     * This DO reports exactly one logical database, the current default or configured name.
     */
    public static String[] get_UsedLogicalDatabases() {
        String[] str = {get_logicalDBName()};
        return str;
    }

    /**
     * Reads the table and cache configuration of this DataObject for the given
     * logical database.
     */
    public static void readCacheConfiguration(String database) throws CacheObjectException {
        if (getConfigurationAdministration().isDisabled()) {
            throw new CacheObjectException("Caching is disabled");
        }
        Config tableConfig = null;
        Config cacheConfig = null;
        try {
            tableConfig = DODS.getDatabaseManager().getConfig().getSection("DB." + database + ".SHKXPDLHistory");
        } catch (Exception ex) {
            printMsg(7, " XPDLHistoryDO class\n : Using default configuration for 'SHKXPDLHistory' table");
        }
        try {
            cacheConfig = DODS.getDatabaseManager().getConfig().getSection("DB." + database + ".SHKXPDLHistory.cache");
        } catch (Exception e) {
            printMsg(7, " XPDLHistoryDO class\n : Using default cache configuration for 'SHKXPDLHistory' table");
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
        return "SHKXPDLHistory";
    }

    public static ConfigurationAdministration getConfigurationAdministration() {
        return cache;
    }

    /**
     * Begins a JTA transaction if JTA is configured for the given logical
     * database and no transaction is active yet.
     * Returns true if a transaction was started.
     */
    protected static boolean __beginTx(String ldb) {
        try {
            if (!DODS.getDatabaseManager().getConfig().getBoolean("DB." + ldb + ".JTA", DODS.getDatabaseManager().getConfig().getBoolean("defaults.JTA", false))) {
                return false;
            }
            if (null == __tmln) {
                DatabaseConfiguration lDbConf = ((StandardLogicalDatabase) DODS.getDatabaseManager().findLogicalDatabase(ldb)).getDatabaseConfiguration();
                __tmln = lDbConf.getXaTransactionManagerLookupName();
            }
            TransactionManager tm = (TransactionManager) new InitialContext().lookup(__tmln);
            // 6 is Status.STATUS_NO_TRANSACTION
            if (null == tm || 6 != tm.getStatus()) {
                return false;
            }
            // JTA timeouts are given in seconds, so this one is 4800 seconds.
            tm.setTransactionTimeout(4800);
            tm.begin();
            return true;
        } catch (Exception e) {
            DODS.getLogChannel().write(4, "", e);
            return false;
        }
    }

    /**
     * Commits the transaction that __beginTx began, using the lookup name that __beginTx stored.
     * Callers use it only when __beginTx returned true. Errors are logged and not thrown, so a
     * failed commit is not seen by the caller.
     */
    protected static void __endTx() {
        try {
            TransactionManager tm = (TransactionManager) new InitialContext().lookup(__tmln);
            tm.commit();
        } catch (Exception e) {
            DODS.getLogChannel().write(4, "", e);
        }
    }

    /**
     * Hands the persistence root read by readCacheConfiguration to the query class, which writes
     * the cache contents there.
     */
    public static void saveCaches() {
        XPDLHistoryQuery.saveCache(rootCache);
    }

    private static void _loadCaches() {
        XPDLHistoryQuery.loadCache(rootCache);
    }

    /**
     * Starts a JTA transaction only when one is configured and none is active, and commits it in
     * finally only if this call started it. An exception from the load still ends that transaction
     * through the same finally.
     */
    public static void loadCaches()
            throws SQLException, DatabaseManagerException, ObjectIdException, DataObjectException {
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

    /**
     * Same local-transaction wrapper as loadCaches, around __refreshCache.
     */
    public static void refreshCache()
            throws SQLException, DatabaseManagerException, ObjectIdException, DataObjectException {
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
     * Refreshes cache 0, then decides isFullCacheNeeded and optionally preloads rows with the
     * configured initial query. A maximum cache size of 0 skips all database work, and only
     * statistics are refreshed and the async flag cleared.
     */
    private static void __refreshCache()
            throws SQLException, DatabaseManagerException, ObjectIdException, DataObjectException {
        getConfigurationAdministration().getCacheAdministration(0).refresh();
        String querySnt = cache.getInitialQueryCache();
        int maxSize = cache.getCacheAdministration(0).getMaxCacheSize();
        int queryTimeoutCacheInit = cache.getQueryTimeoutCacheInit();
        int queryTimeLimitCacheInit = cache.getQueryTimeLimitCacheInit();
        int maxExecuteTimeCacheInit = cache.getMaxExecuteTimeCacheInit();
        if (maxSize != 0) {
            // For a full cache, the full-cache count limit decides whether full coverage is
            // required. A limit of 0 turns it off, a negative limit turns it on, and a positive
            // limit turns it on only when the table has fewer rows. For example, with a limit of
            // 1000, 250 rows give true and 1000 rows give false.
            cache.checkFull();
            if (cache.isFull()) {
                if (cache.getTableConfiguration().getFullCacheCountLimit() == 0) {
                    isFullCacheNeeded = false;
                } else if (cache.getTableConfiguration().getFullCacheCountLimit() > 0) {
                    int numOfRows = 0;
                    DBTransaction tmpTransaction = null;
                    try {
                        // Counting uses a temporary transaction whose own cache content is cleared
                        // first. The finally releases it even when the count fails.
                        tmpTransaction = DODS.getDatabaseManager().createTransaction(get_logicalDBName());
                        _tr_(tmpTransaction).getTransactionCache().getCacheContent().clear();
                        XPDLHistoryQuery query = new XPDLHistoryQuery(tmpTransaction);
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
                            // NonUniqueQueryException from the count is reported as a duplicate
                            // ObjectId.
                            throw new ObjectIdException("Duplicate ObjectId");
                        }
                    } finally {
                        if (tmpTransaction != null) {
                            tmpTransaction.release();
                        }
                    }
                    if (numOfRows < cache.getTableConfiguration().getFullCacheCountLimit()) {
                        isFullCacheNeeded = true;
                    } else {
                        isFullCacheNeeded = false;
                    }
                } else {
                    isFullCacheNeeded = true;
                }
            }
            // Preloading runs only when an initial query is configured. "*" means every row; any
            // other text is added as a raw WHERE fragment.
            if (querySnt != null) {
                DBTransaction tmpTransaction = null;
                try {
                    tmpTransaction = DODS.getDatabaseManager().createTransaction(get_logicalDBName());
                    _tr_(tmpTransaction).getTransactionCache().getCacheContent().clear();
                    XPDLHistoryQuery query = new XPDLHistoryQuery(tmpTransaction);
                    if (queryTimeoutCacheInit > 0) {
                        query.set_QueryTimeout(queryTimeoutCacheInit);
                    }
                    if (queryTimeLimitCacheInit > 0) {
                        query.setQueryTimeLimit(queryTimeLimitCacheInit);
                    }
                    if (maxExecuteTimeCacheInit > 0) {
                        query.setMaxExecuteTime(maxExecuteTimeCacheInit);
                    }
                    query.hitDatabase();
                    int initMaxSize = 0;
                    // A positive initial data-struct size smaller than the maximum, or any
                    // positive initial size when the maximum is negative, replaces the limit and
                    // switches off full-cache coverage. For example, a maximum of 500 and an
                    // initial size of 100 load at most 100 rows; a maximum of -1 and an initial
                    // size of 100 also give 100.
                    if (cache.getInitialDSCacheSize() > 0) {
                        initMaxSize = cache.getInitialDSCacheSize();
                    }
                    if (initMaxSize > 0 && (initMaxSize < maxSize || maxSize < 0)) {
                        isFullCacheNeeded = false;
                        maxSize = initMaxSize;
                    }
                    // A zero or negative limit is passed as -1; a positive limit is passed
                    // unchanged.
                    int maxAbs = maxSize > 0 ? maxSize : -1;
                    try {
                        query.setMaxRows(maxAbs);
                    } catch (NonUniqueQueryException nuEx) {
                        System.err.println("NonUniqueQueryException in refreshCache() method : too many rows were      found.");
                    }
                    if (!querySnt.equals("*")) {
                        QueryBuilder builder = query.getQueryBuilder();
                        builder.addWhere(querySnt);
                    }
                    try {
                        // A fetch size is set only when a positive initial fetch size is
                        // configured, and the cursor type and concurrency come from the table
                        // configuration. One getNextDO call runs the query with data loading on;
                        // the returned DO is not used here.
                        if (cache.getInitialCacheFetchSize() > 0) {
                            query.set_FetchSize(cache.getInitialCacheFetchSize());
                        }
                        query.set_CursorType(cache.getTableConfiguration().getInitCachesResultSetType(),
                                cache.getTableConfiguration().getInitCachesResultSetConcurrency());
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
        // The statistics refresh and clearing of the async flag run whether or not any rows were
        // loaded.
        cache.refreshStatistics();
        asynchCacheLoadNeeded = false;
    }

    /**
     * When cache persistence on disable is configured, the cache contents are saved before cache 0
     * is disabled. isDisabledCaching is set so that a later enableCaching does real work.
     */
    public static void disableCaching()
            throws SQLException, DatabaseManagerException, ObjectIdException, DataObjectException {
        boolean save = ((StandardDatabaseManager) DODS.getDatabaseManager()).getDatabaseManagerConfiguration().isCachePersistenceOnDisableCaching();
        if (save) {
            saveCaches();
        }
        isDisabledCaching = true;
        getConfigurationAdministration().getCacheAdministration(0).disable();
    }

    /**
     * Same local-transaction wrapper as loadCaches, around __enableCaching.
     */
    public static void enableCaching()
            throws SQLException, DatabaseManagerException, ObjectIdException, DataObjectException {
        boolean localTx = false;
        try {
            localTx = __beginTx(get_logicalDBName());
            DODS.getLogChannel().write(7, "ENABLE cache started utx:" + localTx);
            __enableCaching();
        } finally {
            if (localTx) {
                __endTx();
            }
        }
    }

    /**
     * Acts only after disableCaching; otherwise it does nothing. It repeats the refresh logic,
     * except that it does not call checkFull before testing isFull, and it reads the initial query
     * only inside the size check. Afterwards it reloads the saved cache contents when the same
     * persistence setting is on.
     */
    public static void __enableCaching()
            throws SQLException, DatabaseManagerException, ObjectIdException, DataObjectException {
        if (isDisabledCaching) {
            getConfigurationAdministration().getCacheAdministration(0).enable();
            int maxSize = cache.getCacheAdministration(0).getMaxCacheSize();
            int queryTimeoutCacheInit = cache.getQueryTimeoutCacheInit();
            int queryTimeLimitCacheInit = cache.getQueryTimeLimitCacheInit();
            int maxExecuteTimeCacheInit = cache.getMaxExecuteTimeCacheInit();
            // A maximum size of 0 skips counting and preloading, but the async flag is still
            // cleared and saved caches may still be loaded.
            if (maxSize != 0) {
                if (cache.isFull()) {
                    if (cache.getTableConfiguration().getFullCacheCountLimit() == 0) {
                        isFullCacheNeeded = false;
                    } else if (cache.getTableConfiguration().getFullCacheCountLimit() > 0) {
                        int numOfRows = 0;
                        DBTransaction tmpTransaction = null;
                        try {
                            tmpTransaction = DODS.getDatabaseManager().createTransaction(get_logicalDBName());
                            _tr_(tmpTransaction).getTransactionCache().getCacheContent().clear();
                            XPDLHistoryQuery query = new XPDLHistoryQuery(tmpTransaction);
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
                if (querySnt != null) {
                    DBTransaction tmpTransaction = null;
                    try {
                        tmpTransaction = DODS.getDatabaseManager().createTransaction(get_logicalDBName());
                        _tr_(tmpTransaction).getTransactionCache().getCacheContent().clear();
                        XPDLHistoryQuery query = new XPDLHistoryQuery(tmpTransaction);
                        if (queryTimeoutCacheInit > 0) {
                            query.set_QueryTimeout(queryTimeoutCacheInit);
                        }
                        if (queryTimeLimitCacheInit > 0) {
                            query.setQueryTimeLimit(queryTimeLimitCacheInit);
                        }
                        if (maxExecuteTimeCacheInit > 0) {
                            query.setMaxExecuteTime(maxExecuteTimeCacheInit);
                        }
                        query.hitDatabase();
                        int initMaxSize = 0;
                        if (cache.getInitialDSCacheSize() > 0) {
                            initMaxSize = cache.getInitialDSCacheSize();
                        }
                        // Same narrowing as in __refreshCache: a smaller positive initial size, or
                        // any positive one when the maximum is negative, becomes the row limit and
                        // turns off full-cache coverage.
                        if (initMaxSize > 0 && (initMaxSize < maxSize || maxSize < 0)) {
                            isFullCacheNeeded = false;
                            maxSize = initMaxSize;
                        }
                        int maxAbs = maxSize > 0 ? maxSize : -1;
                        try {
                            query.setMaxRows(maxAbs);
                        } catch (NonUniqueQueryException nuEx) {
                            System.out.println("NonUniqueQueryException in enableCache() method : too many rows were found.");
                        }
                        if (!querySnt.equals("*")) {
                            QueryBuilder builder = query.getQueryBuilder();
                            builder.addWhere(querySnt);
                        }
                        try {
                            if (cache.getInitialCacheFetchSize() > 0) {
                                query.set_FetchSize(cache.getInitialCacheFetchSize());
                            }
                            query.set_CursorType(cache.getTableConfiguration().getInitCachesResultSetType(),
                                    cache.getTableConfiguration().getInitCachesResultSetConcurrency());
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
            boolean save = ((StandardDatabaseManager) DODS.getDatabaseManager()).getDatabaseManagerConfiguration().isCachePersistenceOnDisableCaching();
            // Pairs with disableCaching, which saved the contents under the same setting.
            // loadCaches starts its own JTA transaction only when none is active.
            if (save) {
                loadCaches();
            }
        }
    }


    // **********************************************************************
    // Member variables
    // **********************************************************************
    /** Reference to the primary key. */
    public static final RDBColumn PrimaryKey = new RDBColumn(table, get_primaryKeyName());

    /** Where we hold the fields for this particular object as fetched from DB. */
    private XPDLHistoryDataStruct data = null;

    /** Where we store reference to the current transaction */
    private DBTransaction transaction = null;

    /** Handle to statistics for this DataObject */
    protected static Statistics statistics = null;
    /**
     * The one cache shared by all instances, created in the static initializer.
     * calculateCacheParameters can swap it for the object returned by
     * UpdateConfigurationAdministration.
     */
    protected static DataStructCache cache = null;
    /**
     * Whether every row is expected to be in the shared cache. ceInternal uses it to choose
     * between lazy loading and an immediate load, and addToCache uses it to reject empty structs.
     */
    protected static boolean isFullCacheNeeded = false;
    /**
     * Persistence root taken from the database manager configuration by readCacheConfiguration.
     * saveCaches and _loadCaches pass it on to XPDLHistoryQuery.
     */
    private static String rootCache = null;
    /**
     * JNDI name of the JTA transaction manager, looked up once by __beginTx and reused by __endTx.
     */
    protected static String __tmln = null;

    /**
     * Set by disableCaching. __enableCaching reads it but does not reset it, so later
     * enableCaching calls repeat the reload.
     */
    private static boolean isDisabledCaching = false;

    /**
     * Filled lazily by get_logicalDBName, by the static initializer, or by setLogicalDBName.
     */
    private static String logicalDbName;


    /**
     * Driver-specific settings taken from the logical database in the static initializer. It stays
     * null if reading the OrderedResultSet property fails first.
     */
    static DriverDependencies tweak;


    /**
     * Returns name of logical database from application config file that mapped
     * to Shark table schema.
     */
    public static synchronized String get_logicalDBName() {
        if (logicalDbName == null) {
            logicalDbName = DODS.getDatabaseManager().getDefaultDB();
        }

        return logicalDbName;
    }
    
    static {
        try {
             // Registers this class by reflection with ExtendedTxFactory, passing the table name,
             // this class's name, XPDLHistoryDataDO's name in the first array and an empty second
             // array. When that factory class or method is missing, registration is skipped
             // without any message; access and invocation errors are printed to standard error.
             Method m = Class.forName("org.enhydra.dods.dbtransaction.ExtendedTxFactory").getMethod("registerDO", String.class, String.class, new String[0].getClass(), new String[0].getClass());

            m.invoke(null, tableName, "org.enhydra.shark.repositorypersistence.data.XPDLHistoryDO", new String[] {"org.enhydra.shark.repositorypersistence.data.XPDLHistoryDataDO"}, new String[] {});

        } catch(ClassNotFoundException cnfe) {
        } catch(IllegalAccessException iae) {
            System.err.println("Oops!" + iae);
        } catch(InvocationTargetException ite) {
            System.err.println("Oops!" + ite);
        } catch(IllegalArgumentException aie) {
            System.err.println("Oops!" + aie);
        } catch (SecurityException e) {
        } catch (NoSuchMethodException e) {
        }

        // All static setup below is wrapped in one catch that logs every exception, so loading
        // this class never fails on configuration or database errors.
        try {
            // The static logical database name is set here directly, so setup below reads driver
            // properties and configuration from the default database.
            logicalDbName = DODS.getDatabaseManager().getDefaultDB();
            String dbName = logicalDbName;
            

            useBinaryStreamForLongvarchar = false;
            try {
                // Reads the driver property UseBinaryStreamForLongvarchar. A
                // DatabaseManagerException from the lookup keeps the default of false and is
                // logged.
                String useBinaryStreamStr = ((StandardLogicalDatabase)DODS.getDatabaseManager().findLogicalDatabase(dbName)).getDriverProperty("UseBinaryStreamForLongvarchar");
                if (useBinaryStreamStr != null) {
                    if (useBinaryStreamStr.equalsIgnoreCase("true")) {
                        useBinaryStreamForLongvarchar = true;
                    } else if (useBinaryStreamStr.equalsIgnoreCase("false")) {
                        useBinaryStreamForLongvarchar = false;
                    } else {
                        printMsg(7, "XPDLHistoryDO : Illegal value for UseBinaryStreamForLongarchar parameter. Using default. ");
                    }
                }
            } catch(DatabaseManagerException dme) {
                printMsg(7, "XPDLHistoryDO : Unable to read configuration for UseBinaryStreamForLongarchar. Using default. ");            
            }	  
            
            
            useOrderedWithTable = null;
            try {
                // The OrderedResultSet value picks the shape of columnsNameString: missing or
                // "oldStyle" gives the wildcard form, "withPrefix" and "noPrefix" give the
                // prefixed list. An unknown value only logs and leaves columnsNameString unset.
                String orderedResultSetStr = ((StandardLogicalDatabase)DODS.getDatabaseManager().findLogicalDatabase(dbName)).getDriverProperty("OrderedResultSet");
                if (orderedResultSetStr != null) {
                    if (orderedResultSetStr.equalsIgnoreCase("oldStyle")) {
                        initColumnsNameString(null);
                    } else if (orderedResultSetStr.equalsIgnoreCase("withPrefix")) {
                        useOrderedWithTable = new java.lang.Boolean(true);
                        initColumnsNameString(useOrderedWithTable);
                    } else if (orderedResultSetStr.equalsIgnoreCase("noPrefix")) {
                        useOrderedWithTable = new java.lang.Boolean(false);
                        initColumnsNameString(useOrderedWithTable);
                    } else {
                        printMsg(7, "XPDLHistoryDO : Invalid value for OrderedResultSet parameter. Using default. ");
                    }
                } else {
                    initColumnsNameString(null);
                }
                // Read only when the OrderedResultSet lookup above succeeds.
                tweak = ((StandardLogicalDatabase)DODS.getDatabaseManager().findLogicalDatabase(dbName)).getDriverDependencies();
            } catch(DatabaseManagerException dme) {
                printMsg(7, "XPDLHistoryDO : Unable to read configuration for OrderedResultSet. Using default. ");
            }

        
            // make the cache for this class
            XMLConfig dodsConf = Common.getDodsConf();
            String  cacheClassPath = null;
            String  cacheClassName = null;

            // The cache class is chosen in this order: the database's QueryCacheImplClass when
            // set, else CacheJar with CacheClassName from the DODS configuration (loaded through a
            // MultiClassLoader), else QueryCacheImpl. In the first two cases newInstance is called
            // on the loaded instance to get the object that is used. Any exception is swallowed,
            // and the null check below then falls back to QueryCacheImpl.
            String queryCacheImplClass = ((StandardLogicalDatabase)DODS.getDatabaseManager().findLogicalDatabase(dbName)).getDatabaseConfiguration().getQueryCacheImplClass();            
            try {
                if (queryCacheImplClass==null) {                    
                    // if in dods.conf defined CacheJar and CacheClassName
                    cacheClassPath = dodsConf.getText("CacheJar");  
                    cacheClassName = dodsConf.getText("CacheClassName");                
                    if (cacheClassPath != null && cacheClassName != null) {
                        MultiClassLoader loader = new MultiClassLoader(null);
                        loader.setClassPath(cacheClassPath);
                        Class cacheClass = loader.loadClass(cacheClassName);
                        cache = (DataStructCache)cacheClass.newInstance();
                        cache = cache.newInstance();
                    } else { // use default cache
                        cache = new org.enhydra.dods.cache.QueryCacheImpl();
                    }
                } else {
                    Class cacheClass = Class.forName(queryCacheImplClass);
                    cache = (DataStructCache)cacheClass.newInstance();
                    cache = cache.newInstance();
                }
            } catch (Exception e) {            
            }
            if(cache==null) {
                cache = new org.enhydra.dods.cache.QueryCacheImpl();
            }

            // Configuration is read before statistics and calculateCacheParameters, which use the
            // cache's limits and administration objects.
            readCacheConfiguration(get_logicalDBName());

            statistics = get_statistics();

            // This may count rows and raise the async load priority, which the branch below reads.
            calculateCacheParameters();

            // Initial filling of the cache
            if (getAsynchLoadPriority() >= 0) {
                asynchCacheLoadNeeded = true;
            } else {
                if (0 != cache.getCacheAdministration(0).getMaxCacheSize()) {
                    DODS.getLogChannel(Thread.currentThread()).write(6, "Starting synchronous cache load for class: org.enhydra.shark.repositorypersistence.data.XPDLHistoryDO");
                    refreshCache();
                    DODS.getLogChannel(Thread.currentThread()).write(6, "Finished synchronous cache load for class: org.enhydra.shark.repositorypersistence.data.XPDLHistoryDO");
                } else {
                    refreshCache();
                }
            }
            
        } catch (Exception ex) {
            DODS.getLogChannel().write(3, "XPDLHistoryDO : static initialization failed", ex);
        }
    }    // Column descriptors

    /** Column descriptor for column XPDLId. */
    public static final RDBColumn XPDLId = new RDBColumn(table, "XPDLId", true);
    /**
     * Changed flags, one per column, are set by the setters and read by getUpdateStatement to
     * choose which columns to write. They are cleared per column as values are bound, or all at
     * once by changedFlags_set.
     */
    private boolean changedXPDLId = false;

    /** column index. */
    public static final int COLUMN_XPDLID = 0;

    /** column length. */
    public static final int XPDLId_MaxLength = 90;

    /** Column descriptor for column XPDLVersion. */
    public static final RDBColumn XPDLVersion = new RDBColumn(table, "XPDLVersion", true);
    private boolean changedXPDLVersion = false;

    /** column index. */
    public static final int COLUMN_XPDLVERSION = 1;

    /** column length. */
    public static final int XPDLVersion_MaxLength = 20;

    /** Column descriptor for column XPDLClassVersion. */
    public static final RDBColumn XPDLClassVersion = new RDBColumn(table, "XPDLClassVersion", true);
    private boolean changedXPDLClassVersion = false;

    /** column index. */
    public static final int COLUMN_XPDLCLASSVERSION = 2;

    /** Column descriptor for column XPDLUploadTime. */
    public static final RDBColumn XPDLUploadTime = new RDBColumn(table, "XPDLUploadTime", true);
    private boolean changedXPDLUploadTime = false;

    /** column index. */
    public static final int COLUMN_XPDLUPLOADTIME = 3;

    /** Column descriptor for column XPDLHistoryUploadTime. */
    public static final RDBColumn XPDLHistoryUploadTime = new RDBColumn(table, "XPDLHistoryUploadTime", true);
    private boolean changedXPDLHistoryUploadTime = false;

    /** column index. */
    public static final int COLUMN_XPDLHISTORYUPLOADTIME = 4;

    // Flag that indicates if virgin DO must be automatically created in database
    private boolean autoSaveAllowed = true;

    // Flag that indicates if DO is deleted from database
    private boolean isDeletedFromDatabase = false;

    // **********************************************************************
    // Methods
    // **********************************************************************
    
    /* !
     * Utility methods
     */
    // Utility methods
    public static DBTransaction createTransaction() throws DatabaseManagerException, java.sql.SQLException {
        // Try to create a transaction, assert correct name negotiation
        try {
            // The database name is set on the new transaction explicitly, so DOs created with it
            // record the logical name as their origin database.
            DBTransaction ret = DODS.getDatabaseManager().createTransaction(get_logicalDBName());
            ret.setDatabaseName(get_logicalDBName());
            return ret;
        } catch (DatabaseManagerException e) {
            // When no logical name is known the rethrown exception has an empty message. Otherwise
            // the message names the configuration entries needed for that database.
            String err = "";

            if (null != get_logicalDBName()) {
                err = "ERROR: Could not create a DBTransaction.  XPDLHistoryDO.logicalDbName='" + get_logicalDBName() + "'.  " + "The application .conf file must list this name in " + "DatabaseManager.Databases[], and there must be " + "DatabaseManager.DB." + get_logicalDBName() + " settings.";
            }

            throw new DatabaseManagerException(err, e);
        }
    }

    public static DBQuery createQuery(DBTransaction trans) throws DatabaseManagerException, java.sql.SQLException {
        return trans.createQuery();
    }

    /**
     * Reads the AllReadOnly flag of the default logical database. Any failure, such as an unknown
     * database or a configuration that is not a StandardLogicalDatabase, yields false.
     */
    protected static boolean isAllReadOnly() {
        boolean allReadOnly = false;
        try {
            allReadOnly = ((StandardLogicalDatabase)DODS.getDatabaseManager().findLogicalDatabase(get_logicalDBName())).getDatabaseConfiguration().isAllReadOnly();
        } catch (Exception ex) {
        }        
        return allReadOnly;
    }    
    
    /**
     * The auto-save flags are read from this instance's origin database and default to false when
     * the lookup fails. Auto-save is then silently off rather than raising an error.
     */
    protected boolean isAutoSave() {
        boolean autoSave = false;
        try {
            autoSave = ((StandardLogicalDatabase)DODS.getDatabaseManager().findLogicalDatabase(get_OriginDatabase())).getDatabaseConfiguration().getAutoSave();
        } catch (Exception ex) {
        }        
        return autoSave;
    }

    protected boolean isAutoSaveCreateVirgin() {
        boolean autoSaveCreateVirgin = false;
        try {
            autoSaveCreateVirgin = ((StandardLogicalDatabase)DODS.getDatabaseManager().findLogicalDatabase(get_OriginDatabase())).getDatabaseConfiguration().getAutoSaveCreateVirgin();
        } catch (Exception ex) {
        }        
        return autoSaveCreateVirgin;
    }        

    /**
     * Also reads the origin database. Through get_OriginDatabase it depends on the data struct,
     * which the constructors fill before they call this.
     */
    protected boolean isTransactionCheck() {
        boolean transactionCheck = false;
        try {
            transactionCheck = ((StandardLogicalDatabase)DODS.getDatabaseManager().findLogicalDatabase(get_OriginDatabase())).getDatabaseConfiguration().getTransactionCheck();
        } catch (Exception ex) {
        }        
        return transactionCheck;
    }    

    protected boolean isTransactionCaches() {
        boolean transactionCaches = false;
        try {
            transactionCaches = ((StandardLogicalDatabase)DODS.getDatabaseManager().findLogicalDatabase(get_OriginDatabase())).getDatabaseConfiguration().getTransactionCaches();
        } catch (Exception ex) {
        }        
        return transactionCaches;
    }    
    
    /**
     * Chooses whether getDeleteStatement adds the version to its WHERE clause. It is read twice
     * per statement, once for the SQL and once for binding.
     */
    protected boolean isDeleteCheckVersion() {
        boolean deleteCheckVersion = false;
        try {
            deleteCheckVersion = ((StandardLogicalDatabase)DODS.getDatabaseManager().findLogicalDatabase(get_OriginDatabase())).getDatabaseConfiguration().getDeleteCheckVersion();
        } catch (Exception ex) {
        }        
        return deleteCheckVersion;
    }    
     
        
    /**
     * Lazy load without preparing a writable copy, used by every getter.
     */
    protected void checkLoad() throws com.lutris.dods.builder.generator.query.DataObjectException {
        this.checkLoad(false);
    }
    
    /**
     * Discards pending changes; a bound transaction is required. It acts only when there is a
     * pending copy or the object is marked deleted. A deleted object whose row still exists is
     * undeleted. One whose row was removed gets its original values back and is marked
     * non-persistent, so a save inserts it again. Otherwise the edits are replaced by a copy of
     * the original. Any failure becomes a DataObjectException without the cause.
     */
    public void undo() throws DataObjectException {
        try {
            if (transaction==null)
                throw new DataObjectException("Error during Undo operation");
            
            if (data!=null || (data==null && isDeleted())) {     
                // The version is read before data is replaced because get_Version reads the
                // pending copy. Reapplying it keeps an edited version from being lost, since
                // set_Version refuses lower values.
                int tempVersion=get_Version();
                if (isDeleted() && !isDeletedFromDatabase) {                    
                    this.unDelete(transaction);
                } else if (isDeleted() && isDeletedFromDatabase) {
                    data = ((XPDLHistoryDataStruct) originalData).duplicate();   
                    set_Version(tempVersion);
                    persistent = false;
                    deleted = false;
                    isDeletedFromDatabase = false;
                    if (isAutoSave())
                        save(transaction, false);
                } else {
                    data = ((XPDLHistoryDataStruct) originalData).duplicate();   
                    set_Version(tempVersion);
                    if (isAutoSave())
                        save(transaction, false);
                }
            }
        } catch (Exception ex) {
            throw new DataObjectException("Error during Undo operation");
        }
    }

    /**
     * Saves inside the bound transaction when auto-saving is allowed and configured for the origin
     * database. Without a transaction nothing is written. A save failure is wrapped in a
     * DataObjectException.
     */
    private void doAutoSave() throws DataObjectException {
        if (this.autoSaveAllowed) {                
            if (null != transaction && isAutoSave()) {
                try {
                    save(transaction, false);
                } catch(Exception ex) {
                    throw new DataObjectException("Error during transaction's writting data into database", ex);
                }
            }
        }
    }

    /**
     * Forgets both structs but keeps identity. With incrementVersion, version 3 becomes 4. set_OId
     * then creates a fresh empty original, because get_DataStruct is null, and registers the DO in
     * the transaction cache again.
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
     * Clears the structs and reads the row again. A virgin or OID-less DO ends with an empty
     * original, because loadData returns early.
     */
    public void reloadData()
            throws java.sql.SQLException, ObjectIdException, DataObjectException {
        dumpData(false);
        loadData();
    }

    /**
     * Returns null for a null OID, and uses the default logical name when none is given. With no
     * transaction and JTA enabled, a new transaction is created for the query. Configuration
     * errors are ignored, and other errors are printed before the query runs with a null
     * transaction.
     */
    private static XPDLHistoryDO publicCreateExisting(String _dbName, java.math.BigDecimal _oid, DBTransaction dbt)
            throws java.sql.SQLException, ObjectIdException, DataObjectException, DatabaseManagerException {
        if (null == _oid) {
            return null;
        }
          
        if (null == _dbName) {
            _dbName = get_logicalDBName();
        }
        
        try {
            if(null == dbt && (DODS.getDatabaseManager().getConfig().getBoolean("DB." + _dbName + ".JTA", DODS.getDatabaseManager().getConfig().getBoolean("defaults.JTA",false)))) {
                dbt = DODS.getDatabaseManager().createTransaction(_dbName);
            }     
        } catch(ConfigException ce) {
            
        } catch(Exception dme) {
            dme.printStackTrace();
        }
          
        XPDLHistoryQuery qry = new XPDLHistoryQuery(dbt);

        qry.setLogicalDatabase(_dbName);
        qry.setQueryOId(new ObjectId(_oid));
        qry.requireUniqueInstance();

        try {
            return qry.getNextDO();
        } catch (NonUniqueQueryException nuqe) {
            throw new DataObjectException("Query didn't give unique result.");
        }
    }
    /**
     * Equality and hashing both use the handle string set by set_OId, so two instances for the
     * same OID compare equal.
     */
    public int hashCode() {
        return __the_handle.hashCode();
    }

    /**
     * Writes the properties block of a WebRowSet document. The command is "SELECT *" when data is
     * loaded, otherwise only the OID and version columns, and its WHERE clause fixes both the
     * handle and the current version.
     */
    void writeXMLProperties(java.io.Writer w)
            throws DataObjectException {
        try {
            w.write("  <wrs:properties>\n");
            w.write("    <wrs:command>SELECT ");
            w.write((null != originalData) && !get_DataStruct().isEmpty() ? "*" : (get_OIdColumnName() + ", " + get_versionColumnName()) );
            w.write(" FROM " + tableName + " WHERE " + get_OIdColumnName() + "=" + get_Handle() + " AND " + get_versionColumnName() + "=" + get_Version() + "</wrs:command>\n");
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
            w.write("    <wrs:table-name>" + tableName + "</wrs:table-name>\n");
            w.write("    <wrs:url></wrs:url>\n");
            w.write("    <wrs:sync-provider>\n");
            w.write("      <wrs:sync-provider-name>" + this.getClass().getName() + "</wrs:sync-provider-name>\n");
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

    /**
     * The document is built in a StringWriter and copied to ow only at the end, so ow receives
     * nothing when any part fails. DataObjectException passes through unchanged and other errors
     * are wrapped.
     */
    public void writeXML(java.io.Writer ow)
            throws DataObjectException {
        try {
            java.io.Writer w = new java.io.StringWriter();
            XPDLHistoryDataStruct.writeXMLhead(w);
            writeXMLProperties(w);
            XPDLHistoryDataStruct.writeXMLMetadata(w);
            w.write("  <wrs:data>\n");
            get_DataStruct().writeXMLData(w);
            w.write("  </wrs:data>\n</wrs:webRowSet>\n");
            ow.write(w.toString());
        } catch (DataObjectException e) {
            throw e;
        } catch (Exception e) {
            throw new DataObjectException("Writing of WebRowSet", e);
        }
    }

    public boolean equals(Object obj) {
        return obj instanceof XPDLHistoryDO && __the_handle.equals(((XPDLHistoryDO)obj).__the_handle);
    }

    /** The following functions access the data of the column XPDLId.
     * @return The returned value is a string
     */
    public String getXPDLId()
            throws DataObjectException {
        // Getters load the row on first access through checkLoad and then read the pending copy
        // when it exists.
        this.checkLoad();

        return get_DataStruct().getXPDLId();
    }

    /** Returns the value from the original data of this DO.
     * @return The returned value is a string
     */
    public String originalData_getXPDLId()
            throws DataObjectException {
        // Returns the committed value even when a setter has changed data, since it reads
        // originalData directly after the lazy load.
        this.checkLoad();

        return ((XPDLHistoryDataStruct) originalData_get()).getXPDLId();
    }

    /** This function marks the new value.
     * @throw DataObjectException if col is the key column or if data is read only.
     */
    public void setXPDLId(String value) throws DataObjectException {
        this._setXPDLId(value);
    }
    /**
     * checkLoad(true) ensures a writable copy exists and that the row is not already deleted.
     * markNewValue checks the new value against the maximum length and sets colChanged. The OR
     * keeps the column marked changed until getUpdateStatement or changedFlags_set clears it.
     * Auto-save runs on every call while the flag is set, even when this call did not change the
     * value.
     */
    protected void _setXPDLId(String value) throws DataObjectException {
        this.checkLoad(true);
        data.set_Empty(false);
        // The length limit passed to markNewValue is XPDLId_MaxLength (90).
        data.setXPDLId(markNewValue(data.getXPDLId(), value, COLUMN_XPDLID, XPDLId_MaxLength, false));
        changedXPDLId = changedXPDLId | colChanged;
        if (changedXPDLId) {
            doAutoSave();
        }
    }
    
    /** The following functions access the data of the column XPDLVersion.
     * @return The returned value is a string
     */
    public String getXPDLVersion()
            throws DataObjectException {
        this.checkLoad();

        return get_DataStruct().getXPDLVersion();
    }

    /** Returns the value from the original data of this DO.
     * @return The returned value is a string
     */
    public String originalData_getXPDLVersion()
            throws DataObjectException {
        this.checkLoad();

        return ((XPDLHistoryDataStruct) originalData_get()).getXPDLVersion();
    }

    /** This function marks the new value.
     * @throw DataObjectException if col is the key column or if data is read only.
     */
    public void setXPDLVersion(String value) throws DataObjectException {
        this._setXPDLVersion(value);
    }
    protected void _setXPDLVersion(String value) throws DataObjectException {
        this.checkLoad(true);
        data.set_Empty(false);
        // The length limit passed to markNewValue is XPDLVersion_MaxLength (20).
        data.setXPDLVersion(markNewValue(data.getXPDLVersion(), value, COLUMN_XPDLVERSION, XPDLVersion_MaxLength, false));
        changedXPDLVersion = changedXPDLVersion | colChanged;
        if (changedXPDLVersion) {
            doAutoSave();
        }
    }
    
    /** The following functions access the data of the column XPDLClassVersion.
     * @return The returned value is a long( int64)
     */
    public long getXPDLClassVersion()
            throws DataObjectException {
        this.checkLoad();

        return get_DataStruct().getXPDLClassVersion();
    }

    /** Returns the value from the original data of this DO.
     * @return The returned value is a long( int64)
     */
    public long originalData_getXPDLClassVersion()
            throws DataObjectException {
        this.checkLoad();

        return ((XPDLHistoryDataStruct) originalData_get()).getXPDLClassVersion();
    }

    /** This function marks the new value.
     * @throw DataObjectException if col is the key column or if data is read only.
     */
    public void setXPDLClassVersion(long value) throws DataObjectException {
        this._setXPDLClassVersion(value);
    }
    protected void _setXPDLClassVersion(long value) throws DataObjectException {
        this.checkLoad(true);
        data.set_Empty(false);
        // The long and timestamp overloads of markNewValue take no length limit, unlike the string
        // setters.
        data.setXPDLClassVersion(markNewValue(data.getXPDLClassVersion(), value));
        changedXPDLClassVersion = changedXPDLClassVersion | colChanged;
        if (changedXPDLClassVersion) {
            doAutoSave();
        }
    }
    
    /** The following functions access the data of the column XPDLUploadTime.
     * @return The returned value is a timestamp( Timestamp)
     */
    public java.sql.Timestamp getXPDLUploadTime()
            throws DataObjectException {
        this.checkLoad();

        return get_DataStruct().getXPDLUploadTime();
    }

    /** Returns the value from the original data of this DO.
     * @return The returned value is a timestamp( Timestamp)
     */
    public java.sql.Timestamp originalData_getXPDLUploadTime()
            throws DataObjectException {
        this.checkLoad();

        return ((XPDLHistoryDataStruct) originalData_get()).getXPDLUploadTime();
    }

    /** This function marks the new value.
     * @throw DataObjectException if col is the key column or if data is read only.
     */
    public void setXPDLUploadTime(java.sql.Timestamp value) throws DataObjectException {
        this._setXPDLUploadTime(value);
    }
    protected void _setXPDLUploadTime(java.sql.Timestamp value) throws DataObjectException {
        this.checkLoad(true);
        data.set_Empty(false);
        data.setXPDLUploadTime(markNewValue(data.getXPDLUploadTime(), value));
        changedXPDLUploadTime = changedXPDLUploadTime | colChanged;
        if (changedXPDLUploadTime) {
            doAutoSave();
        }
    }
    
    /** The following functions access the data of the column XPDLHistoryUploadTime.
     * @return The returned value is a timestamp( Timestamp)
     */
    public java.sql.Timestamp getXPDLHistoryUploadTime()
            throws DataObjectException {
        this.checkLoad();

        return get_DataStruct().getXPDLHistoryUploadTime();
    }

    /** Returns the value from the original data of this DO.
     * @return The returned value is a timestamp( Timestamp)
     */
    public java.sql.Timestamp originalData_getXPDLHistoryUploadTime()
            throws DataObjectException {
        this.checkLoad();

        return ((XPDLHistoryDataStruct) originalData_get()).getXPDLHistoryUploadTime();
    }

    /** This function marks the new value.
     * @throw DataObjectException if col is the key column or if data is read only.
     */
    public void setXPDLHistoryUploadTime(java.sql.Timestamp value) throws DataObjectException {
        this._setXPDLHistoryUploadTime(value);
    }
    protected void _setXPDLHistoryUploadTime(java.sql.Timestamp value) throws DataObjectException {
        this.checkLoad(true);
        data.set_Empty(false);
        data.setXPDLHistoryUploadTime(markNewValue(data.getXPDLHistoryUploadTime(), value));
        changedXPDLHistoryUploadTime = changedXPDLHistoryUploadTime | colChanged;
        if (changedXPDLHistoryUploadTime) {
            doAutoSave();
        }
    }
    
    /**
     * Returns true if this object fulfill given condition.
     */
    public boolean compareCond(org.enhydra.dods.cache.Condition cond) {
        // Evaluates a cache Condition against this DO by column index, using the same COLUMN_
        // constants the setters use. Getter failures, such as a failed lazy load, give false, and
        // so does an index outside 0 to 4.
        try {
            switch (cond.getColumnIndex()) {
                case COLUMN_XPDLID: // column XPDLId
                    return QueryBuilder.compare(getXPDLId(), cond.getValue(), cond.getOperator());
                case COLUMN_XPDLVERSION: // column XPDLVersion
                    return QueryBuilder.compare(getXPDLVersion(), cond.getValue(), cond.getOperator());
                case COLUMN_XPDLCLASSVERSION: // column XPDLClassVersion
                    return QueryBuilder.compare(getXPDLClassVersion(), cond.getValue(), cond.getOperator());
                case COLUMN_XPDLUPLOADTIME: // column XPDLUploadTime
                    return QueryBuilder.compare(getXPDLUploadTime(), cond.getValue(), cond.getOperator());
                case COLUMN_XPDLHISTORYUPLOADTIME: // column XPDLHistoryUploadTime
                    return QueryBuilder.compare(getXPDLHistoryUploadTime(), cond.getValue(), cond.getOperator());
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }
    
    /**
     * Here is the logic used to add the datastruct to the cache.  This method
     * is used to populate the cache on refresh as well as to add newly created
     * DO's to the cache.
     */
    public static synchronized void addToCache(XPDLHistoryDataStruct newDS) {
        // Adding an empty struct to a full cache that must cover every row throws an Error after
        // logging it. A struct that is not read-only is always rejected the same way, so only
        // committed structs, never a pending copy, enter the shared cache.
        if (newDS.isEmpty() && cache.isFull() && isFullCacheNeeded == true) {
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

    public void addToCache() {
        addToCache((XPDLHistoryDataStruct) originalData_get());
    }
    /**
     * Here is the logic used to update an existing datastruct in the cache.
     * This is used to update the cache when an DO that was created new is saved
     * to the database. The datastruct that was in the cache is returned (and
     * possible purged)
     */
    public static synchronized XPDLHistoryDataStruct updateCache(XPDLHistoryDataStruct updDS) {
        //remove old updDS from cache
        //add updDS to the cache
        XPDLHistoryDataStruct ret = (XPDLHistoryDataStruct)cache.updateDataStruct(updDS);
        if (ret == null) {
            return updDS;
        } else {
            return ret;
        }
    }

    public void updateCache() {
        updateCache((XPDLHistoryDataStruct) originalData_get());
    }
    /**
     * Here is the logic used to remove a datastruct from the cache.
     */
    public static synchronized XPDLHistoryDataStruct deleteFromCache(XPDLHistoryDataStruct data) {
        cache.deleteDataStruct(data);
        return data;
    }
    
    public static synchronized void removeFromCache(String dbName, String handle) {
        // Builds the same key format as ceInternal: database, table name and handle joined by
        // dots. For example, database shark and handle 1000201 give
        // "shark.SHKXPDLHistory.1000201".
        String cacheHandle = dbName + "." + "SHKXPDLHistory" + "." + handle;
        cache.removeDataStruct(cacheHandle);
    }   

    public void deleteFromCache() {
        deleteFromCache((XPDLHistoryDataStruct) originalData_get());
    }

    /**
     * Here is the logic used to remove a datastruct from the cache.
     */
    public static synchronized XPDLHistoryDataStruct removeFromCache(XPDLHistoryDataStruct data) {
        return (XPDLHistoryDataStruct)cache.removeDataStruct(data);
    }

    /**
     * A persistent DO has its original removed from the shared cache; a DO that is not
     * persistent was never cached.
     */
    public void evict() {
        // Removes the committed struct from the shared cache so the next ceInternal for this OID
        // reads the database again.
        if (isPersistent()) {
            removeFromCache((XPDLHistoryDataStruct) originalData_get());
        }

    }

    public static void evict(XPDLHistoryDataStruct[] DSs) {
        for (int i = 0; i < DSs.length; i++) {
            removeFromCache(DSs[i]);
        }
    }

    /**
     * A null handles array is ignored; each handle is removed under the given database name.
     */
    public static void evict(String dbName, String[] handles) {
        if (handles != null) {
            for (int i = 0; i < handles.length; i++) {
                removeFromCache(dbName, handles[i]);
            }
        }
    }

    /**
     * Looks only in this DO's own transaction cache. Without a transaction or a transaction cache
     * it returns null.
     */
    public XPDLHistoryDO findTransactionCachedObjectByHandle(String cacheHandle) {
        if (null == cacheHandle) {
            return null;
        }

        if (this.get_transaction() != null && _tr_(this.get_transaction()).getTransactionCache() != null) {
            return (XPDLHistoryDO) _tr_(this.get_transaction()).getTransactionCache().getDOByHandle(cacheHandle);
        } else {
            return null;
        }

    }
    
    public static XPDLHistoryDataStruct findCachedObjectByHandle(String cacheHandle) {
        if (null == cacheHandle) {
            return null;
        } 
        return (XPDLHistoryDataStruct) cache.getDataStructByHandle(cacheHandle);
    }  
    

    /**
     * Counts the table rows to decide whether the cache is loaded
     * asynchronously and whether the simple query cache is used.
     */
    private static void calculateCacheParameters() throws java.sql.SQLException, DatabaseManagerException, ObjectIdException, DataObjectException {
        // Runs only when cache 0 has a non-zero maximum size and at least one row-count limit is
        // positive. It then counts the table's rows in a temporary transaction, which is always
        // released.
        int maxSize = cache.getCacheAdministration(0).getMaxCacheSize();
        if (maxSize != 0) {
            // determine asynch or synchronous population of the object cache
            int numOfRows = 0;
            int synchLoadRowCountLimit = cache.getSynchLoadRowCountLimit();
            int simpleCacheRowCountLimit = cache.getSimpleCacheRowCountLimit();

            if (synchLoadRowCountLimit > 0 || simpleCacheRowCountLimit > 0) {
                DBTransaction tmpTransaction = DODS.getDatabaseManager().createTransaction(get_logicalDBName());
                XPDLHistoryQuery query = new XPDLHistoryQuery(tmpTransaction);

                try {
                    numOfRows = query.getCount();
                } catch (NonUniqueQueryException ex) {
                    throw new ObjectIdException("Duplicate ObjectId");
                } finally {
                    if (tmpTransaction != null) {
                        tmpTransaction.release();
                    }

                }
                // With a synchronous-load limit of 5000 and a count of 8000, the cache object is
                // replaced by one whose async priority is set from the count. This happens only
                // when the priority is still negative, so it is raised at most once.
                if (synchLoadRowCountLimit > 0 && numOfRows >= synchLoadRowCountLimit) {
                    if (getAsynchLoadPriority() < 0) { // asynch load can be started once
                        cache = (DataStructCache)UpdateConfigurationAdministration.setAsynchLoadPriority(cache,numOfRows);                    
                    }
                }
                // At or above the simple-cache limit, the maximum size of cache administration 1
                // is set to 0 and simpleCacheUsed becomes false.
                if (simpleCacheRowCountLimit > 0 && numOfRows >= simpleCacheRowCountLimit) {
                    simpleCacheUsed = false;                 
                    CacheAdministration simpleCache = cache.getCacheAdministration(1);
                    simpleCache = UpdateConfigurationAdministration.setMaxCacheSize(simpleCache,0);
                }
            }
        }
    }


    /**
     * Reloads through loadData without first clearing the structs, so the loaded DO's structs
     * replace these through makeIdentical. Errors are wrapped with the OID.
     */
    public void refresh() throws DataObjectException {
        try {
            this.loadData();
        } catch (Exception e) {
            throw new DataObjectException("Unable to load data for XPDLHistoryDO id=" + get_OId() + ", error = ", e);
        }
    }
    /**
     * Stops at the first DO whose refresh fails; earlier ones stay refreshed.
     */
    public static void refresh(XPDLHistoryDO[] DOs) throws DataObjectException {
        for (int i = 0; i < DOs.length; i++) {
            DOs[i].refresh();
        }
    }
    /**
     * Selects the primary keys matching the WHERE fragment and evicts those rows from the shared
     * cache. They are read again on next access. Errors are printed to standard output and
     * thrown to the caller as a QueryException.
     */
    public static void refresh(String querySnt) throws QueryException {
        // Runs a primary-key-only select with the given WHERE fragment and removes each matching
        // handle from the shared cache under the default logical database. Instances and
        // transaction caches are not touched.
        try {
            QueryBuilder qb = new QueryBuilder();
            qb.select(PrimaryKey);
            qb.addWhere(querySnt);
            String database = get_logicalDBName();
            RDBRow row;

            try {

                while (null != (row = qb.getNextRow())) {
                    java.math.BigDecimal objId = row.get(PrimaryKey).getBigDecimal();
                    String handle = objId.toString();
                    removeFromCache(database, handle);
                }
            } catch (Exception e) {
                throw new QueryException(" Query Exception occured,");
            }
        } catch (Exception ex) {
                System.out.println("Error in refresh(String) of DO object.");
                throw new QueryException("Error in refresh(String) of DO object.");
        }

    }
    // used by query
    public static XPDLHistoryDO createVirgin(DBTransaction dbTrans)
            throws DatabaseManagerException, ObjectIdException {
        // Used by queries to obtain a virgin DO bound to their transaction; it may auto-save at
        // once as described for that constructor.
        return new XPDLHistoryDO(dbTrans);
    }

    public static XPDLHistoryDO ceInternal(java.math.BigDecimal bd, DBTransaction dbTrans)
            throws java.sql.SQLException, ObjectIdException, DataObjectException, DatabaseManagerException {
        if (null == bd) {
            return null;
        } else {
            // A null key gives null; otherwise it goes to the ObjectId overload, which consults
            // the caches.
            return ceInternal(new ObjectId(bd), dbTrans);
        }
    }

    public static XPDLHistoryDO createExisting(java.math.BigDecimal bd, DBTransaction dbTrans)
            throws java.sql.SQLException, ObjectIdException, DataObjectException, DatabaseManagerException {
        return publicCreateExisting(null, bd, dbTrans);
    }

    /**
     * Returns null when the handle is not a valid decimal number or the lookup fails; the failure
     * is only logged at level 7.
     */
    public static XPDLHistoryDO createExisting(String handle, DBTransaction dbTrans) {
        XPDLHistoryDO ret = null;

        try {
            java.math.BigDecimal bd = new java.math.BigDecimal(handle);
            ret = publicCreateExisting(null, bd, dbTrans);
        } catch (Exception e) {            
            printMsg(7," XPDLHistoryDO class\n : Create existing failed");
        }
        return ret;
    }

    public static XPDLHistoryDO ceInternal(String handle, DBTransaction dbTrans) {
        XPDLHistoryDO ret = null;
        try {
            java.math.BigDecimal bd = new java.math.BigDecimal(handle);
            ret = ceInternal(bd, dbTrans);
        } catch (Exception e) {            
            printMsg(7, " XPDLHistoryDO class\n : Create existing failed");
        }
        return ret;

    }


    /** Core create existing method.  This is called directly by child references,
     *  private version.  Primary function is that given an candidate objectid, if 
     *  one exists, then a persistent version of the DO is created, or potentially 
     *  taken from cache.
     * @param  id 
     */
    public static XPDLHistoryDO ceInternal(ObjectId id, DBTransaction dbTrans)
            throws java.sql.SQLException, ObjectIdException, DataObjectException, DatabaseManagerException {
        if (null == id) {
            return null;
        }

        boolean isNewDO = true;
        String cacheHandle = get_logicalDBName() + "." + ("SHKXPDLHistory") + "." + id.toString();

        XPDLHistoryDO ret = null;
        XPDLHistoryDataStruct data = null;

        if (null != dbTrans && null != _tr_(dbTrans).getTransactionCache()) {
            ret = (XPDLHistoryDO) _tr_(dbTrans).getTransactionCache().getDOByHandle(cacheHandle);
            isNewDO = ret==null;
        }

        if (ret==null) {
            ret = (XPDLHistoryDO) createDO(id, dbTrans);
        }
            
        if (ret.get_DataStruct().isEmpty()) {            
	        data = findCachedObjectByHandle(cacheHandle);
            if (data != null) {                  
		        ret.originalData_set(data);
	        } else { // Try to load the data from the database
                // A key starting with "null." means no logical name was resolved, and is logged
                // with a stack trace. When a cache expected to hold every row misses, the cache
                // sizes and contents are logged at level 7.
                if (cacheHandle.startsWith("null.")) {
                    DODS.getLogChannel().write(3, "cache handle starts with null, get_logicalDBName()=" + get_logicalDBName(), new Throwable());
                } else {
                    if(cache.isFull() && isFullCacheNeeded==true && DODS.getLogChannel().isEnabled(7)) {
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

        if (isNewDO) {
            ret.setPersistent(true);
        }

        // With lazy loading on and the cache not guaranteed complete, loading is deferred to the
        // first getter and only counted in the statistics. Otherwise a DO whose struct is still
        // empty is loaded now.
        if (cache.getTableConfiguration().isLazyLoading() && (!cache.isFull() || isFullCacheNeeded==false)) {
            statistics.incrementLazyLoadingNum();
        } else {
            if (ret.get_DataStruct().isEmpty()) {
                ret.loadData();
            }
        }
        if (isNewDO) {
            ret.markClean();
        }

        return ret;
    }

  /** Core create existing method.  Creates the DO from the current row of the
   *  result set, or takes it from the transaction cache.
   * @param  rs 
   */
    protected static XPDLHistoryDO ceInternal(ResultSet rs, DBTransaction dbTrans)
            throws java.sql.SQLException, ObjectIdException, DataObjectException, DatabaseManagerException {
        if (null == rs) {
            return null;
        }

        XPDLHistoryDO ret = null;
        java.math.BigDecimal tmpOid = rs.getBigDecimal(get_OIdColumnName());
        String cacheHandle = get_logicalDBName() + "." + ("SHKXPDLHistory") + "." + tmpOid;              

        // Try to find handle in transaction cache
        if (null != dbTrans && null != _tr_(dbTrans).getTransactionCache()) {
            ret = (XPDLHistoryDO) _tr_(dbTrans).getTransactionCache().getDOByHandle(cacheHandle);
        }

        if (null != ret) {           
            if (!ret.isLoaded()) {
                ret.initFromResultSet(rs);
            }
            return ret;
        }
        
        if (useOrderedWithTable != null) {
            ret = new XPDLHistoryDO(new ObjectId(tmpOid), dbTrans);
            ret.initFromResultSet(rs);
        } else {
            ret = new XPDLHistoryDO(rs, dbTrans);
        }
        
        return ret;
    }

    /** Core create existing method.  Creates the DO from the primary key
     *  contained in the given row.
     * @param  row 
     */
    protected static XPDLHistoryDO ceInternal(RDBRow row, DBTransaction dbTrans)
            throws java.sql.SQLException, ObjectIdException, DataObjectException, DatabaseManagerException {
        // Any failure, including one raised by the nested ceInternal calls, is reported with the
        // same missing-primary-key message.
        if (null == row) {
            return null;
        }

        // Very deliberately call row.get in order to get exception generation

        RDBColumnValue pk = null;

        try {
            pk = row.get(XPDLHistoryDO.PrimaryKey);
            return ceInternal(pk, dbTrans);
        } catch (Exception e) {
            throw new DataObjectException("Cannot create XPDLHistoryDO, row does not contain XPDLHistoryDO primary key.");
        }

    }

    /** Core create existing method.  Creates the DO from the given primary key
     *  column value.
     */
    protected static XPDLHistoryDO ceInternal(RDBColumnValue pk, DBTransaction dbTrans)
            throws java.sql.SQLException, ObjectIdException, DataObjectException, DatabaseManagerException {
        if (null == pk) {
            return null;
        }

        // Assert that this is the primary key of the table
        if (!pk.equals(XPDLHistoryDO.PrimaryKey)) {
            throw new DataObjectException("Cannot create XPDLHistoryDO, RDBColumnValue is not XPDLHistoryDO.PrimaryKey.");
        }

        java.math.BigDecimal bd = null;

        try {
            bd = pk.getBigDecimal();
        } catch (Exception e) {
            throw new DataObjectException("Cannot create XPDLHistoryDO, bad primary key.");
        }

        if (null == bd) {
            return null;
        } else {
            return ceInternal(bd, dbTrans);
        }
    }

    /** <p>Creates an DO object without linking it to any database record, using this
     *  database record's current data values of the Fields as initial values. Virgin means 
     *  that the object does not yet exist. Object exist in database only after 
     *  save operation.</p>
     * @param  data DataStruct used for DataObject initialization
     */
    public static XPDLHistoryDO createCopy(XPDLHistoryDataStruct data, DBTransaction dbTrans)
            throws DatabaseManagerException, ObjectIdException {
        // Builds a view bound to dbTrans whose original is the given struct itself, then marks it
        // clean. The persistent flag is not set here.
        XPDLHistoryDO ret = new XPDLHistoryDO(true, dbTrans);

        ret.originalData_set(data);
        ret.markClean();
        return ret;
    }

    /** <p>Creates an DO object without linking it to any database record, using this
     *  database record's current data values of the Fields as initial values. Virgin means 
     *  that the object does not yet exist. Object exist in database only after 
     *  save operation.</p>
     * @param  orig The original DO used for DataObject initialization
     */
    public static XPDLHistoryDO createCopy(XPDLHistoryDO orig)
            throws DatabaseManagerException, ObjectIdException {
        if (null == orig) {
            return null;
        }

        // The copy shares orig's committed struct, takes orig's transaction by direct assignment
        // rather than through setTransaction, and copies its persistent flag. When orig has no
        // original, an empty view is returned.
        XPDLHistoryDO ret = new XPDLHistoryDO(true);

        if (null != orig.originalData_get()) {
            ret.originalData_set(orig.originalData_get());
            ret.markClean();
            ret.transaction = orig.transaction;
            ret.setPersistent(orig.isPersistent());
        }

        return ret;
    }

    /** <p>Creates an DO object without linking it to any database record, using this
     *  database record's current data values of the Fields as initial values. Virgin means 
     *  that the object does not yet exist. Object exist in database only after 
     *  save operation.</p>
     * @param  orig The original DO used for DataObject initialization
     */
    public static XPDLHistoryDO createCopy(XPDLHistoryDO orig, DBTransaction dbTrans)
            throws DatabaseManagerException, ObjectIdException {
        if (null == orig) {
            return null;
        }

        // The copy is bound to dbTrans instead of orig's transaction, and shares orig's struct and
        // persistent flag.
        XPDLHistoryDO ret = new XPDLHistoryDO(true, dbTrans);

        if (null != orig.originalData_get()) {
            ret.originalData_set(orig.originalData_get());
            ret.markClean();
            ret.setPersistent(orig.isPersistent());
        }

        return ret;
    }

    /** convenience method, will be called, if item refetched */
    public void reload() {
        // Clearing both structs makes the next getter reload through checkLoad. get_DataStruct is
        // null until then, so methods that read it directly, such as get_OId, must not be called
        // in between.
        data = null;
        originalData = null;
    }

    private String __the_handle;

    /** return handle which identifies DO if no identity set, it throws exception */
    public String get_Handle()
            throws DatabaseManagerException {
        // Set only by set_OId; a DO that has never had an OID throws instead of returning null.
        if (null == __the_handle) {
            throw new DatabaseManagerException("ID not set ");
        } else {
            return __the_handle;
        }
    }

    public String get_CacheHandle()
            throws DatabaseManagerException {
        // Uses this DO's origin database, while ceInternal builds its keys from the default
        // logical name; the two match only when these names agree.
        return get_OriginDatabase() + "." + getTableName() + "." + get_Handle();
    }       

    public static GenericDO createDO(ObjectId oid, DBTransaction dbTrans)
            throws java.sql.SQLException, ObjectIdException, DataObjectException, DatabaseManagerException {
        return new XPDLHistoryDO(oid, dbTrans);
    }

    public boolean hasMatchingHandle(String handle) {
        boolean ret = false;

        if (null == __the_handle) {
            ret = false;
        } else {
            ret = __the_handle.equals(handle);
        }
        return ret;
    }

    /**
     * After the superclass copy, both struct references are shared with orig rather than
     * duplicated.
     */
    protected void makeIdentical(XPDLHistoryDO orig) {
        super.makeIdentical(orig);
        this.originalData = orig.originalData;
        this.data = orig.data;
    }

    /**
     * Versions live in the struct: the pending copy's version when it exists, otherwise the
     * superclass value. get_NewVersion returns the same value.
     */
    public int get_Version() {
        return (null != this.data ? this.data.get_Version() : super.get_Version());
    }
   
    public int get_NewVersion() {
        return (null != this.data ? this.data.get_Version() : super.get_Version());
    }   
    
    public void set_Version(int _ver) {
        // Lowering the version is refused: for example, from version 5 a call with 4 prints a
        // stack trace and leaves 5. Otherwise the value goes to the pending copy when it exists,
        // else to the superclass.
        if (_ver < get_Version()) {
            new Throwable("WOW, (" + get_OId() + ") oldVer:" + get_Version() + ", new one is " + _ver).printStackTrace();
        } else {
            if (null != this.data) {
                this.data.set_Version(_ver);
            } else {
                super.set_Version(_ver);
            }
        }
    }   
    
    
    /**
     * The argument is not used. doTouch writes an incremented version to the database and to this
     * DO when a transaction is bound, and failures are only logged.
     */
    public void set_NewVersion(int _ver) {
        try {
            doTouch();
        } catch (Exception e) {
            printMsg(7," XPDLHistoryDO class\n : can't set new version ");
        }
    }

    /**
     * Makes sure a pending copy exists through checkLoad(true) and sets its read-only flag. If
     * loading fails, data stays null and the last line throws NullPointerException after the log
     * entry.
     */
    public void makeReadOnly() {
        if (null == this.data) {
            try {
                checkLoad(true);
            } catch (Exception ex) {
                 printMsg(7, " MakeReadOnly failed: Database: " + get_OriginDatabase() + " XPDLHistoryDO class, oid: " + get_OId() + ", version: " + get_Version() + " \n");
                (new Throwable()).printStackTrace(DODS.getLogChannel().getLogWriter(4));
            }
        } 
        this.data.readOnly = true;
    }

    public void makeReadWrite() {
        if (null == this.data) {
            try {
                checkLoad(true);
            } catch (Exception ex) {
                printMsg(7, " MakeReadWrite failed: Database: " + get_OriginDatabase() + " XPDLHistoryDO class, oid: " + get_OId() + ", version: " + get_Version() + " \n");
                (new Throwable()).printStackTrace(DODS.getLogChannel().getLogWriter(4));
            }
        } 
        this.data.readOnly = false;        
    }
    
    /**
     * Returns DO object from transaction cache by handler
     */
    public static XPDLHistoryDO retrieveFromTxCache(CachedDBTransaction cbt, Object handle) {
        // The key uses the transaction's database name and the handle's string form. Missing
        // arguments or a missing transaction cache give null.
        if (null != handle && null != cbt && null != cbt.getTransactionCache()) {
            String key = cbt.getDatabaseName() + "." + "SHKXPDLHistory" + "." + handle.toString();
            return (XPDLHistoryDO) cbt.getTransactionCache().getDOByHandle(key);
        } else {
            return null;
        }
    }
    
    public ObjectId get_OId() {
        return get_DataStruct().get_OId();
    }

    /**
     * Creates an empty original when no struct exists yet, as after dumpData. Storing the handle
     * here is what gives equals, hashCode and get_Handle their value, and the DO is added to its
     * transaction cache each time.
     */
    protected void set_OId(ObjectId _oId) {
        if (get_DataStruct() == null) {
            originalData = new XPDLHistoryDataStruct();
        }
        
        get_DataStruct().set_OId(_oId);
        this.__the_handle = _oId.toString();

        /* add to the transaction cache */
        addToTransactionCache(this, get_transaction());
    }

    public synchronized Object cloneUnique()
            throws DatabaseManagerException, ObjectIdException {
        // The clone is a new virgin DO in the same transaction. Its pending copy duplicates this
        // DO's current values but takes the clone's own OID and version 0, and every column is
        // flagged changed. A failure is logged and the clone is still returned, possibly without
        // copied data.
        XPDLHistoryDO _clone = new XPDLHistoryDO(get_transaction());

        try {
            this.checkLoad(false);

            XPDLHistoryDataStruct toClone = null != this.get_Data() ? (XPDLHistoryDataStruct) this.get_Data() : (XPDLHistoryDataStruct) originalData_get();
            
            if (null != toClone) {
                _clone.set_Data(toClone.duplicate());

                // here's the new handle    
                ((XPDLHistoryDataStruct) _clone.get_Data()).set_OId(((XPDLHistoryDataStruct) _clone.originalData_get()).get_OId());

                // here's the new version
                ((XPDLHistoryDataStruct) _clone.get_Data()).set_Version(0);

                _clone.changedFlags_set(true);
            }
        } catch (Exception e) {
             printMsg(7, " cloneUnique failed: Database: " + get_OriginDatabase() + " XPDLHistoryDO class, oid: " + get_Handle() + ", version: " + get_Version() + " \n");
            (new Throwable()).printStackTrace(DODS.getLogChannel().getLogWriter(4));      
        }
        
        return _clone;
    }

    /**
     * Marks the object as deleted in this session; modifyDO sets it after dbt.delete, and undo,
     * unDelete and cascading deletes also change it.
     */
    protected boolean deleted;

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean value) {
        deleted = value;
    }

    /**
     * A failed insert of an object that was never persistent marks it deleted. A successful one
     * promotes the pending copy and updates the shared cache, after the superclass hook has run.
     */
    public void finalizeInsert(boolean success) {
        if (!success) {
            if (!isPersistent()) {
                setDeleted(true);
            }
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
     * The struct is removed from the shared cache only after a successful delete.
     */
    public void finalizeDelete(boolean success) {
        super.finalizeDelete(success);

        if (success) {
            deleteFromCache();
        }
    }

    /**
     * Makes the pending copy the committed struct, drops the copy, clears all changed flags and
     * marks the struct read-only, which addToCache requires. After a save the cached entry is
     * replaced; initFromResultSet instead adds it as a new entry.
     */
    private synchronized void syncStructs(boolean _updateCache) {
        if (null != data) {
            originalData = data;
        }
        data = null;

        changedFlags_set(false);        
        ((XPDLHistoryDataStruct) this.originalData).readOnly = true;
        if (_updateCache) {
            updateCache();
        } else {
            // add the struct to "longterm" cache
            addToCache();
        }
    }

    public boolean isVirgin() {
        return !isPersistent();
    }
    
    /**
     * Sets name of logical database from application config file that mapped
     * to Shark table schema.
     */
    public static synchronized void setLogicalDBName(String logicalDbNameInConfFile) {
        // A null or empty name resets to the database manager's default database.
        if ((null == logicalDbNameInConfFile) || (0 == logicalDbNameInConfFile.length())) {
            logicalDbName = DODS.getDatabaseManager().getDefaultDB();
        } else {
            logicalDbName = logicalDbNameInConfFile;
        }
    }
        
    
    /**
     * Casts the shared cache to QueryCache, so a cache implementation that is not a QueryCache
     * throws ClassCastException. Only a missing handle is caught and printed.
     */
    public void makeVisible() {
        try {
            ((QueryCache)this.cache).makeVisible(this.get_CacheHandle());
        } catch (DatabaseManagerException dme) {
            System.err.println("makeVisible for " + super.toString() + "failed");
        }
    }

    public void makeInvisible() {
        try {
            ((QueryCache)this.cache).makeInvisible(this.get_CacheHandle());
        } catch (DatabaseManagerException dme) {
            System.err.println("makeInvisible for " + super.toString() + "failed");
        }
    }

    
    /**
     * <p>
     * Internal method which is only for performance purposes during a single
     * transaction.  please do not call this method by user code.
     * If you use (don't forget!) make sure at least to call the finalize methods (success=true)
     * !! </p> *
     * @param  conn 
     */
    public synchronized void executeInsert(DBConnection conn)
            throws java.sql.SQLException {
        // Writes only when the superclass dirty flag is set, and clears the column flags after the
        // write.
        if (dirty) {
            super.executeInsert(conn);
            this.changedFlags_set(false);
        }
    }

    /**
     * <p>
     * Internal method which is only for performance purposes during a single
     * transaction.  please do not call this method by user code.
     * If you use (don't forget!) make sure at least to call the finalize methods (success=true)
     * !! </p> *
     * @param  conn 
     */
    public synchronized void executeUpdate(DBConnection conn)
            throws java.sql.SQLException {
        if (dirty) {
            super.executeUpdate(conn);
            this.changedFlags_set(false);
        }
    }

    /**
     * Sets the changed flag of every column to the given value.
     */
    private void changedFlags_set(boolean value) {
        this.changedXPDLId = value;
        this.changedXPDLVersion = value;
        this.changedXPDLClassVersion = value;
        this.changedXPDLUploadTime = value;
        this.changedXPDLHistoryUploadTime = value;
        
    }
    
    

    /**
     * _lockDO enables executeLockingStatement. doLock and doTouch set it only around their lockDO
     * call and then restore the earlier value. incrementVersionToo keeps the value set by the last
     * doLock or doTouch.
     */
    private boolean _lockDO = false;
    private boolean incrementVersionToo = true;
    /**
     * <p>
     * Determines whether a optimistic locking on this table should be writen in
     * database or not.  Note that inserting and deleting is always done with
     * checking concurrency</p> *
     * @param  value 
     */
    public void doCheck(boolean value) {
        _lockDO = value;
    }

    /**
     * <p>
     * Issues a update statement writing the optimistic lock information to the
     * database without incrementing the version of the object.</p> *
     */
    public void doLock()
            throws java.sql.SQLException {
        // Writes the lock update without changing the version, and only when a transaction is
        // bound; otherwise nothing happens.
        if (null != transaction) {
            incrementVersionToo = false;
            boolean _ol = _lockDO;
            _lockDO = true;
            transaction.lockDO(this);
            _lockDO = _ol;
        }
    }

    /**
     * <p>
     * Issues a update statement writing just only the version in
     * the database (because it incrementes the version in the DO). </p> *
     */
    public void doTouch()
            throws java.sql.SQLException, DatabaseManagerException, ObjectIdException, DataObjectException {
        // Marks the DO changed, then writes an incremented version through the transaction.
        // Without a transaction nothing happens.
        if (null != transaction) {
            this.checkLoad(true);
            this.markNewValue();

            incrementVersionToo = true;
            boolean _ol = _lockDO;
            _lockDO = true;
            transaction.lockDO(this);
            _lockDO = _ol;
        }
    }

    public void executeLockingStatement(DBConnection conn)
            throws java.sql.SQLException {
        // Does nothing unless a lock was requested. For a DO at version 7 that must increment, it
        // runs SET version = 8 WHERE OID = this OID AND version = 7, then sets the local version
        // to 8. A plain lock writes 7 back and keeps 7.
        if (!_lockDO) {
            return;
        }

        StringBuffer updateStmt = new StringBuffer();
        java.sql.PreparedStatement stmt = null;

        if (isDeletedFromDatabase) {
            throw new SQLException(tableName + " (" + get_OId() + ") is already deleted, " + "cannot lock it.");
        }

        // Placeholders are filled in the same order the SQL lists them, starting from index 1.
        int[] param = new int[1];

        param[0] = 1;

        try {
            updateStmt.append("Update ").append(tableName).append(" set ");
            updateStmt.append(get_versionColumnName()).append(" = ? ");

            updateStmt.append(" where " + get_OIdColumnName() + " = ? and " + get_versionColumnName() + " = ?");

            stmt = conn.prepareStatement(updateStmt.toString());
            setPrepStmtParam_int(stmt, param, get_Version()+ (incrementVersionToo ? 1 : 0));
            setPrepStmtParam_BigDecimal(stmt, param, get_OId().toBigDecimal());

            setPrepStmtParam_int(stmt, param, get_Version());

            if (null != stmt) {
                conn.executeUpdate(stmt, "execute update");
                
                // actually the data in the database are incremented as well
                if (incrementVersionToo) {
                    // the object itself should increment the private version
                    set_Version(get_Version() + 1);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            throw new SQLException("Data Object error: " + e.getMessage());
        }       
    }

    /**
     * The version in the pending copy is raised before the SQL is built. For version 7 the
     * statement sets version 8 plus only the changed columns, and matches version 7 through
     * get_Version() - 1. Each column's flag is cleared as its value is bound. Any failure while
     * building becomes an SQLException, and the update count is incremented only on success.
     */
    public java.sql.PreparedStatement getUpdateStatement(DBConnection conn)
            throws java.sql.SQLException {
        StringBuffer updateStmt = new StringBuffer();

        if (isDeletedFromDatabase) {
            throw new SQLException("Object " + get_OId() + " is already deleted");
        }

        data.set_Version(get_Version() + 1);

        int[] param = new int[1];

        param[0] = 1;

        java.sql.PreparedStatement stmt = null;

        try {
            updateStmt.append("Update ").append(tableName).append(" set ");

            updateStmt.append(get_versionColumnName()).append(" = ? ");

            if (changedXPDLId) {
                updateStmt.append(", XPDLId = ? ");
            }
            if (changedXPDLVersion) {
                updateStmt.append(", XPDLVersion = ? ");
            }
            if (changedXPDLClassVersion) {
                updateStmt.append(", XPDLClassVersion = ? ");
            }
            if (changedXPDLUploadTime) {
                updateStmt.append(", XPDLUploadTime = ? ");
            }
            if (changedXPDLHistoryUploadTime) {
                updateStmt.append(", XPDLHistoryUploadTime = ? ");
            }
            updateStmt.append(" where " + get_OIdColumnName() + " = ? and " + get_versionColumnName() + " = ?");

            stmt = conn.prepareStatement(updateStmt.toString());
            setPrepStmtParam_int(stmt, param, get_Version());
            if (changedXPDLId) {
                setPrepStmtParam_String(stmt, param, getXPDLId());
                this.changedXPDLId = false;
            }
            if (changedXPDLVersion) {
                setPrepStmtParam_String(stmt, param, getXPDLVersion());
                this.changedXPDLVersion = false;
            }
            if (changedXPDLClassVersion) {
                setPrepStmtParam_long(stmt, param, getXPDLClassVersion());
                this.changedXPDLClassVersion = false;
            }
            if (changedXPDLUploadTime) {
                setPrepStmtParam_java_sql_Timestamp(stmt, param, getXPDLUploadTime());
                this.changedXPDLUploadTime = false;
            }
            if (changedXPDLHistoryUploadTime) {
                setPrepStmtParam_java_sql_Timestamp(stmt, param, getXPDLHistoryUploadTime());
                this.changedXPDLHistoryUploadTime = false;
            }
            setPrepStmtParam_BigDecimal(stmt, param, get_OId().toBigDecimal());
            setPrepStmtParam_int(stmt, param, get_Version() - 1);

        } catch (Exception e) {
            e.printStackTrace();
            throw new SQLException("Data Object error: " + e.getMessage());
        }
        statistics.incrementUpdateNum();
        return stmt;
    }

    /**
     * The version is added to the WHERE clause only when DeleteCheckVersion is on.
     * isDeletedFromDatabase is set when the statement is built, before it runs, so later inserts,
     * updates and locks on this object are refused.
     */
    public java.sql.PreparedStatement getDeleteStatement(DBConnection conn)
            throws java.sql.SQLException {
        String sql = "";
        if (isDeleteCheckVersion()) {
             sql = "delete from " + tableName + " where " + get_OIdColumnName() + " = ? and " + get_versionColumnName() + " = ?";
        } else {
             sql = "delete from " + tableName + " where " + get_OIdColumnName() + " = ?";
        }
        PreparedStatement stmt = conn.prepareStatement(sql);

        stmt.setBigDecimal(1, get_OId().toBigDecimal());
        if (isDeleteCheckVersion()) {
            stmt.setInt(2, get_Version());
        }
        statistics.incrementDeleteNum();

        // beware ,information about existing objects in database is broken now !
        isDeletedFromDatabase = true;

        return stmt;
    }   

    /**
     * Lists the five data columns, then the OID column only for identity type 1, then the version,
     * giving 7 placeholders with the OID and 6 without. For type 2 the statement is prepared
     * through ExtendedDBConnection with a true flag. The version written is get_NewVersion.
     */
    public java.sql.PreparedStatement getInsertStatement(DBConnection conn)
            throws java.sql.SQLException {
        if (isDeletedFromDatabase) {
            throw new DBRowUpdateException("Object " + get_OId() + " is already deleted");
        }

        java.sql.PreparedStatement stmt = null;
        // object identity type 1: the OID column is written explicitly
        String stmtStr = "insert into " + tableName + " ( XPDLId, XPDLVersion, XPDLClassVersion, XPDLUploadTime, XPDLHistoryUploadTime " + ((objectIdentityType() == 1) ? (", " + get_OIdColumnName()) : " ") + ", " + get_versionColumnName() + " )";

        if (objectIdentityType() == 1) {
            stmtStr += " values ( ?, ?, ?, ?, ?, ?, ?)";
        } else {
            stmtStr += " values ( ?, ?, ?, ?, ?, ?)";
        }

        // object identity type 2: the key is generated by the database
        if (objectIdentityType() == 2) {
            stmt = ((ExtendedDBConnection) conn).prepareStatement(stmtStr, true);
        } else {
            stmt = conn.prepareStatement(stmtStr);
        }

        int[] param = new int[1];

        param[0] = 1;

        try {
            setPrepStmtParam_String(stmt, param, getXPDLId());
            setPrepStmtParam_String(stmt, param, getXPDLVersion());
            setPrepStmtParam_long(stmt, param, getXPDLClassVersion());
            setPrepStmtParam_java_sql_Timestamp(stmt, param, getXPDLUploadTime());
            setPrepStmtParam_java_sql_Timestamp(stmt, param, getXPDLHistoryUploadTime());

            if (objectIdentityType() == 1) {
                setPrepStmtParam_BigDecimal(stmt, param, get_OId().toBigDecimal());
            }
           setPrepStmtParam_int(stmt, param, get_NewVersion());
        } catch (Exception e) {
            throw new SQLException("Data Object error: " + e.getMessage());
        }
        statistics.incrementInsertNum();
        return stmt;
    }   

    public String toString() {
        return this.toString(1);
    }

    /**
     * Each indent level adds ". ", so indentCount 2 gives ". . ". A DO without an OID shows
     * "virgin", and column values and the superclass text are added only when the DO is loaded.
     */
    public String toString(int indentCount) {
        String indent = "";

        for (int i = 0; i < indentCount; i++) {
            indent = indent + ". ";
        }

        StringBuffer sb = new StringBuffer();

        sb.append(indent + "XPDLHistoryDO:");
        
        ObjectId oid = get_OId();
        String id = "virgin";
        if(null != oid) {
            id = oid.toString();
        }
                
        sb.append(" OID=" + id + ",VERSION="+get_Version());

        if (isLoaded()) {
            sb.append("\n" + indent + "XPDLId=" + get_DataStruct().getXPDLId());
           sb.append("\n" + indent + "XPDLVersion=" + get_DataStruct().getXPDLVersion());
           sb.append("\n" + indent + "XPDLClassVersion=" + get_DataStruct().getXPDLClassVersion());
           sb.append("\n" + indent + "XPDLUploadTime=" + get_DataStruct().getXPDLUploadTime());
           sb.append("\n" + indent + "XPDLHistoryUploadTime=" + get_DataStruct().getXPDLHistoryUploadTime());
           sb.append("\n" + indent + "SUPER=" + super.toString(indentCount));
        } 
        return sb.toString();
    }

    
    /**
     * Obtains an array of XPDLHistoryDataDO objects referring to this object.
     */
    public XPDLHistoryDataDO[] getXPDLHistoryDataDOArray()
            throws DataObjectException, QueryException {
        // Finds the XPDLHistoryDataDO rows that refer to this object, in this DO's transaction.
        // The finally turns a null result into an empty array, so the method never returns null.
        XPDLHistoryDataDO[] ret = null;

        try {
            XPDLHistoryDataQuery q = new XPDLHistoryDataQuery(get_transaction());

            q.setQueryXPDLHistory(this, "=");
            ret = q.getDOArray();
        } catch (NonUniqueQueryException e) {
            throw new DataObjectException("INTERNAL ERROR: unexpected NonUniqueQueryException");
        } finally {
            if (null == ret) {
                ret = new XPDLHistoryDataDO[0];
            }
        }
        return ret;
    }

    /**
     * Obtains the single XPDLHistoryDataDO object referring to this object.
     */
    public XPDLHistoryDataDO getXPDLHistoryDataDO()
            throws DataObjectException, QueryException, NonUniqueQueryException {
        // Requiring a unique instance makes the query throw NonUniqueQueryException when more than
        // one row refers to this object.
        XPDLHistoryDataQuery q = new XPDLHistoryDataQuery(get_transaction());

        q.setQueryXPDLHistory(this, "=");
        q.requireUniqueInstance();

        return q.getNextDO();
    }

    /**
     * This method sets this object to the table according to referenced many-
     * to-one relationship defined by the objectId value in the referrer object's
     * refField.
     */
    public void addXPDLHistoryDataDO(XPDLHistoryDataDO referrer, DBTransaction tran)
            throws SQLException, DatabaseManagerException, DataObjectException,
            RefAssertionException, DBRowUpdateException, QueryException {
        // Points the referrer at this object and saves it through the given transaction.
        referrer.setXPDLHistory(this);
        referrer.save(tran);
    }

    /**
     * This method removes this object from the table according from referenced
     * many-to-one relationship defined by the objectId value in the referrer
     * object's refField.
     * This method will execute the objects DELETE.
     */
    public void removeXPDLHistoryDataDO(XPDLHistoryDataDO referrer, DBTransaction tran)
            throws SQLException, DatabaseManagerException, DataObjectException,
            RefAssertionException, DBRowUpdateException, QueryException {
        // Deletes the referrer only when its referenced DO has the same handle as this one;
        // otherwise it throws and leaves the referrer untouched.
        XPDLHistoryDO referred = referrer.getXPDLHistory();
        String referredHandle = referred.get_Handle();
        String mydoHandle = this.get_Handle();

        if (null != referredHandle && null != mydoHandle && referredHandle.equals(mydoHandle)) {
            referrer.delete(tran);

            return;
        }

        throw new DataObjectException("Object " + referrer + " does not refer to object " + this + ", cannot be removed this way.");
    }

    /**
     * Obtains the number of XPDLHistoryDataDO objects referring to this object.
     */
    public int getXPDLHistoryDataDOArrayCount()
            throws DataObjectException, QueryException, NonUniqueQueryException, java.sql.SQLException, DatabaseManagerException {
        // Counts referring rows with the same filter as getXPDLHistoryDataDOArray, without loading
        // them.
        XPDLHistoryDataQuery q = new XPDLHistoryDataQuery(get_transaction());

        q.setQueryXPDLHistory(this, "=");
        return q.getCount();
    }

    
    /**
     * Empty hooks that modifyDO calls before any write; they accept every commit and delete.
     */
    protected void okToCommit()
            throws RefAssertionException {
    }

    protected void okToDelete()
            throws RefAssertionException {
        // Do nothing
    }

    /**
     * Handles interdependencies between tables via the use of DB transactions
     * and cached objectIds
     */
    public void commit()
            throws java.sql.SQLException, DatabaseManagerException, DataObjectException, RefAssertionException,
            DBRowUpdateException, QueryException {
        // Uses the bound transaction, or creates and commits one when none is bound.
        this.commit(null);
    }

    /**
     * Handles interdependencies between tables via the use of DB transactions
     * and cached objectIds
     */
    public void commit(DBTransaction dbt)
            throws SQLException, DatabaseManagerException, DataObjectException, RefAssertionException,
            DBRowUpdateException, QueryException {
        // A read-only table configuration refuses every write before any transaction is touched.
        if (cache.getTableConfiguration().isReadOnly()) {
            throw new AssertionDataObjectException("XPDLHistoryDO's cache is read-only. Therefore, DML opertions are not allowed.");         
        }
        
        DBTransaction dbtlocal = dbt;

        boolean needToCommit = false;

        try {

            // With no transaction given or bound, a new one is created for the origin database and
            // this method commits, rolls back and releases it. A given transaction that differs
            // from the bound one is rejected.
            if (dbtlocal == null) {
                if (this.get_transaction() == null) {
                    DatabaseManager dbm = DODS.getDatabaseManager();

                    dbtlocal = dbm.createTransaction(this.get_OriginDatabase());
                    dbtlocal.setDatabaseName(this.get_OriginDatabase());
                    needToCommit = true;
                } else {
                    dbtlocal = this.transaction;
                }
            } else {
                if (this.get_transaction() != null && !this.get_transaction().equals(dbt)) {
                    throw new DatabaseManagerException("DO doesn\'t belong this transaction.");
                }
            }

            modifyDO(dbtlocal, false);
            if (needToCommit) {
                dbtlocal.commit();
            }

        } catch (DataObjectException e) {
            modifyDO(dbt, false);
            return;
        } catch (SQLException sqle) {
            // The SQL error is wrapped with its message. When rolling back this method's own
            // transaction also fails, that failure is put at the front of the message.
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
     * <p>
     * Performs an insert or an update depending on the "virginity" of the
     * object.  Contains the best logic to invoke the finalize methods
     * (works also with nested commit-abort pairs outside of user code)
     * and reset-RollbackOnly-Flag.
     * Handles interdependencies between tables via the use of DB
     * transactions and cached objectIds</p>
     *
     */
    public void save()
            throws SQLException, DatabaseManagerException, DataObjectException,
            RefAssertionException, DBRowUpdateException, QueryException {
        save(get_transaction(), true);
    }

    /**
     * <p>
     * Performs an insert or an update depending on the "virginity" of the
     * object.  Contains the best logic to invoke the finalize methods
     * (works also with nested commit-abort pairs outside of user code)
     * and reset-RollbackOnly-Flag.
     * Handles interdependencies between tables via the use of DB
     * transactions and cached objectIds</p>
     *
     */
    public void save(boolean references)
            throws SQLException, DatabaseManagerException, DataObjectException, RefAssertionException,
    DBRowUpdateException, QueryException {
        save(get_transaction(), references);
    }   

    /**
     * <p>
     * Performs an insert or an update depending on the "virginity" of the
     * object.  Contains the best logic to invoke the finalize methods
     * (works also with nested commit-abort pairs outside of user code)
     * and reset-RollbackOnly-Flag.
     * Handles interdependencies between tables via the use of DB
     * transactions and cached objectIds</p>
     *
     * @param  dbt 
     */
    public void save(DBTransaction dbt)
            throws SQLException, DatabaseManagerException, DataObjectException, RefAssertionException,
            DBRowUpdateException, QueryException {
        save(dbt, true);
    }

    /**
     * Performs an insert or an update depending on the "virginity" of the
     * object.  Contains the best logic to invoke the finalize methods
     * (works also with nested commit-abort pairs outside of user code)
     * and reset-RollbackOnly-Flag.
     * Handles interdependencies between tables via the use of DB
     * transactions and cached objectIds
     * @param dbt
     * @param references passed on to modifyDO
     */
    public void save(DBTransaction dbt, boolean references)
            throws SQLException, DatabaseManagerException, DataObjectException, RefAssertionException,
            DBRowUpdateException, QueryException {
        // Same transaction handling as commit, but passes the references flag on to modifyDO,
        // where it is not used.
        if (cache.getTableConfiguration().isReadOnly()) {
            throw new AssertionDataObjectException("XPDLHistoryDO's cache is read-only. Therefore, DML opertions are not allowed.");            
        }
        
        DBTransaction dbtlocal = dbt;

        boolean needToCommit = false;

        try {

            if (dbtlocal == null) {
                if (this.get_transaction() == null) {
                    DatabaseManager dbm = DODS.getDatabaseManager();

                    dbtlocal = dbm.createTransaction(this.get_OriginDatabase());
                    dbtlocal.setDatabaseName(this.get_OriginDatabase());
                    needToCommit = true;
                } else {
                    dbtlocal = this.transaction;
                }
            } else {
                if (this.get_transaction() != null && !this.get_transaction().equals(dbt)) {
                    throw new DatabaseManagerException("DO doesn\'t belong this transaction.");
                }
            }

            modifyDO(dbtlocal, false, references);
            if (needToCommit) {
                dbtlocal.commit();
            }

        } catch (DataObjectException e) {
            modifyDO(dbt, false);

            return;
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

    public void delete()
            throws SQLException, DatabaseManagerException, DataObjectException, RefAssertionException,
    DBRowUpdateException, QueryException {
        delete(get_transaction(), true);
    }

    public void delete(DBTransaction dbt)
            throws SQLException, DatabaseManagerException, DataObjectException, RefAssertionException,
    DBRowUpdateException, QueryException {
        delete(dbt, true);
    }

    public void unDelete()
            throws SQLException, DatabaseManagerException, DataObjectException, RefAssertionException,
    DBRowUpdateException, QueryException {
        unDelete(get_transaction());
    }    
    
    /**
     * rootDO is stored before the checks, so modifyDO knows whether this call started the delete
     * and may reset the transaction's deleted-DO list.
     */
    public void delete(DBTransaction dbt, boolean rootDO) throws SQLException,
            DatabaseManagerException, DataObjectException, RefAssertionException,
            DBRowUpdateException, QueryException {
        isRootDeleteNode = rootDO;
        if (cache.getTableConfiguration().isReadOnly()) {
            throw new AssertionDataObjectException("XPDLHistoryDO's cache is read-only. Therefore, DML opertions are not allowed.");            
        }
        
        DBTransaction dbtlocal = dbt;
        boolean needToCommit = false;

        try {
            if (dbtlocal == null) {
                if (this.get_transaction() == null) {
                    DatabaseManager dbm = DODS.getDatabaseManager();

                    dbtlocal = dbm.createTransaction(this.get_OriginDatabase());
                    dbtlocal.setDatabaseName(this.get_OriginDatabase());
                    needToCommit = true;
                } else {
                    dbtlocal = this.transaction;
                }
            } else {
                if (this.get_transaction() != null && !this.get_transaction().equals(dbtlocal)) {
                    throw new DatabaseManagerException("DO doesn\'t belong this transaction.");
                }
            }

            modifyDO(dbtlocal, true);
            if (needToCommit) {
                dbtlocal.commit();
            }

        } catch (DataObjectException e) {
            modifyDO(dbt, true);
            return;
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
     * Clears the deleted flags and marks the object non-persistent, so modifyDO inserts the row
     * again. On DataObjectException the persistent and deleted flags are restored and the method
     * returns quietly; SQL errors are wrapped as in save.
     */
    public void unDelete(DBTransaction dbt) throws SQLException,
            DatabaseManagerException, DataObjectException, RefAssertionException,
            DBRowUpdateException, QueryException {
        if (cache.getTableConfiguration().isReadOnly()) {
            throw new AssertionDataObjectException("XPDLHistoryDO's cache is read-only. Therefore, DML opertions are not allowed.");            
        }
        
        DBTransaction dbtlocal = dbt;
        boolean needToCommit = false;

        try {
            if (dbtlocal == null) {
                if (this.get_transaction() == null) {
                    DatabaseManager dbm = DODS.getDatabaseManager();

                    dbtlocal = dbm.createTransaction(this.get_OriginDatabase());
                    dbtlocal.setDatabaseName(this.get_OriginDatabase());
                    needToCommit = true;
                } else {
                    dbtlocal = this.transaction;
                }
            } else {
                if (this.get_transaction() != null && !this.get_transaction().equals(dbtlocal)) {
                    throw new DatabaseManagerException("DO didn\'t belong this transaction.");
                }
            }

            this.setDeleted(false);
            this.isDeletedFromDatabase = false;
            this.persistent = false;
            modifyDO(dbtlocal, false);
            if (needToCommit) {
                dbtlocal.commit();
            }
            this.isDeletedFromDatabase = false;

        } catch (DataObjectException e) {
            this.persistent = true;
            this.setDeleted(true);
            return;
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


    
    /**
     * Executes the modify operation: performs the delete, or the insert or
     * update of the record.
     * Handles interdependencies between tables via the use of DB
     * transactions and cached objectIds
     * @param delete - if true start delete operation defined by concrete DO
     * @param dbt 
     */
    protected void modifyDO(DBTransaction dbt, boolean delete)
            throws SQLException, DatabaseManagerException, DataObjectException, RefAssertionException, 
            DBRowUpdateException, QueryException {
        // The references flag defaults to true.
        modifyDO(dbt, delete, true);
    }
    
    /**
     * Executes the modify operation: performs the delete, or the insert or
     * update of the record.
     * Handles interdependencies between tables via the use of DB
     * transactions and cached objectIds
     * @param dbt
     * @param delete if true start delete operation defined by concrete DO
     * @param references not used by this DO
     */
    protected void modifyDO(DBTransaction dbt, boolean delete, boolean references) throws
            SQLException, DatabaseManagerException, DataObjectException, RefAssertionException,
            DBRowUpdateException, QueryException {
        // Runs the check hook, resolves the transaction the same way as save, and then either
        // deletes or writes. A delete is recorded in the transaction's deleted-DO list before
        // children are handled. A write happens only when the DO is loaded or AutoSaveCreateVirgin
        // is on: update when persistent, insert otherwise. A transaction created here is
        // committed, rolled back on SQL errors, and always released.
        if (delete) {
            okToDelete();
        } else {
            okToCommit();
        }

        boolean ownTransaction = false;

        try {

            if (null == dbt) {
                if (null == this.get_transaction()) {
                    DatabaseManager dbm = DODS.getDatabaseManager();

                    dbt = dbm.createTransaction(this.get_OriginDatabase());
                    dbt.setDatabaseName(this.get_OriginDatabase());
                    ownTransaction = true;
                } else {
                    dbt = this.transaction;
                }
            } else {
                if (this.get_transaction() != null && !this.get_transaction().equals(dbt)) {
                    throw new DatabaseManagerException("DO doesn\'t belong this transaction.");
                }
            }

            // Guards against a database manager that returns no transaction.
            if (null == dbt) {
                throw new DatabaseManagerException("DatabaseManager.createTransaction returned null.");
            }

            if (delete) {
                _tr_(dbt).addDeletedDO(this);                    
                this._performCascadingDelete_getXPDLHistoryDataDOArray(dbt);                    
            }

            if (delete) {
                dbt.delete(this);
                setDeleted(true);
                if (isRootDeleteNode) {
                    _tr_(dbt).resetDeletedDOs();
                }
            } else {
                if (isLoaded() || isAutoSaveCreateVirgin()) {
                    if (isPersistent()) {
                        dbt.update(this);
                    } else {
                        dbt.insert(this);
                    }
                }
            }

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

    
    // ************************ Cascade delete operations ***********************//

    private void _performCascadingDelete_getXPDLHistoryDataDOArray(DBTransaction dbt)
            throws SQLException, DatabaseManagerException, DataObjectException,
            QueryException, RefAssertionException {
        // When the DODS property DeleteCascade is set for this database type and is not "true",
        // each referring child is deleted explicitly with rootDO false. Children whose key is in
        // the transaction's deleted-DO list, or that are already marked deleted, are skipped. In
        // every other case the children are only marked deleted in memory.
        if (Common.getDodsConfProperty("DeleteCascade", DODS.getDatabaseManager().getType(this.get_OriginDatabase())) != null && !Common.getDodsConfProperty("DeleteCascade", DODS.getDatabaseManager().getType(this.get_OriginDatabase())).equalsIgnoreCase("true")) {
            XPDLHistoryDataDO[] dataDOs = getXPDLHistoryDataDOArray();
                
            for (int i = 0; i < dataDOs.length; i++) {
                if (!_tr_(dbt).getDeletedDOs().contains(get_logicalDBName() + "." + ("SHKXPDLHistory") + "." + dataDOs[i].get_Handle()))
                    if (!dataDOs[i].isDeleted())
                         dataDOs[i].delete(dbt, false);
            }
        } else {
            XPDLHistoryDataDO[] dataDOs = getXPDLHistoryDataDOArray();

            for (int i = 0; i < dataDOs.length; i++) {
                dataDOs[i].setDeleted(true);
            }
        }                      
    }

    protected XPDLHistoryDO(ResultSet rs)
            throws SQLException, ObjectIdException, DataObjectException, DatabaseManagerException {
        // Builds from the current row with no transaction.
        this(rs, null);
    }

    protected XPDLHistoryDO(ResultSet rs, DBTransaction dbTrans)
            throws SQLException, ObjectIdException, DataObjectException, DatabaseManagerException {
        // Fills the struct from the current row, registers the DO in the transaction cache, and
        // then locks it through the transaction when one is given.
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
     * Auto-save is switched off while the public setters load each column, so reading a row never
     * writes it back. The setters set changed flags; markClean and syncStructs(false) then turn
     * the values into the committed, read-only struct and add it to the shared cache. The version
     * is read only when versioning is on.
     */
    private void initFromResultSet(ResultSet rs)
            throws SQLException, ObjectIdException, DataObjectException, DatabaseManagerException {
        autoSaveAllowed = false;

        if (null == get_DataStruct()) {
            originalData = new XPDLHistoryDataStruct();
        }
        if (null == data) {
            data = ((XPDLHistoryDataStruct) originalData).duplicate();
            data.readOnly = false;
        }
        data.set_Empty(false);
        
        if (versioning) {
            set_Version(rs.getInt(get_versionColumnName()));
        }
        setXPDLId(rs.getString("XPDLId"));
        setXPDLVersion(rs.getString("XPDLVersion"));
        setXPDLClassVersion(rs.getLong("XPDLClassVersion"));
        setXPDLUploadTime(rs.getTimestamp("XPDLUploadTime"));
        setXPDLHistoryUploadTime(rs.getTimestamp("XPDLHistoryUploadTime"));
        this.setPersistent(true);
        markClean();
        syncStructs(false);

        autoSaveAllowed = true;
    }

    
    /**
     * A null argument gives tableName + ".*". Otherwise the list is the OID, the version (when
     * versioning), the five data columns and the version again, each with a prefix that differs
     * for withPrefix and noPrefix. Without versioning the trailing ", " is cut off.
     */
    private static void initColumnsNameString(java.lang.Boolean orderedWithTable) {
        if (orderedWithTable == null) {
            columnsNameString = tableName + ".*";
        } else {
            String oidStr;
            String verStr;
            columnsNameString = "";
            String tName;
            if (orderedWithTable.booleanValue()==true) {
                tName = "@T@_" + tableName + "_@@.";
            } else {
                tName = "@F@_" + tableName + "_@@.";
            }
                
            oidStr = get_OIdColumnName();
            verStr = get_versionColumnName();

            columnsNameString = tName + oidStr + ", ";
            
            if (versioning) {
                columnsNameString += tName + verStr + ", ";
            }            
            columnsNameString += tName + "XPDLId" + ", ";
            columnsNameString += tName + "XPDLVersion" + ", ";
            columnsNameString += tName + "XPDLClassVersion" + ", ";
            columnsNameString += tName + "XPDLUploadTime" + ", ";
            columnsNameString += tName + "XPDLHistoryUploadTime" + ", ";           
            if (versioning) {
                columnsNameString += tName + verStr;
            } else {
                columnsNameString = columnsNameString.substring(0,columnsNameString.length()-2);
            }
        }
    }

}
