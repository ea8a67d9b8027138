/*
 * Stand-in for the data-object runtime (written from its callers).
 */
package com.lutris.appserver.server.sql;

public class DatabaseManagerException extends Exception {
    public DatabaseManagerException(String msg) {
        super(msg);
    }

    public DatabaseManagerException(String msg, Throwable cause) {
        super(msg, cause);
    }
}
