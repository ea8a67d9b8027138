/*
 * Stand-in for the data-object runtime (written from its callers).
 */
package com.lutris.appserver.server.sql.standard;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import com.lutris.appserver.server.sql.DBConnection;
import com.lutris.appserver.server.sql.LogicalDatabase;
import com.lutris.dods.builder.generator.query.RDBColumn;
import com.lutris.util.Config;
import com.lutris.util.ConfigException;
import org.enhydra.dods.DriverDependencies;

/**
 * A logical database over JDBC, from its DB.<db> section: Url, User, Password, ClassType (the
 * vendor type), the driver properties OrderedResultSet and UseBinaryStreamForLongvarchar, and
 * the DatabaseConfiguration flags. Connections are kept in a pool of idle ones.
 */
public class StandardLogicalDatabase implements LogicalDatabase {

    private final String name;
    private final Config section;
    private final String url;
    private final String user;
    private final String password;
    private final String type;
    private final DatabaseConfiguration configuration;
    private final List idle = new ArrayList();

    public StandardLogicalDatabase(String name, Config section) throws ConfigException {
        this.name = name;
        this.section = section;
        url = section.getString("Url", null);
        if (null == url) {
            throw new ConfigException("DB." + name + ".Url is not set");
        }
        user = section.getString("User", "");
        password = section.getString("Password", "");
        type = section.getString("ClassType", "Standard");
        configuration = new DatabaseConfiguration(section);
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public DatabaseConfiguration getDatabaseConfiguration() {
        return configuration;
    }

    public String getDriverProperty(String key) {
        return section.getString(key, null);
    }

    public synchronized Connection getConnection() throws SQLException {
        if (!idle.isEmpty()) {
            return (Connection) idle.remove(idle.size() - 1);
        }
        Connection c = DriverManager.getConnection(url, user, password);
        c.setAutoCommit(false);
        return c;
    }

    public synchronized void returnConnection(Connection c) {
        idle.add(c);
    }

    /** Binary columns are read and written as plain parameters over JDBC. */
    public DriverDependencies getDriverDependencies() {
        return new DriverDependencies() {
            public boolean isBlobAccessSpecial() {
                return false;
            }

            public byte[] readBlob(ResultSet rs, String column) throws SQLException {
                return rs.getBytes(column);
            }

            public void insertBlob(DBConnection conn, byte[] bytes, RDBColumn primaryKey, RDBColumn column,
                    String handle) throws SQLException {
                PreparedStatement stmt = conn.prepareStatement("update " + column.getTableName() + " set "
                        + column.getColumnName() + " = ? where " + primaryKey.getColumnName() + " = ?");
                stmt.setBytes(1, bytes);
                stmt.setBigDecimal(2, new java.math.BigDecimal(handle));
                conn.executeUpdate(stmt, "insert blob");
            }
        };
    }
}
