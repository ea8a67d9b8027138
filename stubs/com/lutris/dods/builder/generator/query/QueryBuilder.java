/*
 * Stand-in for the data-object runtime (written from its callers).
 */
package com.lutris.dods.builder.generator.query;

import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

import com.lutris.appserver.server.sql.CoreDO;
import com.lutris.appserver.server.sql.CoreDataStruct;
import com.lutris.appserver.server.sql.DBConnection;
import com.lutris.appserver.server.sql.DBTransaction;
import com.lutris.appserver.server.sql.ObjectId;
import com.lutris.appserver.server.sql.StandardDBConnection;
import org.enhydra.dods.DODS;

/**
 * Builds and runs "SELECT ... FROM table WHERE ... ORDER BY ..." with every value bound as a
 * parameter. Operators: = != <> < <= > >= LIKE, and the match codes: X / x (LIKE with database
 * wildcards), U / u (LIKE with user wildcards), %X% / %x% (contains), X% / x% (starts with),
 * %X / %x (ends with), %xxxx (equal ignoring case); upper case codes are case-sensitive, lower
 * case ones are not.
 */
public class QueryBuilder {

    private static final String AND = " AND ", OR = " OR ", OPEN = "(", CLOSE = ")";

    private String tableName;
    private String selectClause;
    private final List selected = new ArrayList();
    /** Where tokens: a Condition, or one of AND/OR/OPEN/CLOSE. */
    private final List where = new ArrayList();
    private final List orderBy = new ArrayList();
    private int maxRows = 0;
    private int fetchSize = 0;
    private int queryTimeout = 0;
    private int maxExecuteTime = 0;
    private int cursorType = ResultSet.TYPE_FORWARD_ONLY;
    private int cursorConcurrency = ResultSet.CONCUR_READ_ONLY;
    private String userWildcard = "*";
    private String userSingleWildcard = "?";
    private String userSingleWildcardEscape = "\\";
    private String userWildcardEscape = "\\";
    private boolean userAppendWildcard = false;
    private boolean userTrim = false;
    private PreparedStatement statement;
    private ResultSet resultSet;
    private DBTransaction ownTransaction;

    private static final class Cond {
        final String sql;
        final Object[] params;

        Cond(String sql, Object[] params) {
            this.sql = sql;
            this.params = params;
        }
    }

    /** A stand-alone builder: its table comes from the selected columns. */
    public QueryBuilder() {
    }

    public QueryBuilder(String tableName, String selectClause) {
        this.tableName = tableName;
        setSelectClause(selectClause);
    }

    public void select(RDBColumn column) {
        selected.add(column);
        if (null == tableName) {
            tableName = column.getTableName();
        }
    }

    public void resetSelectedFields() {
        selected.clear();
    }

    public void setSelectClause(String clause) {
        selectClause = (null == clause) ? null
                : clause.replaceAll("@T@_(\\w+)_@@\\.", "$1.").replaceAll("@F@_\\w+_@@\\.", "");
    }

    public String getSelectClause() {
        return selectClause;
    }

    private void addCond(String sql, Object[] params) {
        if (!where.isEmpty()) {
            Object last = where.get(where.size() - 1);
            if (last != OR && last != OPEN) {
                where.add(AND);
            }
        }
        where.add(new Cond(sql, params));
    }

    /** A raw SQL condition, as the settings or the caller give it. */
    public void addWhere(String sql) {
        addCond("(" + sql + ")", new Object[0]);
    }

    public void addWhere(RDBColumn column, long value, String op) {
        addWhere(column, Long.valueOf(value), op);
    }

    public void addWhere(RDBColumn column, Object value, String op) {
        String col = column.getFullColumnName();
        Object v = toSqlValue(value);
        if (null == v) {
            if ("=".equals(op)) {
                addCond(col + " IS NULL", new Object[0]);
                return;
            }
            if ("!=".equals(op) || "<>".equals(op)) {
                addCond(col + " IS NOT NULL", new Object[0]);
                return;
            }
        }
        String s = (null == v) ? null : v.toString();
        switch (op) {
            case "X": addCond(col + " LIKE ?", new Object[] {s}); break;
            case "x": addCond("UPPER(" + col + ") LIKE UPPER(?)", new Object[] {s}); break;
            case "U": addCond(col + " LIKE ?", new Object[] {convertUserSearchValue(s)}); break;
            case "u": addCond("UPPER(" + col + ") LIKE UPPER(?)", new Object[] {convertUserSearchValue(s)}); break;
            case "%X%": addCond(col + " LIKE ?", new Object[] {"%" + s + "%"}); break;
            case "%x%": addCond("UPPER(" + col + ") LIKE UPPER(?)", new Object[] {"%" + s + "%"}); break;
            case "X%": addCond(col + " LIKE ?", new Object[] {s + "%"}); break;
            case "x%": addCond("UPPER(" + col + ") LIKE UPPER(?)", new Object[] {s + "%"}); break;
            case "%X": addCond(col + " LIKE ?", new Object[] {"%" + s}); break;
            case "%x": addCond("UPPER(" + col + ") LIKE UPPER(?)", new Object[] {"%" + s}); break;
            case "%xxxx": addCond("UPPER(" + col + ") = UPPER(?)", new Object[] {s}); break;
            case "!=": addCond(col + " <> ?", new Object[] {v}); break;
            case "=": case "<>": case "<": case "<=": case ">": case ">=":
                addCond(col + " " + op + " ?", new Object[] {v});
                break;
            default:
                addCond(col + " LIKE ?", new Object[] {s});
        }
    }

    /** A match on a string column with database wildcards (% and _). */
    public void addMatchClause(RDBColumn column, String value) {
        String v = userTrim ? value.trim() : value;
        if (userAppendWildcard) {
            v = v + "%";
        }
        addCond(column.getFullColumnName() + " LIKE ?", new Object[] {v});
    }

    public void addWhereOr() {
        where.add(OR);
    }

    public void addWhereOpenParen() {
        if (!where.isEmpty()) {
            Object last = where.get(where.size() - 1);
            if (last != OR && last != OPEN) {
                where.add(AND);
            }
        }
        where.add(OPEN);
    }

    public void addWhereCloseParen() {
        where.add(CLOSE);
    }

    public void addOrderByColumn(String column, String direction) {
        orderBy.add(column + " " + direction);
    }

    public void reset() {
        where.clear();
        orderBy.clear();
        close();
    }

    /** A referenced object or struct stands for its object id. */
    private static Object toSqlValue(Object value) {
        if (value instanceof CoreDO) {
            ObjectId oid = ((CoreDO) value).get_OId();
            return (null == oid) ? null : oid.toBigDecimal();
        }
        if (value instanceof CoreDataStruct) {
            ObjectId oid = ((CoreDataStruct) value).get_OId();
            return (null == oid) ? null : oid.toBigDecimal();
        }
        if (value instanceof ObjectId) {
            return ((ObjectId) value).toBigDecimal();
        }
        return value;
    }

    private String getSQL() {
        StringBuilder sql = new StringBuilder("SELECT ");
        if (!selected.isEmpty()) {
            for (int i = 0; i < selected.size(); i++) {
                sql.append(i > 0 ? ", " : "").append(((RDBColumn) selected.get(i)).getFullColumnName());
            }
        } else {
            sql.append(null == selectClause ? tableName + ".*" : selectClause);
        }
        sql.append(" FROM ").append(tableName);
        if (!where.isEmpty()) {
            sql.append(" WHERE ");
            for (int i = 0; i < where.size(); i++) {
                Object token = where.get(i);
                sql.append(token instanceof Cond ? ((Cond) token).sql : (String) token);
            }
        }
        // a count has no order
        for (int i = 0; !sql.toString().contains("count(*)") && i < orderBy.size(); i++) {
            sql.append(i == 0 ? " ORDER BY " : ", ").append(orderBy.get(i));
        }
        return sql.toString();
    }

    private List getParams() {
        List params = new ArrayList();
        for (int i = 0; i < where.size(); i++) {
            if (where.get(i) instanceof Cond) {
                params.addAll(Arrays.asList(((Cond) where.get(i)).params));
            }
        }
        return params;
    }

    /** The SQL with the parameter values written in; the key of the query caches. */
    public String getSQLwithParms() {
        String sql = getSQL();
        List params = getParams();
        StringBuilder out = new StringBuilder();
        int p = 0;
        for (int i = 0; i < sql.length(); i++) {
            char c = sql.charAt(i);
            if (c == '?' && p < params.size()) {
                Object v = params.get(p++);
                out.append(v instanceof String || v instanceof Timestamp
                        ? "'" + v.toString().replace("'", "''") + "'" : String.valueOf(v));
            } else {
                out.append(c);
            }
        }
        return out.toString();
    }

    public ResultSet executeQuery(DBConnection conn) throws SQLException {
        closeStatement();
        String sql = getSQL();
        if (conn instanceof StandardDBConnection
                && (cursorType != ResultSet.TYPE_FORWARD_ONLY || cursorConcurrency != ResultSet.CONCUR_READ_ONLY)) {
            statement = ((StandardDBConnection) conn).prepareStatement(sql, cursorType, cursorConcurrency);
        } else {
            statement = conn.prepareStatement(sql);
        }
        List params = getParams();
        for (int i = 0; i < params.size(); i++) {
            statement.setObject(i + 1, params.get(i));
        }
        if (fetchSize > 0) {
            statement.setFetchSize(fetchSize);
        }
        if (queryTimeout > 0) {
            statement.setQueryTimeout(queryTimeout);
        }
        if (maxRows > 0) {
            statement.setMaxRows(maxRows);
        }
        long start = System.currentTimeMillis();
        resultSet = statement.executeQuery();
        long took = System.currentTimeMillis() - start;
        if (maxExecuteTime > 0 && took > maxExecuteTime) {
            DODS.getLogChannel().write(4, "sql = " + sql + " took " + took + " ms");
        }
        return resultSet;
    }

    /** The stand-alone builder's next row, read over a transaction of its own; null at the end. */
    public RDBRow getNextRow() throws QueryException {
        try {
            if (null == resultSet) {
                ownTransaction = DODS.getDatabaseManager().createTransaction(DODS.getDatabaseManager().getDefaultDB());
                ownTransaction.createQuery().query(new com.lutris.appserver.server.sql.ExtendedQuery() {
                    public ResultSet executeQuery(DBConnection conn) throws SQLException {
                        return QueryBuilder.this.executeQuery(conn);
                    }

                    public Object next(ResultSet rs) {
                        return null;
                    }
                });
            }
            if (!resultSet.next()) {
                close();
                return null;
            }
            RDBColumn[] columns = (RDBColumn[]) selected.toArray(new RDBColumn[0]);
            Object[] values = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) {
                values[i] = resultSet.getObject(i + 1);
            }
            return new RDBRow(columns, values);
        } catch (Exception e) {
            close();
            throw new QueryException("Query failed: " + e.getMessage());
        }
    }

    public void close() {
        closeStatement();
        if (null != ownTransaction) {
            ownTransaction.release();
            ownTransaction = null;
        }
    }

    private void closeStatement() {
        try {
            if (null != statement) {
                statement.close();
            }
        } catch (SQLException e) {
        }
        statement = null;
        resultSet = null;
    }

    public PreparedStatement getStatement() {
        return statement;
    }

    /** In-memory test of a column value against a condition value with the operator. */
    public static boolean compare(Object value, Object condValue, String op) {
        Object a = toSqlValue(value);
        Object b = toSqlValue(condValue);
        if (null == a || null == b) {
            boolean same = (a == b);
            return ("!=".equals(op) || "<>".equals(op)) ? !same : ("=".equals(op) && same);
        }
        if (a instanceof byte[] || b instanceof byte[]) {
            boolean same = (a instanceof byte[]) && (b instanceof byte[]) && Arrays.equals((byte[]) a, (byte[]) b);
            return ("!=".equals(op) || "<>".equals(op)) ? !same : ("=".equals(op) && same);
        }
        int cmp;
        if (a instanceof Number && b instanceof Number) {
            cmp = new BigDecimal(a.toString()).compareTo(new BigDecimal(b.toString()));
        } else if (a instanceof Timestamp && b instanceof Timestamp) {
            cmp = ((Timestamp) a).compareTo((Timestamp) b);
        } else {
            String s = a.toString(), t = b.toString();
            switch (op) {
                case "X": case "LIKE": return like(s, t, false);
                case "x": return like(s, t, true);
                case "U": return like(s, convertUser(t, "*", "?"), false);
                case "u": return like(s, convertUser(t, "*", "?"), true);
                case "%X%": return s.contains(t);
                case "%x%": return s.toUpperCase().contains(t.toUpperCase());
                case "X%": return s.startsWith(t);
                case "x%": return s.toUpperCase().startsWith(t.toUpperCase());
                case "%X": return s.endsWith(t);
                case "%x": return s.toUpperCase().endsWith(t.toUpperCase());
                case "%xxxx": return s.equalsIgnoreCase(t);
                default:
            }
            if (a instanceof Number || b instanceof Number) {
                try {
                    cmp = new BigDecimal(s).compareTo(new BigDecimal(t));
                } catch (NumberFormatException e) {
                    cmp = s.compareTo(t);
                }
            } else {
                cmp = s.compareTo(t);
            }
        }
        switch (op) {
            case "=": return cmp == 0;
            case "!=": case "<>": return cmp != 0;
            case "<": return cmp < 0;
            case "<=": return cmp <= 0;
            case ">": return cmp > 0;
            case ">=": return cmp >= 0;
            default: return false;
        }
    }

    private static boolean like(String s, String pattern, boolean ignoreCase) {
        StringBuilder re = new StringBuilder();
        for (int i = 0; i < pattern.length(); i++) {
            char c = pattern.charAt(i);
            re.append(c == '%' ? ".*" : c == '_' ? "." : Pattern.quote(String.valueOf(c)));
        }
        return Pattern.compile(re.toString(), ignoreCase ? Pattern.CASE_INSENSITIVE | Pattern.DOTALL : Pattern.DOTALL)
                .matcher(s).matches();
    }

    private static String convertUser(String value, String wildcard, String single) {
        return value.replace("%", "\\%").replace("_", "\\_").replace(wildcard, "%").replace(single, "_");
    }

    /** User wildcards to database ones; an escaped user wildcard stays a plain character. */
    public String convertUserSearchValue(String value) {
        String v = userTrim ? value.trim() : value;
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < v.length(); i++) {
            if (v.startsWith(userWildcardEscape + userWildcard, i)) {
                out.append(userWildcard);
                i += userWildcardEscape.length() + userWildcard.length() - 1;
            } else if (v.startsWith(userSingleWildcardEscape + userSingleWildcard, i)) {
                out.append(userSingleWildcard);
                i += userSingleWildcardEscape.length() + userSingleWildcard.length() - 1;
            } else if (v.startsWith(userWildcard, i)) {
                out.append('%');
                i += userWildcard.length() - 1;
            } else if (v.startsWith(userSingleWildcard, i)) {
                out.append('_');
                i += userSingleWildcard.length() - 1;
            } else {
                out.append(v.charAt(i));
            }
        }
        if (userAppendWildcard) {
            out.append('%');
        }
        return out.toString();
    }

    public boolean containsWildcards(String value) {
        return null != value && (value.indexOf('%') >= 0 || value.indexOf('_') >= 0);
    }

    public static int getDefaultFetchSize() {
        return 0;
    }

    public static int getDefaultQueryTimeout() {
        return 0;
    }

    public boolean getPreventPrimaryKeySelect() {
        return false;
    }

    public boolean isMultiTableJoin() {
        return false;
    }

    public boolean isUnionTableJoin() {
        return false;
    }

    public void setCurrentFetchSize(int size) {
        fetchSize = size;
    }

    public void setCurrentQueryTimeout(int seconds) {
        queryTimeout = seconds;
    }

    public void setMaxExecuteTime(int millis) {
        maxExecuteTime = millis;
    }

    public void setCursorType(int type, int concurrency) {
        cursorType = type;
        cursorConcurrency = concurrency;
    }

    /** The SQL written here suits every vendor the settings name, so the vendor is not kept. */
    public void setDatabaseVendor() {
    }

    /**
     * The vendor argument is ignored in this stub, and the SQL it builds is the same for every
     * vendor, whereas the DODS QueryBuilder uses the vendor to load that database's own settings
     * for its SQL.
     */
    public void setDatabaseVendor(String vendor) {
    }

    /** Values of 0 or less mean no limit. */
    public void setMaxRows(int maxRows) {
        this.maxRows = maxRows;
    }

    public void setUserStringWildcard(String s) {
        userWildcard = s;
    }

    public void setUserStringSingleWildcard(String s) {
        userSingleWildcard = s;
    }

    public void setUserStringSingleWildcardEscape(String s) {
        userSingleWildcardEscape = s;
    }

    public void setUserStringWildcardEscape(String s) {
        userWildcardEscape = s;
    }

    public void setUserStringAppendWildcard(boolean b) {
        userAppendWildcard = b;
    }

    public void setUserStringTrim(boolean b) {
        userTrim = b;
    }

    public String getUserStringWildcard() {
        return userWildcard;
    }

    public String getUserStringSingleWildcard() {
        return userSingleWildcard;
    }

    public String getUserStringSingleWildcardEscape() {
        return userSingleWildcardEscape;
    }

    public String getUserStringWildcardEscape() {
        return userWildcardEscape;
    }

    public boolean getUserStringAppendWildcard() {
        return userAppendWildcard;
    }

    public boolean getUserStringTrim() {
        return userTrim;
    }
}
