/*
 * Stand-in for the data-object runtime (written from its callers).
 */
package org.enhydra.dods;

import com.lutris.appserver.server.sql.DatabaseManager;
import com.lutris.appserver.server.sql.StandardDatabaseManager;
import com.lutris.util.Config;
import com.lutris.util.ConfigException;

/**
 * The global database manager. A caller starts it with startup(settings) before it touches a
 * data object; otherwise the first use starts it from dods.properties on the class path.
 */
public class DODS {

    public static final String DEFAULT_SETTINGS = "dods.properties";

    private static DatabaseManager databaseManager = null;
    private static LogChannel logChannel = new LogChannel(4);

    /** Starts the database manager from a properties file on the class path or the file system. */
    public static synchronized DatabaseManager startup(String settings) throws ConfigException {
        Config config = Config.load(settings);
        logChannel = new LogChannel(config.getInt("LogLevel", 4));
        databaseManager = new StandardDatabaseManager(config);
        return databaseManager;
    }

    public static synchronized DatabaseManager getDatabaseManager() {
        if (null == databaseManager) {
            try {
                startup(DEFAULT_SETTINGS);
            } catch (ConfigException e) {
                throw new IllegalStateException("The database manager is not started: " + e.getMessage());
            }
        }
        return databaseManager;
    }

    public static LogChannel getLogChannel() {
        return logChannel;
    }

    public static LogChannel getLogChannel(Thread thread) {
        return logChannel;
    }
}
