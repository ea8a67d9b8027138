/*
 * Stand-in for the data-object runtime (written from its callers).
 */
package com.lutris.appserver.server.sql;

import java.sql.SQLException;

public interface DBTransaction {
    void insert(CoreDO obj);

    void update(CoreDO obj);

    void delete(CoreDO obj);

    void lockDO(CoreDO obj) throws SQLException;

    void write() throws SQLException;

    void commit() throws SQLException;

    void rollback() throws SQLException;

    void release();

    DBQuery createQuery() throws SQLException;

    String getDatabaseName();

    void setDatabaseName(String name);

    boolean preventCacheQueries();
}
