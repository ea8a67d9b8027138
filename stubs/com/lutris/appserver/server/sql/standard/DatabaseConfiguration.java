/*
 * Stand-in for the data-object runtime (written from its callers).
 */
package com.lutris.appserver.server.sql.standard;

import com.lutris.util.Config;
import com.lutris.util.ConfigException;

/** The flags of one logical database, from its DB.<db> settings section. */
public class DatabaseConfiguration {

    private final Config section;

    public DatabaseConfiguration(Config section) {
        this.section = section;
    }

    public boolean getAutoSave() throws ConfigException {
        return section.getBoolean("AutoSave", false);
    }

    public boolean getAutoSaveCreateVirgin() throws ConfigException {
        return section.getBoolean("AutoSaveCreateVirgin", false);
    }

    public boolean getDeleteCheckVersion() throws ConfigException {
        return section.getBoolean("DeleteCheckVersion", false);
    }

    public String getQueryCacheImplClass() {
        return section.getString("QueryCacheImplClass", null);
    }

    public boolean getTransactionCaches() throws ConfigException {
        return section.getBoolean("TransactionCaches", true);
    }

    public boolean getTransactionCheck() throws ConfigException {
        return section.getBoolean("TransactionCheck", false);
    }

    public String getXaTransactionManagerLookupName() {
        return section.getString("XaTransactionManagerLookupName", null);
    }

    public boolean isAllReadOnly() throws ConfigException {
        return section.getBoolean("AllReadOnly", false);
    }
}
