// Stand-in: replacement of the SOPAS SCL client library, written for NativeAccess ColaX; not the maker's code.
package de.galrivio.sopas.scl;

/** CoLa dialect of a connection (carried by the settings). */
public enum ColaDialect {
    COLA_A
}
