/*
 * Stand-in for the data-object runtime (written from its callers).
 */
package com.lutris.dods.builder.generator.query;

public class NonUniqueQueryException extends Exception {
    public NonUniqueQueryException(String msg) {
        super(msg);
    }
}
