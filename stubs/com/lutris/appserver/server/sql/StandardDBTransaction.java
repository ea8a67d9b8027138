/*
 * Stand-in for the data-object runtime (written from its callers).
 */
package com.lutris.appserver.server.sql;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.enhydra.dods.cache.QueryCacheItem;
import com.lutris.appserver.server.sql.standard.StandardLogicalDatabase;

/**
 * A transaction over one connection of a logical database. insert, update and delete queue the
 * object; write() runs the queued statements in order, and commit() writes, commits and then
 * tells each written object (finalizeInsert/Update/Delete). rollback() undoes the database work
 * and tells the objects it failed.
 */
public class StandardDBTransaction implements CachedDBTransaction {

    private static final int INSERT = 0, UPDATE = 1, DELETE = 2;

    private final StandardLogicalDatabase database;
    private String databaseName;
    private StandardDBConnection conn;
    private final List queued = new ArrayList();
    private final List written = new ArrayList();
    private final Set modifiedTables = new HashSet();
    private final Set deletedDOs = new HashSet();
    private final TransactionCache txCache = new TransactionCache();

    public StandardDBTransaction(StandardLogicalDatabase database) {
        this.database = database;
        this.databaseName = database.getName();
    }

    private static final class Op {
        final int kind;
        final CoreDO obj;

        Op(int kind, CoreDO obj) {
            this.kind = kind;
            this.obj = obj;
        }
    }

    StandardDBConnection connection() throws SQLException {
        if (null == conn) {
            conn = new StandardDBConnection(database.getConnection());
        }
        return conn;
    }

    private void queue(int kind, CoreDO obj) {
        for (int i = 0; i < queued.size(); i++) {
            Op op = (Op) queued.get(i);
            if (op.kind == kind && op.obj == obj) {
                return;
            }
        }
        queued.add(new Op(kind, obj));
        modifiedTables.add(obj.getTableName());
        try {
            txCache.add(obj.get_CacheHandle(), obj);
        } catch (DatabaseManagerException e) {
        }
    }

    /**
     * An insert of an object whose delete is still queued undoes that delete: the row stays. After
     * a delete already written, the object is written again in full.
     */
    public void insert(CoreDO obj) {
        for (int i = 0; i < queued.size(); i++) {
            Op op = (Op) queued.get(i);
            if (op.kind == DELETE && op.obj == obj) {
                queued.remove(i);
                obj.persistent = true;
                return;
            }
        }
        obj.dirty |= isDeleted(obj);
        queue(INSERT, obj);
    }

    public void update(CoreDO obj) {
        queue(UPDATE, obj);
    }

    public void delete(CoreDO obj) {
        queue(DELETE, obj);
    }

    /** Runs the object's locking statement at once; it does nothing unless the object asked for a lock. */
    public void lockDO(CoreDO obj) throws SQLException {
        obj.executeLockingStatement(connection());
    }

    public void write() throws SQLException {
        while (!queued.isEmpty()) {
            Op op = (Op) queued.get(0);
            if (op.kind == INSERT) {
                op.obj.executeInsert(connection());
                op.obj.persistent = true;
            } else if (op.kind == UPDATE) {
                op.obj.executeUpdate(connection());
            } else {
                PreparedStatement stmt = op.obj.getDeleteStatement(connection());
                int rows;
                try {
                    rows = stmt.executeUpdate();
                } finally {
                    stmt.close();
                }
                if (rows == 0 && op.obj.persistent) {
                    throw new DBRowUpdateException("Delete of " + op.obj.getTableName() + " oid="
                            + op.obj.get_OId() + " matched no row");
                }
            }
            queued.remove(0);
            written.add(op);
        }
    }

    public void commit() throws SQLException {
        write();
        if (null != conn) {
            conn.getConnection().commit();
        }
        finish(written, true);
        modifiedTables.clear();
        deletedDOs.clear();
    }

    public void rollback() throws SQLException {
        try {
            if (null != conn) {
                conn.getConnection().rollback();
            }
        } finally {
            for (int i = 0; i < written.size(); i++) {
                Op op = (Op) written.get(i);
                if (op.kind == INSERT) {
                    op.obj.persistent = false;
                }
            }
            List all = new ArrayList(written);
            all.addAll(queued);
            written.clear();
            queued.clear();
            finish(all, false);
            modifiedTables.clear();
            deletedDOs.clear();
            txCache.getCacheContent().clear();
        }
    }

    private void finish(List ops, boolean success) {
        List done = new ArrayList(ops);
        ops.clear();
        for (int i = 0; i < done.size(); i++) {
            Op op = (Op) done.get(i);
            if (op.kind == INSERT) {
                op.obj.finalizeInsert(success);
            } else if (op.kind == UPDATE) {
                op.obj.finalizeUpdate(success);
            } else {
                op.obj.finalizeDelete(success);
            }
        }
    }

    /** Gives the connection back; work neither committed nor rolled back is rolled back. */
    public void release() {
        if (null == conn) {
            return;
        }
        try {
            if (!queued.isEmpty() || !written.isEmpty()) {
                rollback();
            } else {
                conn.getConnection().rollback();
            }
        } catch (SQLException e) {
        }
        conn.closeStatements(0);
        database.returnConnection(conn.getConnection());
        conn = null;
    }

    public DBQuery createQuery() throws SQLException {
        final StandardDBConnection c = connection();
        final int mark = c.mark();
        return new DBQuery() {
            public void query(ExtendedQuery q) throws SQLException {
                q.executeQuery(c);
            }

            public void release() {
                c.closeStatements(mark);
            }
        };
    }

    public String getDatabaseName() {
        return databaseName;
    }

    public void setDatabaseName(String name) {
        databaseName = name;
    }

    /** The shared query cache doesn't know this transaction's unwritten or uncommitted changes. */
    public boolean preventCacheQueries() {
        return !modifiedTables.isEmpty();
    }

    public TransactionCache getTransactionCache() {
        return txCache;
    }

    /** Queued changes are written before each query, so a query sees them. */
    public boolean getAutoWrite() {
        return true;
    }

    public void dontAggregateDOModifications() {
    }

    /** Queries read the written changes from the database, so nothing is merged by hand. */
    public boolean isHolding() {
        return false;
    }

    /** Whether this transaction changed the table; "" asks about any table. */
    public boolean isTableModified(String table) {
        return "".equals(table) ? !modifiedTables.isEmpty() : modifiedTables.contains(table);
    }

    /**
     * The read objects that this transaction has not deleted, followed by the objects of the
     * table it changed that meet every condition of the item and were not read.
     */
    public List checkChanged(String table, QueryCacheItem item, CoreDO[] read) {
        List result = new ArrayList();
        Set handles = new HashSet();
        for (int i = 0; null != read && i < read.length; i++) {
            if (!isDeleted(read[i])) {
                result.add(read[i]);
                handles.add(read[i].get_OId());
            }
        }
        List changed = new ArrayList(written);
        changed.addAll(queued);
        for (int i = 0; i < changed.size(); i++) {
            Op op = (Op) changed.get(i);
            if (op.kind == DELETE || !table.equals(op.obj.getTableName()) || handles.contains(op.obj.get_OId())
                    || isDeleted(op.obj) || !item.matches(op.obj)) {
                continue;
            }
            handles.add(op.obj.get_OId());
            result.add(op.obj);
        }
        return result;
    }

    /** Whether the object's last delete or insert in this transaction is a delete. */
    private boolean isDeleted(CoreDO obj) {
        boolean deleted = false;
        for (int i = 0; i < written.size() + queued.size(); i++) {
            Op op = (Op) (i < written.size() ? written.get(i) : queued.get(i - written.size()));
            if (op.kind != UPDATE && op.obj == obj) {
                deleted = op.kind == DELETE;
            }
        }
        return deleted;
    }

    public void addDeletedDO(CoreDO obj) {
        try {
            deletedDOs.add(obj.get_CacheHandle());
        } catch (DatabaseManagerException e) {
        }
    }

    public Collection getDeletedDOs() {
        return deletedDOs;
    }

    public void resetDeletedDOs() {
        deletedDOs.clear();
    }
}
