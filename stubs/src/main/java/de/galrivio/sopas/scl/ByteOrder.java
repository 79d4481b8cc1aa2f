// Stand-in: replacement of the SOPAS SCL client library, written for NativeAccess ColaX; not the maker's code.
package de.galrivio.sopas.scl;

/** Byte order of binary CoLa telegrams (carried by the settings). */
public enum ByteOrder {
    BIG_ENDIAN
}
