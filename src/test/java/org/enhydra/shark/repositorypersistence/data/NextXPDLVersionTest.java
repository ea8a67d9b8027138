/*
 * Checks NextXPDLVersionDO, which keeps a next-version string for each package id, against the
 * database that dods.properties sets up. store commits one new row in a transaction of its own and
 * find fetches the single row for an id, so tests write through one helper and read back through
 * the other. Each test uses its own ids because committed rows are kept between tests.
 */
package org.enhydra.shark.repositorypersistence.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.StringWriter;
import java.sql.SQLException;

import com.lutris.appserver.server.sql.DBRowUpdateException;
import com.lutris.appserver.server.sql.DBTransaction;
import com.lutris.dods.builder.generator.query.NonUniqueQueryException;
import org.enhydra.dods.DODS;
import org.junit.BeforeClass;
import org.junit.Test;

public class NextXPDLVersionTest {

    @BeforeClass
    public static void start() throws Exception {
        DODS.startup("dods.properties");
    }

    /**
     * requireUniqueInstance makes getNextDO throw NonUniqueQueryException when two rows match, as
     * the last test expects; when no row matches it returns null, as rollbackLeavesNoRow asserts.
     */
    static NextXPDLVersionDO find(DBTransaction t, String id) throws Exception {
        NextXPDLVersionQuery q = new NextXPDLVersionQuery(t);
        q.setQueryXPDLId(id);
        q.requireUniqueInstance();
        return q.getNextDO();
    }

    /**
     * Inserts and commits one row; release in finally runs even when commit throws.
     */
    static void store(String id, String next) throws Exception {
        DBTransaction t = NextXPDLVersionDO.createTransaction();
        try {
            NextXPDLVersionDO v = NextXPDLVersionDO.createVirgin(t);
            v.setXPDLId(id);
            v.setNextVersion(next);
            v.save(t);
            t.commit();
        } finally {
            t.release();
        }
    }

    @Test
    public void countsTheNextVersionOfAPackage() throws Exception {
        store("nv-pkg", "1");

        DBTransaction t = NextXPDLVersionDO.createTransaction();
        try {
            NextXPDLVersionDO v = find(t, "nv-pkg");
            assertEquals("1", v.getNextVersion());
            v.setNextVersion("2");
            v.save(t);
            t.commit();
        } finally {
            t.release();
        }

        DBTransaction r = NextXPDLVersionDO.createTransaction();
        try {
            NextXPDLVersionDO v = find(r, "nv-pkg");
            assertEquals("2", v.getNextVersion());
            // A row stored at version 0 reaches version 1 after one committed update.
            assertEquals(1, v.get_Version());
            StringWriter w = new StringWriter();
            v.writeXML(w);
            // The XML must name the table and the NextVersion column and show the id as a column
            // value; the output doubles as the failure message.
            assertTrue(w.toString(), w.toString().contains("SHKNextXPDLVersions") && w.toString().contains("NextVersion")
                    && w.toString().contains("<wrs:columnValue>nv-pkg</wrs:columnValue>"));
        } finally {
            r.release();
        }
    }

    @Test
    public void rollbackLeavesNoRow() throws Exception {
        DBTransaction t = NextXPDLVersionDO.createTransaction();
        try {
            NextXPDLVersionDO v = NextXPDLVersionDO.createVirgin(t);
            v.setXPDLId("nv-rolled-back");
            v.setNextVersion("1");
            v.save(t);
            // write sends the saved insert to the database first, so the rollback has a written
            // row to undo and not only a pending one.
            t.write();
            t.rollback();
        } finally {
            t.release();
        }
        DBTransaction r = NextXPDLVersionDO.createTransaction();
        try {
            assertNull(find(r, "nv-rolled-back"));
        } finally {
            r.release();
        }
    }

    @Test
    public void staleCopyCannotBeSaved() throws Exception {
        store("nv-stale", "1");
        // Both transactions read the row at the same version before either of them writes.
        DBTransaction first = NextXPDLVersionDO.createTransaction();
        DBTransaction second = NextXPDLVersionDO.createTransaction();
        try {
            NextXPDLVersionDO a = find(first, "nv-stale");
            NextXPDLVersionDO b = find(second, "nv-stale");
            a.setNextVersion("2");
            a.save(first);
            first.commit();

            b.setNextVersion("3");
            b.save(second);
            try {
                // first's commit raised the row version, so committing b with the old version
                // fails with DBRowUpdateException, and rollback clears second before release.
                second.commit();
                fail("a stale copy was saved");
            } catch (DBRowUpdateException expected) {
                second.rollback();
            }
        } finally {
            first.release();
            second.release();
        }
    }

    @Test
    public void aReloadedObjectAndAFailedCountStayUsable() throws Exception {
        store("nv-reload", "1");
        DBTransaction t = NextXPDLVersionDO.createTransaction();
        try {
            NextXPDLVersionDO v = find(t, "nv-reload");
            v.reload();
            v.getNextVersion();

            NextXPDLVersionQuery q = new NextXPDLVersionQuery(t);
            String clause = q.getQueryBuilder().getSelectClause();
            // An unclosed parenthesis makes the counting SQL invalid, so getCount throws
            // SQLException.
            q.openParen();
            try {
                q.getCount();
                fail("an open parenthesis was counted");
            } catch (SQLException expected) {
            }
            // The select clause must be unchanged after the failed count, so the query stays
            // usable.
            assertEquals(clause, q.getQueryBuilder().getSelectClause());
        } finally {
            t.release();
        }
    }

    /**
     * Two rows share one id, so the unique lookup in find throws.
     */
    @Test(expected = NonUniqueQueryException.class)
    public void twoRowsForOneIdAreNotUnique() throws Exception {
        store("nv-twice", "1");
        store("nv-twice", "2");
        DBTransaction t = NextXPDLVersionDO.createTransaction();
        try {
            find(t, "nv-twice");
        } finally {
            t.release();
        }
    }
}
