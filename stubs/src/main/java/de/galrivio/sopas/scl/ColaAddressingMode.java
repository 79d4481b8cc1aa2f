// Stand-in: replacement of the SOPAS SCL client library, written for NativeAccess ColaX; not the maker's code.
package de.galrivio.sopas.scl;

/** How CoLa telegrams address variables and methods (carried by the settings). */
public enum ColaAddressingMode {
    BY_INDEX
}
