/*
 * Maps rows of the SHKXPDLS table to data objects that carry four columns (XPDLId, XPDLVersion,
 * XPDLClassVersion, XPDLUploadTime) plus an object id and a row version, and keeps a class-wide
 * cache of read-only row structs. Each instance holds two structs: originalData, the committed
 * read-only state that is also placed in or taken from the shared cache, and data, a writable
 * duplicate made on the first write by checkLoad(true). After a successful insert or update,
 * syncStructs promotes data to originalData. The static initializer reads driver settings, builds
 * the cache and may fill it before any instance is used. Lookups go through the transaction cache,
 * then the shared cache, then the database, and writes pass from save/delete into modifyDO, which
 * hands the object to the transaction and cascades deletes to referring XPDLDataDO and
 * XPDLReferenceDO rows.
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

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.enhydra.dods.Common;
import org.enhydra.dods.DODS;
import org.enhydra.dods.cache.CacheAdministration;
import org.enhydra.dods.cache.ConfigurationAdministration;
import org.enhydra.dods.cache.DataStructCache;
import org.enhydra.dods.cache.QueryCache;
import org.enhydra.dods.cache.QueryCacheImpl;
import org.enhydra.dods.cache.UpdateConfigurationAdministration;
import org.enhydra.dods.exceptions.AssertionDataObjectException;
import org.enhydra.dods.exceptions.CacheObjectException;
import org.enhydra.dods.statistics.Statistics;

/**
 * Everything static here is shared by all instances and set up once by the static initializer;
 * per-row state lives only in the data/originalData structs and the change flags.
 */
public class XPDLDO extends GenericDO implements XPDLDOI, Serializable {

	/**
	 * Used both in generated SQL and in cache handles of the form "<db>.SHKXPDLS.<oid>", e.g.
	 * "myDb.SHKXPDLS.1000" for object id 1000 in logical database myDb.
	 */
	public static final java.lang.String tableName = "SHKXPDLS";

	public static final RDBTable table = new RDBTable(tableName);

	/**
	 * Null selects the old-style column list "SHKXPDLS.*" and makes ceInternal(ResultSet) use the
	 * ResultSet constructor; TRUE or FALSE select a prefixed column list and initialization
	 * through the ObjectId constructor plus initFromResultSet.
	 */
	private static java.lang.Boolean useOrderedWithTable = null;

	/**
	 * Set from the UseBinaryStreamForLongvarchar driver property; only a case-insensitive "true"
	 * turns it on, any other value keeps false.
	 */
	private static boolean useBinaryStreamForLongvarchar = false;

	/**
	 * Built by initColumnsNameString from the OrderedResultSet setting; it stays null when that
	 * setting has an unrecognized value or cannot be read.
	 */
	static java.lang.String columnsNameString = null;

	/**
	 * Set by delete(dbt, rootDO); only the object on which delete was first called resets the
	 * transaction's list of deleted objects once its cascade has finished.
	 */
	private boolean isRootDeleteNode = true;

	// 0=OID type, 1=part of table, 2=sequence
	private static int objectIdentityType = -1;

	/**
	 * True when the cache has a non-negative asynchronous load priority at class load, meaning no
	 * rows were loaded yet; __refreshCache and __enableCaching clear it.
	 */
	private static boolean asynchCacheLoadNeeded = false;

	/**
	 * Turned false by calculateCacheParameters when the row count reaches the simple-cache row
	 * limit, at which point the cache administration at index 1 gets a maximum size of 0.
	 */
	private static boolean simpleCacheUsed = true;

	/**
	 * Static field initializers and the static block run in textual order, so this column exists
	 * before the static block runs and is available to refresh(String) and ceInternal(RDBRow).
	 */
	public static final RDBColumn PrimaryKey = new RDBColumn(table, get_primaryKeyName());

	protected final static boolean notUsingOId = false;

	/**
	 * Writable working copy; null until the first write prepares it through checkLoad(true), and
	 * null again after syncStructs folds it into originalData.
	 */
	private XPDLDataStruct data = null;

	/**
	 * Bound at most once through setTransaction; every write path compares a passed transaction
	 * against it and refuses a different one.
	 */
	private DBTransaction transaction = null;

	protected static Statistics statistics;

	/**
	 * Class-wide cache, also used as the configuration administration; calculateCacheParameters
	 * may replace it with the object returned by setAsynchLoadPriority.
	 */
	protected static DataStructCache cache;

	/**
	 * Together with cache.isFull(), decides whether the cache is treated as holding the whole
	 * table: it disables lazy loading in ceInternal and makes addToCache reject empty structs. It
	 * is recomputed on each refresh and enable from FullCacheCountLimit.
	 */
	protected static boolean isFullCacheNeeded = false;

	/**
	 * Cache persistence root from the database manager configuration; saveCaches and _loadCaches
	 * pass it to the query class.
	 */
	private static java.lang.String rootCache = null;

	/**
	 * JNDI name of the JTA transaction manager, looked up on the first __beginTx that finds JTA
	 * enabled and reused by __endTx.
	 */
	protected static String __tmln = null;

	/**
	 * Set by disableCaching; __enableCaching does nothing unless this is true.
	 */
	private static boolean isDisabledCaching = false;

	/**
	 * Filled lazily by get_logicalDBName and replaced by setLogicalDBName, where a null or empty
	 * name falls back to the database manager's default database.
	 */
	private static java.lang.String logicalDbName = null; // default value will be read from conf file

	/**
	 * Driver dependencies of the logical database, read during static initialization in the same
	 * try as the OrderedResultSet setting.
	 */
	static org.enhydra.dods.DriverDependencies tweak;
	/**
	 * String form of the object id, set by set_OId; get_Handle throws while it is null, and equals
	 * and hashCode read it directly.
	 */
	private java.lang.String __the_handle;

	/**
	 * Logical deletion mark, set by modifyDO on delete or by a parent's cascade, and cleared by
	 * unDelete and undo.
	 */
	protected boolean deleted;

	/**
	 * The four column descriptors are final and assigned at the end of the static block, outside
	 * its try, so they exist even when cache setup fails.
	 */
	public static final RDBColumn XPDLId;

    /**
     * Per-column change flags are set by the setters and decide which columns getUpdateStatement
     * writes; binding a value into the update statement clears its flag.
     */
    private boolean changedXPDLId = false;

	/**
	 * Column indexes are passed to markNewValue and matched against Condition.getColumnIndex in
	 * compareCond.
	 */
	public static final int COLUMN_XPDLID = 0;

	/**
	 * Length limit handed to markNewValue when XPDLId is set.
	 */
	public static final int XPDLId_MaxLength = 90;

	public static final RDBColumn XPDLVersion;

    private boolean changedXPDLVersion = false;

	public static final int COLUMN_XPDLVERSION = 1;

	/**
	 * Length limit handed to markNewValue when XPDLVersion is set.
	 */
	public static final int XPDLVersion_MaxLength = 20;

	public static final RDBColumn XPDLClassVersion;

    private boolean changedXPDLClassVersion = false;

	public static final int COLUMN_XPDLCLASSVERSION = 2;

	public static final RDBColumn XPDLUploadTime;

    private boolean changedXPDLUploadTime = false;

	public static final int COLUMN_XPDLUPLOADTIME = 3;

    /**
     * Switched off while initFromResultSet calls the setters, so copying a database row into the
     * object never triggers doAutoSave.
     */
    private boolean autoSaveAllowed = true;

    /**
     * Set as soon as a delete statement has been prepared; after that, insert, update, lock and
     * checkLoad(true) all refuse this object.
     */
    private boolean isDeletedFromDatabase = false;
    /**
     * executeLockingStatement does nothing unless this is true; doLock and doTouch raise it only
     * around their lockDO call and then restore the previous value.
     */
    private boolean _lockDO = false;
    /**
     * Chooses whether the locking statement also raises the row version: doLock sets false (lock
     * only), doTouch sets true (lock and bump).
     */
    private boolean incrementVersionToo = true;

	static {

		/*
		* register this DO with the extended transaction factory, if it is available
		*/
		try {
			// The factory is reached by reflection so that this class still loads when the
			// extended transaction factory class is absent; ClassNotFoundException is ignored
			// silently.
			java.lang.reflect.Method m;

			m =
				Class
					.forName("org.enhydra.dods.dbtransaction.ExtendedTxFactory")
					.getMethod(
					"registerDO",
					String.class,
					String.class,
					new String[0].getClass(),
					new String[0].getClass());

			// Static method call (null target) registering the table name, this class and the two
			// classes that refer to this table; the last array is empty.
			m.invoke(
				null,
				new java.lang.Object[] {
					"SHKXPDLS",
					"org.enhydra.shark.repositorypersistence.data.XPDLDO",
					new String[] {
						"org.enhydra.shark.repositorypersistence.data.XPDLDataDO",
						"org.enhydra.shark.repositorypersistence.data.XPDLReferenceDO" },
					new String[0] });
		} catch (java.lang.ClassNotFoundException cnfe) {
		} catch (java.lang.IllegalAccessException iae) {
			System.err.println("Oops!" + iae);
		} catch (java.lang.reflect.InvocationTargetException ite) {
			System.err.println("Oops!" + ite);
		} catch (java.lang.IllegalArgumentException iae) {
			System.err.println("Oops!" + iae);
		} catch (java.lang.SecurityException se) {
		} catch (java.lang.NoSuchMethodException nsme) {
		}

		// Order matters here. The cache must exist before its configuration is read, its
		// statistics are taken and the size limits are computed, and all of that comes before the
		// first refresh. Any failure in this block is logged and leaves whatever was set up to
		// that point.
		try {
			// All per-database settings below are looked up under the default database name read
			// here.
			logicalDbName = DODS.getDatabaseManager().getDefaultDB();
			java.lang.String dbName = logicalDbName;
			java.lang.String useBinaryStreamStr = null;
			useBinaryStreamForLongvarchar = false;

			try {
				useBinaryStreamStr =
					((StandardLogicalDatabase) DODS.getDatabaseManager().findLogicalDatabase(dbName))
						.getDriverProperty(
						"UseBinaryStreamForLongvarchar");
				// Only "true" or "false" in any case is accepted; any other value is logged at
				// level 7 and the default false stays.
				if (useBinaryStreamStr != null) {
					if (useBinaryStreamStr.equalsIgnoreCase("true")) {
						useBinaryStreamForLongvarchar = true;
					} else if (useBinaryStreamStr.equalsIgnoreCase("false")) {
						useBinaryStreamForLongvarchar = false;
					} else {
						printMsg(
							7,
							"XPDLDO : Illegal value for UseBinaryStreamForLongarchar parameter. Using default. ");
					}
				}
			} catch (DatabaseManagerException mgrEx) {
				printMsg(
					7,
					"XPDLDO : Unable to read configuration for UseBinaryStreamForLongarchar. Using default. ");
			}

			// Reset so that a missing, unreadable or invalid OrderedResultSet value leaves the
			// old-style behaviour in place.
			useOrderedWithTable = null;
			java.lang.String orderedResultSetStr = null;

			try {
				orderedResultSetStr =
					((StandardLogicalDatabase) DODS.getDatabaseManager().findLogicalDatabase(dbName))
						.getDriverProperty(
						"OrderedResultSet");
				// "oldStyle" and a missing value both produce "SHKXPDLS.*"; "withPrefix" and
				// "noPrefix" produce the explicit prefixed list; an invalid value only logs and
				// leaves columnsNameString null.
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
						printMsg(
							7,
							"XPDLDO : Invalid value for OrderedResultSet parameter. Using default. ");
					}
				} else {
					initColumnsNameString(null);
				}

				// Read inside the same try, so when the database cannot be found, tweak stays null
				// together with the column list.
				tweak =
					((StandardLogicalDatabase) DODS.getDatabaseManager().findLogicalDatabase(dbName))
						.getDriverDependencies();
			} catch (DatabaseManagerException mgrEx) {
				printMsg(
					7,
					"XPDLDO : Unable to read configuration for OrderedResultSet. Using default. ");
			}

			// Loading a new cache class instance
			org.enhydra.xml.XMLConfig dodsConf = Common.getDodsConf();

			java.lang.String cacheClassPath = null, cacheClassName = null;
			// A query cache class named in the database configuration takes precedence over the
			// CacheJar/CacheClassName pair in the DODS configuration.
			java.lang.String queryCacheImplClass =
				((StandardLogicalDatabase) DODS.getDatabaseManager().findLogicalDatabase(dbName))
					.getDatabaseConfiguration()
					.getQueryCacheImplClass();

			// Any failure while loading a custom cache class is swallowed here; the null check
			// below then falls back to QueryCacheImpl.
			try {
				if (queryCacheImplClass == null) {
					// fall back to the CacheJar / CacheClassName settings
					cacheClassPath = dodsConf.getText("CacheJar");
					cacheClassName = dodsConf.getText("CacheClassName");
					if (cacheClassPath == null || cacheClassName == null) {
						cache = new QueryCacheImpl();
					} else {
						MultiClassLoader loader = new MultiClassLoader(null);
						loader.setClassPath(cacheClassPath);
						Class cacheClass = loader.loadClass(cacheClassName);
						cache = (DataStructCache) cacheClass.newInstance();
						// The freshly loaded instance is used as a factory: the cache actually
						// kept is the one its newInstance() returns.
						cache = cache.newInstance();
					}
				} else {
					Class cacheClass = Class.forName(queryCacheImplClass);
					cache = (DataStructCache) cacheClass.newInstance();
					cache = cache.newInstance();
				}
			} catch (Exception ex) {
			}

			// Reached when neither configured class produced a cache.
			if (cache == null) {
				cache = new QueryCacheImpl();
			}

			// Throws when caching is disabled; that aborts the rest of this try (statistics,
			// limits, load), and the outer catch only logs it.
			readCacheConfiguration(get_logicalDBName());

			get_statistics();

			// Must run before the priority check below, because it can switch on an asynchronous
			// load priority when the table reaches the synchronous-load row limit.
			calculateCacheParameters();

			/*
			* and finally, load cache
			*/
			if (getAsynchLoadPriority() >= 0) {
				// A non-negative priority defers the load: no rows are read here and
				// isAsynchCacheLoadNeeded reports true to the caller that performs it.
				asynchCacheLoadNeeded = true;
			} else if (0 != cache.getCacheAdministration(0).getMaxCacheSize()) {
				org.enhydra.dods.DODS
					.getLogChannel(java.lang.Thread.currentThread())
					.write(6, "Starting synchronous cache load for class: org.enhydra.shark.repositorypersistence.data.XPDLDO");
				refreshCache();
				org.enhydra.dods.DODS
					.getLogChannel(java.lang.Thread.currentThread())
					.write(6, "Finished synchronous cache load for class: org.enhydra.shark.repositorypersistence.data.XPDLDO");
			} else {
				refreshCache();
			}
		} catch (Exception ex) {
			DODS.getLogChannel().write(3, "XPDLDO : static initialization failed", ex);
		}

		// Outside the try, so the final column fields are always assigned even when the database
		// lookup or cache setup above has failed.
		XPDLId = new RDBColumn(table, "XPDLId", true);
		XPDLVersion = new RDBColumn(table, "XPDLVersion", true);
		XPDLClassVersion = new RDBColumn(table, "XPDLClassVersion", true);
		XPDLUploadTime = new RDBColumn(table, "XPDLUploadTime", true);
	}
	/**
	 * Reads the database name stored in the current struct, i.e. the working copy when one exists,
	 * otherwise originalData.
	 */
	public java.lang.String get_OriginDatabase() {
		return get_DataStruct().get_Database();
	}
	public java.lang.String getTableName() {
		return tableName;
	}
	public DBTransaction get_transaction() {
		return transaction;
	}
	/**
	 * Returns true when the object was unbound and is now bound to trans, or was already bound to
	 * it; a different transaction leaves the binding unchanged and returns false, which the
	 * constructors ignore.
	 */
	protected boolean setTransaction(DBTransaction trans) {
		boolean isOK = false;
		if (get_transaction() == null) {
			transaction = trans;
			isOK = true;
		} else if (get_transaction().equals(trans)) {
			isOK = true;
		}

		return isOK;
	}
	public boolean isReadOnly() {
		return getConfigurationAdministration().getTableConfiguration().isReadOnly();
	}
	// 0=OID type, 1=part of table, 2=sequence
	public int objectIdentityType() {
		// Cached in a static field on the first call, so every instance uses the type read first;
		// 1 adds the id column to inserts and 2 uses the extended prepareStatement.
		if (objectIdentityType == -1) {
			objectIdentityType =
				getConfigurationAdministration().getTableConfiguration().getObjectIdentityType();
		}

		return objectIdentityType;
	}
	public void set_Data(java.lang.Object data) {
		// The cast throws ClassCastException for anything other than an XPDLDataStruct.
		this.data = (XPDLDataStruct) data;
	}
	public void originalData_set(java.lang.Object value) {
		originalData = (XPDLDataStruct) value;
	}
	public java.lang.Object get_Data() {
		// The working copy wins, so reads through get_DataStruct see this object's own uncommitted
		// changes.
		return null != data ? data : originalData;
	}

	public XPDLDataStruct getDataStruct() {
		return get_DataStruct();
	}

	public XPDLDataStruct get_DataStruct() {
		return (XPDLDataStruct) get_Data();
	}
	public java.lang.Object originalData_get() {
		return originalData;
	}

	/**
	 * Loads from the database when there is no original struct or the current one is empty; with
	 * duplicateToo it also refuses a row already deleted from the database and prepares the
	 * writable copy the setters need.
	 */
	private void checkLoad(boolean duplicateToo) throws DataObjectException {
		// get_DataStruct may return the working copy, so a non-empty working copy also counts as
		// loaded.
		if (null == originalData || get_DataStruct().isEmpty()) {
			try {
				loadData();
			} catch (Exception e) {
				throw new DataObjectException(
					"Unable to load data for XPDLDO id=" + get_OId() + ", error = ",
					e);
			}
		}

		if (duplicateToo) {
			if (isDeletedFromDatabase) {
				throw new DataObjectException("Object " + get_OId() + " is deleted");
			}
			if (null == data) {
				// Duplicated so that setters never touch originalData, which may be the read-only
				// instance held by the shared cache.
				data = ((XPDLDataStruct) originalData).duplicate();
				data.readOnly = false;
			}
		}
	}

	/**
	 * When the database configuration enables TransactionCheck, creation without a transaction is
	 * logged with a stack trace at level 4 so the creating caller can be located.
	 */
	protected XPDLDO(boolean is_view) throws ObjectIdException, DatabaseManagerException {
		super(is_view);

        if (isTransactionCheck()) {
			printMsg(
				4,
				"DO without transaction context is created :" +
					(is_view ? "" : " Database: " + get_OriginDatabase() +
						 " XPDLDO class, oid: " + get_Handle() +
						 ", version: " + get_Version()) + " \n");
			new java.lang.Throwable().printStackTrace(
				org.enhydra.dods.DODS.getLogChannel().getLogWriter(
					4));
        }
	}

	/**
	 * The origin database comes from the transaction when it has a name, otherwise from the
	 * class's logical database; the object is then registered in that transaction's cache.
	 */
	protected XPDLDO(
		boolean is_view,
		DBTransaction dbTrans)
			throws ObjectIdException, DatabaseManagerException {
		super(is_view);
		setTransaction(dbTrans);

		java.lang.String originDatabase = null;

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
	 * Uses the class's logical database as origin and only logs when TransactionCheck is enabled.
	 */
	protected XPDLDO()
		throws ObjectIdException, DatabaseManagerException {
		super(false);
		get_DataStruct().set_Database(get_logicalDBName());

        if (isTransactionCheck()) {
			printMsg(
				4,
				"DO without transaction context is created : Database: " +
					get_OriginDatabase() + " XPDLDO class, oid: " +
					get_Handle() + ", version: " + get_Version() + " \n");
			new java.lang.Throwable().printStackTrace(
				org.enhydra.dods.DODS.getLogChannel().getLogWriter(
					4));
        }


        if(autoSaveAllowed && isAutoSaveCreateVirgin() && null != transaction) {
		  try {
			  save(transaction, false);
		  }
		  catch (Exception ex) {
			printMsg(7,"Failed to AutoSave virgin DO: " + get_OriginDatabase() + " XPDLDO class\n");
		  }
        }
	}

	/**
	 * With AutoSaveCreateVirgin enabled and a transaction bound, the still-empty object is saved
	 * right away; a failed save is only logged, and the constructor still succeeds.
	 */
	protected XPDLDO(DBTransaction dbTrans)
		throws ObjectIdException, DatabaseManagerException {
		super(false);
		setTransaction(dbTrans);

		java.lang.String originDatabase = null;

		if (dbTrans != null) {
			originDatabase = dbTrans.getDatabaseName();
		}
		if (originDatabase == null) {
			originDatabase = get_logicalDBName();
		}

		get_DataStruct().set_Database(originDatabase);

		addToTransactionCache(this, dbTrans);


        if (autoSaveAllowed && isAutoSaveCreateVirgin() && null != transaction) {
          	try {
			  save(transaction, false);
		  }
		  catch (Exception ex) {
			printMsg(7,"Failed to AutoSave virgin DO: " + get_OriginDatabase() + " XPDLDO class\n");
		  }
        }
	}
	public boolean isLoaded() {
		// Loaded means an original struct exists and the current struct is not empty.
		return null != originalData && !get_DataStruct().isEmpty();
	}

	/**
	 * Makes sure an original struct exists, returns early for objects without an id or not yet
	 * persistent, and otherwise reads the row by object id through a unique query in this object's
	 * transaction.
	 */
	public void loadData()
		throws java.sql.SQLException, ObjectIdException, DataObjectException {

		if (null == originalData) {
			originalData = new XPDLDataStruct();
		}
		ObjectId id = get_OId();
		if (null == id)
			return;
		// nothing to retrieve from the database for non persistent objects
		if (!isPersistent())
			return;

		XPDLQuery query = new XPDLQuery(get_transaction());
		query.setQueryOId(id);
		query.requireUniqueInstance();
		try {
			query.setLoadData(true);

			XPDLDO loadedDO = query.getNextDO();
			if (null == loadedDO)
				throw new DataObjectException(
					"XPDLDO DO not found for id=" + id);

			// The loaded object's structs are adopted by reference, so this object then shares
			// them with it.
			makeIdentical(loadedDO);

		} catch (NonUniqueQueryException nuqe) {
			// Two rows with the same object id surface as ObjectIdException, not as the query's
			// own exception.
			throw new ObjectIdException("Duplicate ObjectId");
		}
	}

	/**
	 * Takes the class's logical database as origin; it is not registered in any transaction cache.
	 */
	protected XPDLDO(ObjectId id)
		throws
			java.sql.SQLException,
			ObjectIdException,
			DataObjectException,
			DatabaseManagerException {
        super(id);

		get_DataStruct().set_Database(get_logicalDBName());


		if (isTransactionCheck()) {
			printMsg(
				4,
				"DO without transaction context is created : Database: " +
					get_OriginDatabase() + " XPDLDO class, oid: " +
					get_Handle() + ", version: " + get_Version() + " \n");
			new java.lang.Throwable().printStackTrace(
				org.enhydra.dods.DODS.getLogChannel().getLogWriter(
					4));
        }
	}

	/**
	 * Used by createDO, so ceInternal builds objects through this path; the origin database
	 * follows the transaction's name when set.
	 */
	protected XPDLDO(ObjectId id,
		DBTransaction dbTrans)
			throws
				java.sql.SQLException,
				ObjectIdException,
				DataObjectException,
				DatabaseManagerException {
		super(id);
		setTransaction(dbTrans);

		java.lang.String originDatabase = null;

		if (dbTrans != null) {
			originDatabase = dbTrans.getDatabaseName();
		}
		if (originDatabase == null) {
			originDatabase = get_logicalDBName();
		}

		get_DataStruct().set_Database(originDatabase);

		addToTransactionCache(this, dbTrans);

	}
	public static Statistics get_statistics() {
		// Re-reads the statistics object from the cache; ceInternal and the statement builders use
		// the static field, so it must have been set once, which the static initializer does.
		statistics = cache.getStatistics();

		return statistics;
	}
	public static void refreshStatistics() {
		cache.refreshStatistics();
	}
	public static java.lang.String[] getUsedLogicalDatabases() {
		return get_UsedLogicalDatabases();
	}
	public static java.lang.String[] get_UsedLogicalDatabases() {
		// Always one entry: the class's logical database.
		java.lang.String[] databases = { get_logicalDBName()};
		return databases;
	}
	/**
	 * Reads the table section "DB.<db>.SHKXPDLS" and the cache section "DB.<db>.SHKXPDLS.cache";
	 * e.g. for myDb the cache section is "DB.myDb.SHKXPDLS.cache". A missing section is logged and
	 * passed as null so the cache uses its defaults.
	 */
	public static void readCacheConfiguration(java.lang.String database)
		throws CacheObjectException {

		if (getConfigurationAdministration().isDisabled()) {
			throw new CacheObjectException("Caching is disabled");
		}

		Config tableConfig = null, cacheConfig = null;
		try {
			tableConfig =
				DODS.getDatabaseManager().getConfig().getSection(
					"DB." + database + "." + tableName);
		} catch (Exception ex) {
			printMsg(
				7,
				" XPDLDO class\n : Using default configuration for 'SHKXPDLS' table");
		}
		try {
			cacheConfig =
				DODS.getDatabaseManager().getConfig().getSection(
					"DB." + database + "." + tableName + ".cache");
		} catch (Exception e) {
			printMsg(
				7,
				" XPDLDO class\n : Using default cache configuration for 'SHKXPDLS' table");
		}
		cache.readConfiguration(tableConfig, cacheConfig, database);

		// Read after the cache configuration so the persistence root is available to saveCaches
		// and loadCaches.
		rootCache =
			((StandardDatabaseManager) DODS.getDatabaseManager()).getDatabaseManagerConfiguration().getCachePersistenceRoot();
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
	public static java.lang.String getCacheDodsTableName() {
		return tableName;
	}
	/**
	 * The cache object itself implements the configuration administration interface.
	 */
	public static ConfigurationAdministration getConfigurationAdministration() {
		return cache;
	}
	/**
	 * Starts a JTA transaction only when DB.<ldb>.JTA (defaulting to defaults.JTA, then false) is
	 * true and none is active; the return value tells the caller whether it owns a transaction to
	 * commit through __endTx.
	 */
	protected static boolean __beginTx(java.lang.String ldb) {
		try {
			if (!DODS
					.getDatabaseManager()
					.getConfig()
					.getBoolean(
					"DB." + ldb + ".JTA",
					DODS.getDatabaseManager().getConfig().getBoolean(
					"defaults.JTA",
					false))) {
				return false;
			}
			/*
			 * load JNDI TransactionManager
			 */
			if (null == __tmln) {
				// Looked up only once; later calls reuse the stored name.
				DatabaseConfiguration lDbConf =
					((StandardLogicalDatabase) DODS.getDatabaseManager().findLogicalDatabase(
						ldb)).getDatabaseConfiguration();
				__tmln = lDbConf.getXaTransactionManagerLookupName();
			}

			javax.transaction.TransactionManager tm =
				(javax.transaction.TransactionManager) (new javax.naming.InitialContext()).lookup(__tmln);
			/*
			 * make sure there is no transaction
			 */
			if (null == tm
				|| javax.transaction.Status.STATUS_NO_TRANSACTION != tm.getStatus()) {
				return false;
			}
			// JTA timeouts are in seconds: 80 * 60 = 4800 seconds, i.e. 80 minutes for a long
			// cache load.
			tm.setTransactionTimeout(80 * 60);
			tm.begin();
			return true;
		} catch (Exception e) {
			org.enhydra.dods.DODS.getLogChannel().write(4, "", e);
			return false;
		}
	}
	/**
	 * Commits the transaction started by __beginTx; failures are logged at level 4 and not
	 * rethrown.
	 */
	protected static void __endTx() {
		try {
			javax.transaction.TransactionManager tm =
				(javax.transaction.TransactionManager) (new javax.naming.InitialContext()).lookup(__tmln);
			tm.commit();
		} catch (Exception e) {
			org.enhydra.dods.DODS.getLogChannel().write(4, "", e);
		}
	}

	public static void saveCaches() {
		XPDLQuery.saveCache(rootCache);
	}
	private static void _loadCaches() {
		XPDLQuery.loadCache(rootCache);
	}
	/**
	 * Wraps the cache load in its own JTA transaction when possible, committing it in finally only
	 * if this call began it.
	 */
	public static void loadCaches()
		throws
			java.sql.SQLException,
			DatabaseManagerException,
			ObjectIdException,
			DataObjectException {
		boolean localTx = false;
		try {
			localTx = __beginTx(get_logicalDBName());
			org.enhydra.dods.DODS.getLogChannel().write(
				7,
				"LOAD cache started utx:" + localTx);
			_loadCaches();
		} finally {
			if (localTx)
				__endTx();
		}
	}

	/**
	 * Same wrapping as loadCaches around a full refresh from the database.
	 */
	public static void refreshCache()
		throws
			java.sql.SQLException,
			DatabaseManagerException,
			ObjectIdException,
			DataObjectException {
		boolean localTx = false;
		try {
			localTx = __beginTx(get_logicalDBName());
			org.enhydra.dods.DODS.getLogChannel().write(
				7,
				"REFRESH cache started utx:" + localTx);
			__refreshCache();
		} finally {
			if (localTx)
				__endTx();
		}
	}
	/**
	 * Flushes the cache, then, for a non-zero maximum size, decides full-table mode and runs the
	 * initial query to fill it; with maximum size 0 only statistics are refreshed.
	 */
	private static void __refreshCache()
		throws
			java.sql.SQLException,
			DatabaseManagerException,
			ObjectIdException,
			DataObjectException {

		// to make sure everything is flushed
		getConfigurationAdministration().getCacheAdministration(
			0).refresh();

		java.lang.String querySnt = cache.getInitialQueryCache();

		int maxSize =
			cache.getCacheAdministration(
				0).getMaxCacheSize();

		int queryTimeoutCacheInit = cache.getQueryTimeoutCacheInit();
		int queryTimeLimitCacheInit = cache.getQueryTimeLimitCacheInit();
		int maxExecuteTimeCacheInit = cache.getMaxExecuteTimeCacheInit();

		if (maxSize != 0) {
			//check if full flag is set if table is full all empty queries forwarded to DB and not to the cache
			cache.checkFull();
			// FullCacheCountLimit 0 never treats the cache as holding the table, a positive limit
			// does so only when the table has fewer rows, and a negative limit always does.
			// Example: limit 500 and 320 rows gives true; 500 rows gives false.
			if (cache.isFull()) {
				if (cache
					.getTableConfiguration()
					.getFullCacheCountLimit() == 0) {
					isFullCacheNeeded = false;
				} else if (
					cache.getTableConfiguration().getFullCacheCountLimit() > 0) {
					int numOfRows = 0;
					DBTransaction tmpTransaction = null;
					try {
						tmpTransaction =
							DODS.getDatabaseManager().createTransaction(
								get_logicalDBName());
						// The temporary transaction starts with an empty transaction cache before
						// it counts rows.
						_tr_(tmpTransaction)
							.getTransactionCache()
							.getCacheContent()
							.clear();
						XPDLQuery query = new XPDLQuery(tmpTransaction);

						// Each of the three time limits is applied only when positive; 0 or
						// negative means the query keeps its defaults.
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
					if (numOfRows
						< cache
							.getTableConfiguration()
							.getFullCacheCountLimit()) {
						isFullCacheNeeded = true;
					} else {
						isFullCacheNeeded = false;
					}
				} else {
					isFullCacheNeeded = true;
				}
			}

			// No initial query configured means nothing is preloaded, even for a non-zero cache
			// size.
			if (querySnt != null) {
				DBTransaction tmpTransaction = null;
				try {
					tmpTransaction =
						DODS.getDatabaseManager().createTransaction(
							get_logicalDBName());
					_tr_(tmpTransaction)
						.getTransactionCache()
						.getCacheContent()
						.clear();
					XPDLQuery query = new XPDLQuery(tmpTransaction);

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
					// A positive initial size overrides the maximum when it is smaller or the
					// maximum is unlimited (negative), and full-table mode is then switched off
					// because only part of the table is loaded. Example: max 1000, initial 200
					// loads at most 200 rows.
					if (initMaxSize > 0
						&& (initMaxSize < maxSize || maxSize < 0)) {
						isFullCacheNeeded = false;
						maxSize = initMaxSize;
					}
					// A negative maximum becomes -1, i.e. no row limit; maxSize cannot be 0 inside
					// this branch.
					int maxAbs = maxSize > 0 ? maxSize : -1;
					try {
						query.setMaxRows(maxAbs);
					} catch (NonUniqueQueryException nuEx) {
						System.err.println(
							"NonUniqueQueryException in refreshCache() method : too many rows were      found.");
					}

					// "*" means every row; any other text is appended unchanged as a where
					// condition.
					if (!querySnt.equals("*")) {
						QueryBuilder builder = query.getQueryBuilder();
						builder.addWhere(querySnt);
					}
					try {
						if (cache.getInitialCacheFetchSize() > 0) {
							query.set_FetchSize(
								cache.getInitialCacheFetchSize());
						}
						query.set_CursorType(
							cache
								.getTableConfiguration()
								.getInitCachesResultSetType(),
							cache
								.getTableConfiguration()
								.getInitCachesResultSetConcurrency());
						query.setLoadData(true);
						// Only one getNextDO call is made and the returned object is discarded.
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
		// Runs for every cache size, so statistics are current even when nothing was loaded.
		cache.refreshStatistics();
		asynchCacheLoadNeeded = false;
	}
	/**
	 * Persists the cache contents first when the database manager is configured to do so, then
	 * marks caching disabled and disables the main cache administration.
	 */
	public static void disableCaching()
		throws
			java.sql.SQLException,
			DatabaseManagerException,
			ObjectIdException,
			DataObjectException {

		boolean save =
			((StandardDatabaseManager) DODS.getDatabaseManager()).getDatabaseManagerConfiguration().isCachePersistenceOnDisableCaching();

		if (save) {
			saveCaches();
		}

		isDisabledCaching = true;

		getConfigurationAdministration().getCacheAdministration(
			0).disable();
	}

	/**
	 * Same JTA wrapping as refreshCache around __enableCaching.
	 */
	public static void enableCaching()
		throws
			java.sql.SQLException,
			DatabaseManagerException,
			ObjectIdException,
			DataObjectException {
		boolean localTx = false;
		try {
			localTx = __beginTx(get_logicalDBName());
			org.enhydra.dods.DODS.getLogChannel().write(
				7,
				"ENABLE cache started utx:" + localTx);
			__enableCaching();
		} finally {
			if (localTx)
				__endTx();
		}
	}
	/**
	 * Follows the same steps as __refreshCache but without flushing or calling checkFull, and
	 * afterwards reloads persisted contents when persistence on disable is configured; it does
	 * nothing unless disableCaching ran before.
	 */
	public static void __enableCaching()
		throws
			java.sql.SQLException,
			DatabaseManagerException,
			ObjectIdException,
			DataObjectException {
		if (isDisabledCaching) {
			getConfigurationAdministration().getCacheAdministration(
				0).enable();
			int maxSize =
				cache.getCacheAdministration(
					0).getMaxCacheSize();

			int queryTimeoutCacheInit = cache.getQueryTimeoutCacheInit();
			int queryTimeLimitCacheInit = cache.getQueryTimeLimitCacheInit();
			int maxExecuteTimeCacheInit = cache.getMaxExecuteTimeCacheInit();

			if (maxSize != 0) {
				if (cache.isFull()) {
					if (cache
						.getTableConfiguration()
						.getFullCacheCountLimit() == 0) {
						isFullCacheNeeded = false;
					} else if (
						cache
							.getTableConfiguration()
							.getFullCacheCountLimit()
							> 0) {
						int numOfRows = 0;
						DBTransaction tmpTransaction = null;
						try {
							tmpTransaction =
								DODS.getDatabaseManager().createTransaction(
									get_logicalDBName());
							_tr_(tmpTransaction)
								.getTransactionCache()
								.getCacheContent()
								.clear();
							XPDLQuery query = new XPDLQuery(tmpTransaction);

							if (queryTimeoutCacheInit > 0) {
								query.set_QueryTimeout(queryTimeoutCacheInit);
							}
							if (queryTimeLimitCacheInit > 0) {
								query.setQueryTimeLimit(
									queryTimeLimitCacheInit);
							}
							if (maxExecuteTimeCacheInit > 0) {
								query.setMaxExecuteTime(
									maxExecuteTimeCacheInit);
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
						if (numOfRows
							< cache
								.getTableConfiguration()
								.getFullCacheCountLimit()) {
							isFullCacheNeeded = true;
						} else {
							isFullCacheNeeded = false;
						}
					} else {
						isFullCacheNeeded = true;
					}
				}

				java.lang.String querySnt = cache.getInitialQueryCache();

				if (querySnt != null) {
					DBTransaction tmpTransaction = null;
					try {
						tmpTransaction =
							DODS.getDatabaseManager().createTransaction(
								get_logicalDBName());
						_tr_(tmpTransaction)
							.getTransactionCache()
							.getCacheContent()
							.clear();
						XPDLQuery query = new XPDLQuery(tmpTransaction);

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
						if (initMaxSize > 0
							&& (initMaxSize < maxSize || maxSize < 0)) {
							isFullCacheNeeded = false;
							maxSize = initMaxSize;
						}
						int maxAbs = maxSize > 0 ? maxSize : -1;
						try {
							query.setMaxRows(maxAbs);
						} catch (NonUniqueQueryException nuEx) {
							System.out.println(
								"NonUniqueQueryException in enableCache() method : too many rows were found.");
						}

						if (!querySnt.equals("*")) {
							QueryBuilder builder = query.getQueryBuilder();
							builder.addWhere(querySnt);
						}

						try {
							if (cache.getInitialCacheFetchSize() > 0) {
								query.set_FetchSize(
									cache.getInitialCacheFetchSize());
							}
							query.set_CursorType(
								cache
									.getTableConfiguration()
									.getInitCachesResultSetType(),
								cache
									.getTableConfiguration()
									.getInitCachesResultSetConcurrency());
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

			// loadCaches calls __beginTx again; when enableCaching already began a JTA transaction
			// it is active, so the inner call returns false and only the outer call commits.
			boolean save =
				((StandardDatabaseManager) DODS.getDatabaseManager()).getDatabaseManagerConfiguration().isCachePersistenceOnDisableCaching();
			if (save) {
				loadCaches();
			}
		}
	}
	/**
	 * Accepts only read-only structs, failing with an Error otherwise; an empty struct is also
	 * rejected, but only in full-table mode, where the cache must mirror complete rows.
	 */
	public static synchronized void addToCache(XPDLDataStruct newDS) {
		if (newDS.isEmpty()) {
			if (cache.isFull() && isFullCacheNeeded) {
				Error err = new Error("empty DS");
				org.enhydra.dods.DODS.getLogChannel().write(
					3,
					newDS.toString(),
					err);
				throw err;
			}
		}

		if (!newDS.readOnly) {
			Error err = new Error("not read only goes to Hollywood");
			DODS.getLogChannel().write(3, newDS.toString(), err);
			throw err;
		}

		cache.addDataStruct(newDS);
	}
	public void addToCache() {
		addToCache((XPDLDataStruct) originalData_get());
	}
	public static synchronized XPDLDataStruct updateCache(
		XPDLDataStruct updDS) {
		// Returns the struct the cache reports, or the argument itself when the cache returns
		// null.
		XPDLDataStruct ret = (XPDLDataStruct) cache.updateDataStruct(updDS);

		if (ret == null) {
			return updDS;
		} else {
			return ret;
		}

	}
	/**
	 * Pushes the committed struct, not the working copy, into the shared cache.
	 */
	public void updateCache() {
		updateCache((XPDLDataStruct) originalData_get());
	}
	public static synchronized XPDLDataStruct deleteFromCache(
		XPDLDataStruct data) {
		cache.deleteDataStruct(data);

		return data;
	}
	/**
	 * Builds the same handle format as ceInternal: dbName "myDb" and handle "1000" give
	 * "myDb.SHKXPDLS.1000".
	 */
	public static synchronized void removeFromCache(
		java.lang.String dbName,
		java.lang.String handle) {
		java.lang.String cacheHandle =
			dbName + "." + tableName + "." + handle;
		cache.removeDataStruct(cacheHandle);
	}
	public void deleteFromCache() {
		deleteFromCache((XPDLDataStruct) originalData_get());
	}
	public static synchronized XPDLDataStruct removeFromCache(
		XPDLDataStruct data) {
		return (XPDLDataStruct) cache.removeDataStruct(data);
	}

	/**
	 * A virgin object has no row yet, so there is nothing to remove from the cache.
	 */
	public void evict() {
		// Only a persistent object is removed from the cache.
		if (isPersistent()) {
			removeFromCache((XPDLDataStruct) originalData_get());
		}
	}

	public static void evict(XPDLDataStruct[] DSs) {
		for (int i = 0; i < DSs.length; i++) {
			removeFromCache(DSs[i]);
		}
	}
	public static void evict(java.lang.String dbName, java.lang.String[] handles) {
		if (handles != null) {
			for (int i = 0; i < handles.length; i++) {
				removeFromCache(dbName, handles[i]);
			}
		}
	}

	/**
	 * Counts table rows only when a synchronous-load or simple-cache row limit is positive, then
	 * may move the load to asynchronous mode and switch off the simple query cache.
	 */
	private static void calculateCacheParameters()
		throws
			java.sql.SQLException,
			DatabaseManagerException,
			ObjectIdException,
			DataObjectException {
		int numOfRows = 0;
		CacheAdministration simpleCache;
		int maxSize =
			cache.getCacheAdministration(
				0).getMaxCacheSize();
		if (maxSize != 0) {
			int synchLoadRowCountLimit = cache.getSynchLoadRowCountLimit();
			int simpleCacheRowCountLimit = cache.getSimpleCacheRowCountLimit();

			if (synchLoadRowCountLimit > 0 || simpleCacheRowCountLimit > 0) {
				DBTransaction tmpTransaction =
					DODS.getDatabaseManager().createTransaction(
						get_logicalDBName());
				XPDLQuery query = new XPDLQuery(tmpTransaction);
				try {
					// The temporary transaction is released in finally whether or not the count
					// succeeds.
					numOfRows = query.getCount();
				} catch (NonUniqueQueryException ex) {
					throw new ObjectIdException("Duplicate ObjectId");
				} finally {
					if (tmpTransaction != null) {
						tmpTransaction.release();
					}
				}

				// Example: limit 1000, 5000 rows and no priority yet (negative) switches to
				// asynchronous load, passing the row count of 5000 to setAsynchLoadPriority.
				if (synchLoadRowCountLimit > 0
					&& numOfRows >= synchLoadRowCountLimit
					&& getAsynchLoadPriority() < 0) {
					cache =
						(DataStructCache) UpdateConfigurationAdministration.setAsynchLoadPriority(
							cache,
							numOfRows);
				}

				// Example: limit 2000 and 2500 rows gives the administration at index 1 a maximum
				// size of 0 and makes isSimpleCacheUsed return false.
				if (simpleCacheRowCountLimit > 0
					&& numOfRows >= simpleCacheRowCountLimit) {
					simpleCacheUsed = false;
					simpleCache =
						cache.getCacheAdministration(
							1);
					simpleCache =
						UpdateConfigurationAdministration.setMaxCacheSize(
							simpleCache,
							0);
				}
			}
		}
	}
	/**
	 * Reloads the row from the database, wrapping any failure in DataObjectException.
	 */
	public void refresh() throws DataObjectException {
		try {
			loadData();
		} catch (Exception e) {
			throw new DataObjectException(
				"Unable to load data for XPDLDO id=" + get_OId() + ", error = ",
				e);
		}
	}
	public static void refresh(XPDLDO[] DOs) throws DataObjectException {
		for (int i = 0; i < DOs.length; i++) {
			DOs[i].refresh();
		}
	}
	public static void refresh(java.lang.String querySnt)
		throws QueryException {
		// Selects the primary keys of rows matching querySnt and evicts each one from the shared
		// cache by its handle. A failure is printed and thrown as a QueryException.
		try {
			QueryBuilder qb = new QueryBuilder();
			qb.select(PrimaryKey);
			qb.addWhere(querySnt);
			RDBRow row;
			java.lang.String database = get_logicalDBName();
			try {
				while (null != (row = qb.getNextRow())) {
					BigDecimal objId =
						row.get(PrimaryKey).getBigDecimal();
					java.lang.String handle = objId.toString();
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
	/**
	 * Creates a new, not yet persistent object bound to dbTrans.
	 */
	public static XPDLDO createVirgin(DBTransaction dbTrans)
		throws DatabaseManagerException, ObjectIdException {
		return new XPDLDO(dbTrans);
	}
	/**
	 * A null number yields null rather than an exception.
	 */
	public static XPDLDO ceInternal(BigDecimal bd, DBTransaction dbTrans)
		throws
			java.sql.SQLException,
			ObjectIdException,
			DataObjectException,
			DatabaseManagerException {
		if(null == bd)
			return null;
		return ceInternal(new ObjectId(bd), dbTrans);
	}
	/**
	 * Unlike ceInternal, always goes through a unique query, possibly creating a JTA transaction
	 * when none is given.
	 */
	public static XPDLDO createExisting(
		BigDecimal bd,
		DBTransaction dbTrans)
			throws
				java.sql.SQLException,
				ObjectIdException,
				DataObjectException,
				DatabaseManagerException {
		return publicCreateExisting(null, bd, dbTrans);
	}

	/**
	 * Any failure, including a handle that is not a number, is logged and turns into a null
	 * result.
	 */
	public static XPDLDO createExisting(
		java.lang.String handle,
		DBTransaction dbTrans) {
		XPDLDO ret = null;
		try {
			BigDecimal bd =
				new BigDecimal(handle);
			ret = publicCreateExisting(null, bd, dbTrans);
		} catch (Exception e) {
			printMsg(
				7,
				" XPDLDO class\n : Create existing failed");
		}
		return ret;
	}

	/**
	 * Like createExisting(String, ...) but through ceInternal, so caches are consulted before the
	 * database; failures also give null.
	 */
	public static XPDLDO ceInternal(
		java.lang.String handle,
		DBTransaction dbTrans) {
		XPDLDO ret = null;
		try {
			BigDecimal bd =
				new BigDecimal(handle);
			ret = ceInternal(bd, dbTrans);
		} catch (Exception e) {
			printMsg(
				7,
				" XPDLDO class\n : Create existing failed");
		}
		return ret;
	}


	/**
	 * Resolves in order: this transaction's cache, a new object, the shared cache, then the
	 * database when lazy loading does not apply.
	 */
	public static XPDLDO ceInternal(ObjectId id, DBTransaction dbTrans)
		throws
			java.sql.SQLException,
			ObjectIdException,
			DataObjectException,
			DatabaseManagerException {
		if (null == id)
			return null;

		boolean isNewDO = true;

		java.lang.String cacheHandle =
			get_logicalDBName()
				+ "."
				+ tableName
				+ "."
				+ id.toString();

		XPDLDO ret = null;
		XPDLDataStruct data = null;

		// An object found in the transaction cache is reused as is, keeping its own changes, and
		// is not marked persistent or clean again below.
		if (null != dbTrans
			&& null != _tr_(dbTrans).getTransactionCache()
			) {
			ret =
				(XPDLDO) _tr_(dbTrans).getTransactionCache().getDOByHandle(
					cacheHandle);

			isNewDO = (ret == null);
		}

		if (ret == null) {
			ret = (XPDLDO) createDO(id, dbTrans);
		}

		// Only an empty struct is filled from the shared cache, so data already present in a
		// transaction's object is not overwritten.
		if (ret.get_DataStruct().isEmpty()) {
			data = findCachedObjectByHandle(cacheHandle);
			if (data != null) {
				ret.originalData_set(data);
			} else {
				// A handle starting with "null." means get_logicalDBName returned null; that is
				// logged with a stack trace and the lookup simply misses.
				if (cacheHandle.startsWith("null.")) {
					org.enhydra.dods.DODS.getLogChannel().write(
						3,
						"cache handle starts with null, get_logicalDBName()=" + get_logicalDBName(),
						new Throwable());
				} else if (cache.isFull() && isFullCacheNeeded) {
					if (org
						.enhydra
						.dods
						.DODS
						.getLogChannel()
						.isEnabled(
							7)) {
						printMsg(7, "==================");
						printMsg(
							7,
							"datastruct cache size " + cache.getCacheAdministration(0).getCacheSize());
						printMsg(
							7,
							"simple qry cache size " + cache.getCacheAdministration(1).getCacheSize());
						printMsg(
							7,
							"complex qy cache size " + cache.getCacheAdministration(2).getCacheSize());
						printMsg(
							7,
							"multij qry cache size " + cache.getCacheAdministration(3).getCacheSize());
						printMsg(
							7,
							"cache content " + cache.getCacheContent());
						printMsg(
							7,
							"data not found in cache for " + cacheHandle);
						printMsg(
							7,
							"==================");
					}
				}
			}
		}
		if (isNewDO) {
			ret.setPersistent(true);
		}
		// With lazy loading and without full-table mode the struct may stay empty; the row is then
		// read later by the first getter through checkLoad.
		if (cache.getTableConfiguration().isLazyLoading()
			&& (!cache.isFull() || !isFullCacheNeeded)) {
			// cache is not used (lazy loading)
			statistics.incrementLazyLoadingNum();
		} else {
			if (ret.get_DataStruct().isEmpty())
				// data not found in cache
				ret.loadData();
		}
		if (isNewDO)
			ret.markClean();
		return ret;
	}

	/**
	 * A hit in the transaction cache is filled from the row only when not yet loaded, so pending
	 * changes in that object survive.
	 */
	protected static XPDLDO ceInternal(ResultSet rs, DBTransaction dbTrans)
		throws
			java.sql.SQLException,
			ObjectIdException,
			DataObjectException,
			DatabaseManagerException {
		if (null == rs)
			return null;

		XPDLDO ret = null;
		BigDecimal tmpOid = rs.getBigDecimal(get_OIdColumnName());

		java.lang.String cacheHandle =
			get_logicalDBName() + "." + tableName + "." + tmpOid;

		if (null != dbTrans
			&& null != _tr_(dbTrans).getTransactionCache()
			) {
			ret =
				(XPDLDO) _tr_(dbTrans).getTransactionCache().getDOByHandle(
					cacheHandle);
		}
		if (null != ret) {
			if (!ret.isLoaded()) {
				ret.initFromResultSet(rs);
			}
			return ret;
		}
		// Null keeps the old-style column order, read by the ResultSet constructor; otherwise the
		// object is built from the id and then filled by column name.
		if (useOrderedWithTable != null) {
			// intialization via setters... from resultset
			ret = new XPDLDO(new ObjectId(tmpOid), dbTrans);
			ret.initFromResultSet(rs);
		} else {
			// simple constructor...
			ret = new XPDLDO(rs, dbTrans);
		}

		return ret;
	}
	/**
	 * The row must contain the primary key column; any failure reading it is reported as
	 * DataObjectException.
	 */
	protected static XPDLDO ceInternal(RDBRow row, DBTransaction dbTrans)
		throws
			java.sql.SQLException,
			ObjectIdException,
			DataObjectException,
			DatabaseManagerException {
		if (null == row)
			return null;

		// delegate to check for nulls and column acquisition
		RDBColumnValue pk = null;
		try {
			pk = row.get(PrimaryKey);
			return ceInternal(pk, dbTrans);
		} catch (Exception e) {
			throw new DataObjectException(
				"Cannot create XPDLDO, row does not contain XPDLDO primary key.");
		}
	}
	protected static XPDLDO ceInternal(
		RDBColumnValue pk,
		DBTransaction dbTrans)
			throws
				java.sql.SQLException,
				ObjectIdException,
				DataObjectException,
				DatabaseManagerException {
		// A null column value and a null key both return null instead of failing.
		if (null == pk)
			return null;

		if (!pk.equals(PrimaryKey)) {
			throw new DataObjectException(
				"Cannot create XPDLDO, RDBColumnValue is not XPDLDO.PrimaryKey.");
		}
		BigDecimal bd = null;
		try {
			bd = pk.getBigDecimal();
		} catch (Exception e) {
			throw new DataObjectException(
				"Cannot create XPDLDO, bad primary key.");
		}

		if (null == bd)
			return null;

		return ceInternal(bd, dbTrans);
	}

	/**
	 * Wraps a struct taken from the cache without copying it and marks it clean, since it already
	 * matches the database.
	 */
	public static XPDLDO createCopy(XPDLDataStruct data, DBTransaction dbTrans)
		throws DatabaseManagerException, ObjectIdException {
		XPDLDO ret = new XPDLDO(true, dbTrans);

		// link data
		ret.originalData_set(data);

		// we got data from cache, it should be as is in DB now
		ret.markClean();

		return ret;
	}
	/**
	 * Shares the original's committed struct and copies its transaction field directly, without
	 * the setTransaction check or a transaction-cache registration.
	 */
	public static XPDLDO createCopy(XPDLDO orig)
		throws DatabaseManagerException, ObjectIdException {
		if (null == orig)
			return null;

		XPDLDO ret = new XPDLDO(true);

		// link data - only from originalData
		if (null != orig.originalData_get()) {
			ret.originalData_set(orig.originalData_get());

			// we got data from orig, it should be as is
			ret.markClean();

			ret.transaction = orig.transaction;

			ret.setPersistent(orig.isPersistent());
		}

		return ret;
	}
	/**
	 * Like createCopy(XPDLDO) but bound to dbTrans and registered in its cache; the original's
	 * transaction is not copied.
	 */
	public static XPDLDO createCopy(XPDLDO orig, DBTransaction dbTrans)
		throws DatabaseManagerException, ObjectIdException {
		if (null == orig)
			return null;

		XPDLDO ret = new XPDLDO(true, dbTrans);

		// link data - only from originalData
		if (null != orig.originalData_get()) {
			ret.originalData_set(orig.originalData_get());

			// we got data from orig, it should be as is
			ret.markClean();

			ret.setPersistent(orig.isPersistent());
		}

		return ret;
	}
	/**
	 * Discards both structs, including the object id they carry; dumpData, in contrast, keeps id
	 * and version.
	 */
	public void reload() {
		data = null;
		originalData = null;
	}
	public java.lang.String get_Handle() throws DatabaseManagerException {
		if (null == __the_handle) {
			throw new DatabaseManagerException("ID not set ");
		} else {
			return __the_handle;
		}
	}
	public java.lang.String get_CacheHandle()
		throws DatabaseManagerException {
		// Example: origin "myDb" and handle "1000" give "myDb.SHKXPDLS.1000".
		return get_OriginDatabase() + "." + getTableName() + "." + get_Handle();
	}
	/**
	 * Used by ceInternal to build a not yet loaded object for an existing id.
	 */
	public static GenericDO createDO(ObjectId oid, DBTransaction dbTrans)
		throws
			java.sql.SQLException,
			ObjectIdException,
			DataObjectException,
			DatabaseManagerException {
		return new XPDLDO(oid, dbTrans);
	}
	public boolean hasMatchingHandle(java.lang.String handle) {
		boolean ret = false;

		// An object without an id never matches, even a null handle.
		if (null == __the_handle) {
			return false;
		} else {
			ret = __the_handle.equals(handle);
		}
		return ret;
	}
	/**
	 * Looks only in this object's own transaction cache; without a bound transaction or cache it
	 * returns null.
	 */
	public XPDLDO findTransactionCachedObjectByHandle(
		java.lang.String cacheHandle) {
		XPDLDO ret;
		if (null == cacheHandle) {
			return null;
		}

		if (get_transaction() != null
			&& _tr_(get_transaction()).getTransactionCache() != null
			) {
			ret =
				(XPDLDO) _tr_(get_transaction())
					.getTransactionCache()
					.getDOByHandle(
					cacheHandle);
		} else {
			ret = null;
		}

		return ret;
	}
	/**
	 * Returns null for a null handle; otherwise whatever the shared cache holds under it.
	 */
	public static XPDLDataStruct findCachedObjectByHandle(
		java.lang.String cacheHandle) {
		if (null == cacheHandle) {
			return null;
		}
		return (XPDLDataStruct) cache.getDataStructByHandle(cacheHandle);
	}

	/**
	 * Shares both structs with orig by reference instead of copying them.
	 */
	protected void makeIdentical(XPDLDO orig) {
		super.makeIdentical(orig);
		originalData = orig.originalData;
		data = orig.data;
	}

	public int get_Version() {
		// when modified the version is incremented already in data
		return null != data ? data.get_Version() : super.get_Version();
	}
	/**
	 * Same lookup as get_Version: the working copy's version when one exists.
	 */
	public int get_NewVersion() {
		if (null != data) {
			return data.get_Version();
		} else {
			return super.get_Version();
		}
	}
	/**
	 * A lower version is refused and only a stack trace is printed; an equal or higher one goes to
	 * the working copy or, without one, to GenericDO. Example: current 5, set 4 keeps 5.
	 */
	public void set_Version(int _ver) {
		if (_ver < get_Version()) {
			new Throwable(
				"WOW, ("
					+ get_OId()
					+ ") oldVer:"
					+ get_Version()
					+ ", new one is "
					+ _ver).printStackTrace();

		} else if (null != data) {
			data.set_Version(_ver);
		} else {
			super.set_Version(_ver);
		}
	}

	/**
	 * The argument is not used; the version is raised by doTouch through the locking statement at
	 * commit.
	 */
	public void set_NewVersion(int _ver) {
		try {
			doTouch();
		} catch (Exception e) {
			printMsg(
				7,
				" XPDLDO class\n : can't set new version ");
		}
	}

	/**
	 * Makes sure a working copy exists before flagging it; makeReadWrite below does the same with
	 * the opposite flag.
	 */
	public void makeReadOnly() {
		if (null == data){
		  try {
			  checkLoad(true);
		  }
		  catch(Exception ex){
			printMsg(7," MakeReadOnly failed: " +
						 "Database: " + get_OriginDatabase() + " XPDLDO class, oid: " + get_OId() +
						 ", version: " + get_Version() + " \n");
			new java.lang.Throwable().printStackTrace(DODS.getLogChannel().getLogWriter(4));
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
			printMsg(7," MakeReadWrite failed: " +
						 "Database: " + get_OriginDatabase() + " XPDLDO class, oid: " + get_OId() +
						 ", version: " + get_Version() + " \n");
			new java.lang.Throwable().printStackTrace(DODS.getLogChannel().getLogWriter(4));
		  }
		}
		data.readOnly = false;
	}

	/**
	 * Builds the key from the transaction's database name, e.g. "myDb.SHKXPDLS.1000", and returns
	 * null when any input or the cache is missing.
	 */
	public static XPDLDO retrieveFromTxCache(
		CachedDBTransaction cbt,
		java.lang.Object handle) {
		if (null == handle
			|| null == cbt
			|| null == cbt.getTransactionCache()
			)
			return null;
		java.lang.String key =
			cbt.getDatabaseName()
				+ "."
				+ tableName
				+ "."
				+ handle.toString();
		return (XPDLDO) cbt.getTransactionCache().getDOByHandle(key);
	}

	public ObjectId get_OId() {
		// would have it stored in there if we had it at all!
		return get_DataStruct().get_OId();
	}
	/**
	 * Creates an original struct when none is present, records the handle and registers this
	 * object in its transaction cache, so the object becomes findable by handle once it has an id.
	 */
	protected void set_OId(ObjectId _oId) {
		if (get_DataStruct() == null) {
			originalData = new XPDLDataStruct();
		}
		get_DataStruct().set_OId(_oId);
		__the_handle = _oId.toString();
		addToTransactionCache(this, get_transaction());
	}
	/**
	 * Copy data from this to new object and return it.
	 */
	public synchronized java.lang.Object cloneUnique()
		throws DatabaseManagerException, ObjectIdException {
		// the DB values - null OID and 0 version
		XPDLDO _clone = new XPDLDO(get_transaction());
		XPDLDataStruct toClone;

		try {
			// Loads the source row if needed, then gives the clone a duplicate of the current
			// struct with the clone's own original id and version 0, and marks all four columns as
			// changed.
			checkLoad(false);
			// clone current data holder or original data into change data holding space
			toClone =
				(XPDLDataStruct) (null != get_Data()
					? get_Data()
					: originalData_get());
			if (null != toClone) {
				_clone.set_Data(toClone.duplicate());
				// assign the virgin values
				((XPDLDataStruct) _clone.get_Data()).set_OId(
					((XPDLDataStruct) _clone.originalData_get()).get_OId());
				((XPDLDataStruct) _clone.get_Data()).set_Version(
					0);

				// mark changed
				_clone.changedFlags_set(true);
			}
		} catch(Exception e){
		  printMsg(7," cloneUnique failed: " +
					 "Database: " + get_OriginDatabase() + " XPDLDO class, oid: " + get_Handle() +
					 ", version: " + get_Version() + " \n");
		  new java.lang.Throwable().printStackTrace(DODS.getLogChannel().getLogWriter(4));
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
	 * A failed insert of an object that was never persistent marks it deleted; a successful one
	 * promotes the working copy and updates the shared cache.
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
	/**
	 * Only a successful update promotes the working copy and refreshes the shared cache.
	 */
	public void finalizeUpdate(boolean success) {
		super.finalizeUpdate(success);

		if (success) {
			syncStructs(true);
		}
	}
	/**
	 * A successful delete removes the committed struct from the shared cache.
	 */
	public void finalizeDelete(boolean success) {
		super.finalizeDelete(success);

		if (success) {
			deleteFromCache();
		}
	}
	private synchronized void syncStructs(boolean _updateCache) {
		// don't let the dirty and newly committed get through to anyone
		if (null != data) {
			originalData = data;
		}
		data = null;

		// Clearing the flags makes the next update statement start with no changed columns.
		changedFlags_set(false);

		// deal with cache and store
		((XPDLDataStruct) originalData).readOnly = true;
		// Committed changes replace the cached entry; initFromResultSet passes false so a freshly
		// read row is added instead. addToCache accepts only read-only structs, hence the flag set
		// just before.
		if (_updateCache) {
			updateCache();
		} else {
			addToCache();
		}
	}
	public boolean isVirgin() {
		return !isPersistent();
	}
	/**
	 * The shared cache is cast to QueryCache here and in makeInvisible; a failing handle lookup is
	 * only printed.
	 */
	public void makeVisible() {
		try {
			((QueryCache) cache).makeVisible(get_CacheHandle());
		} catch (DatabaseManagerException dme) {
			System.err.println(
				"makeVisible for " + super.toString() + "failed");
		}
	}
	public void makeInvisible() {
		try {
			((QueryCache) cache).makeInvisible(get_CacheHandle());
		} catch (DatabaseManagerException dme) {
			System.err.println(
				"makeInvisible for " + super.toString() + "failed");
		}
	}

	/**
	 * Only a dirty object is written; the flags are cleared afterwards so a repeated call does not
	 * process the same changes again.
	 */
	public synchronized void executeInsert(DBConnection conn)
		throws java.sql.SQLException {
		if (dirty) {
			super.executeInsert(conn);

			// avoid double processing
			changedFlags_set(false);
		}
	}
	public synchronized void executeUpdate(DBConnection conn)
		throws java.sql.SQLException {
		if (dirty) {
			super.executeUpdate(conn);

			// avoid double processing
			changedFlags_set(false);
		}
	}

    /**
     * These per-database switches are read from the origin database's configuration on every call
     * and fall back to false on any lookup failure.
     */
    protected boolean isAutoSave() {
      boolean autoSave = false;
      try {
        autoSave = ((StandardLogicalDatabase) DODS.getDatabaseManager().findLogicalDatabase(get_OriginDatabase())).getDatabaseConfiguration().getAutoSave();
      }
      catch (Exception ex) {}
      return autoSave;
    }
    protected boolean isAutoSaveCreateVirgin() {
      boolean autoSaveCreateVirgin = false;
      try {
        autoSaveCreateVirgin = ((StandardLogicalDatabase) DODS.getDatabaseManager().findLogicalDatabase(get_OriginDatabase())).getDatabaseConfiguration().getAutoSaveCreateVirgin();
      }
      catch (Exception ex) {}
      return autoSaveCreateVirgin;
    }

    /**
     * Consulted by the constructors to decide whether creating an object without a transaction is
     * logged.
     */
    protected boolean isTransactionCheck() {
      boolean transactionCheck = false;
      try {
        transactionCheck = ((StandardLogicalDatabase) DODS.getDatabaseManager().findLogicalDatabase(get_OriginDatabase())).getDatabaseConfiguration().getTransactionCheck();
      }
      catch (Exception ex) {}
      return transactionCheck;
    }

    protected boolean isTransactionCaches() {
      boolean transactionCaches = false;
      try {
        transactionCaches = ((StandardLogicalDatabase) DODS.getDatabaseManager().findLogicalDatabase(get_OriginDatabase())).getDatabaseConfiguration().getTransactionCaches();
      }
      catch (Exception ex) {}
      return transactionCaches;
    }

    /**
     * Decides whether the delete statement also requires the stored version to match.
     */
    protected boolean isDeleteCheckVersion() {
      boolean deleteCheckVersion = false;
      try {
        deleteCheckVersion = ((StandardLogicalDatabase) DODS.getDatabaseManager().findLogicalDatabase(get_OriginDatabase())).getDatabaseConfiguration().getDeleteCheckVersion();
      }
      catch (Exception ex) {}
      return deleteCheckVersion;
    }

    /**
     * Reads from the class's logical database rather than an instance's origin, so it can be
     * called statically.
     */
    protected static boolean isAllReadOnly() {
      boolean allReadOnly = false;
      try {
        allReadOnly = ((StandardLogicalDatabase) DODS.getDatabaseManager().findLogicalDatabase(get_logicalDBName())).getDatabaseConfiguration().isAllReadOnly();
      }
      catch (Exception ex) {}
      return allReadOnly;
    }


    protected void checkLoad() throws DataObjectException {
      checkLoad(false);
    }

    /**
     * Reverts this object to its committed state inside its bound transaction; without one it
     * fails, and any failure is reported as a DataObjectException.
     */
    public void undo() throws DataObjectException {
      try {
        if (null == transaction) throw new DataObjectException("Error during Undo operation");
        // Only an object with pending changes or a deletion mark has anything to undo.
        if (data != null || (data == null && isDeleted())) {
          int tempVersion = get_Version();
          // Marked deleted but no delete statement prepared yet: unDelete clears the mark and
          // saves again.
          if (isDeleted() && !isDeletedFromDatabase) {
            unDelete(transaction);
          }
          else if (isDeleted() && isDeletedFromDatabase) {
            data = ((XPDLDataStruct) originalData).duplicate();
            set_Version(tempVersion);
            persistent = false;
            deleted = false;
            isDeletedFromDatabase = false;
            if (isAutoSave()) {
              save(transaction, false);
            }
          }
          else {
            // Pending column changes are dropped by copying originalData again while keeping the
            // current version.
            data = ((XPDLDataStruct) originalData).duplicate();
            set_Version(tempVersion);
            if (isAutoSave()) {
              save(transaction, false);
            }
          }
        }
      }
      catch (Exception ex) {
        throw new DataObjectException("Error during Undo operation");
      }
    }

    /**
     * Saves immediately only when auto-save is allowed at this point, a transaction is bound and
     * the origin database has AutoSave enabled.
     */
    private void doAutoSave() throws DataObjectException {
      if(autoSaveAllowed && null != transaction && isAutoSave()) {
  	    try {
 		  save(transaction, false);
 	    }
 	    catch (Exception ex) {
		    throw new DataObjectException("Error during transaction\'s writting data into database", ex);
 	    }
      }
    }

	/**
	 * Drops both structs but keeps id and version, raising the version by one on request. Example:
	 * version 3 with incrementVersion gives a fresh struct with the same id and version 4.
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
	 * Clears the structs while keeping id and version, then reads the row again.
	 */
	public void reloadData()
		throws
			java.sql.SQLException,
			ObjectIdException,
			DataObjectException {
		dumpData(false);
		loadData();
	}

	/**
	 * Finds a row through a unique query; when no transaction is given and JTA is enabled for the
	 * database, a new transaction is created for the query.
	 */
	private static XPDLDO publicCreateExisting(
		java.lang.String _dbName,
		BigDecimal _oid,
		DBTransaction dbt)
			throws
				java.sql.SQLException,
				ObjectIdException,
				DataObjectException,
				DatabaseManagerException {
		if (null == _oid)
			return null;
		// locate existing object in the right database
		if (null == _dbName) {
			_dbName = get_logicalDBName();
		}

		try {
			if (dbt == null) {
				/*
				 * look if JTA is defined - then get dbt that way
				 */
				if (DODS
					.getDatabaseManager()
					.getConfig()
					.getBoolean(
					"DB." + _dbName + ".JTA",
					DODS.getDatabaseManager().getConfig().getBoolean(
					"defaults.JTA",
					false))) {
					dbt = DODS.getDatabaseManager().createTransaction(_dbName);
				}
			}
		} catch (ConfigException e) {
		} catch (Exception e) {
			e.printStackTrace();
		}

		XPDLQuery qry = new XPDLQuery(dbt);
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
		// Based on the handle, matching equals, which compares handles.
		return __the_handle.hashCode();
	}

	/**
	 * Selects all columns when the row is loaded, otherwise only id and version; the condition
	 * pins both, e.g. "SELECT * FROM SHKXPDLS WHERE <oid column>=1000 AND <version column>=3".
	 */
	void writeXMLProperties(java.io.Writer w) throws DataObjectException {
		try {
			w.write("  <wrs:properties>\n");
			w.write("    <wrs:command>SELECT ");
			w.write(
				(null != originalData && !get_DataStruct().isEmpty())
					? "*"
					: (get_OIdColumnName()
						+ ", "
						+ get_versionColumnName()));
			{
				w.write(
					" FROM "
						+ tableName
						+ " WHERE "
						+ get_OIdColumnName()
						+ "="
						+ get_Handle()
						+ " AND "
						+ get_versionColumnName()
						+ "="
						+ get_Version());
			}
			w.write("</wrs:command>\n");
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
			w.write(
				"      <wrs:sync-provider-name>"
					+ getClass().getName()
					+ "</wrs:sync-provider-name>\n");
			w.write(
				"      <wrs:sync-provider-vendor>Together Relational Objects</wrs:sync-provider-vendor>\n");
			w.write(
				"      <wrs:sync-provider-version>7.0-5</wrs:sync-provider-version>\n");
			w.write(
				"      <wrs:sync-provider-grade>LOW</wrs:sync-provider-grade>\n");
			w.write("      <wrs:data-source-lock></wrs:data-source-lock>\n");
			w.write("    </wrs:sync-provider>\n");
			w.write("  </wrs:properties>\n");
		} catch (Exception e) {
			throw new DataObjectException("Writing of WebRowSet", e);
		}
	}

	/**
	 * Builds the whole document in a StringWriter first, so nothing is written to ow when any
	 * earlier step fails.
	 */
	public void writeXML(java.io.Writer ow) throws DataObjectException {
		try {
			java.io.Writer w = new java.io.StringWriter();
			XPDLDataStruct.writeXMLhead(w);
			writeXMLProperties(w);
			XPDLDataStruct.writeXMLMetadata(w);
			w.write("  <wrs:data>\n");
			get_DataStruct().writeXMLData(w);
			w.write("  </wrs:data>\n");
			w.write("</wrs:webRowSet>\n");
			ow.write(new java.lang.String(w.toString()));
		} catch (DataObjectException e) {
			throw e;
		} catch (Exception e) {
			throw new DataObjectException("Writing of WebRowSet", e);
		}
	}
	/**
	 * Two objects are equal when both are this class and share the same handle string.
	 */
	public boolean equals(java.lang.Object obj) {
		return obj instanceof XPDLDO
			&& __the_handle.equals(((XPDLDO) obj).__the_handle);
	}

	/**
	 * Getters use checkLoad(false), which loads the row lazily but never creates a working copy.
	 */
	public java.lang.String getXPDLId() throws DataObjectException {
		checkLoad(false);
		return get_DataStruct().getXPDLId();
	}

	public java.lang.String originalData_getXPDLId() throws DataObjectException {
		checkLoad(false);
		return ((XPDLDataStruct) originalData_get()).getXPDLId();
	}
	public void setXPDLId(java.lang.String value) throws DataObjectException {
		_setXPDLId(value);
	}
	/**
	 * checkLoad(true) guarantees a writable copy, which is marked non-empty; colChanged, inherited
	 * from GenericDO, is ORed in so the flag stays set across calls until getUpdateStatement or
	 * changedFlags_set clears it, and a set flag triggers auto-save.
	 */
	protected void _setXPDLId(java.lang.String value) throws DataObjectException {
		checkLoad(true);
		data.set_Empty(false);
		data.setXPDLId(
			markNewValue(
				data.getXPDLId(),
				value,
				COLUMN_XPDLID,
				XPDLId_MaxLength,
				false));
	    changedXPDLId |= colChanged;

		// try to write to store
	    if (changedXPDLId) {
          doAutoSave();
	    }
	}

	public java.lang.String getXPDLVersion() throws DataObjectException {
		checkLoad(false);
		return get_DataStruct().getXPDLVersion();
	}

	public java.lang.String originalData_getXPDLVersion()
		throws DataObjectException {
		checkLoad(false);
		return ((XPDLDataStruct) originalData_get()).getXPDLVersion();
	}
	public void setXPDLVersion(java.lang.String value)
		throws DataObjectException {
		_setXPDLVersion(value);
	}
	/**
	 * Same pattern as _setXPDLId, with its own length limit and flag.
	 */
	protected void _setXPDLVersion(java.lang.String value)
		throws DataObjectException {
		checkLoad(true);
		data.set_Empty(false);
		data.setXPDLVersion(
			markNewValue(
				data.getXPDLVersion(),
				value,
				COLUMN_XPDLVERSION,
				XPDLVersion_MaxLength,
				false));
	    changedXPDLVersion |= colChanged;

		// try to write to store
	    if (changedXPDLVersion) {
          doAutoSave();
	    }
	}

	public long getXPDLClassVersion() throws DataObjectException {
		checkLoad(false);
		return get_DataStruct().getXPDLClassVersion();
	}

	public long originalData_getXPDLClassVersion()
		throws DataObjectException {
		checkLoad(false);
		return ((XPDLDataStruct) originalData_get()).getXPDLClassVersion();
	}
	public void setXPDLClassVersion(long value)
		throws DataObjectException {
		_setXPDLClassVersion(value);
	}
	/**
	 * The long overload of markNewValue has no length limit.
	 */
	protected void _setXPDLClassVersion(long value)
		throws DataObjectException {
		checkLoad(true);
		data.set_Empty(false);
		data.setXPDLClassVersion(
			markNewValue(
				data.getXPDLClassVersion(),
				value));
	    changedXPDLClassVersion |= colChanged;

		// try to write to store
	    if (changedXPDLClassVersion) {
          doAutoSave();
	    }
	}

	public java.sql.Timestamp getXPDLUploadTime() throws DataObjectException {
		checkLoad(false);
		return get_DataStruct().getXPDLUploadTime();
	}

	public java.sql.Timestamp originalData_getXPDLUploadTime()
		throws DataObjectException {
		checkLoad(false);
		return ((XPDLDataStruct) originalData_get()).getXPDLUploadTime();
	}
	public void setXPDLUploadTime(java.sql.Timestamp value)
		throws DataObjectException {
		_setXPDLUploadTime(value);
	}
	/**
	 * Same pattern for the timestamp column.
	 */
	protected void _setXPDLUploadTime(java.sql.Timestamp value)
		throws DataObjectException {
		checkLoad(true);
		data.set_Empty(false);
		data.setXPDLUploadTime(
			markNewValue(
				data.getXPDLUploadTime(),
				value));
	    changedXPDLUploadTime |= colChanged;

		// try to write to store
	    if (changedXPDLUploadTime) {
          doAutoSave();
	    }
	}

	/**
	 * Evaluates a cache condition against this object's current values by column index; an unknown
	 * index or any exception, such as a failed lazy load, yields false.
	 */
	public boolean compareCond(org.enhydra.dods.cache.Condition cond) {
		boolean ret = false;

		try {
			switch (cond.getColumnIndex()) {
				case COLUMN_XPDLID :
					{
						ret =
							QueryBuilder.compare(
								getXPDLId(),
								cond.getValue(),
								cond.getOperator());
						break;
					}

				case COLUMN_XPDLVERSION :
					{
						ret =
							QueryBuilder.compare(
								getXPDLVersion(),
								cond.getValue(),
								cond.getOperator());
						break;
					}

				case COLUMN_XPDLCLASSVERSION :
					{
						ret =
							QueryBuilder.compare(
								getXPDLClassVersion(),
								cond.getValue(),
								cond.getOperator());
						break;
					}

				case COLUMN_XPDLUPLOADTIME :
					{
						ret =
							QueryBuilder.compare(
								getXPDLUploadTime(),
								cond.getValue(),
								cond.getOperator());
						break;
					}

				default :
					ret = false;
			}
		} catch (Exception e) {
			ret = false;
		}
		return ret;
	}
	/**
	 * A null or empty name falls back to the database manager's default database.
	 */
	public static synchronized void setLogicalDBName(java.lang.String logicalDbNameInConfFile) {
		if (null == logicalDbNameInConfFile  || 0 == logicalDbNameInConfFile .length())
			logicalDbName = DODS.getDatabaseManager().getDefaultDB();
		else
			logicalDbName = logicalDbNameInConfFile;
	}

	/**
	 * Synchronized so concurrent first calls agree on one name.
	 */
	public static synchronized java.lang.String get_logicalDBName() {
		if (logicalDbName == null) {
			logicalDbName = DODS.getDatabaseManager().getDefaultDB();
		}

		return logicalDbName;
	}

	/** A convenience function to create a transaction for the logical
	 *	database of this DO.
	    *
	    *	@throws DatabaseManagerException if the DatabaseManager cannot find the
	    *                                   logical database.
	    *	@throws SQLException if the DatabaseManager is unable to return a Connection
	    *	                     for the logical database.
	*/
	public static DBTransaction createTransaction()
		throws
			DatabaseManagerException,
			java.sql.SQLException {

		try {
			DBTransaction ret =
				DODS.getDatabaseManager().createTransaction(
					get_logicalDBName());
			ret.setDatabaseName(get_logicalDBName());
			return ret;
		} catch (DatabaseManagerException e) {
			// The detailed message is built only when a logical database name is known; otherwise
			// an empty message wraps the cause.
			java.lang.String err = "";
			if (null != get_logicalDBName()) {
				err =
					"ERROR: Could not create a DBTransaction.  XPDLDO.logicalDbName='"
						+ get_logicalDBName()
						+ "'.  "
						+ "The application .conf file must list this name in "
						+ "DatabaseManager.Databases[], and there must be "
						+ "DatabaseManager.DB."
						+ get_logicalDBName()
						+ " settings.";
			}

			throw new DatabaseManagerException(err, e);
		}
	}

	/** A convenience function to create a query.
	     */
	public static DBQuery createQuery(DBTransaction trans)
		throws DatabaseManagerException, java.sql.SQLException {
		// Delegates entirely to the transaction.
		return trans.createQuery();
	}

	/** Constructor with a pre-existing database row.
	     *
	     */
	protected XPDLDO(java.sql.ResultSet rs)
		throws
			java.sql.SQLException,
			ObjectIdException,
			DataObjectException,
			DatabaseManagerException {
		this(rs, null);
	}

	/** Constructor with a pre-existing database row, with user-supplied
	     *  transaction.
	     *
	     */
	protected XPDLDO(java.sql.ResultSet rs, DBTransaction dbTrans)
		throws
			java.sql.SQLException,
			ObjectIdException,
			DataObjectException,
			DatabaseManagerException {
		// Reads the origin database from the transaction when available, fills the object from the
		// current row and registers it in the transaction cache.
		super(rs);
		setTransaction(dbTrans);

		java.lang.String originDatabase = null;

		if (dbTrans != null) {
			originDatabase = dbTrans.getDatabaseName();
		}
		if (originDatabase == null) {
			originDatabase = get_logicalDBName();
		}

		get_DataStruct().set_Database(originDatabase);

		initFromResultSet(rs);

		addToTransactionCache(this, dbTrans);

		// Each object built from a row inside a transaction is passed to the transaction's lockDO.
		if (dbTrans != null)
			dbTrans.lockDO(this);
	}

	/**
	 * Copies one result row into the object through the regular setters, then marks it persistent
	 * and clean and publishes the row as the committed, cached struct.
	 */
	private void initFromResultSet(ResultSet rs)
		throws
			java.sql.SQLException,
			ObjectIdException,
			DataObjectException,
			DatabaseManagerException {

		autoSaveAllowed = false;
		if (null == get_DataStruct()) {
			originalData = new XPDLDataStruct();
		}
		if (null == data) {
			data = ((XPDLDataStruct) originalData).duplicate();
			data.readOnly = false;
		}

		// Marked non-empty before the setters run, so their checkLoad(true) does not try to read
		// the row from the database again.
		data.set_Empty(false);

		// versioning comes from GenericDO; only then is the version column read.
		if (versioning) {
			set_Version(rs.getInt(get_versionColumnName()));
		}

		setXPDLId(rs.getString("XPDLId"));
		setXPDLVersion(rs.getString("XPDLVersion"));
		setXPDLClassVersion(rs.getLong("XPDLClassVersion"));
		setXPDLUploadTime(rs.getTimestamp("XPDLUploadTime"));

		setPersistent(true);
		markClean();
		// false adds the fresh struct to the shared cache rather than updating an existing entry.
		syncStructs(false);

        autoSaveAllowed = true;
	}

	/**
	 * Builds the explicit column list: id, version when versioning is on, the four columns, and
	 * the version again at the end when versioning is on; without versioning the trailing ", " is
	 * cut off.
	 */
	private static void initColumnsNameString(
		java.lang.Boolean orderedWithTable) {
		if (orderedWithTable == null) {
			columnsNameString = tableName + ".*";
		} else {
			columnsNameString = "";
			java.lang.String tName;
			if (orderedWithTable.booleanValue()) {
				// The prefix differs between withPrefix and noPrefix and is followed by the table
				// name.
				tName = "@T@_" + tableName + "_@@" + ".";
			} else {
				tName = "@F@_" + tableName + "_@@" + ".";
			}

			java.lang.String oidStr = get_OIdColumnName();
			java.lang.String verStr = get_versionColumnName();
			columnsNameString = columnsNameString + tName + oidStr + ", ";
			if (versioning) {
				columnsNameString =
					columnsNameString + tName + verStr + ", ";
			}
			columnsNameString =
				columnsNameString + tName + "XPDLId" + ", ";
			columnsNameString =
				columnsNameString + tName + "XPDLVersion" + ", ";
			columnsNameString =
				columnsNameString + tName + "XPDLClassVersion" + ", ";
			columnsNameString =
				columnsNameString + tName + "XPDLUploadTime" + ", ";
			if (versioning) {
				columnsNameString = columnsNameString + tName + verStr;
			} else {
				columnsNameString =
					columnsNameString.substring(0, columnsNameString.length() - 2);
			}

		}
	}

	/** Return a prepared statement to persist this object to the
 	 *  database.
	    *
	    *  @param conn  The database connection to use.
	    *  @return a prepared data object statement.
	    *  @throws SQLException if the object is already deleted or
	    *                       the statement cannot be prepared.
	    */
	public java.sql.PreparedStatement getInsertStatement(DBConnection conn)
		throws java.sql.SQLException {
		// Builds an insert with one placeholder per column; when the object identity type is 1 the
		// id column is included, giving six placeholders instead of five.
		if(isDeletedFromDatabase) {
			throw new DBRowUpdateException("Object " + get_OId() + " is already deleted");
		}

		java.sql.PreparedStatement stmt = null;
		java.lang.String stmtStr =
			"insert into SHKXPDLS ( XPDLId, XPDLVersion, XPDLClassVersion, XPDLUploadTime "
				+ (objectIdentityType() == 1
					? ", "
						+ get_OIdColumnName()
					: " ")
				+ ", "
				+ get_versionColumnName()
				+ " )";
		if (objectIdentityType() == 1) {
			stmtStr = stmtStr + " values ( ?, ?, ?, ?, ?, ?)";
		} else {
			stmtStr = stmtStr + " values ( ?, ?, ?, ?, ?)";
		}
		// Type 2 goes through the extended connection's prepareStatement with its extra flag;
		// other types use the plain one.
		if (objectIdentityType() == 2) {
			stmt =
				((ExtendedDBConnection) conn).prepareStatement(
					stmtStr,
					true);
		} else {
			stmt = conn.prepareStatement(stmtStr);
		}
		// One-element array holding the next placeholder position, starting at 1 and passed
		// through each bind call.
		int[] param = { 1 };
		try {
			setPrepStmtParam_String(stmt, param, getXPDLId());
			setPrepStmtParam_String(stmt, param, getXPDLVersion());
			setPrepStmtParam_long(stmt, param, getXPDLClassVersion());
			setPrepStmtParam_java_sql_Timestamp(stmt, param, getXPDLUploadTime());
			if (objectIdentityType() == 1) {
				setPrepStmtParam_BigDecimal(
					stmt,
					param,
					get_OId().toBigDecimal());
			}
			// The inserted version is the working copy's version when one exists.
			setPrepStmtParam_int(stmt, param, get_NewVersion());
		} catch (Exception e) {
			throw new java.sql.SQLException(
				"Data Object error: " + e.getMessage());
		}

		statistics.incrementInsertNum();

		return stmt;
	}



    public void doCheck(boolean value){
      _lockDO = value;
    }


    /**
     * Locks the row without raising its version, restoring the previous _lockDO value afterwards.
     */
    public void doLock() throws SQLException {
      if(null != transaction) {
        incrementVersionToo = false;
        boolean _ol = _lockDO;
        _lockDO = true;
        transaction.lockDO(this);
        _lockDO = _ol;
      }
    }

    /**
     * Marks the object changed, then locks it with a version increase.
     */
    public void doTouch() throws SQLException, DatabaseManagerException, ObjectIdException, DataObjectException {
      if(null != transaction) {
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
      * Runs only for objects flagged by doLock or doTouch; it issues "Update SHKXPDLS set
      * <version> = ? where <id> = ? and <version> = ?". Example: version 7 with increment sets 8
      * where the version is 7, then stores 8 locally; without increment it sets 7 where 7.
      */
     public void executeLockingStatement(DBConnection conn) throws java.sql.SQLException {

      if(!_lockDO) return;

      java.lang.StringBuffer updateStmt = new java.lang.StringBuffer();
	  java.sql.PreparedStatement stmt = null;
	  if(isDeletedFromDatabase) {
		throw new java.sql.SQLException("SHKXPDLS (" + get_OId() + ") is already deleted, cannot lock it.");
	  }

	  int[] param = { 1 };
      try {
        updateStmt.append("Update " + tableName + " set ");
        updateStmt.append(get_versionColumnName() + " = ? ");

        updateStmt.append(" where " + get_OIdColumnName() + " = ? and " + get_versionColumnName() + " = ?");

        stmt = conn.prepareStatement(updateStmt.toString());

	    setPrepStmtParam_int(stmt, param, get_Version() + (incrementVersionToo ? 1 : 0));
        setPrepStmtParam_BigDecimal(stmt, param, get_OId().toBigDecimal());
        setPrepStmtParam_int(stmt, param, get_Version());

		if (null != stmt)  {
          conn.executeUpdate(stmt,"execute update");
          if(incrementVersionToo) {
            set_Version(get_Version() + 1);
          }
	    }
      } catch (Exception e) {
        e.printStackTrace();

        throw new java.sql.SQLException(
                         "Data Object error: " + e.getMessage());
      }
    }



	/** Return a prepared statement to update this object in the
 	 *  database.
	    *
	    *  @param conn  The database connection to use.
	    *  @return a prepared data object statement.
	    *  @throws SQLException if the object is already deleted or
	    *                       the statement cannot be prepared.
	    */
	public java.sql.PreparedStatement getUpdateStatement(DBConnection conn)
		throws java.sql.SQLException {

      // Requires a working copy, which every setter creates; the version is raised there first, so
      // the condition below uses the new version minus one.
      java.lang.StringBuffer updateStmt = new java.lang.StringBuffer();



	  if(isDeletedFromDatabase) {
		throw new java.sql.SQLException("Object " + get_OId() + " is already deleted");
	  }

      data.set_Version(get_Version() + 1);

	  int[] param = { 1 };
	  java.sql.PreparedStatement stmt;
      try {
        updateStmt.append("Update " + tableName + " set ");
        updateStmt.append(get_versionColumnName() + " = ? ");

		// Only changed columns enter the statement, in the same order as their values are bound
		// below. Example: version 4 with only XPDLVersion changed gives "set <version> = ? ,
		// XPDLVersion = ?" with values 5, the new text, the id and 4.
		if(changedXPDLId) {
            updateStmt.append(", XPDLId = ? ");
		}
		if(changedXPDLVersion) {
            updateStmt.append(", XPDLVersion = ? ");
		}
		if(changedXPDLClassVersion) {
            updateStmt.append(", XPDLClassVersion = ? ");
		}
		if(changedXPDLUploadTime) {
            updateStmt.append(", XPDLUploadTime = ? ");
		}
        updateStmt.append(" where " + get_OIdColumnName() + " = ? and " + get_versionColumnName() + " = ?");

        stmt = conn.prepareStatement(updateStmt.toString());

	    setPrepStmtParam_int(stmt, param, get_Version());

		// Each flag is cleared as soon as its value is bound, so a second call would update only
		// the version.
		if(changedXPDLId) {
          setPrepStmtParam_String(stmt, param, getXPDLId());
	      changedXPDLId = false;
		}
		if(changedXPDLVersion) {
          setPrepStmtParam_String(stmt, param, getXPDLVersion());
	      changedXPDLVersion = false;
		}
		if(changedXPDLClassVersion) {
          setPrepStmtParam_long(stmt, param, getXPDLClassVersion());
	      changedXPDLClassVersion = false;
		}
		if(changedXPDLUploadTime) {
          setPrepStmtParam_java_sql_Timestamp(stmt, param, getXPDLUploadTime());
	      changedXPDLUploadTime = false;
		}

        setPrepStmtParam_BigDecimal(stmt, param, get_OId().toBigDecimal());
        setPrepStmtParam_int(stmt, param, get_Version() - 1);

      } catch (Exception e) {
        e.printStackTrace();

        throw new java.sql.SQLException(
                         "Data Object error: " + e.getMessage());
      }

      statistics.incrementUpdateNum();

      return stmt;
	}

	/** Return a prepared statement to delete this object from the
 	 *  database.
	    *
	    *  @param conn  The database connection to use.
	    *  @return a prepared data object statement.
	    *  @throws SQLException if the statement cannot be prepared.
	    */
	public java.sql.PreparedStatement getDeleteStatement(DBConnection conn)
		throws java.sql.SQLException {
		// With DeleteCheckVersion the row is deleted only when its stored version still matches;
		// otherwise by id alone.
		java.sql.PreparedStatement stmt;
		java.lang.String sql = "";

		if(isDeleteCheckVersion()) {
 		  sql = "delete from " + tableName + " where " +
                get_OIdColumnName() + " = ? and " +
                get_versionColumnName() + " = ?";
		}
		else {
 		  sql = "delete from " + tableName + " where " +
                get_OIdColumnName() + " = ?";
		}

		stmt = conn.prepareStatement(sql);

		stmt.setBigDecimal(1, get_OId().toBigDecimal());
        if(isDeleteCheckVersion()) {
		  stmt.setInt(2, get_Version());
		}

		statistics.incrementDeleteNum();

        // Set once the statement is prepared, before it runs; later inserts, updates and locks of
        // this object are refused.
        isDeletedFromDatabase = true;

		return stmt;
	}

	/** Display contents of this object, using the default indentation
 	 *  level.
	    */
	public java.lang.String toString() {
		// One indentation level is the default.
		return toString(1);
	}

	/** Display contents of this object, indented by specified number of
 	 *  levels.
	    *
	    *  @param indentCount the number of levels to indent
	    */
	public java.lang.String toString(int indentCount) {
		// Each level adds ". ", so indentCount 2 starts the text with ". . XPDLDO:"; column values
		// appear only for a loaded object.
		java.lang.String indent = "";
		for (int i = 0; i < indentCount; i++) {
			indent = indent + ". ";
		}
		java.lang.StringBuffer sb = new java.lang.StringBuffer();
		sb.append(indent + "XPDLDO:");
		ObjectId oid = get_OId();
		java.lang.String id = "virgin";
		if (null != oid) {
			id = oid.toString();
		}
		sb.append(" OID=" + id + ",VERSION=" + get_Version());
		if (isLoaded()) {
			sb.append(
				"\n" + indent + "XPDLId=" + get_DataStruct().getXPDLId());
			sb.append(
				"\n"
					+ indent
					+ "XPDLVersion="
					+ get_DataStruct().getXPDLVersion());
			sb.append(
				"\n"
					+ indent
					+ "XPDLClassVersion="
					+ get_DataStruct().getXPDLClassVersion());
			sb.append(
				"\n"
					+ indent
					+ "XPDLUploadTime="
					+ get_DataStruct().getXPDLUploadTime());
			sb.append(
				"\n" + indent + "SUPER=" + super.toString(indentCount));
		}

		return sb.toString();
	}

	/**
	 * Returns an empty array rather than null when the query yields none.
	 */
	public XPDLDataDO[] getXPDLDataDOArray()
		throws DataObjectException, QueryException {
		XPDLDataDO[] ret = null;

		try {
			XPDLDataQuery q = new XPDLDataQuery(get_transaction());
			q.setQueryXPDL(this, "=");
			ret = q.getDOArray();
		} catch (NonUniqueQueryException e) {
			throw new DataObjectException(
				"INTERNAL ERROR: unexpected NonUniqueQueryException");
		} finally {
			if (null == ret) {
				ret = new XPDLDataDO[0];
			}
		}
		return ret;
	}

	/**
	 * Expects at most one referring row; more surface as NonUniqueQueryException.
	 */
	public XPDLDataDO getXPDLDataDO()
		throws
			DataObjectException,
			QueryException,
			NonUniqueQueryException {
		XPDLDataQuery q = new XPDLDataQuery(get_transaction());
		q.setQueryXPDL(this, "=");
		q.requireUniqueInstance();
		return q.getNextDO();
	}

	/**
	 * Points the referrer at this object and saves it in the given transaction.
	 */
	public void addXPDLDataDO(
		XPDLDataDO referrer,
		DBTransaction tran)
			throws
				java.sql.SQLException,
				DatabaseManagerException,
				DataObjectException,
				RefAssertionException,
				DBRowUpdateException,
				QueryException {
		referrer.setXPDL(this);
		referrer.save(tran);
	}

	/**
	 * Deletes the referrer only when it points to this object, compared by handle; otherwise it
	 * fails without deleting anything.
	 */
	public void removeXPDLDataDO(
		XPDLDataDO referrer,
		DBTransaction tran)
			throws
				java.sql.SQLException,
				DatabaseManagerException,
				DataObjectException,
				RefAssertionException,
				DBRowUpdateException,
				QueryException {
		XPDLDO referred = referrer.getXPDL();
		java.lang.String referredHandle = referred.get_Handle();
		java.lang.String mydoHandle = get_Handle();

		if (null != referredHandle
			&& null != mydoHandle
			&& referredHandle.equals(mydoHandle)) {
			referrer.delete(tran);
		} else {
			throw new DataObjectException(
				"Object "
					+ referrer
					+ " does not refer to object "
					+ this
					+ ", cannot be removed this way.");
		}
	}

	/**
	 * Counts referring rows with a database query instead of loading them.
	 */
	public int getXPDLDataDOArrayCount()
		throws
			DataObjectException,
			QueryException,
			NonUniqueQueryException,
			java.sql.SQLException,
			DatabaseManagerException {
		XPDLDataQuery q = new XPDLDataQuery(get_transaction());
		q.setQueryXPDL(this, "=");
		return q.getCount();
	}

	/**
	 * Same contract as getXPDLDataDOArray for the reference table.
	 */
	public XPDLReferenceDO[] getXPDLReferenceDOArray()
		throws DataObjectException, QueryException {
		XPDLReferenceDO[] ret = null;

		try {
			XPDLReferenceQuery q = new XPDLReferenceQuery(get_transaction());
			q.setQueryReferringXPDL(this, "=");
			ret = q.getDOArray();
		} catch (NonUniqueQueryException e) {
			throw new DataObjectException(
				"INTERNAL ERROR: unexpected NonUniqueQueryException");
		} finally {
			if (null == ret) {
				ret = new XPDLReferenceDO[0];
			}
		}
		return ret;
	}

	public XPDLReferenceDO getXPDLReferenceDO()
		throws
			DataObjectException,
			QueryException,
			NonUniqueQueryException {
		XPDLReferenceQuery q = new XPDLReferenceQuery(get_transaction());
		q.setQueryReferringXPDL(this, "=");
		q.requireUniqueInstance();
		return q.getNextDO();
	}

	/**
	 * Same pattern as addXPDLDataDO, using the referring-XPDL link.
	 */
	public void addXPDLReferenceDO(
		XPDLReferenceDO referrer,
		DBTransaction tran)
			throws
				java.sql.SQLException,
				DatabaseManagerException,
				DataObjectException,
				RefAssertionException,
				DBRowUpdateException,
				QueryException {
		referrer.setReferringXPDL(this);
		referrer.save(tran);
	}

	/**
	 * Same handle check as removeXPDLDataDO.
	 */
	public void removeXPDLReferenceDO(
		XPDLReferenceDO referrer,
		DBTransaction tran)
			throws
				java.sql.SQLException,
				DatabaseManagerException,
				DataObjectException,
				RefAssertionException,
				DBRowUpdateException,
				QueryException {
		XPDLDO referred = referrer.getReferringXPDL();
		java.lang.String referredHandle = referred.get_Handle();
		java.lang.String mydoHandle = get_Handle();

		if (null != referredHandle
			&& null != mydoHandle
			&& referredHandle.equals(mydoHandle)) {
			referrer.delete(tran);
		} else {
			throw new DataObjectException(
				"Object "
					+ referrer
					+ " does not refer to object "
					+ this
					+ ", cannot be removed this way.");
		}
	}

	public int getXPDLReferenceDOArrayCount()
		throws
			DataObjectException,
			QueryException,
			NonUniqueQueryException,
			java.sql.SQLException,
			DatabaseManagerException {
		XPDLReferenceQuery q = new XPDLReferenceQuery(get_transaction());
		q.setQueryReferringXPDL(this, "=");
		return q.getCount();
	}

	/**
	 * Empty hooks; modifyDO calls one of them before every write.
	 */
	protected void okToCommit() throws RefAssertionException {
	}

	protected void okToDelete() throws RefAssertionException {
	}

	public void commit()
		throws
			java.sql.SQLException,
			DatabaseManagerException,
			DataObjectException,
			RefAssertionException,
			DBRowUpdateException,
			QueryException {
		commit(null);
	}

	/**
	 * Uses the given transaction, else the bound one, else a new transaction that this call
	 * commits, rolls back on SQL failure and releases itself.
	 */
	public void commit(DBTransaction dbt)
		throws
			java.sql.SQLException,
			DatabaseManagerException,
			DataObjectException,
			RefAssertionException,
			DBRowUpdateException,
			QueryException {
		if (cache.getTableConfiguration().isReadOnly()) {
			throw new AssertionDataObjectException(
				"XPDLDO's cache is read-only. Therefore, DML opertions are not allowed.");
		}
		DBTransaction dbtlocal = dbt;
		boolean needToCommit = false;
		try {
			if (dbtlocal == null) {
				if (get_transaction() == null) {
					dbtlocal =
						DODS.getDatabaseManager().createTransaction(
							get_OriginDatabase());
					dbtlocal.setDatabaseName(get_OriginDatabase());
					needToCommit = true;
				} else {
					dbtlocal = transaction;
				}
			} else if (
				(get_transaction() != null) && !get_transaction().equals(dbt)) {
				throw new DatabaseManagerException(
					"DO doesn't belong this transaction.");
			}

			modifyDO(dbtlocal, false);
			if (needToCommit)
				dbtlocal.commit();
		} catch (DataObjectException e) {
			modifyDO(dbt, false);
		} catch (java.sql.SQLException sqle) {
			java.lang.StringBuffer message =
				new java.lang.StringBuffer("Failed to commit DO: ");
			message.append(sqle.getMessage());

			if (needToCommit) {
				try {
					dbtlocal.rollback();
				} catch (java.sql.SQLException sqle2) {
					message.insert(0, "\n");
					message.insert(0, sqle2.getMessage());
					message.insert(0, "Rollback failed: ");
				}
			}
			// Rollback failures are put in front of the message: e.g. "Rollback failed:
			// <r>\nFailed to commit DO: <s>".
			throw new java.sql.SQLException(message.toString());
		} finally {
			if (needToCommit) {
				dbtlocal.release();
			}
		}
	}

	/**
	 * The no-argument forms use the bound transaction and include references.
	 */
	public void save()
		throws
			java.sql.SQLException,
			DatabaseManagerException,
			DataObjectException,
			RefAssertionException,
			DBRowUpdateException,
			QueryException {
		save(get_transaction(), true);
	}

	public void save(boolean references)
		throws
			java.sql.SQLException,
			DatabaseManagerException,
			DataObjectException,
			RefAssertionException,
			DBRowUpdateException,
			QueryException {
		save(get_transaction(), references);
	}

	public void save(DBTransaction dbt)
		throws
			java.sql.SQLException,
			DatabaseManagerException,
			DataObjectException,
			RefAssertionException,
			DBRowUpdateException,
			QueryException {
		save(dbt, true);
	}

	/**
	 * Same transaction handling as commit, passing the references flag on to modifyDO.
	 */
	public void save(DBTransaction dbt, boolean references)
		throws
			java.sql.SQLException,
			DatabaseManagerException,
			DataObjectException,
			RefAssertionException,
			DBRowUpdateException,
			QueryException {
		if (cache.getTableConfiguration().isReadOnly()) {
			throw new AssertionDataObjectException(
				"XPDLDO's cache is read-only. Therefore, DML opertions are not allowed.");
		}
		DBTransaction dbtlocal = dbt;
		boolean needToCommit = false;
		try {
			if (dbtlocal == null) {
				if (get_transaction() == null) {
					dbtlocal =
						DODS.getDatabaseManager().createTransaction(
							get_OriginDatabase());
					dbtlocal.setDatabaseName(get_OriginDatabase());
					needToCommit = true;
				} else {
					dbtlocal = transaction;
				}
			} else if (
				(get_transaction() != null) && !get_transaction().equals(dbt)) {
				throw new DatabaseManagerException(
					"DO doesn't belong this transaction.");
			}

			modifyDO(dbtlocal, false, references);

			if (needToCommit)
				dbtlocal.commit();
		} catch (DataObjectException e) {
			modifyDO(dbt, false);
		} catch (java.sql.SQLException sqle) {
			java.lang.StringBuffer message =
				new java.lang.StringBuffer(
					"Failed to insert/update DO: ");
			message.append(sqle.getMessage());

			if (needToCommit) {
				try {
					dbtlocal.rollback();
				} catch (java.sql.SQLException sqle2) {
					message.insert(0, "\n");
					message.insert(0, sqle2.getMessage());
					message.insert(0, "Rollback failed: ");
				}
			}
			throw new java.sql.SQLException(message.toString());
		} finally {
			if (needToCommit) {
				dbtlocal.release();
			}
		}
	}

	public void delete()
		throws
			java.sql.SQLException,
			DatabaseManagerException,
			DataObjectException,
			RefAssertionException,
			DBRowUpdateException,
			QueryException {
		delete(get_transaction(), true);
	}

	public void delete(DBTransaction dbt)
		throws
			java.sql.SQLException,
			DatabaseManagerException,
			DataObjectException,
			RefAssertionException,
			DBRowUpdateException,
			QueryException {
		delete(dbt, true);
	}

	public void unDelete()
		throws
		java.sql.SQLException,
		DatabaseManagerException,
		DataObjectException,
		RefAssertionException,
		DBRowUpdateException,
		QueryException {
		unDelete(get_transaction());
	}

	/**
	 * rootDO is true for direct calls and false for objects deleted by a parent's cascade.
	 */
	public void delete(DBTransaction dbt, boolean rootDO)
		throws
		java.sql.SQLException,
		DatabaseManagerException,
		DataObjectException,
		RefAssertionException,
		DBRowUpdateException,
		QueryException {

		isRootDeleteNode = rootDO;

		if (cache.getTableConfiguration().isReadOnly()) {
			throw new AssertionDataObjectException(
				"XPDLDO's cache is read-only. Therefore, DML opertions are not allowed.");
		}
		DBTransaction dbtlocal = dbt;
		boolean needToCommit = false;
		try {
			if (dbtlocal == null) {
				if (get_transaction() == null) {
					dbtlocal =
						DODS.getDatabaseManager().createTransaction(
							get_OriginDatabase());
					dbtlocal.setDatabaseName(get_OriginDatabase());
					needToCommit = true;
				} else {
					dbtlocal = transaction;
				}
			} else if (
				(get_transaction() != null) && !get_transaction().equals(dbtlocal)) {
				throw new DatabaseManagerException(
					"DO doesn't belong this transaction.");
			}

			modifyDO(dbtlocal, true);

			if (needToCommit)
				dbtlocal.commit();
		} catch (DataObjectException e) {
			modifyDO(dbt, true);
		} catch (java.sql.SQLException sqle) {
			java.lang.StringBuffer message =
				new java.lang.StringBuffer(
					"Failed to delete DO: ");
			message.append(sqle.getMessage());

			if (needToCommit) {
				try {
					dbtlocal.rollback();
				} catch (java.sql.SQLException sqle2) {
					message.insert(0, "\n");
					message.insert(0, sqle2.getMessage());
					message.insert(0, "Rollback failed: ");
				}
			}
			throw new java.sql.SQLException(message.toString());
		} finally {
			if (needToCommit) {
				dbtlocal.release();
			}
		}
	}

	/**
	 * Clears both deletion marks and makes the object non-persistent, so modifyDO inserts the row
	 * again; on a DataObjectException the object is put back to persistent and deleted.
	 */
	public void unDelete(DBTransaction dbt)
		throws
			java.sql.SQLException,
			DatabaseManagerException,
			DataObjectException,
			RefAssertionException,
			DBRowUpdateException,
			QueryException {

		if (cache.getTableConfiguration().isReadOnly()) {
		  throw new AssertionDataObjectException(
			"XPDLDO's cache is read-only. Therefore, DML opertions are not allowed.");
		}
		DBTransaction dbtlocal = dbt;
		boolean needToCommit = false;
		try {
		  if (dbtlocal == null) {
			if (get_transaction() == null) {
			  dbtlocal =
				  DODS.getDatabaseManager().createTransaction(get_OriginDatabase());
			  dbtlocal.setDatabaseName(get_OriginDatabase());
			  needToCommit = true;
			}
			else {
			  dbtlocal = transaction;
			}
		  }
		  else if ( (get_transaction() != null) && !get_transaction().equals(dbtlocal)) {
			throw new DatabaseManagerException(
				"DO didn't belong this transaction.");
		  }

		  setDeleted(false);
		  isDeletedFromDatabase = false;
		  persistent = false;

		  modifyDO(dbtlocal, false);

		  if (needToCommit) dbtlocal.commit();

	      isDeletedFromDatabase = false;

		}
		catch (DataObjectException e) {
		  persistent = true;
		  setDeleted(true);
		}
		catch (java.sql.SQLException sqle) {
		  java.lang.StringBuffer message = new java.lang.StringBuffer(
			  "Failed to undelete DO: ");
		  message.append(sqle.getMessage());

		  if (needToCommit) {
			try {
			  dbtlocal.rollback();
			}
			catch (java.sql.SQLException sqle2) {
			  message.insert(0, "\n");
			  message.insert(0, sqle2.getMessage());
			  message.insert(0, "Rollback failed: ");
			}
		  }
		  throw new java.sql.SQLException(message.toString());
		}
		finally {
		  if (needToCommit) {
			dbtlocal.release();
		  }
		}
}

	/**
	 * Two-argument form includes references.
	 */
	protected void modifyDO(DBTransaction dbt, boolean delete)
		throws
			java.sql.SQLException,
			DatabaseManagerException,
			DataObjectException,
			RefAssertionException,
			DBRowUpdateException,
			QueryException {
		modifyDO(dbt, delete, true);
	}
	/**
	 * Runs the hook, resolves the transaction as commit does, then either deletes with cascade or
	 * inserts or updates depending on persistence; a transaction it creates itself is committed
	 * and released here.
	 */
	protected void modifyDO(
		DBTransaction dbt,
		boolean delete,
		boolean references)
			throws
				java.sql.SQLException,
				DatabaseManagerException,
				DataObjectException,
				RefAssertionException,
				DBRowUpdateException,
				QueryException {

		if (delete) {
			okToDelete();
		} else {
			okToCommit();
		}

		boolean ownTransaction = false;

		try {
			if (null == dbt) {
				if (null == get_transaction()) {
					DatabaseManager dbm =
						DODS.getDatabaseManager();
					dbt = dbm.createTransaction(get_OriginDatabase());
					dbt.setDatabaseName(get_OriginDatabase());
					ownTransaction = true;
				} else {
					dbt = transaction;
				}
			} else if (
				(get_transaction() != null) && !get_transaction().equals(dbt)) {
				throw new DatabaseManagerException(
					"DO doesn't belong this transaction.");
			}

			if (null == dbt) {
				throw new DatabaseManagerException(
					"DatabaseManager.createTransaction returned null.");
			}

			if (delete) {
			  // Recorded as deleted before the referring rows are handled.
			  _tr_(dbt).addDeletedDO(this);

			  _performCascadingDelete_getXPDLDataDOArray( dbt);
			  _performCascadingDelete_getXPDLReferenceDOArray( dbt);
			}

			if (delete) {
			  dbt.delete(this);
			  setDeleted(true);

			  // Only the root of a cascade clears the transaction's deleted list, so objects
			  // deleted further down do not clear it midway.
			  if(isRootDeleteNode) {
			    _tr_(dbt).resetDeletedDOs();
			  }
			}
			else {
			  // An object neither loaded nor covered by AutoSaveCreateVirgin has nothing to write,
			  // so neither insert nor update is issued.
			  if(isLoaded() || isAutoSaveCreateVirgin()) {
				if (isPersistent()) {
				  dbt.update(this);
			 	}
				else {
				  dbt.insert(this);
				}
			  }
			}

			if (ownTransaction)
			  dbt.commit();
		}
		catch (java.sql.SQLException sqle) {
			java.lang.StringBuffer message =
				new java.lang.StringBuffer(
					"Failed to insert/update DO: ");
			message.append(sqle.getMessage());

			// Only a transaction created here is rolled back; a caller's transaction is left to
			// the caller.
			if (ownTransaction) {
				try {
					dbt.rollback();
				} catch (java.sql.SQLException sqle2) {
					message.insert(0, "\n");
					message.insert(0, sqle2.getMessage());
					message.insert(0, "Rollback failed: ");
				}
			}
			throw new java.sql.SQLException(message.toString());
		} finally {
			if (ownTransaction) {
				dbt.release();
			}
		}
	}
	/**
	 * Sets or clears all four column flags at once: true makes the next update write every column,
	 * false starts from none.
	 */
	private void changedFlags_set(boolean value) {
		changedXPDLId = value;
		changedXPDLVersion = value;
		changedXPDLClassVersion = value;
		changedXPDLUploadTime = value;
	}


    /**
     * When the DeleteCascade property for the database type is set and is not "true", each
     * referring row not yet deleted is deleted in this transaction as a non-root; when it is
     * missing or "true", the referrers are only flagged deleted in memory.
     */
    private void _performCascadingDelete_getXPDLDataDOArray(DBTransaction dbt)
        throws
        java.sql.SQLException,
        DatabaseManagerException,
        DataObjectException,
        QueryException,
        RefAssertionException {

    if (null != org.enhydra.dods.Common.getDodsConfProperty(
        "DeleteCascade", DODS.getDatabaseManager().getType(get_OriginDatabase())) &&
        !(org.enhydra.dods.Common.getDodsConfProperty(
        "DeleteCascade", DODS.getDatabaseManager().getType(get_OriginDatabase())).
        equalsIgnoreCase("true"))) {

      // delete the referring objects one by one
      XPDLDataDO[] referringDOs = getXPDLDataDOArray();
      for (int i = 0; i < referringDOs.length; i++) {
        if (!_tr_(dbt).getDeletedDOs().contains(
            get_logicalDBName() + "." + tableName + "." + referringDOs[i].get_Handle()
            ) && !referringDOs[i].isDeleted()) {
          referringDOs[i].delete(dbt, false);
        }
      }
    }
    else {
      // only mark the referring objects as deleted
      XPDLDataDO[] referringDOs = getXPDLDataDOArray();
      for (int i = 0; i < referringDOs.length; i++) {
        referringDOs[i].setDeleted(true);
      }
    }
}


/**
 * Same DeleteCascade rule as above, applied to the rows of the reference table that refer to this
 * object.
 */
private void _performCascadingDelete_getXPDLReferenceDOArray(DBTransaction dbt)
    	throws
		  java.sql.SQLException,
		  DatabaseManagerException,
		  DataObjectException,
		  QueryException,
		  RefAssertionException {

if (null != org.enhydra.dods.Common.getDodsConfProperty(
		"DeleteCascade", DODS.getDatabaseManager().getType(get_OriginDatabase())) &&
		!(org.enhydra.dods.Common.getDodsConfProperty(
		"DeleteCascade", DODS.getDatabaseManager().getType(get_OriginDatabase())).
		equalsIgnoreCase("true"))) {

	// delete the referring objects one by one
	XPDLReferenceDO[] referringDOs = getXPDLReferenceDOArray();
	for (int i = 0; i < referringDOs.length; i++) {
	  if (!_tr_(dbt).getDeletedDOs().contains(
		  get_logicalDBName() + "." + tableName + "." + referringDOs[i].get_Handle()
		  ) && !referringDOs[i].isDeleted()) {
		referringDOs[i].delete(dbt, false);
	  }
	}
  }
  else {
	// only mark the referring objects as deleted
	XPDLReferenceDO[] referringDOs = getXPDLReferenceDOArray();
	for (int i = 0; i < referringDOs.length; i++) {
	  referringDOs[i].setDeleted(true);
	}
  }
}
}
