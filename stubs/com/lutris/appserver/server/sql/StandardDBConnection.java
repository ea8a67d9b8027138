/*
 * Stand-in for the data-object runtime (written from its callers).
 */
package com.lutris.appserver.server.sql;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

/** A JDBC connection of one transaction; it remembers the statements it prepared. */
public class StandardDBConnection implements ExtendedDBConnection {

    private final Connection connection;
    private final List statements = new ArrayList();

    public StandardDBConnection(Connection connection) {
        this.connection = connection;
    }

    public Connection getConnection() {
        return connection;
    }

    public PreparedStatement prepareStatement(String sql) throws SQLException {
        return remember(connection.prepareStatement(sql));
    }

    public PreparedStatement prepareStatement(String sql, boolean returnKeys) throws SQLException {
        return remember(connection.prepareStatement(sql,
                returnKeys ? Statement.RETURN_GENERATED_KEYS : Statement.NO_GENERATED_KEYS));
    }

    public PreparedStatement prepareStatement(String sql, int type, int concurrency) throws SQLException {
        return remember(connection.prepareStatement(sql, type, concurrency));
    }

    public int executeUpdate(PreparedStatement stmt, String label) throws SQLException {
        return stmt.executeUpdate();
    }

    private PreparedStatement remember(PreparedStatement stmt) {
        statements.add(stmt);
        return stmt;
    }

    /** How many statements were prepared so far; a mark for closeStatements. */
    int mark() {
        return statements.size();
    }

    /** Closes the statements prepared since the mark. */
    void closeStatements(int mark) {
        while (statements.size() > mark) {
            try {
                ((Statement) statements.remove(statements.size() - 1)).close();
            } catch (SQLException e) {
            }
        }
    }
}
