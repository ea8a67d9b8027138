/*
 * Stand-in for the data-object runtime (written from its callers).
 */
package com.lutris.appserver.server.sql;

import java.sql.PreparedStatement;
import java.sql.SQLException;

public interface ExtendedDBConnection extends DBConnection {
    /** With returnKeys the statement hands back the keys the database generates. */
    PreparedStatement prepareStatement(String sql, boolean returnKeys) throws SQLException;
}
