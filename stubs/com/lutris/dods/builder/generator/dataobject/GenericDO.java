/*
 * Stand-in for the data-object runtime (written from its callers).
 */
package com.lutris.dods.builder.generator.dataobject;

import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Arrays;
import java.util.Objects;

import com.lutris.appserver.server.sql.CachedDBTransaction;
import com.lutris.appserver.server.sql.CoreDO;
import com.lutris.appserver.server.sql.CoreDataStruct;
import com.lutris.appserver.server.sql.DBConnection;
import com.lutris.appserver.server.sql.DBRowUpdateException;
import com.lutris.appserver.server.sql.DBTransaction;
import com.lutris.appserver.server.sql.DatabaseManagerException;
import com.lutris.appserver.server.sql.ObjectId;
import com.lutris.appserver.server.sql.ObjectIdException;
import com.lutris.dods.builder.generator.query.DataObjectException;
import org.enhydra.dods.DODS;
import org.enhydra.dods.cache.QueryCacheImpl;

/**
 * Base of the generated data objects: version, dirty state, value change marking, parameter
 * binding and the execution of the object's own insert and update statements.
 */
public abstract class GenericDO extends CoreDO {

    /** Whether the version column is used. */
    protected static boolean versioning = true;

    /** Set by each markNewValue call: whether that value changed. */
    protected boolean colChanged = false;
    /** The read-only data struct shared with the cache. */
    protected Object originalData = null;

    private int version = 0;

    /** A new object (or a view) gets a new object id. */
    protected GenericDO(boolean is_view) throws ObjectIdException, DatabaseManagerException {
        set_OId(DODS.getDatabaseManager().allocateObjectId());
    }

    protected GenericDO(ObjectId id) throws SQLException, ObjectIdException, DatabaseManagerException {
        set_OId(id);
    }

    protected GenericDO(ResultSet rs) throws SQLException, ObjectIdException, DatabaseManagerException {
        set_OId(new ObjectId(rs.getBigDecimal(get_OIdColumnName())));
    }

    protected abstract void set_OId(ObjectId id);

    public abstract PreparedStatement getInsertStatement(DBConnection conn) throws SQLException;

    public abstract PreparedStatement getUpdateStatement(DBConnection conn) throws SQLException;

    /** The struct the setters write: the writable copy, or the original before there is one. */
    public abstract Object get_Data();

    /** The version of the original data struct, or the object's own before it has one. */
    public int get_Version() {
        return (originalData instanceof CoreDataStruct) ? ((CoreDataStruct) originalData).get_Version() : version;
    }

    public void set_Version(int version) {
        if (originalData instanceof CoreDataStruct) {
            ((CoreDataStruct) originalData).set_Version(version);
        } else {
            this.version = version;
        }
    }

    protected boolean isPersistent() {
        return persistent;
    }

    protected void setPersistent(boolean persistent) {
        this.persistent = persistent;
    }

    public boolean isDirty() {
        return dirty;
    }

    protected void markClean() {
        dirty = false;
        colChanged = false;
    }

    protected void markNewValue() {
        dirty = true;
    }

    /** A value may not be set in a struct made read-only. */
    private void checkWritable() throws DataObjectException {
        Object data = get_Data();
        if (data instanceof CoreDataStruct && ((CoreDataStruct) data).readOnly) {
            throw new DataObjectException(getClass().getName() + " oid=" + get_OId() + " is read-only");
        }
    }

    private void changed(boolean changed) {
        colChanged = changed;
        if (changed) {
            dirty = true;
        }
    }

    /** Returns the value to store; the column index, maximum length and flag are not checked here. */
    protected String markNewValue(String current, String value, int column, int maxLength, boolean flag) throws DataObjectException {
        checkWritable();
        changed(!Objects.equals(current, value));
        return value;
    }

    protected long markNewValue(long current, long value) throws DataObjectException {
        checkWritable();
        changed(current != value);
        return value;
    }

    protected ObjectId markNewValue(ObjectId current, ObjectId value) throws DataObjectException {
        checkWritable();
        changed(!Objects.equals(current, value));
        return value;
    }

    protected BigDecimal markNewValue(BigDecimal current, BigDecimal value) throws DataObjectException {
        checkWritable();
        changed(null == current ? null != value : null == value || current.compareTo(value) != 0);
        return value;
    }

    protected Timestamp markNewValue(Timestamp current, Timestamp value) throws DataObjectException {
        checkWritable();
        changed(!Objects.equals(current, value));
        return value;
    }

    protected byte[] markNewValue(byte[] current, byte[] value) throws DataObjectException {
        checkWritable();
        changed(!Arrays.equals(current, value));
        return value;
    }

    /** Takes over the base state of another instance of the same row. */
    protected void makeIdentical(GenericDO other) {
        version = other.version;
        originalData = other.originalData;
        persistent = other.persistent;
        dirty = other.dirty;
    }

    protected static CachedDBTransaction _tr_(DBTransaction t) {
        return (CachedDBTransaction) t;
    }

    /** Registers the object in the transaction's cache under its cache handle. */
    protected static void addToTransactionCache(GenericDO obj, DBTransaction t) {
        if (t instanceof CachedDBTransaction && null != _tr_(t).getTransactionCache()) {
            try {
                _tr_(t).getTransactionCache().getCacheContent().put(obj.get_CacheHandle(), obj);
            } catch (DatabaseManagerException e) {
            }
        }
    }

    protected static String get_primaryKeyName() {
        return get_OIdColumnName();
    }

    public static void printMsg(int level, String msg) {
        DODS.getLogChannel().write(level, msg);
    }

    public void executeInsert(DBConnection conn) throws SQLException {
        PreparedStatement stmt = getInsertStatement(conn);
        try {
            conn.executeUpdate(stmt, "execute insert");
        } finally {
            stmt.close();
        }
    }

    /** Runs the update; none matching means the row is gone or another writer moved its version on. */
    public void executeUpdate(DBConnection conn) throws SQLException {
        PreparedStatement stmt = getUpdateStatement(conn);
        int rows;
        try {
            rows = conn.executeUpdate(stmt, "execute update");
        } finally {
            stmt.close();
        }
        if (rows == 0) {
            throw new DBRowUpdateException("Update of " + getTableName() + " oid=" + get_OId()
                    + " matched no row: it was changed or deleted by another transaction");
        }
    }

    public void finalizeInsert(boolean success) {
        if (success) {
            persistent = true;
            markClean();
            updateQueryCaches(false);
        }
    }

    public void finalizeUpdate(boolean success) {
        if (success) {
            markClean();
            updateQueryCaches(false);
        }
    }

    public void finalizeDelete(boolean success) {
        if (success) {
            persistent = false;
            updateQueryCaches(true);
        }
    }

    /** Brings the cached query results of the object's class in line with its committed state. */
    private void updateQueryCaches(boolean deleted) {
        try {
            Object cache = getClass().getMethod("getConfigurationAdministration").invoke(null);
            if (cache instanceof QueryCacheImpl) {
                ((QueryCacheImpl) cache).updateQueries(this, deleted);
            }
        } catch (Exception e) {
            printMsg(7, "No query cache update for " + getClass().getName() + ": " + e);
        }
    }

    private static void bind(PreparedStatement stmt, int[] p, Object value, int sqlType) throws SQLException {
        if (null == value) {
            stmt.setNull(p[0]++, sqlType);
        } else {
            stmt.setObject(p[0]++, value, sqlType);
        }
    }

    protected void setPrepStmtParam_BigDecimal(PreparedStatement stmt, int[] p, BigDecimal value) throws SQLException {
        bind(stmt, p, value, Types.DECIMAL);
    }

    protected void setPrepStmtParam_java_math_BigDecimal(PreparedStatement stmt, int[] p, BigDecimal value)
            throws SQLException {
        bind(stmt, p, value, Types.DECIMAL);
    }

    protected void setPrepStmtParam_String(PreparedStatement stmt, int[] p, String value) throws SQLException {
        bind(stmt, p, value, Types.VARCHAR);
    }

    protected void setPrepStmtParam_bytes(PreparedStatement stmt, int[] p, byte[] value) throws SQLException {
        bind(stmt, p, value, Types.VARBINARY);
    }

    protected void setPrepStmtParam_int(PreparedStatement stmt, int[] p, int value) throws SQLException {
        stmt.setInt(p[0]++, value);
    }

    protected void setPrepStmtParam_long(PreparedStatement stmt, int[] p, long value) throws SQLException {
        stmt.setLong(p[0]++, value);
    }

    protected void setPrepStmtParam_java_sql_Timestamp(PreparedStatement stmt, int[] p, Timestamp value)
            throws SQLException {
        bind(stmt, p, value, Types.TIMESTAMP);
    }

    protected String toString(int indentCount) {
        String indent = "";
        for (int i = 0; i < indentCount; i++) {
            indent += ". ";
        }
        return indent + "persistent=" + persistent + ", dirty=" + dirty;
    }
}
