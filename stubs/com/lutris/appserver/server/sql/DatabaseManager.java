/*
 * Stand-in for the data-object runtime (written from its callers).
 */
package com.lutris.appserver.server.sql;

import java.sql.SQLException;

import com.lutris.util.Config;

public abstract class DatabaseManager {

    public abstract DBTransaction createTransaction(String dbName) throws DatabaseManagerException, SQLException;

    public abstract LogicalDatabase findLogicalDatabase(String dbName) throws DatabaseManagerException;

    public abstract Config getConfig();

    public abstract String getDefaultDB();

    /** The vendor type of a logical database, as its settings name it. */
    public abstract String getType(String dbName) throws DatabaseManagerException;

    /** The vendor type of a logical database, or null for an unknown one. */
    public abstract String logicalDatabaseType(String dbName) throws DatabaseManagerException;

    /** A new object id, unique across runs. */
    public abstract ObjectId allocateObjectId() throws ObjectIdException, DatabaseManagerException;
}
