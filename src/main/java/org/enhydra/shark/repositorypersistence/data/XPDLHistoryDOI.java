package org.enhydra.shark.repositorypersistence.data;

/**
 * Interface of XPDLHistoryDO. Callers use XPDLHistoryDO itself; nothing is called through this type.
 */
public interface XPDLHistoryDOI {
}
