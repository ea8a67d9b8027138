/*
 * Checks the query and object caches of XPDLDO, XPDLDataDO and XPDLHistoryDO with DODS started
 * from cache.properties. store and ask each work in a transaction of their own, and hits reads a
 * hit counter from XPDLDO's statistics. Tests take a hit count or a cache size just before one
 * step and assert the change that step makes, because rows and cache entries from earlier tests
 * stay in place.
 */
package org.enhydra.shark.repositorypersistence.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;

import com.lutris.appserver.server.sql.DBTransaction;
import org.enhydra.dods.DODS;
import org.enhydra.dods.statistics.CacheStatistics;
import org.junit.BeforeClass;
import org.junit.Test;

/** The SHKXPDLS, SHKXPDLData and SHKXPDLHistory caches, on in cache.properties. */
public class CacheTest {

    /**
     * Runs once before any test, because each helper's createTransaction needs DODS started.
     */
    @BeforeClass
    public static void start() throws Exception {
        DODS.startup("cache.properties");
    }

    /**
     * Saves and commits a package with class version 1 through XPDLTest.newXPDL; release in
     * finally runs even when save or commit throws.
     */
    static void store(String id, String version) throws Exception {
        DBTransaction t = XPDLDO.createTransaction();
        try {
            XPDLTest.newXPDL(t, id, version, 1L);
            t.commit();
        } finally {
            t.release();
        }
    }

    /**
     * Counts the rows with this id; the array is read before finally releases the transaction.
     */
    static int ask(String id) throws Exception {
        DBTransaction t = XPDLDO.createTransaction();
        try {
            XPDLQuery q = new XPDLQuery(t);
            q.setQueryXPDLId(id);
            return q.getDOArray().length;
        } finally {
            t.release();
        }
    }

    /**
     * Reads the hit count of statistics entry 1; the tests expect it to rise by exactly one for
     * each query answered from the cache.
     */
    static int hits() {
        CacheStatistics simple = XPDLDO.get_statistics().getCacheStatistics(1);
        return simple.getCacheHitsNum();
    }

    @Test
    public void repeatedQueryIsAnsweredFromTheCache() throws Exception {
        store("cached", "1");
        assertEquals(1, ask("cached"));
        int before = hits();
        store("cached", "2");
        assertEquals(2, ask("cached"));
        // The query asked after a second version was stored still counts as a hit, yet it returns
        // both rows.
        assertEquals(before + 1, hits());
        // Entries with other ids are subtracted so the check holds whatever earlier tests cached:
        // 5 entries with 3 of other ids gives 5 - 3 = 2.
        assertEquals(2, XPDLDO.cache.getCacheContent().size() - countOthers("cached"));
    }

    /**
     * Each value is cast to XPDLDataStruct, so a value of another type would throw
     * ClassCastException.
     */
    private static int countOthers(String id) throws Exception {
        int others = 0;
        for (Object ds : XPDLDO.cache.getCacheContent().values()) {
            others += id.equals(((XPDLDataStruct) ds).getXPDLId()) ? 0 : 1;
        }
        return others;
    }

    @Test
    public void deletedAndChangedRowsLeaveCachedResults() throws Exception {
        store("gone", "1");
        store("gone", "2");
        assertEquals(2, ask("gone"));
        DBTransaction t = XPDLDO.createTransaction();
        try {
            XPDLTest.find(t, "gone", "1").delete(t);
            XPDLDO moved = XPDLTest.find(t, "gone", "2");
            moved.setXPDLId("moved");
            moved.save(t);
            t.commit();
        } finally {
            t.release();
        }
        // Taken after the delete and rename were committed; the next query returns no row but is
        // still answered from the cache.
        int before = hits();
        assertEquals(0, ask("gone"));
        assertEquals(before + 1, hits());
        assertEquals(1, ask("moved"));
    }

    @Test
    public void evictRemovesALoadedObjectFromTheCache() throws Exception {
        DBTransaction t = XPDLDO.createTransaction();
        try {
            XPDLDO x = XPDLTest.newXPDL(t, "evicted", "1", 1L);
            XPDLDataDO d = XPDLDataDO.createVirgin(t);
            d.setCNT(BigDecimal.ONE);
            x.addXPDLDataDO(d, t);
            XPDLHistoryDO h = XPDLHistoryDO.createVirgin(t);
            h.setXPDLId("evicted");
            h.setXPDLVersion("1");
            h.setXPDLClassVersion(1L);
            h.setXPDLUploadTime(XPDLTest.UPLOADED);
            h.setXPDLHistoryUploadTime(XPDLTest.UPLOADED);
            h.save(t);
            t.commit();
        } finally {
            t.release();
        }
        DBTransaction r = XPDLDO.createTransaction();
        try {
            XPDLDataDO d = XPDLTest.find(r, "evicted", "1").getXPDLDataDO();
            // Taken once the data object is loaded, so evicting it lowers the size by exactly one.
            int data = XPDLDataDO.cache.getCacheContent().size();
            d.evict();
            assertEquals(data - 1, XPDLDataDO.cache.getCacheContent().size());
            XPDLHistoryDO h = XPDLHistoryTest.find(r, "evicted", "1");
            int history = XPDLHistoryDO.cache.getCacheContent().size();
            h.evict();
            assertEquals(history - 1, XPDLHistoryDO.cache.getCacheContent().size());
        } finally {
            r.release();
        }
    }

    @Test
    public void disableEnableAndSaveLoadRoundTrip() throws Exception {
        store("round", "1");
        assertEquals(1, ask("round"));

        XPDLDO.disableCaching();
        // disableCaching empties the cache, yet the next query still finds the row in the
        // database.
        assertEquals(0, XPDLDO.cache.getCacheContent().size());
        assertEquals(1, ask("round"));
        XPDLDO.enableCaching();
        // The first query after enableCaching refills the cache, and only the second one counts as
        // a hit.
        assertEquals(1, ask("round"));
        int before = hits();
        assertEquals(1, ask("round"));
        assertEquals(before + 1, hits());

        int cached = XPDLDO.cache.getCacheContent().size();
        assertTrue(cached > 0);
        XPDLDO.saveCaches();
        // Refreshing administration 0 empties the cache, so the size that loadCaches restores can
        // come only from what saveCaches kept.
        XPDLDO.cache.getCacheAdministration(0).refresh();
        assertEquals(0, XPDLDO.cache.getCacheContent().size());
        XPDLDO.loadCaches();
        assertEquals(cached, XPDLDO.cache.getCacheContent().size());

        XPDLDataStruct one = (XPDLDataStruct) XPDLDO.cache.getCacheContent().values().iterator().next();
        // Removes one entry by logical database name and handle; refreshCache then drops the rest.
        XPDLDO.removeFromCache(XPDLDO.get_logicalDBName(), one.get_Handle());
        assertEquals(cached - 1, XPDLDO.cache.getCacheContent().size());
        XPDLDO.refreshCache();
        assertEquals(0, XPDLDO.cache.getCacheContent().size());
    }
}
