/*
 * Stand-in for the data-object runtime (written from its callers).
 */
package org.enhydra.dods;

import org.enhydra.xml.XMLConfig;

public class Common {

    public static XMLConfig getDodsConf() {
        return new XMLConfig(DODS.getDatabaseManager().getConfig());
    }

    /** DODS.<type>.<name> from the settings, or else DODS.<name>; null when neither is set. */
    public static String getDodsConfProperty(String name, String type) {
        String value = getDodsConf().getText(type + "." + name);
        return (null != value) ? value : getDodsConf().getText(name);
    }
}
