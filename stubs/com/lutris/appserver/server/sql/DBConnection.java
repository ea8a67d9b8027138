/*
 * Stand-in for the data-object runtime (written from its callers).
 */
package com.lutris.appserver.server.sql;

import java.sql.PreparedStatement;
import java.sql.SQLException;

public interface DBConnection {
    PreparedStatement prepareStatement(String sql) throws SQLException;

    int executeUpdate(PreparedStatement stmt, String label) throws SQLException;
}
