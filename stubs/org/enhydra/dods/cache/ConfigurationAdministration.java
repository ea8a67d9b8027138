/*
 * Stand-in for the data-object runtime (written from its callers).
 */
package org.enhydra.dods.cache;

import org.enhydra.dods.statistics.Statistics;

public interface ConfigurationAdministration {
    int getAsynchLoadPriority();

    CacheAdministration getCacheAdministration(int index);

    Statistics getStatistics();

    TableConfiguration getTableConfiguration();

    boolean isDisabled();
}
