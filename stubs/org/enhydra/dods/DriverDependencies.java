/*
 * Stand-in for the data-object runtime (written from its callers).
 */
package org.enhydra.dods;

import java.sql.ResultSet;
import java.sql.SQLException;

import com.lutris.appserver.server.sql.DBConnection;
import com.lutris.dods.builder.generator.query.RDBColumn;

/** How a database driver wants binary columns read and written. */
public interface DriverDependencies {

    boolean isBlobAccessSpecial();

    byte[] readBlob(ResultSet rs, String column) throws SQLException;

    void insertBlob(DBConnection conn, byte[] bytes, RDBColumn primaryKey, RDBColumn column, String handle)
            throws SQLException;
}
