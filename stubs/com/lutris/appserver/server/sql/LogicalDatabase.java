/*
 * Stand-in for the data-object runtime (written from its callers).
 */
package com.lutris.appserver.server.sql;

/** A named database the manager hands out transactions for. */
public interface LogicalDatabase {
}
