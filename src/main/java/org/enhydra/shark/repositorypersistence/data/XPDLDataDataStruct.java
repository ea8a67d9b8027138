/*
 * Holds one SHKXPDLData row: two byte-array content columns, the ObjectId of a related row and a
 * CNT number, on top of the base oid, version, database and empty state. duplicate gives a copy
 * whose byte arrays can be changed without touching this one, and get_CacheHandle builds the cache
 * key. writeXMLhead, writeXMLMetadata and writeXMLData together write the row as a webRowSet
 * document, with byte arrays as Base64 text.
 */
package org.enhydra.shark.repositorypersistence.data;

import com.lutris.appserver.server.sql.CoreDataStruct;
import com.lutris.appserver.server.sql.ObjectId;

import java.io.IOException;
import java.io.Serializable;
import java.io.Writer;
import java.math.BigDecimal;
import java.util.Base64;

/**
 * Data struct holding the column values of one row of table SHKXPDLData.
 */
public class XPDLDataDataStruct extends CoreDataStruct implements Serializable {

    private byte[] XPDLContent = null;
    private byte[] XPDLClassContent = null;
    /**
     * Stored as an ObjectId here; the XML output writes its string form.
     */
    private ObjectId XPDL = null;
    private BigDecimal CNT = null;

    public XPDLDataDataStruct() {
    }

    public byte[] getXPDLContent() {
        return XPDLContent;
    }

    public void setXPDLContent(byte[] XPDLContent) {
        this.XPDLContent = XPDLContent;
    }

    public byte[] getXPDLClassContent() {
        return XPDLClassContent;
    }

    public void setXPDLClassContent(byte[] XPDLClassContent) {
        this.XPDLClassContent = XPDLClassContent;
    }

    public ObjectId getXPDL() {
        return XPDL;
    }

    public void setXPDL(ObjectId XPDL) {
        this.XPDL = XPDL;
    }

    public BigDecimal getCNT() {
        return CNT;
    }

    public void setCNT(BigDecimal CNT) {
        this.CNT = CNT;
    }

    /**
     * A writable copy with all column values (byte arrays cloned) and the base state.
     */
    public XPDLDataDataStruct duplicate() {
        XPDLDataDataStruct ret = new XPDLDataDataStruct();
        // Arrays are cloned so edits to the copy's bytes do not reach this struct; a null array
        // stays null rather than becoming empty.
        ret.XPDLContent = (null == XPDLContent) ? null : XPDLContent.clone();
        ret.XPDLClassContent = (null == XPDLClassContent) ? null : XPDLClassContent.clone();
        // The ObjectId and BigDecimal references are shared with the copy, not copied.
        ret.XPDL = XPDL;
        ret.CNT = CNT;
        ret.set_OId(get_OId());
        ret.set_Version(get_Version());
        ret.set_Database(get_Database());
        ret.set_Empty(isEmpty());
        return ret;
    }

    public String get_CacheHandle() {
        // e.g. myDb.SHKXPDLData.1000 for database myDb and handle 1000.
        return get_Database() + ".SHKXPDLData." + get_Handle();
    }

    public static void writeXMLhead(Writer w) throws IOException {
        w.write("<?xml version=\"1.0\"?>\n");
        w.write("<wrs:webRowSet xmlns:wrs=\"http://java.sun.com/xml/ns/jdbc\">\n");
    }

    public static void writeXMLMetadata(Writer w) throws IOException {
        w.write("  <wrs:metadata>\n");
        // Six columns: the two base columns followed by the four value columns, in the order
        // writeXMLData writes them.
        w.write("    <wrs:column-count>6</wrs:column-count>\n");
        writeXMLColumn(w, 1, "oid", "SHKXPDLData", java.sql.Types.DECIMAL);
        writeXMLColumn(w, 2, "version", "SHKXPDLData", java.sql.Types.INTEGER);
        writeXMLColumn(w, 3, "XPDLContent", "SHKXPDLData", java.sql.Types.BLOB);
        writeXMLColumn(w, 4, "XPDLClassContent", "SHKXPDLData", java.sql.Types.BLOB);
        writeXMLColumn(w, 5, "XPDL", "SHKXPDLData", java.sql.Types.DECIMAL);
        writeXMLColumn(w, 6, "CNT", "SHKXPDLData", java.sql.Types.DECIMAL);
        w.write("  </wrs:metadata>\n");
    }

    public void writeXMLData(Writer w) throws IOException {
        w.write("    <wrs:currentRow>\n");
        writeXMLValue(w, get_Handle());
        writeXMLValue(w, String.valueOf(get_Version()));
        // Base64 turns the bytes into text for the XML, e.g. a 3-byte array becomes 4 characters;
        // a null array is passed on as null.
        writeXMLValue(w, (null == XPDLContent) ? null : Base64.getEncoder().encodeToString(XPDLContent));
        writeXMLValue(w, (null == XPDLClassContent) ? null : Base64.getEncoder().encodeToString(XPDLClassContent));
        writeXMLValue(w, (null == XPDL) ? null : XPDL.toString());
        writeXMLValue(w, (null == CNT) ? null : CNT.toString());
        w.write("    </wrs:currentRow>\n");
    }
}
