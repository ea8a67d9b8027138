/*
 * Writes one package row with a content row and a reference row in a single transaction. It then
 * reads the package back in a second transaction by id and version, and prints its fields, content
 * and references. DODS must be started before any transaction is created. Each transaction is
 * released in a finally block whatever happens inside it.
 */
import java.math.BigDecimal;
import java.sql.Timestamp;

import com.lutris.appserver.server.sql.DBTransaction;
import org.enhydra.dods.DODS;
import org.enhydra.shark.repositorypersistence.data.XPDLDO;
import org.enhydra.shark.repositorypersistence.data.XPDLDataDO;
import org.enhydra.shark.repositorypersistence.data.XPDLQuery;
import org.enhydra.shark.repositorypersistence.data.XPDLReferenceDO;

/** A caller of the library: stores a package with its content and a reference, then finds it. */
public class StoreAndFind {

    public static void main(String[] args) throws Exception {
        DODS.startup("dods.properties");

        DBTransaction t = XPDLDO.createTransaction();
        try {
            XPDLDO xpdl = XPDLDO.createVirgin(t);
            xpdl.setXPDLId("order-handling");
            xpdl.setXPDLVersion("1");
            xpdl.setXPDLClassVersion(1L);
            xpdl.setXPDLUploadTime(new Timestamp(System.currentTimeMillis()));
            // The package row is saved before the content and reference objects are attached to
            // it.
            xpdl.save(t);

            XPDLDataDO content = XPDLDataDO.createVirgin(t);
            // Encoded as UTF-8 here and decoded with the same charset when printed, so the text
            // round-trips unchanged.
            content.setXPDLContent("<Package Id=\"order-handling\"/>".getBytes("UTF-8"));
            content.setXPDLClassContent(new byte[0]);
            content.setCNT(BigDecimal.ONE);
            xpdl.addXPDLDataDO(content, t);

            XPDLReferenceDO ref = XPDLReferenceDO.createVirgin(t);
            ref.setReferredXPDLId("common-types");
            ref.setReferredXPDLNumber(1);
            xpdl.addXPDLReferenceDO(ref, t);
            // One commit covers the package, its content and its reference together.
            t.commit();
        } finally {
            t.release();
        }

        DBTransaction r = XPDLDO.createTransaction();
        try {
            XPDLQuery q = new XPDLQuery(r);
            q.setQueryXPDLId("order-handling");
            q.setQueryXPDLVersion("1");
            // Asks for exactly one match for this id and version pair rather than the first of
            // several.
            q.requireUniqueInstance();
            XPDLDO found = q.getNextDO();
            System.out.println("found " + found.getXPDLId() + " version " + found.getXPDLVersion()
                    + " (oid " + found.get_Handle() + ")");
            System.out.println("content: " + new String(found.getXPDLDataDO().getXPDLContent(), "UTF-8"));
            XPDLReferenceDO[] refs = found.getXPDLReferenceDOArray();
            for (int i = 0; i < refs.length; i++) {
                System.out.println("refers to " + refs[i].getReferredXPDLId() + " #" + refs[i].getReferredXPDLNumber());
            }
        } finally {
            r.release();
        }
    }
}
