package org.enhydra.shark.repositorypersistence.data;

/**
 * Interface of XPDLDataDO. Callers use XPDLDataDO itself; nothing is called through this type.
 */
public interface XPDLDataDOI {
}
