/*
 * Stand-in for the data-object runtime (written from its callers).
 */
package org.enhydra.dods.cache;

import java.util.Vector;

public class QueryResult {
    public Vector DOs = new Vector();
    public Vector lazy = new Vector();
    public int skippedUnique = 0;
}
