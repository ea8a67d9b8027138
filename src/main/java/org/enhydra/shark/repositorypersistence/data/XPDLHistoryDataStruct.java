/*
 * Holds the values of one SHKXPDLHistory row: an id and a version string, a long class version and
 * two upload timestamps. CoreDataStruct keeps the OID, version, database and empty state alongside
 * them. duplicate makes a new struct holding the same field values and base state. writeXMLhead,
 * writeXMLMetadata and writeXMLData write the parts of a WebRowSet XML document. The seven columns
 * declared in the metadata match, in order, the seven values written for each row.
 */
package org.enhydra.shark.repositorypersistence.data;

import com.lutris.appserver.server.sql.CoreDataStruct;

import java.io.IOException;
import java.io.Serializable;
import java.io.Writer;
import java.sql.Timestamp;

/**
 * Data struct holding the column values of one row of table SHKXPDLHistory.
 */
public class XPDLHistoryDataStruct extends CoreDataStruct implements Serializable {

    private String XPDLId = null;
    private String XPDLVersion = null;
    /**
     * A primitive long that starts at 0 and can never be null, so writeXMLData always writes a
     * number, "0" when it was never set.
     */
    private long XPDLClassVersion = 0;
    private Timestamp XPDLUploadTime = null;
    private Timestamp XPDLHistoryUploadTime = null;

    public XPDLHistoryDataStruct() {
    }

    public String getXPDLId() {
        return XPDLId;
    }

    public void setXPDLId(String XPDLId) {
        this.XPDLId = XPDLId;
    }

    public String getXPDLVersion() {
        return XPDLVersion;
    }

    public void setXPDLVersion(String XPDLVersion) {
        this.XPDLVersion = XPDLVersion;
    }

    public long getXPDLClassVersion() {
        return XPDLClassVersion;
    }

    public void setXPDLClassVersion(long XPDLClassVersion) {
        this.XPDLClassVersion = XPDLClassVersion;
    }

    public Timestamp getXPDLUploadTime() {
        return XPDLUploadTime;
    }

    public void setXPDLUploadTime(Timestamp XPDLUploadTime) {
        this.XPDLUploadTime = XPDLUploadTime;
    }

    public Timestamp getXPDLHistoryUploadTime() {
        return XPDLHistoryUploadTime;
    }

    public void setXPDLHistoryUploadTime(Timestamp XPDLHistoryUploadTime) {
        this.XPDLHistoryUploadTime = XPDLHistoryUploadTime;
    }

    /**
     * A writable copy with all column values (byte arrays cloned) and the base state.
     */
    public XPDLHistoryDataStruct duplicate() {
        XPDLHistoryDataStruct ret = new XPDLHistoryDataStruct();
        ret.XPDLId = XPDLId;
        ret.XPDLVersion = XPDLVersion;
        ret.XPDLClassVersion = XPDLClassVersion;
        // java.sql.Timestamp is mutable and the copy shares the same Timestamp objects, so
        // changing one in place is visible through both structs.
        ret.XPDLUploadTime = XPDLUploadTime;
        ret.XPDLHistoryUploadTime = XPDLHistoryUploadTime;
        ret.set_OId(get_OId());
        ret.set_Version(get_Version());
        ret.set_Database(get_Database());
        // The empty flag is copied so a duplicate of an unloaded struct still reports itself as
        // empty.
        ret.set_Empty(isEmpty());
        return ret;
    }

    public String get_CacheHandle() {
        // The key is built as database, table and handle, for example "myDb.SHKXPDLHistory.1000".
        return get_Database() + ".SHKXPDLHistory." + get_Handle();
    }

    public static void writeXMLhead(Writer w) throws IOException {
        w.write("<?xml version=\"1.0\"?>\n");
        w.write("<wrs:webRowSet xmlns:wrs=\"http://java.sun.com/xml/ns/jdbc\">\n");
    }

    public static void writeXMLMetadata(Writer w) throws IOException {
        w.write("  <wrs:metadata>\n");
        // The count is 7: oid, version and five data columns. It must match the writeXMLColumn
        // calls and the writeXMLData values.
        w.write("    <wrs:column-count>7</wrs:column-count>\n");
        writeXMLColumn(w, 1, "oid", "SHKXPDLHistory", java.sql.Types.DECIMAL);
        writeXMLColumn(w, 2, "version", "SHKXPDLHistory", java.sql.Types.INTEGER);
        writeXMLColumn(w, 3, "XPDLId", "SHKXPDLHistory", java.sql.Types.VARCHAR);
        writeXMLColumn(w, 4, "XPDLVersion", "SHKXPDLHistory", java.sql.Types.VARCHAR);
        writeXMLColumn(w, 5, "XPDLClassVersion", "SHKXPDLHistory", java.sql.Types.BIGINT);
        writeXMLColumn(w, 6, "XPDLUploadTime", "SHKXPDLHistory", java.sql.Types.TIMESTAMP);
        writeXMLColumn(w, 7, "XPDLHistoryUploadTime", "SHKXPDLHistory", java.sql.Types.TIMESTAMP);
        w.write("  </wrs:metadata>\n");
    }

    public void writeXMLData(Writer w) throws IOException {
        w.write("    <wrs:currentRow>\n");
        writeXMLValue(w, get_Handle());
        writeXMLValue(w, String.valueOf(get_Version()));
        // String columns are written as they are, and a null value passes null to writeXMLValue.
        writeXMLValue(w, XPDLId);
        writeXMLValue(w, XPDLVersion);
        // String.valueOf of the long always gives digits, for example 3 becomes "3".
        writeXMLValue(w, String.valueOf(XPDLClassVersion));
        // Timestamp.toString uses the JDBC escape form yyyy-mm-dd hh:mm:ss.fffffffff. A null
        // timestamp stays null.
        writeXMLValue(w, (null == XPDLUploadTime) ? null : XPDLUploadTime.toString());
        writeXMLValue(w, (null == XPDLHistoryUploadTime) ? null : XPDLHistoryUploadTime.toString());
        w.write("    </wrs:currentRow>\n");
    }
}
