/*
 * Holds one reference row: a referred id string, the ObjectId of the referring row and an int
 * number, beside the oid, version, database and empty state kept by CoreDataStruct. duplicate
 * copies all of it into a new struct, and get_CacheHandle joins database, table and handle into a
 * key. The XML writers emit a JDBC WebRowSet in order: writeXMLhead, then writeXMLMetadata, then
 * writeXMLData once per row.
 */
package org.enhydra.shark.repositorypersistence.data;

import com.lutris.appserver.server.sql.CoreDataStruct;
import com.lutris.appserver.server.sql.ObjectId;

import java.io.IOException;
import java.io.Serializable;
import java.io.Writer;

/**
 * Data struct holding the column values of one row of table SHKXPDLReferences.
 */
public class XPDLReferenceDataStruct extends CoreDataStruct implements Serializable {

    private String ReferredXPDLId = null;
    private ObjectId ReferringXPDL = null;
    private int ReferredXPDLNumber = 0;

    public XPDLReferenceDataStruct() {
    }

    public String getReferredXPDLId() {
        return ReferredXPDLId;
    }

    public void setReferredXPDLId(String ReferredXPDLId) {
        this.ReferredXPDLId = ReferredXPDLId;
    }

    public ObjectId getReferringXPDL() {
        return ReferringXPDL;
    }

    public void setReferringXPDL(ObjectId ReferringXPDL) {
        this.ReferringXPDL = ReferringXPDL;
    }

    public int getReferredXPDLNumber() {
        return ReferredXPDLNumber;
    }

    public void setReferredXPDLNumber(int ReferredXPDLNumber) {
        this.ReferredXPDLNumber = ReferredXPDLNumber;
    }

    /**
     * A writable copy with all column values (byte arrays cloned) and the base state.
     */
    public XPDLReferenceDataStruct duplicate() {
        XPDLReferenceDataStruct ret = new XPDLReferenceDataStruct();
        ret.ReferredXPDLId = ReferredXPDLId;
        // The copy shares this ObjectId reference rather than getting its own, so both structs
        // point at one id object.
        ret.ReferringXPDL = ReferringXPDL;
        ret.ReferredXPDLNumber = ReferredXPDLNumber;
        // The base state is copied as well, so the duplicate keeps the same oid and version as the
        // source row.
        ret.set_OId(get_OId());
        ret.set_Version(get_Version());
        ret.set_Database(get_Database());
        ret.set_Empty(isEmpty());
        return ret;
    }

    public String get_CacheHandle() {
        // For example, database "db" and handle "h" give "db.SHKXPDLReferences.h".
        return get_Database() + ".SHKXPDLReferences." + get_Handle();
    }

    public static void writeXMLhead(Writer w) throws IOException {
        w.write("<?xml version=\"1.0\"?>\n");
        w.write("<wrs:webRowSet xmlns:wrs=\"http://java.sun.com/xml/ns/jdbc\">\n");
    }

    public static void writeXMLMetadata(Writer w) throws IOException {
        w.write("  <wrs:metadata>\n");
        // The count must match the five column entries below, and their indices must follow the
        // order in which writeXMLData writes its values.
        w.write("    <wrs:column-count>5</wrs:column-count>\n");
        writeXMLColumn(w, 1, "oid", "SHKXPDLReferences", java.sql.Types.DECIMAL);
        writeXMLColumn(w, 2, "version", "SHKXPDLReferences", java.sql.Types.INTEGER);
        writeXMLColumn(w, 3, "ReferredXPDLId", "SHKXPDLReferences", java.sql.Types.VARCHAR);
        writeXMLColumn(w, 4, "ReferringXPDL", "SHKXPDLReferences", java.sql.Types.DECIMAL);
        writeXMLColumn(w, 5, "ReferredXPDLNumber", "SHKXPDLReferences", java.sql.Types.INTEGER);
        w.write("  </wrs:metadata>\n");
    }

    public void writeXMLData(Writer w) throws IOException {
        w.write("    <wrs:currentRow>\n");
        writeXMLValue(w, get_Handle());
        writeXMLValue(w, String.valueOf(get_Version()));
        writeXMLValue(w, ReferredXPDLId);
        // A null ReferringXPDL is passed on as null instead of calling toString on it.
        writeXMLValue(w, (null == ReferringXPDL) ? null : ReferringXPDL.toString());
        // An unset number is written as "0", because the int field defaults to 0.
        writeXMLValue(w, String.valueOf(ReferredXPDLNumber));
        w.write("    </wrs:currentRow>\n");
    }
}
