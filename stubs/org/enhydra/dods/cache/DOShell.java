/*
 * Stand-in for the data-object runtime (written from its callers).
 */
package org.enhydra.dods.cache;

import com.lutris.appserver.server.sql.CoreDO;

/** A query result entry: the object, or only its handle while it is still to be loaded. */
public class DOShell {

    public CoreDO dataObject = null;
    public String handle = null;

    public DOShell(CoreDO dataObject) {
        this.dataObject = dataObject;
        this.handle = String.valueOf(dataObject.get_OId());
    }

    public DOShell(String handle) {
        this.handle = handle;
    }
}
