/*
 * Stand-in for the data-object runtime (written from its callers).
 */
package org.enhydra.dods.cache;

public class UpdateConfigurationAdministration {

    public static ConfigurationAdministration setAsynchLoadPriority(DataStructCache cache, int priority) {
        ((QueryCacheImpl) cache).setAsynchLoadPriority(priority);
        return cache;
    }

    public static CacheAdministration setMaxCacheSize(CacheAdministration cache, int size) {
        ((QueryCacheImpl.Admin) cache).setMaxCacheSize(size);
        return cache;
    }
}
