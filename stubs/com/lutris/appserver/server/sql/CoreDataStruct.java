/*
 * Stand-in for the data-object runtime (written from its callers): base of the generated data
 * structs, holding the row's object id, version, origin database and the empty/read-only flags.
 */
package com.lutris.appserver.server.sql;

import java.io.Serializable;

public abstract class CoreDataStruct implements Serializable {

    /** A read-only struct is shared with the cache; writers work on a duplicate. */
    public boolean readOnly = false;

    private boolean empty = true;
    private ObjectId oid = null;
    private int version = 0;
    private String database = null;

    public boolean isEmpty() {
        return empty;
    }

    public void set_Empty(boolean empty) {
        this.empty = empty;
    }

    public ObjectId get_OId() {
        return oid;
    }

    public void set_OId(ObjectId oid) {
        this.oid = oid;
    }

    public int get_Version() {
        return version;
    }

    public void set_Version(int version) {
        this.version = version;
    }

    public String get_Database() {
        return database;
    }

    public void set_Database(String database) {
        this.database = database;
    }

    /** The decimal text of the object id, or null before one is set. */
    public String get_Handle() {
        return (null == oid) ? null : oid.toString();
    }

    /** "<database>.<table>.<handle>", the key of the struct in the caches. */
    public abstract String get_CacheHandle();
}
