/*
 * Stand-in for the data-object runtime (written from its callers).
 */
package com.lutris.appserver.server.sql;

import java.sql.ResultSet;
import java.sql.SQLException;

public interface ExtendedQuery {
    ResultSet executeQuery(DBConnection conn) throws SQLException;

    Object next(ResultSet rs) throws SQLException, ObjectIdException;
}
