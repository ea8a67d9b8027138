/*
 * Stand-in for the data-object runtime (written from its callers).
 */
package com.lutris.dods.builder.generator.query;

public class RefAssertionException extends Exception {
    public RefAssertionException(String msg) {
        super(msg);
    }
}
