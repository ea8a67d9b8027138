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
        ret.XPDLId = XPDLId;
        ret.NextVersion = NextVersion;
        ret.set_OId(get_OId());
        ret.set_Version(get_Version());
        ret.set_Database(get_Database());
        ret.set_Empty(isEmpty());
        return ret;
    }

    public String get_CacheHandle() {
        return get_Database() + ".SHKNextXPDLVersions." + get_Handle();
    }

    public static void writeXMLhead(Writer w) throws IOException {
        w.write("<?xml version=\"1.0\"?>\n");
        w.write("<wrs:webRowSet xmlns:wrs=\"http://java.sun.com/xml/ns/jdbc\">\n");
    }

    public static void writeXMLMetadata(Writer w) throws IOException {
        w.write("  <wrs:metadata>\n");
        w.write("    <wrs:column-count>4</wrs:column-count>\n");
        writeXMLColumn(w, 1, "oid", java.sql.Types.DECIMAL);
        writeXMLColumn(w, 2, "version", java.sql.Types.INTEGER);
        writeXMLColumn(w, 3, "XPDLId", java.sql.Types.VARCHAR);
        writeXMLColumn(w, 4, "NextVersion", java.sql.Types.VARCHAR);
        w.write("  </wrs:metadata>\n");
    }

    private static void writeXMLColumn(Writer w, int index, String name, int type) throws IOException {
        w.write("    <wrs:column-definition>\n");
        w.write("      <wrs:column-index>" + index + "</wrs:column-index>\n");
        w.write("      <wrs:column-name>" + name + "</wrs:column-name>\n");
        w.write("      <wrs:table-name>SHKNextXPDLVersions</wrs:table-name>\n");
        w.write("      <wrs:column-type>" + type + "</wrs:column-type>\n");
        w.write("    </wrs:column-definition>\n");
    }

    public void writeXMLData(Writer w) throws IOException {
        w.write("    <wrs:currentRow>\n");
        writeXMLValue(w, get_Handle());
        writeXMLValue(w, String.valueOf(get_Version()));
        writeXMLValue(w, XPDLId);
        writeXMLValue(w, NextVersion);
        w.write("    </wrs:currentRow>\n");
    }

    private static void writeXMLValue(Writer w, String value) throws IOException {
        w.write("      <wrs:columnValue>");
        w.write((null == value) ? "<wrs:null/>" : escapeXML(value));
        w.write("</wrs:columnValue>\n");
    }

    private static String escapeXML(String s) {
        StringBuffer sb = new StringBuffer(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }
}
