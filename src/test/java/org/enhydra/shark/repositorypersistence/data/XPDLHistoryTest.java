/*
 * Checks XPDLHistoryDO and its XPDLHistoryDataDO child. A history row and its content are stored,
 * read back, dumped as text and XML, and then deleted together. A failed count must leave both
 * query types usable. find returns the one history row for an id and version, or null when there
 * is none.
 */
package org.enhydra.shark.repositorypersistence.data;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.StringWriter;
import java.math.BigDecimal;
import java.sql.SQLException;
import java.sql.Timestamp;

import com.lutris.appserver.server.sql.DBTransaction;
import org.enhydra.dods.DODS;
import org.junit.BeforeClass;
import org.junit.Test;

/** Tests on SHKXPDLHistory and SHKXPDLHistoryData. */
public class XPDLHistoryTest {

    @BeforeClass
    public static void start() throws Exception {
        DODS.startup("dods.properties");
    }

    static XPDLHistoryDO find(DBTransaction t, String id, String version) throws Exception {
        XPDLHistoryQuery q = new XPDLHistoryQuery(t);
        q.setQueryXPDLId(id);
        q.setQueryXPDLVersion(version);
        q.requireUniqueInstance();
        return q.getNextDO();
    }

    @Test
    public void keepsHistoryWithItsContent() throws Exception {
        Timestamp uploaded = Timestamp.valueOf("2026-03-01 10:00:00");
        Timestamp archived = Timestamp.valueOf("2026-04-01 12:30:00");
        // The content is stored as raw bytes and compared byte for byte below.
        byte[] content = "<Package Id=\"old\"/>".getBytes("UTF-8");
        DBTransaction t = XPDLHistoryDO.createTransaction();
        try {
            XPDLHistoryDO h = XPDLHistoryDO.createVirgin(t);
            h.setXPDLId("old");
            h.setXPDLVersion("4");
            h.setXPDLClassVersion(4L);
            h.setXPDLUploadTime(uploaded);
            h.setXPDLHistoryUploadTime(archived);
            h.save(t);
            XPDLHistoryDataDO d = XPDLHistoryDataDO.createVirgin(t);
            d.setXPDLContent(content);
            d.setXPDLClassContent(new byte[] {4});
            d.setCNT(BigDecimal.ONE);
            // Links the data row to h, which was already saved in the same transaction, before
            // both are committed.
            h.addXPDLHistoryDataDO(d, t);
            t.commit();
        } finally {
            t.release();
        }

        String handle;
        DBTransaction r = XPDLHistoryDO.createTransaction();
        try {
            XPDLHistoryDO h = find(r, "old", "4");
            assertEquals(archived, h.getXPDLHistoryUploadTime());
            XPDLHistoryDataDO d = h.getXPDLHistoryDataDO();
            assertArrayEquals(content, d.getXPDLContent());
            // Within one transaction, the parent reached from the child is the object h itself and
            // not a copy.
            assertSame(h, d.getXPDLHistory());
            XPDLHistoryDataQuery q = new XPDLHistoryDataQuery(r);
            q.setQueryXPDLHistory(h);
            // A query by parent returns the instance d that was already loaded.
            assertSame(d, q.getNextDO());
            assertTrue(h.toString(), h.toString().contains("XPDLHistoryUploadTime=" + archived));
            StringWriter w = new StringWriter();
            q.writeXML(w);
            // The foreign key column of the data row shows h's handle as its value.
            assertTrue(w.toString(), w.toString().contains("SHKXPDLHistoryData") && w.toString().contains("XPDLHistory")
                    && w.toString().contains("<wrs:columnValue>" + h.get_Handle() + "</wrs:columnValue>"));

            // The handle is kept because h is deleted next and the later check needs it to find
            // child rows.
            handle = h.get_Handle();
            h.delete(r);
            r.commit();
        } finally {
            r.release();
        }

        DBTransaction c = XPDLHistoryDO.createTransaction();
        try {
            assertNull(find(c, "old", "4"));
            XPDLHistoryDataQuery q = new XPDLHistoryDataQuery(c);
            // The handle string is used because no parent object is left to query by; a count of 0
            // shows that the data row went with its history.
            q.oid_setQueryXPDLHistory(handle);
            assertEquals(0, q.getCount());
        } finally {
            c.release();
        }
    }

    @Test
    public void aFailedCountLeavesTheQueryAsItWas() throws Exception {
        DBTransaction t = XPDLHistoryDO.createTransaction();
        try {
            XPDLHistoryQuery q = new XPDLHistoryQuery(t);
            String clause = q.getQueryBuilder().getSelectClause();
            // An unclosed parenthesis makes the count SQL fail, and the select clause must be the
            // same after the failure, for both query types.
            q.openParen();
            try {
                q.getCount();
                fail("an open parenthesis was counted");
            } catch (SQLException expected) {
            }
            assertEquals(clause, q.getQueryBuilder().getSelectClause());

            XPDLHistoryDataQuery d = new XPDLHistoryDataQuery(t);
            clause = d.getQueryBuilder().getSelectClause();
            d.openParen();
            try {
                d.getCount();
                fail("an open parenthesis was counted");
            } catch (SQLException expected) {
            }
            assertEquals(clause, d.getQueryBuilder().getSelectClause());
        } finally {
            t.release();
        }
    }
}
