/*
 * Checks XPDLDO with its XPDLDataDO content and XPDLReferenceDO references: storing, reading,
 * querying, optimistic version checks, delete and undo, reference rules, object identity, and text
 * and XML dumps. Each test gets a fresh transaction t from open, and close releases it. t may be
 * committed several times, and tests open further transactions to read back or to race against it.
 * newXPDL, find and UPLOADED are shared with CacheTest. Committed rows stay between tests, so each
 * test writes under its own ids.
 */
package org.enhydra.shark.repositorypersistence.data;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.StringWriter;
import java.math.BigDecimal;
import java.sql.SQLException;
import java.sql.Timestamp;

import com.lutris.appserver.server.sql.DBRowUpdateException;
import com.lutris.appserver.server.sql.DBTransaction;
import com.lutris.appserver.server.sql.DatabaseManagerException;
import com.lutris.dods.builder.generator.query.DataObjectException;
import com.lutris.dods.builder.generator.query.RefAssertionException;
import com.lutris.dods.builder.generator.query.NonUniqueQueryException;
import org.enhydra.dods.DODS;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** Tests on SHKXPDLS, SHKXPDLData and SHKXPDLReferences. */
public class XPDLTest {

    /**
     * The upload time that newXPDL gives every package, compared with what is read back.
     */
    static final Timestamp UPLOADED = Timestamp.valueOf("2026-01-02 03:04:05");

    /**
     * Opened before each test and released after it; a commit inside a test does not end it, since
     * later steps keep using it.
     */
    private DBTransaction t;

    @BeforeClass
    public static void start() throws Exception {
        DODS.startup("dods.properties");
    }

    @Before
    public void open() throws Exception {
        t = XPDLDO.createTransaction();
    }

    @After
    public void close() {
        t.release();
    }

    /**
     * Saves but does not commit; the caller commits t, so several rows can go into one commit.
     */
    static XPDLDO newXPDL(DBTransaction t, String id, String version, long classVersion) throws Exception {
        XPDLDO x = XPDLDO.createVirgin(t);
        x.setXPDLId(id);
        x.setXPDLVersion(version);
        x.setXPDLClassVersion(classVersion);
        x.setXPDLUploadTime(UPLOADED);
        x.save(t);
        return x;
    }

    /**
     * Returns null when nothing matches and throws NonUniqueQueryException when more than one row
     * does.
     */
    static XPDLDO find(DBTransaction t, String id, String version) throws Exception {
        XPDLQuery q = new XPDLQuery(t);
        q.setQueryXPDLId(id);
        q.setQueryXPDLVersion(version);
        q.requireUniqueInstance();
        return q.getNextDO();
    }

    /**
     * Turns each result into id/version, so find-a version 2 becomes find-a/2 and a whole ordered
     * result compares as one array.
     */
    private static String[] ids(XPDLDO[] found) throws Exception {
        String[] ids = new String[found.length];
        for (int i = 0; i < found.length; i++) {
            ids[i] = found[i].getXPDLId() + "/" + found[i].getXPDLVersion();
        }
        return ids;
    }

    @Test
    public void storesAPackage() throws Exception {
        XPDLDO x = newXPDL(t, "store", "1", 7L);
        t.commit();

        // With no transaction, the object is written by its own commit call.
        XPDLDO own = XPDLDO.createVirgin(null);
        own.setXPDLId("store-own");
        own.setXPDLVersion("1");
        own.setXPDLClassVersion(1L);
        own.setXPDLUploadTime(UPLOADED);
        own.commit();

        DBTransaction r = XPDLDO.createTransaction();
        try {
            XPDLDO read = find(r, "store", "1");
            assertEquals(x.get_OId(), read.get_OId());
            assertEquals(7L, read.getXPDLClassVersion());
            assertEquals(UPLOADED, read.getXPDLUploadTime());
            // A row that was only inserted is still at version 0; each committed update adds one.
            assertEquals(0, read.get_Version());
            assertNotNull(find(r, "store-own", "1"));
        } finally {
            r.release();
        }
    }

    @Test
    public void storesAndReadsContent() throws Exception {
        byte[] content = "<Package Id=\"content\"/>".getBytes("UTF-8");
        // (byte) 255 is -1, so the bytes span zero up to the top of the unsigned range and must
        // come back unchanged.
        byte[] classContent = {0, 1, 2, (byte) 255};
        XPDLDO x = newXPDL(t, "content", "1", 1L);
        XPDLDataDO d = XPDLDataDO.createVirgin(t);
        d.setXPDLContent(content);
        d.setXPDLClassContent(classContent);
        d.setCNT(BigDecimal.ONE);
        x.addXPDLDataDO(d, t);
        t.commit();

        DBTransaction r = XPDLDO.createTransaction();
        try {
            XPDLDO read = find(r, "content", "1");
            XPDLDataDO data = read.getXPDLDataDO();
            assertArrayEquals(content, data.getXPDLContent());
            assertArrayEquals(classContent, data.getXPDLClassContent());
            assertEquals("content", data.getXPDL().getXPDLId());
            // Both the array length and the count must see the one data row.
            assertEquals(1, read.getXPDLDataDOArray().length);
            assertEquals(1, read.getXPDLDataDOArrayCount());
            XPDLDataQuery q = new XPDLDataQuery(r);
            q.setQueryXPDL(read);
            assertSame(data, q.getNextDO());
        } finally {
            r.release();
        }
    }

    @Test
    public void recordsReferencesInOrder() throws Exception {
        XPDLDO x = newXPDL(t, "referring", "1", 1L);
        String[] referred = {"second", "first", "third"};
        for (int i = 0; i < referred.length; i++) {
            XPDLReferenceDO ref = XPDLReferenceDO.createVirgin(t);
            ref.setReferredXPDLId(referred[i]);
            // The numbers fall as the loop runs: second gets 3, first 2 and third 1, so ordering
            // by number gives third, first, second.
            ref.setReferredXPDLNumber(referred.length - i);
            x.addXPDLReferenceDO(ref, t);
        }
        t.commit();

        DBTransaction r = XPDLDO.createTransaction();
        try {
            XPDLDO read = find(r, "referring", "1");
            assertEquals(3, read.getXPDLReferenceDOArray().length);
            XPDLReferenceQuery q = new XPDLReferenceQuery(r);
            q.setQueryReferringXPDL(read);
            q.addOrderByReferredXPDLNumber();
            XPDLReferenceDO[] ordered = q.getDOArray();
            assertEquals("third", ordered[0].getReferredXPDLId());
            assertEquals("first", ordered[1].getReferredXPDLId());
            // ordered[2] is second, and its referring package is the same object as read.
            assertSame(read, ordered[2].getReferringXPDL());

            XPDLReferenceQuery byId = new XPDLReferenceQuery(r);
            byId.setQueryReferredXPDLId("first");
            // first was stored with number 2 (3 - 1), and together with the id this picks exactly
            // one row.
            byId.setQueryReferredXPDLNumber(2);
            byId.requireUniqueInstance();
            XPDLReferenceDO first = byId.getNextDO();
            read.removeXPDLReferenceDO(first, r);
            r.commit();
            // The count falls from 3 to 2 once the removal is committed.
            assertEquals(2, read.getXPDLReferenceDOArrayCount());
        } finally {
            r.release();
        }
    }

    @Test
    public void findsPackages() throws Exception {
        newXPDL(t, "find-a", "1", 10L);
        newXPDL(t, "find-a", "2", 20L);
        newXPDL(t, "find-b", "1", 30L);
        newXPDL(t, "other", "1", 40L);
        t.commit();

        XPDLQuery q = new XPDLQuery(t);
        // The user pattern takes both find-a rows and find-b but not other; ordering by class
        // version descending gives 30, 20, 10.
        q.setUserMatchXPDLId("find-*");
        q.addOrderByXPDLClassVersion(false);
        assertArrayEquals(new String[] {"find-b/1", "find-a/2", "find-a/1"}, ids(q.getDOArray()));

        q = new XPDLQuery(t);
        q.setQueryXPDLId("find-a");
        // Only find-a version 2 has a class version above 10, namely 20.
        q.setQueryXPDLClassVersion(10L, ">");
        assertArrayEquals(new String[] {"find-a/2"}, ids(q.getDOArray()));

        q = new XPDLQuery(t);
        // The parentheses group the two id tests joined by or, which yields find-b and other,
        // ordered by id.
        q.openParen();
        q.setQueryXPDLId("find-b");
        q.or();
        q.setQueryXPDLId("other");
        q.closeParen();
        q.addOrderByXPDLId();
        assertArrayEquals(new String[] {"find-b/1", "other/1"}, ids(q.getDOArray()));

        q = new XPDLQuery(t);
        // With this second argument, the upper-case id still matches both find-a rows.
        q.setQueryXPDLId("FIND-A", "%xxxx");
        assertEquals(2, q.getDOArray().length);

        q = new XPDLQuery(t);
        q.setDBMatchXPDLId("find-_");
        // The database pattern counts both find-a rows and find-b, which makes 3.
        assertEquals(3, q.getCount());

        q = new XPDLQuery(t);
        q.setQueryXPDLId("find-a");
        // Two rows match, but at most one is returned.
        q.setMaxRows(1);
        assertEquals(1, q.getDOArray().length);

        q = new XPDLQuery(t);
        q.setQueryXPDLId("missing");
        assertEquals(0, q.getDOArray().length);
        // Without requireUniqueInstance, an empty result makes getNextDO return null.
        assertNull(noMatch(t));

        XPDLDO b = find(t, "find-b", "1");
        q = new XPDLQuery(t);
        q.setQueryHandle(b.get_Handle());
        // A query by handle in the same transaction returns the object that find already loaded.
        assertSame(b, q.getNextDO());
    }

    private static XPDLDO noMatch(DBTransaction t) throws Exception {
        XPDLQuery q = new XPDLQuery(t);
        q.setQueryXPDLVersion("no-such-version");
        return q.getNextDO();
    }

    @Test(expected = NonUniqueQueryException.class)
    public void twoMatchesOfAUniqueQueryAreRefused() throws Exception {
        // Both rows share the id, so the unique query throws on getNextDO.
        newXPDL(t, "twice", "1", 1L);
        newXPDL(t, "twice", "2", 1L);
        t.commit();
        XPDLQuery q = new XPDLQuery(t);
        q.setQueryXPDLId("twice");
        q.requireUniqueInstance();
        q.getNextDO();
    }

    @Test
    public void changesAPackage() throws Exception {
        newXPDL(t, "change", "1", 1L);
        t.commit();

        DBTransaction a = XPDLDO.createTransaction();
        DBTransaction b = XPDLDO.createTransaction();
        try {
            XPDLDO mine = find(a, "change", "1");
            // Both copies are read at version 0 in separate transactions before either one
            // changes.
            XPDLDO stale = find(b, "change", "1");
            mine.setXPDLClassVersion(2L);
            mine.save(a);
            a.commit();
            // a's commit raises the row to version 1, which leaves stale one version behind.
            assertEquals(1, mine.get_Version());

            stale.setXPDLClassVersion(3L);
            stale.save(b);
            try {
                // b still holds version 0, so its commit fails with DBRowUpdateException and is
                // rolled back.
                b.commit();
                fail("the stale copy was saved");
            } catch (DBRowUpdateException expected) {
                b.rollback();
            }

            mine.setXPDLClassVersion(5L);
            // undo drops the unsaved 5 and restores the committed 2; the database also keeps 2, as
            // checked below.
            mine.undo();
            assertEquals(2L, mine.getXPDLClassVersion());
        } finally {
            a.release();
            b.release();
        }
        DBTransaction r = XPDLDO.createTransaction();
        try {
            assertEquals(2L, find(r, "change", "1").getXPDLClassVersion());
        } finally {
            r.release();
        }
    }

    @Test
    public void deletesAPackageWithItsContentAndReferences() throws Exception {
        XPDLDO x = newXPDL(t, "delete", "1", 1L);
        XPDLDataDO d = XPDLDataDO.createVirgin(t);
        d.setXPDLContent(new byte[] {1});
        d.setCNT(BigDecimal.ONE);
        x.addXPDLDataDO(d, t);
        XPDLReferenceDO ref = XPDLReferenceDO.createVirgin(t);
        ref.setReferredXPDLId("delete-referred");
        ref.setReferredXPDLNumber(1);
        x.addXPDLReferenceDO(ref, t);
        t.commit();

        DBTransaction r = XPDLDO.createTransaction();
        try {
            // The rolled-back delete leaves the data row in place, counted as 1 below.
            find(r, "delete", "1").delete(r);
            r.rollback();
        } finally {
            r.release();
        }
        assertEquals(1, countData(x.get_Handle()));

        DBTransaction del = XPDLDO.createTransaction();
        try {
            // A committed delete removes the package together with its data and reference rows, so
            // both counts below are 0.
            find(del, "delete", "1").delete(del);
            del.commit();
        } finally {
            del.release();
        }
        DBTransaction check = XPDLDO.createTransaction();
        try {
            assertNull(find(check, "delete", "1"));
            XPDLReferenceQuery q = new XPDLReferenceQuery(check);
            q.setQueryReferredXPDLId("delete-referred");
            assertEquals(0, q.getCount());
        } finally {
            check.release();
        }
        assertEquals(0, countData(x.get_Handle()));
    }

    @Test
    public void undoesADelete() throws Exception {
        XPDLDO x = newXPDL(t, "undelete", "1", 1L);
        XPDLDataDO d = XPDLDataDO.createVirgin(t);
        d.setXPDLContent(new byte[] {1});
        d.setCNT(BigDecimal.ONE);
        x.addXPDLDataDO(d, t);
        t.commit();

        DBTransaction u = XPDLDO.createTransaction();
        try {
            XPDLDO found = find(u, "undelete", "1");
            found.delete(u);
            // unDelete in the same transaction cancels the delete before the commit, so the row
            // and its data survive.
            found.unDelete(u);
            u.commit();
        } finally {
            u.release();
        }
        DBTransaction w = XPDLDO.createTransaction();
        try {
            XPDLDO found = find(w, "undelete", "1");
            assertEquals(1, countData(found.get_Handle()));
            found.delete(w);
            // Inside w, the deleted package is no longer found.
            assertNull(find(w, "undelete", "1"));
            // undo restores the deleted object, and saving it again keeps the row with class
            // version 1.
            found.undo();
            found.save(w);
            w.commit();
        } finally {
            w.release();
        }
        DBTransaction check = XPDLDO.createTransaction();
        try {
            assertEquals(1L, find(check, "undelete", "1").getXPDLClassVersion());
        } finally {
            check.release();
        }
    }

    /**
     * Counts the data rows of a package handle in a transaction of its own, so a caller can count
     * whether or not its own transaction is still open.
     */
    private static int countData(String xpdlHandle) throws Exception {
        DBTransaction c = XPDLDO.createTransaction();
        try {
            XPDLDataQuery q = new XPDLDataQuery(c);
            q.oid_setQueryXPDL(xpdlHandle);
            return q.getCount();
        } finally {
            c.release();
        }
    }

    @Test
    public void aReloadedObjectAndAFailedCountStayUsable() throws Exception {
        XPDLDO x = newXPDL(t, "reload", "1", 1L);
        XPDLDataDO d = XPDLDataDO.createVirgin(t);
        d.setCNT(BigDecimal.ONE);
        x.addXPDLDataDO(d, t);
        t.commit();
        // After the commit, both objects are read again from the database, and their getters must
        // still work on the reloaded data.
        x.reload();
        d.reload();
        x.getXPDLId();
        d.getCNT();

        XPDLQuery q = new XPDLQuery(t);
        String clause = q.getQueryBuilder().getSelectClause();
        // An unclosed parenthesis makes the counting SQL invalid, and the select clause must be
        // the same after the SQLException, for XPDLQuery and XPDLReferenceQuery alike.
        q.openParen();
        try {
            q.getCount();
            fail("an open parenthesis was counted");
        } catch (SQLException expected) {
        }
        assertEquals(clause, q.getQueryBuilder().getSelectClause());

        XPDLReferenceQuery r = new XPDLReferenceQuery(t);
        clause = r.getQueryBuilder().getSelectClause();
        r.openParen();
        try {
            r.getCount();
            fail("an open parenthesis was counted");
        } catch (SQLException expected) {
        }
        assertEquals(clause, r.getQueryBuilder().getSelectClause());
    }

    @Test
    public void refusesWritesThatBreakTheRules() throws Exception {
        XPDLDO x = newXPDL(t, "rules", "1", 1L);
        // While the object is read-only, setters throw DataObjectException; makeReadWrite allows
        // them again.
        x.makeReadOnly();
        try {
            x.setXPDLVersion("2");
            fail("a read-only object was changed");
        } catch (DataObjectException expected) {
        }
        x.makeReadWrite();
        x.setXPDLVersion("2");

        XPDLDataDO orphan = XPDLDataDO.createVirgin(t);
        orphan.setCNT(BigDecimal.ONE);
        try {
            // A data row with no package set fails its reference check on save.
            orphan.save(t);
            fail("content without its package was saved");
        } catch (RefAssertionException expected) {
        }

        DBTransaction other = XPDLDO.createTransaction();
        try {
            // x belongs to t, so saving it in another transaction throws DatabaseManagerException.
            x.save(other);
            fail("an object was saved in a transaction it doesn't belong to");
        } catch (DatabaseManagerException expected) {
        } finally {
            other.release();
        }
    }

    @Test
    public void oneObjectPerRowInATransaction() throws Exception {
        XPDLDO x = newXPDL(t, "same", "1", 1L);
        t.commit();
        // After the commit, t hands back the object it already holds for that row rather than a
        // new one.
        assertSame(x, find(t, "same", "1"));

        DBTransaction other = XPDLDO.createTransaction();
        try {
            XPDLDO first = find(other, "same", "1");
            assertSame(first, find(other, "same", "1"));
            // doTouch marks the object changed without setting any field, so the commit still
            // raises its version from 0 to 1.
            first.doTouch();
            other.commit();
            assertEquals(1, first.get_Version());
        } finally {
            other.release();
        }
    }

    @Test
    public void dumpsObjectsAndQueries() throws Exception {
        XPDLDO x = newXPDL(t, "dump", "3", 9L);
        t.commit();

        String text = x.toString();
        // toString shows fields as name=value pairs.
        assertTrue(text, text.contains("XPDLId=dump") && text.contains("XPDLClassVersion=9"));

        StringWriter w = new StringWriter();
        x.writeXML(w);
        assertTrue(w.toString(), w.toString().contains("SHKXPDLS") && w.toString().contains("XPDLVersion")
                && w.toString().contains("<wrs:columnValue>dump</wrs:columnValue>"));

        XPDLQuery q = new XPDLQuery(t);
        q.setQueryXPDLId("dump");
        StringWriter qw = new StringWriter();
        q.writeXML(qw);
        // The query dump shows the id in single quotes and the matched row's version 3 as a column
        // value.
        assertTrue(qw.toString(), qw.toString().contains("'dump'") && qw.toString().contains("<wrs:columnValue>3</wrs:columnValue>"));

        XPDLReferenceDO ref = XPDLReferenceDO.createVirgin(t);
        ref.setReferredXPDLId("dump-referred");
        ref.setReferredXPDLNumber(4);
        x.addXPDLReferenceDO(ref, t);
        XPDLDataDO data = XPDLDataDO.createVirgin(t);
        // The content bytes are the characters < and &; the data dump is checked against a fixed
        // column value, and a CNT of TEN appears as 10.
        data.setXPDLContent(new byte[] {'<', '&'});
        data.setCNT(BigDecimal.TEN);
        x.addXPDLDataDO(data, t);
        t.commit();
        assertTrue(ref.toString(), ref.toString().contains("ReferredXPDLNumber=4"));
        XPDLReferenceQuery rq = new XPDLReferenceQuery(t);
        rq.setQueryReferringXPDL(x);
        StringWriter rw = new StringWriter();
        rq.writeXML(rw);
        assertTrue(rw.toString(), rw.toString().contains("SHKXPDLReferences") && rw.toString().contains("ReferredXPDLId")
                && rw.toString().contains("<wrs:columnValue>dump-referred</wrs:columnValue>"));
        StringWriter dw = new StringWriter();
        data.writeXML(dw);
        assertTrue(dw.toString(), dw.toString().contains("SHKXPDLData") && dw.toString().contains("<wrs:columnValue>PCY=</wrs:columnValue>")
                && dw.toString().contains("<wrs:columnValue>10</wrs:columnValue>"));
    }
}
