// Stand-in: replacement of the SOPAS SCL client library, written for NativeAccess ColaX; not the maker's code.
package de.galrivio.sopas.scl;

/** Duplex mode of a CoLa connection (carried by the settings). */
public enum DuplexMode {
    FULL_DUPLEX
}
