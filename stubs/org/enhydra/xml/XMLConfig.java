/*
 * Stand-in for the data-object runtime (written from its callers).
 */
package org.enhydra.xml;

import com.lutris.util.Config;

/** The runtime's own settings, kept in the DODS section of the settings file. */
public class XMLConfig {

    private final Config config;

    public XMLConfig(Config config) {
        this.config = config;
    }

    /** The text of the setting, or null if absent. */
    public String getText(String name) {
        return config.getString("DODS." + name, null);
    }
}
