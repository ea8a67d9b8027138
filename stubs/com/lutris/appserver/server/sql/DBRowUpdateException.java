/*
 * Stand-in for the data-object runtime (written from its callers).
 */
package com.lutris.appserver.server.sql;

import java.sql.SQLException;

/** An UPDATE or DELETE that matched no row: the row is gone or its version moved on. */
public class DBRowUpdateException extends SQLException {
    public DBRowUpdateException(String msg) {
        super(msg);
    }
}
