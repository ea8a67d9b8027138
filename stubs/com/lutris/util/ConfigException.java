/*
 * Stand-in for the data-object runtime (written from its callers).
 */
package com.lutris.util;

public class ConfigException extends Exception {
    public ConfigException(String msg) {
        super(msg);
    }
}
