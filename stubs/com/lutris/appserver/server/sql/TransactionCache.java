/*
 * Stand-in for the data-object runtime (written from its callers).
 */
package com.lutris.appserver.server.sql;

import java.util.LinkedHashMap;
import java.util.Map;

/** The DOs read or written in one transaction, by cache handle "<db>.<table>.<oid>". */
public class TransactionCache {

    private final Map content = new LinkedHashMap();

    public Map getCacheContent() {
        return content;
    }

    public CoreDO getDOByHandle(String handle) {
        return (CoreDO) content.get(handle);
    }

    void add(String handle, CoreDO obj) {
        content.put(handle, obj);
    }
}
