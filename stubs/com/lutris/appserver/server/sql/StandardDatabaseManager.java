/*
 * Stand-in for the data-object runtime (written from its callers).
 */
package com.lutris.appserver.server.sql;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import com.lutris.appserver.server.sql.standard.StandardLogicalDatabase;
import com.lutris.util.Config;
import com.lutris.util.ConfigException;

/**
 * The logical databases of the settings. Keys: DefaultDatabase, Databases (comma list, default
 * the default database), DB.<db>.* for each database (see StandardLogicalDatabase),
 * CachePersistenceRoot, CachePersistenceOnDisableCaching, ObjectIdBlockSize.
 */
public class StandardDatabaseManager extends DatabaseManager {

    private final Config config;
    private final String defaultDB;
    private final Map databases = new HashMap();
    private final DatabaseManagerConfiguration managerConfiguration;
    private final int oidBlockSize;
    private BigDecimal nextOid = null;
    private int oidsLeft = 0;

    public StandardDatabaseManager(Config config) throws ConfigException {
        this.config = config;
        defaultDB = config.getString("DefaultDatabase", null);
        if (null == defaultDB) {
            throw new ConfigException("DefaultDatabase is not set");
        }
        String[] names = config.getString("Databases", defaultDB).split(",");
        for (int i = 0; i < names.length; i++) {
            String name = names[i].trim();
            databases.put(name, new StandardLogicalDatabase(name, config.getSection("DB." + name)));
        }
        managerConfiguration = new DatabaseManagerConfiguration(
                config.getString("CachePersistenceRoot", System.getProperty("java.io.tmpdir")),
                config.getBoolean("CachePersistenceOnDisableCaching", false));
        oidBlockSize = config.getInt("ObjectIdBlockSize", 100);
    }

    public DatabaseManagerConfiguration getDatabaseManagerConfiguration() {
        return managerConfiguration;
    }

    public DBTransaction createTransaction(String dbName) throws DatabaseManagerException, SQLException {
        return new StandardDBTransaction(find(dbName));
    }

    public LogicalDatabase findLogicalDatabase(String dbName) throws DatabaseManagerException {
        return find(dbName);
    }

    private StandardLogicalDatabase find(String dbName) throws DatabaseManagerException {
        StandardLogicalDatabase db = (StandardLogicalDatabase) databases.get(dbName);
        if (null == db) {
            throw new DatabaseManagerException("Unknown logical database: " + dbName);
        }
        return db;
    }

    public Config getConfig() {
        return config;
    }

    public String getDefaultDB() {
        return defaultDB;
    }

    public String getType(String dbName) throws DatabaseManagerException {
        return find(dbName).getType();
    }

    public String logicalDatabaseType(String dbName) throws DatabaseManagerException {
        StandardLogicalDatabase db = (StandardLogicalDatabase) databases.get(dbName);
        return (null == db) ? null : db.getType();
    }

    /**
     * Ids come in blocks from the single row of the OBJECTID table of the default database: the
     * row's NEXT is moved on by a block, and the ids below it are handed out.
     */
    public synchronized ObjectId allocateObjectId() throws ObjectIdException, DatabaseManagerException {
        if (oidsLeft == 0) {
            StandardLogicalDatabase db = find(defaultDB);
            Connection c = null;
            try {
                c = db.getConnection();
                PreparedStatement up = c.prepareStatement("update OBJECTID set NEXT = NEXT + ?");
                up.setInt(1, oidBlockSize);
                int rows = up.executeUpdate();
                up.close();
                if (rows != 1) {
                    throw new ObjectIdException("OBJECTID must hold one row, it holds " + rows);
                }
                PreparedStatement sel = c.prepareStatement("select NEXT from OBJECTID");
                ResultSet rs = sel.executeQuery();
                rs.next();
                BigDecimal top = rs.getBigDecimal(1);
                sel.close();
                c.commit();
                nextOid = top.subtract(BigDecimal.valueOf(oidBlockSize));
                oidsLeft = oidBlockSize;
            } catch (SQLException e) {
                try {
                    if (null != c) {
                        c.rollback();
                    }
                } catch (SQLException e2) {
                }
                throw new DatabaseManagerException("Cannot allocate object id", e);
            } finally {
                if (null != c) {
                    db.returnConnection(c);
                }
            }
        }
        ObjectId id = new ObjectId(nextOid);
        nextOid = nextOid.add(BigDecimal.ONE);
        oidsLeft--;
        return id;
    }
}
