package org.enhydra.shark.repositorypersistence.data;

/**
 * Interface of NextXPDLVersionDO. Callers use NextXPDLVersionDO itself; nothing is called through this type.
 */
public interface NextXPDLVersionDOI {
}
