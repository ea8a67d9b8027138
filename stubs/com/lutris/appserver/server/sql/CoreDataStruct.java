/*
 * Stand-in for the data-object runtime (written from its callers): base of the generated data
 * structs, holding the row's object id, version, origin database and the empty/read-only flags.
 */
package com.lutris.appserver.server.sql;

import java.io.IOException;
import java.io.Serializable;
import java.io.Writer;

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

    /** One column definition of a WebRowSet's metadata. */
    protected static void writeXMLColumn(Writer w, int index, String name, String table, int type) throws IOException {
        w.write("    <wrs:column-definition>\n");
        w.write("      <wrs:column-index>" + index + "</wrs:column-index>\n");
        w.write("      <wrs:column-name>" + name + "</wrs:column-name>\n");
        w.write("      <wrs:table-name>" + table + "</wrs:table-name>\n");
        w.write("      <wrs:column-type>" + type + "</wrs:column-type>\n");
        w.write("    </wrs:column-definition>\n");
    }

    /** One column value of a WebRowSet row, XML-escaped; null as wrs:null. */
    protected static void writeXMLValue(Writer w, String value) throws IOException {
        w.write("      <wrs:columnValue>");
        w.write((null == value) ? "<wrs:null/>" : value.replace("&", "&amp;").replace("<", "&lt;")
                .replace(">", "&gt;").replace("\"", "&quot;"));
        w.write("</wrs:columnValue>\n");
    }
}
