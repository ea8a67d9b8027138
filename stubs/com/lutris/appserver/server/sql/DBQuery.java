/*
 * Stand-in for the data-object runtime (written from its callers).
 */
package com.lutris.appserver.server.sql;

import java.sql.SQLException;

public interface DBQuery {
    /** Runs q.executeQuery on the transaction's connection; the query keeps the result set. */
    void query(ExtendedQuery q) throws SQLException;

    /** Closes the statements the query opened. */
    void release();
}
