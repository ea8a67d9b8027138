/*
 * Stand-in for the data-object runtime (written from its callers).
 */
package org.enhydra.dods.exceptions;

public class CacheObjectException extends Exception {
    public CacheObjectException(String msg) {
        super(msg);
    }
}
