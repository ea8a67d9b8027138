/*
 * Holds the two value columns of one SHKNextXPDLVersions row, on top of the oid, version, database
 * and empty state inherited from CoreDataStruct. duplicate copies a row, and get_CacheHandle
 * builds the key under which the row is cached. The three XML methods write a row in webRowSet
 * form: writeXMLhead opens the document, writeXMLMetadata describes the columns, and writeXMLData
 * writes one row, called in that order.
 */
package org.enhydra.shark.repositorypersistence.data;

import com.lutris.appserver.server.sql.CoreDataStruct;

import java.io.IOException;
import java.io.Serializable;
import java.io.Writer;

/**
 * Data struct holding the column values of one row of table SHKNextXPDLVersions.
 */
public class NextXPDLVersionDataStruct extends CoreDataStruct implements Serializable {

    private String XPDLId = null;
    private String NextVersion = null;

    public NextXPDLVersionDataStruct() {
    }

    public String getXPDLId() {
        return XPDLId;
    }

    public void setXPDLId(String XPDLId) {
        this.XPDLId = XPDLId;
    }

    public String getNextVersion() {
        return NextVersion;
    }

    public void setNextVersion(String NextVersion) {
        this.NextVersion = NextVersion;
    }

    /**
     * A writable copy with all column values (byte arrays cloned) and the base state.
     */
    public NextXPDLVersionDataStruct duplicate() {
        NextXPDLVersionDataStruct ret = new NextXPDLVersionDataStruct();
        // Both values are Strings, which are immutable, so sharing the references is enough for an
        // independent copy.
        ret.XPDLId = XPDLId;
        ret.NextVersion = NextVersion;
        ret.set_OId(get_OId());
        ret.set_Version(get_Version());
        ret.set_Database(get_Database());
        ret.set_Empty(isEmpty());
        return ret;
    }

    public String get_CacheHandle() {
        // Key format is database, table and handle joined by dots, e.g.
        // myDb.SHKNextXPDLVersions.1000 for database myDb and handle 1000.
        return get_Database() + ".SHKNextXPDLVersions." + get_Handle();
    }

    public static void writeXMLhead(Writer w) throws IOException {
        w.write("<?xml version=\"1.0\"?>\n");
        w.write("<wrs:webRowSet xmlns:wrs=\"http://java.sun.com/xml/ns/jdbc\">\n");
    }

    public static void writeXMLMetadata(Writer w) throws IOException {
        w.write("  <wrs:metadata>\n");
        // The count of 4 must match the writeXMLColumn calls below and the values written by
        // writeXMLData, in the same order.
        w.write("    <wrs:column-count>4</wrs:column-count>\n");
        writeXMLColumn(w, 1, "oid", "SHKNextXPDLVersions", java.sql.Types.DECIMAL);
        writeXMLColumn(w, 2, "version", "SHKNextXPDLVersions", java.sql.Types.INTEGER);
        writeXMLColumn(w, 3, "XPDLId", "SHKNextXPDLVersions", java.sql.Types.VARCHAR);
        writeXMLColumn(w, 4, "NextVersion", "SHKNextXPDLVersions", java.sql.Types.VARCHAR);
        w.write("  </wrs:metadata>\n");
    }

    public void writeXMLData(Writer w) throws IOException {
        w.write("    <wrs:currentRow>\n");
        writeXMLValue(w, get_Handle());
        writeXMLValue(w, String.valueOf(get_Version()));
        writeXMLValue(w, XPDLId);
        writeXMLValue(w, NextVersion);
        w.write("    </wrs:currentRow>\n");
    }
}
