/*
 * Stand-in for the data-object runtime (written from its callers).
 */
package com.lutris.dods.builder.generator.query;

public class QueryException extends Exception {
    public QueryException(String msg) {
        super(msg);
    }
}
