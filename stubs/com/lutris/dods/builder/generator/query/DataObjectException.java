/*
 * Stand-in for the data-object runtime (written from its callers).
 */
package com.lutris.dods.builder.generator.query;

public class DataObjectException extends Exception {
    public DataObjectException(String msg) {
        super(msg);
    }

    public DataObjectException(String msg, Throwable cause) {
        super(msg, cause);
    }
}
