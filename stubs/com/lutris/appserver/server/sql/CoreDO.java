/*
 * Stand-in for the data-object runtime (written from its callers).
 */
package com.lutris.appserver.server.sql;

import java.io.Serializable;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import org.enhydra.dods.cache.Condition;

/**
 * Base of every data object: what a transaction needs to write it. The persistent and dirty
 * flags live here so that a transaction can mark an inserted object before it commits, and an
 * undeleted object as holding values that its deleted row no longer does.
 */
public abstract class CoreDO implements Serializable {

    /** True once the object's row exists in the database. */
    protected boolean persistent = false;

    /** Whether the object holds changes not yet written. */
    protected boolean dirty = false;

    public static String get_OIdColumnName() {
        return "oid";
    }

    public static String get_versionColumnName() {
        return "version";
    }

    public abstract ObjectId get_OId();

    public abstract String get_CacheHandle() throws DatabaseManagerException;

    public abstract String getTableName();

    public abstract boolean compareCond(Condition cond);

    public abstract void executeInsert(DBConnection conn) throws SQLException;

    public abstract void executeUpdate(DBConnection conn) throws SQLException;

    public abstract PreparedStatement getDeleteStatement(DBConnection conn) throws SQLException;

    public abstract void executeLockingStatement(DBConnection conn) throws SQLException;

    public abstract void finalizeInsert(boolean success);

    public abstract void finalizeUpdate(boolean success);

    public abstract void finalizeDelete(boolean success);
}
