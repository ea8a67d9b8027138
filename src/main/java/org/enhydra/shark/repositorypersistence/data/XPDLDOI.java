package org.enhydra.shark.repositorypersistence.data;

/**
 * Interface of XPDLDO. Callers use XPDLDO itself; nothing is called through this type.
 */
public interface XPDLDOI {
}
